package ru.jalberen.sender;

import java.util.EventObject;

import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.settings.Receiver;

/**
 * Событие сообщения для SenderListener.
 */
public class SenderEvent extends EventObject {
	private static final long serialVersionUID = -6651659144588599316L;
	private String fileForSend;
	private boolean result;
	private McExamine examine;
	/**
	 * Filled from the errorCheck argument that the senders pass.
	 */
	private boolean criticalError;
	/**
	 * Filled from errorInfo. SenderBaseImpl passes an empty string for progress events and for its
	 * own result events.
	 */
	private String detailErrorInfo;
	private int messageTag;
	/**
	 * SenderBaseImpl progress, text and result events carry only its first receiver.
	 */
	private Receiver[] receivers;

	/**
	 * Leaves every field at its default: null, false or 0.
	 */
	public SenderEvent(Object source) {
		super(source);
	}

	public SenderEvent(Object source, String fileForSend, boolean result, McExamine examine, boolean errorCheck, int messageTag, String errorInfo, Receiver... receivers) {
		super(source);
		this.fileForSend = fileForSend;
		this.result = result;
		this.examine = examine;
		// The sender's errorCheck flag is exposed as criticalError.
		this.criticalError = errorCheck;
		this.detailErrorInfo = errorInfo;
		this.receivers = receivers;
		setMessageTag(messageTag);
	}

	/**
	 * @return the fileForSend
	 */
	public String getFileForSend() {
		return fileForSend;
	}

	/**
	 * @param fileForSend
	 *          the fileForSend to set
	 */
	public void setFileForSend(String fileForSend) {
		this.fileForSend = fileForSend;
	}

	/**
	 * @return the result
	 */
	public boolean isResult() {
		return result;
	}

	/**
	 * @param result
	 *          the result to set
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * @return the examine
	 */
	public McExamine getExamine() {
		return examine;
	}

	/**
	 * @param examine
	 *          the examine to set
	 */
	public void setExamine(McExamine examine) {
		this.examine = examine;
	}

	/**
	 * @return the criticalError
	 */
	public boolean isCriticalError() {
		return criticalError;
	}

	/**
	 * @param errorCheck
	 *          the criticalError to set
	 */
	public void setCriticalError(boolean errorCheck) {
		this.criticalError = errorCheck;
	}

	/**
	 * @return the messageTag
	 */
	public int getMessageTag() {
		return messageTag;
	}

	/**
	 * @param messageTag
	 *          the messageTag to set
	 */
	public void setMessageTag(int messageTag) {
		this.messageTag = messageTag;
	}

	/**
	 * @return the detailErrorInfo
	 */
	public String getDetailErrorInfo() {
		return detailErrorInfo;
	}

	/**
	 * @param errorInfo
	 *          the detailErrorInfo to set
	 */
	public void setDetailErrorInfo(String errorInfo) {
		this.detailErrorInfo = errorInfo;
	}

	/**
	 * @return the receivers
	 */
	public Receiver[] getReceivers() {
		return receivers;
	}

	/**
	 * @param receivers
	 *          the receivers to set
	 */
	public void setReceivers(Receiver[] receivers) {
		this.receivers = receivers;
	}
}
