/*
 * Base HTTP sender. doSend builds a .ecg_z archive from the exam files, optionally adding
 * .info_response and .info_txt files with the same info content, and posts it with the login and
 * password from the connection settings through InetRequest. The outcome arrives as a Message on
 * the handler, where handleResult sets the resultOK flag; doSend resets that flag at its start and
 * returns it at its end. Subclasses change the posted fields and the reply parsing by overriding
 * getRequestParams and handleResult, and all temporary files are deleted after each attempt.
 */
package ru.jalberen.sender;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

import ru.jalberen.http.HTTPParam;
import ru.jalberen.http.InetRequest;
import ru.jalberen.settings.IRemoteConnectSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.utils.Common;
import ru.jalberen.utils.ExportAtes;
import ru.jalberen.utils.NetworkUtil;

public class HTTPSender extends SenderBaseImpl {
	/**
	 * These are the Bundle keys under which InetRequest puts the reply text or the error text.
	 */
	private final static String RESULT_MESSAGE = "message";			   
	private final static String RESULT_MESSAGE_ERROR = "error";
	
	private InetRequest httpRequest = null;
		
	/**
	 * The handler is created with the sender, so its messages are handled on the looper of the
	 * thread that constructs the sender.
	 */
	private final Handler handler = new Handler(new IncomingHandlerCallback());
	
	/**
	 * The flag is written by handleResult and by subclass callbacks, and read at the end of
	 * doSend.
	 */
	private boolean resultOK = false;

	public HTTPSender(Activity context, IRemoteConnectSettings connectSettings, boolean responseNeed, boolean interpretationNeed, String ext, int messageTag, Receiver... receivers) {
		super(context, connectSettings, responseNeed, interpretationNeed, ext, messageTag, receivers);
	}

	@Override
	public boolean checkConnection() {
		return NetworkUtil.checkInetConnection(context);
	}

	@Override
	protected boolean doSend(String... params) {
		String filename = params[0];
		String uri = receivers[0].getValue();
		String login = getConnectSettings().getHTTPLogin();
		String password = getConnectSettings().getHTTPPassword();
		setResultOK(false);
		
		File ecgFile = null;
		File infoResponseFile = null;
		File infoTxtFile = null;
		try {
			ArrayList<String> filesName = new ArrayList<>();
			ArrayList<String> fEntryNames = new ArrayList<>();
			ExportAtes.getAttachmentFiles(examine, filename, filesName, fEntryNames, examExt);
			File inputFile = new File(filename);
			String ecgName = inputFile.getParentFile() + File.separator + Common.extractFilename(inputFile.getName()) + ".ecg_z";
			String infoResponseName = inputFile.getParentFile() + File.separator + Common.extractFilename(inputFile.getName()) + ".info_response";
			String infoTxtName = inputFile.getParentFile() + File.separator + Common.extractFilename(inputFile.getName()) + ".info_txt";

			String infoContent = getInfoContent(ecgName);

			// Each info file is added to the archive only if it was written, under an entry that
			// keeps its base name and its own extension.
			if (this.responseNeed) {
				infoResponseFile = new File(infoResponseName);
				if (Sender.createContentFile(infoContent, infoResponseFile)) {
					filesName.add(infoResponseName);
					fEntryNames.add(Common.extractFilename(infoResponseFile.getName()) + ".info_response");
				}
			}

			if (this.interpretationNeed) {
				infoTxtFile = new File(infoTxtName);
				if (Sender.createContentFile(infoContent, infoTxtFile)) {
					filesName.add(infoTxtName);
					fEntryNames.add(Common.extractFilename(infoTxtFile.getName()) + ".info_txt");
				}
			}

			// The info files are removed here because the early return skips the final cleanup.
			if (!Common.compressFiles(ecgName, filesName, fEntryNames, this)) {
				if (infoResponseFile != null && infoResponseFile.exists()) infoResponseFile.delete();
				if (infoTxtFile != null && infoTxtFile.exists()) infoTxtFile.delete();
				return false;
			}
			ecgFile = new File(ecgName);
			
			ArrayList<HTTPParam> params_http = getRequestParams(ecgFile, login, password);

			httpRequest = new InetRequest(uri, handler, params_http, RESULT_MESSAGE, RESULT_MESSAGE_ERROR);

			// A false from run is reported with InetRequest's result message; otherwise the flag
			// is left to handleResult.
			if (!httpRequest.run()) {
				sendErrorText(httpRequest.getResultMessage());
				setResultOK(false);
			}
		} catch (Exception e) {
			sendErrorException(e);
			setResultOK(false);
		}
		
		if (ecgFile != null && ecgFile.exists()) ecgFile.delete();
		if (infoResponseFile != null && infoResponseFile.exists()) infoResponseFile.delete();
		if (infoTxtFile != null && infoTxtFile.exists()) infoTxtFile.delete();
		
		return isResultOK();
	}
	
	// по умолчанию сжатый файл передается по ключу filename
	protected String getHTTPFileKeyName() { return "filename"; }
		
	protected ArrayList<HTTPParam> getRequestParams(File ecgFile, String login, String password) throws JSONException
	{
		ArrayList<HTTPParam> params_http = new ArrayList<HTTPParam>(); 
		
		params_http.add(new HTTPParam(0, "login", login));
		params_http.add(new HTTPParam(0, "password", password));
		params_http.add(new HTTPParam(1, "filename", ecgFile));
		
		return params_http;
	}
	
	
	/**
	 * Prints the stack trace, then passes the message as error text with the localized message and
	 * full trace as detail.
	 */
	protected void sendErrorException(Throwable throwable) {
		throwable.printStackTrace();
		fireSenderText(throwable.getMessage(), true, messageTag, throwable.getLocalizedMessage() + "\n" + Log.getStackTraceString(throwable));
	}
	
	protected void sendErrorText(String text) {
		fireSenderText(text, true, messageTag, text);
	}



// ------- HANDLER -----------------------------------------------------------------

	private class IncomingHandlerCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
        	HTTPSender.this.handleResult(msg);
            // Returning true marks the message as handled.
            return true;
        }
    }
 
	/**
	 * Any reply message counts as success and an error entry as failure; doSend reports the error
	 * text.
	 */
	public void handleResult(Message msg) {
       	Bundle b_result = msg.getData();
       	String result = b_result.getString(RESULT_MESSAGE);
       	
       	if (result == null) {
       		String error = b_result.getString(RESULT_MESSAGE_ERROR);
    	}
       	
       	// Success depends only on whether a reply string is present; its content is not inspected.
       	setResultOK(result != null);
	}

	
	public boolean isResultOK() {
		return resultOK;
	}
	
	public void setResultOK(boolean resultOK) {
		this.resultOK = resultOK;
	}

}
