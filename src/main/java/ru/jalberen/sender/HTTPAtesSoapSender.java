/*
 * Sends an examination to a SOAP service instead of a plain HTTP post. doSend packs the exam file
 * and its attachments into a .ecg_z archive beside the input file. sendMessage wraps the archive
 * bytes, together with patient, sender and recipient data, into a request envelope. SendCallback
 * turns the service reply into the result flag shared with HTTPSender, and doSend returns whatever
 * that flag holds once sendMessage returns, after deleting the archive.
 */
package ru.jalberen.sender;

import android.app.Activity;

import com.renrinia.webservice.AtesBirthDate;
import com.renrinia.webservice.AtesDateTime;
import com.renrinia.webservice.BinaryData;
import com.renrinia.webservice.DataType;
import com.renrinia.webservice.ExamInfo;
import com.renrinia.webservice.PatientInfo;
import com.renrinia.webservice.Registrator;
import com.renrinia.webservice.RemoteUser;
import com.renrinia.webservice.ResponseValue;
import com.renrinia.webservice.Result;
import com.renrinia.webservice.SendMessageRequest;
import com.renrinia.webservice.SendMessageRequestBody;
import com.renrinia.webservice.SendMessageRequestEnvelope;
import com.renrinia.webservice.SendMessageResponse;
import com.renrinia.webservice.SendMessageResponseBody;
import com.renrinia.webservice.SendMessageResponseEnvelope;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.http.HTTPUtils;
import ru.jalberen.settings.IRemoteConnectSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.utils.Common;
import ru.jalberen.utils.ExportAtes;

public class HTTPAtesSoapSender extends HTTPSender {

	/**
	 * One callback instance serves every request made by this sender, and it writes each outcome
	 * into the inherited result flag.
	 */
	private SendCallback sendCallback = new SendCallback();
	
	public HTTPAtesSoapSender(Activity context, IRemoteConnectSettings connectSettings, boolean responseNeed, boolean interpretationNeed, String ext, int messageTag, Receiver... receivers) {
		super(context, connectSettings, responseNeed, interpretationNeed, ext, messageTag, receivers);
	}

	@Override
	protected boolean doSend(String... params) {
		String filename = params[0];
		Receiver receiver = receivers[0];
		String uri = receiver.getValue();
		setResultOK(false);
		File ecg_zFile = null;
		
		try {
			ArrayList<String> filesName = new ArrayList<>();
			ArrayList<String> fEntryNames = new ArrayList<>();
			ExportAtes.getAttachmentFiles(examine, filename, filesName, fEntryNames, examExt);
			File inputFile = new File(filename);
			String ecg_zName = inputFile.getParentFile() + File.separator + Common.extractFilename(inputFile.getName()) + ".ecg_z";
			// On compression failure the method returns false at once, without sending any error
			// text.
			if (!Common.compressFiles(ecg_zName, filesName, fEntryNames, this)) {
				return false;
			}
			ecg_zFile = new File(ecg_zName);
			// Exceptions from building or sending the request are reported through
			// sendErrorException, and the result flag stays false.
			sendMessage(uri, ecg_zFile, receiver);	
		}
		catch (Exception e) {
			sendErrorException(e);
		}
		// The temporary archive is removed after both success and failure.
		if (ecg_zFile != null) {
			if (ecg_zFile.exists()) ecg_zFile.delete();
		}

		return isResultOK();
	}

