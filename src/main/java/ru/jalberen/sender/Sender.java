/*
 * Sends one examination to a receiver and reports the outcome to the user through notifications
 * and toasts. sendExamine picks the receiver from settings and a transport from its type: one of
 * two HTTP senders, a LAN sender or an e-mail sender. For PDF sends it also writes a Cp1251 XML
 * request file next to the exported examination. sendExaminePDF4Print pushes a PDF that is already
 * exported to a LAN print directory. Each transport gets this object as its listener, so its
 * callbacks lead to sendResult and sendText. Those read the receiver, messageTag, exportedFile and
 * attachments fields that the send methods set, delete the sent files, and, for non-PDF sends,
 * record a response request.
 */
package ru.jalberen.sender;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.mail.EMailSender;
import ru.jalberen.settings.DBFieldSettings;
import ru.jalberen.settings.EmailSendSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.RemoteSendSettings;
import ru.jalberen.settings.ResponseSettings;
import ru.jalberen.settings.SendSettings;
import ru.jalberen.utils.Common;
import ru.jalberen.utils.ExportAtes;
import ru.jalberen.utils.JNIResourceStrings;
import ru.jalberen.utils.NotificationHelper;

/**
 * The fields hold the state of the latest send. Each call to a send method overwrites receiver,
 * messageTag and exportedFile, so the listener callbacks and sendResult report against whatever
 * the most recent call set.
 */
public class Sender implements SenderListener {
	private static final String		XML_SEND_EXT				= ".xml";
	public static final String		RESPONSE_EXTENSION			= ".response";
	public static final String		REQUEST_RESPONSE_EXTENSION	= ".info_response";
	public static final String		RESPONSE_INTERPRETATION_EXT	= ".response.txt";
	public static final String		RESPONSE_PROGRESS_EXTENSION	= ".response_progress";
	public static final String		RESPONSE_PROGRESS_INTERPRETATION_EXT	= ".txt_progress";
	public static final String		REQUEST_RESPONSE_INTERPRETATION_EXT	= ".info_txt";

	/**
	 * The tag records the kind of send. sendResult and sendText negate the two PDF tags into
	 * notification ids -1 and -2. Every other tag uses the examination id.
	 */
	private static final int		MESSAGE_TAG_DEF				= 0;
	private static final int		MESSAGE_TAG_PDF				= 1;
	private static final int		MESSAGE_TAG_PRINT_PDF		= 2;
	private static final int		MESSAGE_TAG_HTTP			= 3;

	/**
	 * Platform line separator placed after every line of the generated XML request.
	 */
	final static String				newLine						= System.getProperty("line.separator");
	private Activity				context						= null;
	private NotificationManagerCompat notifyMgr = null;		
	private File					exportedFile				= null;
	private ArrayList<String>		attachments					= null;
	/**
	 * Stays at MESSAGE_TAG_DEF until a send method sets it. A failure reported before that reuses
	 * the tag left by the previous send.
	 */
	private int						messageTag					= MESSAGE_TAG_DEF;
	private Receiver				receiver					= null;

	public Sender(Activity contex) {
		this.context = contex;
		notifyMgr = NotificationHelper.getNotificationManager(context);
	}

	/**
	 * Formats with exactly two decimals and a '.' separator whatever the default locale uses, so
	 * 25.0 becomes "25.00" and 12.5 becomes "12.50".
	 */
	private static String atesDouble2Str(double d) {
		DecimalFormatSymbols formatSymbols = DecimalFormatSymbols.getInstance();
		formatSymbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("0.00", formatSymbols);
		return decimalFormat.format(d);
	}

