/*
 * Holds one queued request linked to an exam by ExamID. It records when the request was queued and
 * when it was processed, a status with optional error text, whether a delivery response and an
 * interpretation are wanted, the texts returned for them, additional text, and a receiver given by
 * name, value and type. The class only stores these values and applies no rules between them.
 */
package ru.jalberen.db.mc_object;

import java.util.Calendar;
import java.util.Date;

public class McRequest extends McObject {
	/**
	 * Status codes: 0 is the value the constructor starts with, 1 marks a request as done, and -1
	 * marks a failure, with the details held in StatusText.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_DONE = 1;
	public static final int STATUS_ERROR = -1;
	private Date RequestDate; // дата добавления в очередь
	private Date ExecuteDate; // дата обработки
	private int Status; // результат обработки
	private String StatusText; // текст с инфо об ошибке (если status ==
								// STATUS_ERROR)
	private boolean DeliveryResponseNeed; // нужен ли ответ о доставке
	private boolean InterpretationNeed; // нужно ли заключение с интерпретацией
	private String DeliveryText; // текст ответа о доставке
	private String InterpretationText; // текст заключения
	private String AdditionalText;
	
	private	String receiverName;	// имя получателя
	private	String receiverValue;	// адрес получателя
	private	int receiverType;		// тип получателя
	/**
	 * Exam this request belongs to; -1 means it is not linked to any exam.
	 */
	private long ExamID;

	public McRequest() {
		// Both dates start at construction time, so ExecuteDate holds a value even before the
		// request is processed.
		RequestDate = Calendar.getInstance().getTime();
		ExecuteDate = Calendar.getInstance().getTime();
		Status = STATUS_NONE;
		// -1 is the same sentinel that McObject uses for an ID that has not been set.
		setExamID(-1);
	}

	public Date getRequestDate() {
		return RequestDate;
	}

	public void setRequestDate(Date date) {
		RequestDate = date;
	}

	public Date getExecuteDate() {
		return ExecuteDate;
	}

	public void setExecuteDate(Date date) {
		ExecuteDate = date;
	}

	public boolean isDeliveryResponseNeed() {
		return DeliveryResponseNeed;
	}

	public void setDeliveryResponseNeed(boolean value) {
		DeliveryResponseNeed = value;
	}

	public boolean isInterpretationNeed() {
		return InterpretationNeed;
	}

	public void setInterpretationNeed(boolean value) {
		InterpretationNeed = value;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int value) {
		Status = value;
	}

	public String getStatusText() {
		return StatusText;
	}

	public void setStatusText(String value) {
		StatusText = value;
	}

	public String getDeliveryText() {
		return DeliveryText;
	}

	public void setDeliveryText(String value) {
		DeliveryText = value;
	}

	public String getInterpretationText() {
		return InterpretationText;
	}

	public void setInterpretationText(String value) {
		InterpretationText = value;
	}

	public String getAdditionalText() {
		return AdditionalText;
	}

	public void setAdditionalText(String value) {
		AdditionalText = value;
	}

	public long getExamID() {
		return ExamID;
	}

	public void setExamID(long examid) {
		ExamID = examid;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String username) {
		this.receiverName = username;
	}

	public String getReceiverValue() {
		return receiverValue;
	}

	public void setReceiverValue(String userValue) {
		this.receiverValue = userValue;
	}

	public int getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(int receiverType) {
		this.receiverType = receiverType;
	}
}