	public boolean sendMessage(String uri, File file, Receiver receiver) throws Exception {
		// The address gets the https scheme through HTTPUtils and always ends with a slash before
		// Registrator receives it as its base address.
		uri = HTTPUtils.getURLWithScheme(uri, "https");
		if (!uri.toLowerCase().endsWith("/")) {
			uri = uri + "/";
		}
		final Registrator registrator = new Registrator(uri);
		
		final SendMessageRequestEnvelope sendMessageRequestEnvelope = new SendMessageRequestEnvelope(); 
		final SendMessageRequestBody sendMessageRequestBody = new SendMessageRequestBody();
		final SendMessageRequest sendMessageRequest = new SendMessageRequest();		
		ExamInfo examInfo = this.examine2ExamInfo(examine);
		// When a flag is set, the matching ExamInfo field gets a ResponseValue in state
		// NEED_VALUE; otherwise the field is left unset.
		if (this.responseNeed) {
			ResponseValue deliveryResponseValue = new ResponseValue();
			deliveryResponseValue.addState(ResponseValue.StateType.NEED_VALUE);
			examInfo.setDelivery(deliveryResponseValue);
		}
		
		if (this.interpretationNeed) {
			ResponseValue interpretationResponseValue = new ResponseValue();
			interpretationResponseValue.addState(ResponseValue.StateType.NEED_VALUE);
			examInfo.setInterpretation(interpretationResponseValue);
		}
		
		String senderID = receiver.getValue(Receiver.HTTP_VALUE_INDEX_USER);
		String senderPassword = receiver.getValue(Receiver.HTTP_VALUE_INDEX_PASSWORD);
		RemoteUser sender = new RemoteUser(senderID, senderPassword);
		examInfo.setSender(sender);
		
		ArrayList<RemoteUser> remoteUsers = new ArrayList<>();
		// Codes may be separated by semicolons, commas or whitespace, and empty tokens are
		// dropped. For example, "A1; B2" splits into "A1", "" and "B2", giving two recipients,
		// each with an empty password.
		final String REGEX_SPLIT = "[;,\\s]";
		String[] receiversCode = receiver.getValue(Receiver.HTTP_VALUE_INDEX_RECIPIENT).split(REGEX_SPLIT);
		for (String remoteCode : receiversCode) {
			remoteCode = remoteCode.trim();
			if (!remoteCode.isEmpty()) {
				remoteUsers.add(new RemoteUser(remoteCode, ""));
			}
		}
		examInfo.setReceiver(remoteUsers);
		examInfo.setDoExam(0);
		ArrayList<BinaryData> binaryDataList = new ArrayList<>();
		BinaryData binaryData = new BinaryData();
		binaryData.setName(file.getName());
		binaryData.setType(DataType.ECG_ZIP);
		// The whole archive is read into memory and attached as the single ECG_ZIP entry.
		binaryData.setData(getFileContentBytes(file));
		binaryDataList.add(binaryData);
		examInfo.setBinaryData(binaryDataList);
		sendMessageRequest.setExamine(examInfo);
		sendMessageRequestBody.setRequest(sendMessageRequest);
		sendMessageRequestEnvelope.setBody(sendMessageRequestBody);
		// The final outcome reaches this sender only through sendCallback.
		return registrator.sendMessage(sendMessageRequestEnvelope, sendCallback);
	}
	
	// считываем файл в байты 
	private byte[] getFileContentBytes(File file) throws IOException {
		// Files longer than Integer.MAX_VALUE bytes yield null, as does a single read that returns
		// fewer bytes than the length; the stream is closed in both cases.
		final long size = file.length();
	    byte[] b = null;
	    if (size<= Integer.MAX_VALUE) {
            FileInputStream fi = new FileInputStream(file);
            try {
                b = new byte[(int) size];      
                if (fi.read(b) != (int) size)
                    return null;
            } finally {
                fi.close();
            }
	    }
	    return b;
	}

	private ExamInfo examine2ExamInfo(McExamine mcExamine) {
		ExamInfo examInfo = new ExamInfo();
		
		PatientInfo patientInfo = patient2PatientInfo(mcExamine.getPatient());
		examInfo.setPatientInfo(patientInfo);
		
		// The exam ID is narrowed to int, and the timestamp is the moment of sending rather than
		// the exam time.
		examInfo.setSourceID((int) mcExamine.getID());
		AtesDateTime dateTime = new AtesDateTime(Calendar.getInstance().getTime());
		examInfo.setDatetime(dateTime);
		
		return examInfo;
	}
	private PatientInfo patient2PatientInfo(McPatient patient) {
		PatientInfo patientInfo = new PatientInfo();
		// A null patient gives an empty PatientInfo, and a missing birth date leaves only that
		// field unset.
		if (patient != null) {
			patientInfo.setCode(patient.getCode());
			if (patient.getBirthDate() != null) patientInfo.setBirthDate(new AtesBirthDate(patient.getBirthDate()));
			patientInfo.setFName(patient.getFirstName());
			patientInfo.setLName(patient.getLastName());
			patientInfo.setMName(patient.getMiddleName());
			patientInfo.setSex(patient.getSexAsString(true));
			patientInfo.setSourceID((int) patient.getID());
		}
		return patientInfo;
	}
	
	private class SendCallback implements Callback<SendMessageResponseEnvelope> {
		@Override
		public void onResponse(Call<SendMessageResponseEnvelope> call, Response<SendMessageResponseEnvelope> response) {
			// The reply is read layer by layer, and any missing layer keeps the generic-error
			// result.
			SendMessageResponseBody sendMessageResponseBody = response.body() != null ? response.body().getBody(): null;
			SendMessageResponse sendMessageResponse = sendMessageResponseBody != null ? sendMessageResponseBody.getResponse() : null;
			Result result = new Result(Result.CODE_GENERIC_ERROR);
			String description = result.getDescription();
			
			if (sendMessageResponse != null) {
				result = sendMessageResponse.getMessages();
				description = Registrator.getDecription(context, result);
			}
			// Error text is sent whenever the result is not OK, but the flag uses isAlmostOK, so a
			// reply can report an error and still count as sent.
			if (!result.isOK()) {
				sendErrorText(description);
			}
			setResultOK(result.isAlmostOK());
		}

		@Override
		public void onFailure(Call<SendMessageResponseEnvelope> call, Throwable t) {
			// Transport failures are reported with their stack trace and mark the send as failed.
			sendErrorException(t);
			setResultOK(false);
		}
	}
}