	/**
	 * Builds the SEND_ECG request as one string and writes it with createContentFile. The
	 * windows-1251 declaration in the header matches the Cp1251 bytes that createContentFile
	 * writes. Returns false only when the file write fails.
	 */
	private static boolean createXMLFile(McExamine examObj,String ecgFilename, String xmlFilename, PDFPrintParams printParams) {
		String str = "<?xml version=\"1.0\" encoding=\"windows-1251\"?>" + newLine;
		
		str += "<REQUEST Type=\"SEND_ECG\">" + newLine;
		str += "<ECG_DATA XML_VERSION=\"1.0\">" + newLine;
		File f = new File(ecgFilename);
		// Only the bare file name goes into the request, not the full path.
		str += "<ECG_FILENAME>" + f.getName() + "</ECG_FILENAME>" + newLine;
		str += "<EMAIL_BODY_TYPE>" + SendSettings.getBodyFormat() + "</EMAIL_BODY_TYPE>" + newLine;
		// Both e-mail values pass through xmlEscape because they are free text placed as element
		// content.
		str += "<EMAIL1>" + xmlEscape(SendSettings.getPDFEmail1()) + "</EMAIL1>" + newLine;
		str += "<EMAIL2>" + xmlEscape(SendSettings.getPDFEmail2()) + "</EMAIL2>" + newLine;

		str += "<LANGUAGE>" + JNIResourceStrings.getXMLLanguage() + "</LANGUAGE>" + newLine;

		// The whole PRINT block is written only when print parameters are given. Without them the
		// request carries just the file, e-mail, language and login data.
		if(printParams != null) {
			int printTypes = printParams.getPrintTypes();
			str += "<PRINT TYPE=\"" + printTypes + "\">" + newLine;
			
			String [] elements = {
					"HTCP_TYPE_12",
					"HTCP_TYPE_6_6",
					"HTCP_TYPE_3_3_3_3",
					"HTCP_TYPE_MEAS",
					"HTCP_TYPE_ALL",
					"HTCP_TYPE_12_INT"
			};
			// print type bit flags, in the same order as the element names above
			int[] typeValues = {
					2,
					4,
					8,
					16,
					32,
					128
				};
			
			// Tests each flag on its own against the bitmask. For example, printTypes 6 (2|4)
			// emits HTCP_TYPE_12 and HTCP_TYPE_6_6, and bits with no entry in typeValues, such as
			// 1 or 64, produce nothing. RHYTHM is always "0".
			for(int i = 0; i < elements.length; ++i) {
				if((printTypes & typeValues[i]) == typeValues[i]) {
					str += "<" + elements[i] + " RHYTHM=\"" + "0" + "\">" + "</" + elements[i] +  ">" + newLine;
				}
			}
			
			str += "<BASELINE>" + ((printParams.isBaseline())?"1":"0") + "</BASELINE>" + newLine;
			
			str += "<SPEED>" + atesDouble2Str(printParams.getSpeed()) + "</SPEED>" + newLine;
			str += "<SENS>" + atesDouble2Str(printParams.getSens()) + "</SENS>" + newLine;
			str += "<LP>" + atesDouble2Str(printParams.getLP()) + "</LP>" + newLine;
			str += "<HP>" + atesDouble2Str(printParams.getHP()) + "</HP>" + newLine;
			str += "<NOTCH>" + ((printParams.isNotch())?"1":"0") + "</NOTCH>" + newLine;

			// Reads the visibility of examine fields 0, 1 and 4 and writes them as EXAMFIELD4,
			// EXAMFIELD5 and EXAMFIELD6. BRIEF_PATIENT is "1" only when all three are hidden.
			DBFieldSettings fieldSet = DBFieldSettings.Builder.create(DBFieldSettings.Type.Examine);
			boolean doctorFields =  fieldSet.isFieldVisible(0);
			boolean ofzFields =  fieldSet.isFieldVisible(1);
			boolean otherFields =  fieldSet.isFieldVisible(4);
			boolean full = doctorFields || ofzFields || otherFields;
			str += "<BRIEF_PATIENT>" + ((full)?"0":"1") + "</BRIEF_PATIENT>" + newLine;
			str += "<EXAMFIELD4>" + ((doctorFields)?"1":"0") + "</EXAMFIELD4>" + newLine;
			str += "<EXAMFIELD5>" + ((ofzFields)?"1":"0") + "</EXAMFIELD5>" + newLine;
			str += "<EXAMFIELD6>" + ((otherFields)?"1":"0") + "</EXAMFIELD6>" + newLine;
			str += "</PRINT>" + newLine;
		}
		
		// LOGIN carries the patient's notes value, escaped like the e-mail fields.
		str += "<LOGIN>" + xmlEscape(examObj.getPatient().getNotes()) + "</LOGIN>" + newLine;

		// MIS is added only when the send-ECG-URL setting is on.
		if (SendSettings.isSendECGURL())
			str += "<MIS>" + SendSettings.getSendMIS() + "</MIS>" + newLine;

		str += "</ECG_DATA>" + newLine;
		str += "</REQUEST>";

		return createContentFile(str, new File(xmlFilename));
	}

	/**
	 * String.valueOf turns a null value into the text "null". '&' is replaced first so that the
	 * entities added for '<' and '>' are not escaped a second time. For example, "a<b&c" becomes
	 * "a&lt;b&amp;c".
	 */
	private static String xmlEscape(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}


	/**
	 * Outside confidential mode the examination goes out unchanged. In confidential mode the exam
	 * and its patient are copied with readFrom, so the stored objects are never altered. The copy
	 * keeps only the first letter of the last name ("Smith" becomes "S") and clears the birth
	 * date, with the age values copied across from the original patient first. An exam without a
	 * patient is returned as is. A null or empty last name leaves the copy unchanged, birth date
	 * included.
	 */
	private static McExamine getSenderExam(McExamine examObj) {
		if (!ProgramSettings.isConfidentialSendMode()) {
			return examObj;
		}

		// confidential mode: send a copy with only the first letter of the last name
		McPatient patient = examObj.getPatient();
		if (patient == null)
			return examObj;

		McExamine res = new McExamine();
		res.readFrom(examObj);

		McPatient srcPatient = new McPatient();
		srcPatient.readFrom(patient);
		res.setPatient(srcPatient);

		String patientName = srcPatient.getLastName();
		if (patientName != null && !patientName.isEmpty()) {
			srcPatient.setLastName(patientName.substring(0, 1));
			srcPatient.setAgeInMonths(patient.getAgeInMonths());
			srcPatient.setAgeInDays(patient.getAgeInDays());
			srcPatient.setBirthDate(null);
		}

		return res;
	}

	/**
	 * Encodes the text to Cp1251 bytes and copies them to the file in 10 KB chunks. Any
	 * IOException, including one from opening the file, is printed and turned into a false result.
	 * The output stream is closed in the finally block even when a write fails.
	 */
	public static boolean createContentFile(final String content, File outputFile) {
		try {
			Charset cp1251 = Charset.forName("Cp1251");
			ByteArrayInputStream is;
			is = new ByteArrayInputStream(cp1251.encode(content).array());
			FileOutputStream os = new FileOutputStream(outputFile);
			try {
				// copy bytes from input to output
				int count = 0;
				int bufSize = 10 * 1024;
				byte[] b = new byte[bufSize];
				// read returns -1 at the end of the array, which stops the loop.
				while ((count = is.read(b, 0, bufSize)) > 0)
					os.write(b, 0, count);
			} finally {
				os.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true once the chosen transport's send has been called. Returns false for a missing
	 * receiver, a failed connection check, a failed export or an IOException. Every one of these
	 * except a failed export is reported through sendResult. Delivery and interpretation responses
	 * are never requested for PDF sends.
	 */
	public boolean sendExamine(McExamine examObj, Activity context, boolean sendPDF, PDFPrintParams printParams) {

		try {
			Toast.makeText(context, R.string.displayer_passed_to_sender, Toast.LENGTH_LONG).show();

			boolean deliveryResponse = !sendPDF && ResponseSettings.isDeliveryResponseNeed();
			boolean interpretationResponse = !sendPDF && ResponseSettings.isInterpretationResponseNeed();

			if (sendPDF)
				receiver = new Receiver(SendSettings.EXPORT_TYPE_EMAIL, SendSettings.getPDFServerEmail(), SendSettings.getPDFServerEmail(), false);
			else
				receiver = ReceiversListSettings.getSelectedReceiver();

			// With no receiver, the failure goes out twice: as a result notification keyed by the
			// exam id and as a critical text notification under id 0.
			if (receiver == null) {
				sendResult(examObj, false, context.getString(R.string.sender_no_settings));
				SenderEvent evt = new SenderEvent(this, "", false, examObj, true, messageTag, context.getString(R.string.sender_no_settings), receiver);
				sendText(evt, context.getString(R.string.sender_no_settings), R.drawable.email,
						context.getString(R.string.sender_no_settings));
				return false;
			}

			// Sends to an HTTP receiver use ".ecg", and so do PDF sends. All others use ".lock_a".
			// The tag becomes PDF, HTTP or default in that order of priority. For example, a LAN
			// receiver without PDF gets ".lock_a" and MESSAGE_TAG_DEF.
			boolean isUseMis = receiver.getType() == SendSettings.EXPORT_TYPE_HTTP;
			String ecgExtension = !isUseMis && !sendPDF ? ".lock_a" : ".ecg";
			messageTag = sendPDF ? MESSAGE_TAG_PDF : (isUseMis ? MESSAGE_TAG_HTTP : MESSAGE_TAG_DEF);
			
			// Copies the receiver's type into the global export type, which the LAN check below
			// reads.
			if(receiver.getType() != SendSettings.getExportType())
				SendSettings.setExportType(receiver.getType());

			SenderBaseImpl sender = null;

			if (isUseMis) {
				if (SendSettings.getHTTPType() == SendSettings.HTTP_TYPE_ALTON)
					sender = new HTTPSenderAlton(context, RemoteSendSettings.getInstance(), deliveryResponse,interpretationResponse, ecgExtension, messageTag, receiver);
				else
					sender = new HTTPAtesSoapSender(context, RemoteSendSettings.getInstance(), deliveryResponse, interpretationResponse, ecgExtension, messageTag, receiver);
			} else {
				// PDF sends always take the e-mail path, because the PDF receiver built above has
				// the e-mail type and the LAN branch excludes sendPDF.
				if (!sendPDF && SendSettings.getExportType() == SendSettings.EXPORT_TYPE_LAN)
					sender = new LANSender(context, RemoteSendSettings.getInstance(), deliveryResponse, interpretationResponse, ecgExtension, messageTag, receiver);
				else
					sender = new EMailSender(context, RemoteSendSettings.getInstance(), EmailSendSettings.getSettings(sendPDF), deliveryResponse, interpretationResponse, ecgExtension, messageTag, receiver);
			}

			// The listener is registered before checkConnection, so anything the transport reports
			// during the check already reaches this object.
			sender.addSenderListener(this);
			if (!sender.checkConnection()) {
				sendResult(examObj, false, context.getString(R.string.sender_no_connection));
				SenderEvent evt = new SenderEvent(this, "", false, examObj, true, messageTag, context.getString(R.string.sender_no_connection), receiver);
				sendText(evt, context.getString(R.string.sender_no_connection), R.drawable.email, context.getString(R.string.sender_no_connection));
				return false;
			}

			ExportAtes exportAtes = new ExportAtes();
			// The confidential copy is both exported and passed to send, so the stripped name is
			// what leaves the device.
			McExamine senderExam = getSenderExam(examObj);
			exportedFile = exportAtes.export(senderExam);
			// A failed export returns false without any notification.
			if (exportedFile == null)
				return false;

			String xmlPath = null;
			// The XML file sits beside the exported file and shares its base name as returned by
			// Common.extractFilename. It is added to attachments before it is written, so
			// sendResult deletes it whether the write succeeds or not.
			if (sendPDF) {
				xmlPath = exportedFile.getParentFile() + File.separator +
						  Common.extractFilename(exportedFile.getName()) + XML_SEND_EXT; 
				
				attachments = new ArrayList<String>();
				attachments.add(xmlPath);
				// A failed XML write becomes an IOException so that the catch below reports it
				// through sendResult.
				if (!createXMLFile(senderExam, exportedFile.getCanonicalPath(), xmlPath, printParams))
					throw new IOException(context.getString(R.string.sender_send_pdf_error));
			} 

			// xmlPath is null for non-PDF sends.
			sender.send(senderExam, exportedFile.getCanonicalPath(), xmlPath);
		} catch (IOException e) {
			e.printStackTrace();
			// sendResult also deletes the exported file and any attachments left from this
			// attempt.
			sendResult(examObj, false, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Sends a PDF that is already exported to the LAN print directory. The PRINT_PDF tag keeps
	 * sendResult from recording a response request, and both response flags are passed as false.
	 */
	public boolean sendExaminePDF4Print(McExamine examObj, File exportedFile, Activity context) {
		try {
			Toast.makeText(context, R.string.displayer_passed_to_sender, Toast.LENGTH_LONG).show();
			messageTag = MESSAGE_TAG_PRINT_PDF;

			// A LAN receiver with the print directory as both name and value. The credentials are
			// filled into the value slots below.
			receiver = new Receiver(SendSettings.EXPORT_TYPE_LAN, SendSettings.getPDFPrintDirectoryLAN(),
					SendSettings.getPDFPrintDirectoryLAN(), false);
			// Fills the user, password and domain value slots from the LAN settings.
			receiver.setValue(Receiver.LAN_VALUE_INDEX_USER, SendSettings.getLANLogin());
			receiver.setValue(Receiver.LAN_VALUE_INDEX_PASSWORD, SendSettings.getLANPassword());
			receiver.setValue(Receiver.LAN_VALUE_INDEX_DOMAIN, SendSettings.getLANDomain());

			SenderBaseImpl sender = new LANSender(context, RemoteSendSettings.getInstance(), false, false, ".pdf", messageTag, receiver);
			sender.addSenderListener(this);
			if (!sender.checkConnection()) {
				sendResult(examObj, false, context.getString(R.string.sender_no_connection));
				SenderEvent evt = new SenderEvent(this, "", false, examObj, true, messageTag, context.getString(R.string.sender_no_connection), receiver);
				sendText(evt, context.getString(R.string.sender_no_connection), R.drawable.email, context.getString(R.string.sender_no_connection));
				return false;
			}

			// From here on the caller's file is handed to this object, and sendResult deletes it
			// once the result arrives.
			this.exportedFile = exportedFile;
			if (this.exportedFile == null)
				return false;

			sender.send(getSenderExam(examObj), this.exportedFile.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
			sendResult(examObj, false, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Records a request for the sent exam, carrying the current response settings, the current
	 * time, the given status and the receiver's name, value and type. It then starts the response
	 * checker. It reads the receiver field, so it must run after a send has set it. Any exception
	 * is printed and swallowed so that the result reporting around it still completes.
	 */
	private void addResponseRequest(McExamine exam, int status) {
		try {
			McRequest responseReq = new McRequest();

			responseReq.setDeliveryResponseNeed(ResponseSettings.isDeliveryResponseNeed());
			responseReq.setInterpretationNeed(ResponseSettings.isInterpretationResponseNeed());
			responseReq.setExamID(exam.getID());

			Date now = Calendar.getInstance().getTime();
			responseReq.setRequestDate(now);
			responseReq.setAdditionalText("from android");
			responseReq.setStatus(status);

			responseReq.setReceiverName(receiver.getName());
			responseReq.setReceiverValue(receiver.getValue());
			responseReq.setReceiverType(receiver.getType());

			Database.addRequest(context, responseReq);

			ApplicationAtes.startResponseChecker();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSendResult(SenderEvent evt) {
		sendResult(evt.getExamine(), evt.isResult(), evt.getDetailErrorInfo());
	}

	/**
	 * Picks one of four messages from the result and PDF flags, then adds the patient's name and
	 * the recording date. The notification is cancelled and shown again under the same tag and id,
	 * which replaces any progress notification sendText posted for that send. Then it shows a
	 * toast, deletes the sent files and, for non-PDF sends, stores the request.
	 */
	private void sendResult(McExamine exam, boolean result, String text) {
		Intent resultIntent = new Intent();

		boolean forPDF = messageTag == MESSAGE_TAG_PDF || messageTag == MESSAGE_TAG_PRINT_PDF;
		String str = context.getString(result ? (forPDF ? R.string.sender_send_pdf_ok : R.string.sender_send_ok)
				: (forPDF ? R.string.sender_send_pdf_error : R.string.sender_send_error));
		str += ": " + exam.getPatient().getFullName() + " " + exam.getRecordedDateAsString();
		// Example: a non-PDF send of exam 42 uses id 42 and tag "ATES Send/Receiver42". A PDF
		// e-mail send uses id -1 and tag "ATES Send/Receiver-1".
		int id = forPDF ? -messageTag : (int) exam.getID();

		String title = context.getString(forPDF ? R.string.sender_send_pdf_result_title : R.string.sender_send_result_title);
		notifyMgr.cancel("ATES Send/Receiver" + id, id);
		NotificationHelper.showNotification(id, "ATES Send/Receiver" + id, context, title, str, result ? R.drawable.email
				: R.drawable.attention, text, resultIntent, null, 0, new NotificationHelper.ChannelInfo(
				"ATES Send/Receiver", "ATES Send/Receiver", "10001",
				NotificationManager.IMPORTANCE_DEFAULT, false, NativeDisplayerActivity.class,
				NotificationViewActivity.class));

		Toast.makeText(context, str, Toast.LENGTH_LONG).show();

		// The exported file and the attachments are removed after both success and failure.
		if (exportedFile != null)
			exportedFile.delete();
		if (attachments != null) {
			for (String fName : attachments) {
				if (fName == null) continue;
				File attFile = new File(fName);
				if (attFile.exists())
					attFile.delete();
			}
		}

		// Only non-PDF sends store a response request, with STATUS_DONE on success and STATUS_ERROR
		// on failure.
		if (!forPDF)
			addResponseRequest(exam, result ? McRequest.STATUS_DONE : McRequest.STATUS_ERROR);
	}

	@Override
	public void onSendProgress(SenderEvent evt, int progress) {
		McExamine exam = evt.getExamine();
		boolean forPDF = evt.getMessageTag() == MESSAGE_TAG_PDF || evt.getMessageTag() == MESSAGE_TAG_PRINT_PDF;
		String info = context.getString(forPDF ? R.string.sender_sending_pdf_title : R.string.sender_sending_title);
		info += "(" + progress + " %)" + ": " + exam.getPatient().getFullName() + " " + exam.getRecordedDateAsString();
		sendText(evt, info, evt.isCriticalError() ? R.drawable.attention : R.drawable.sand, evt.getDetailErrorInfo());
		}

	@Override
	public void onSendText(SenderEvent evt, String text) {
		// Passes the transport's text through, with the attention icon for critical errors and the
		// e-mail icon otherwise.
		sendText(evt, text, evt.isCriticalError() ? R.drawable.attention : R.drawable.email, evt.getDetailErrorInfo());
	}

	/**
	 * Shows or updates a notification without cancelling it first. The id rule below decides which
	 * earlier notification it overwrites.
	 */
	private void sendText(SenderEvent evt, String text, int iconId, String description) {
		Intent resultIntent = new Intent();

		McExamine exam = evt.getExamine();
		boolean forPDF = evt.getMessageTag() == MESSAGE_TAG_PDF || evt.getMessageTag() == MESSAGE_TAG_PRINT_PDF;
		// All critical errors share id 0, so each one replaces the previous. PDF progress uses
		// -messageTag, the same id as its result.
		int id = forPDF ? -evt.getMessageTag() : (int) (evt.isCriticalError() ? 0 : exam.getID());

		String title = context.getString(forPDF ? R.string.sender_send_pdf_result_title : R.string.sender_send_result_title);
		NotificationHelper.showNotification(id, "ATES Send/Receiver" + id, context, title, text, iconId, description, resultIntent,
				null, 0,

				new NotificationHelper.ChannelInfo("ATES Send/Receiver", "ATES Send/Receiver", "10001",
						NotificationManager.IMPORTANCE_DEFAULT, false, NativeDisplayerActivity.class, NotificationViewActivity.class));
	}

	/**
	 * Adds a details action that opens resultPendingIntent, and an inbox-style expanded view with
	 * the given title and one line for each line of detail. detail must not be null because it is
	 * split directly.
	 */
	private void setNotificationDetail(String detail, String contentTitle, PendingIntent resultPendingIntent, NotificationCompat.Builder notificationBuilder) {
		notificationBuilder.addAction(R.drawable.attention,
				context.getString(R.string.notification_details_title), resultPendingIntent);
		// Moves events into the big view
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(contentTitle);
		String[] events = detail.split( System.getProperty("line.separator"));
		for (int i = 0; i < events.length; i++) {
			inboxStyle.addLine(events[i]);
		}
		notificationBuilder.setStyle(inboxStyle);
	}
}
