/*
 * Variant of HTTPSender for a service that takes the archive under the key "file" plus a jsonData
 * field repeating the credentials with fixed upload options. The service answers with a JSON
 * object whose "success" field decides the result.
 */
package ru.jalberen.sender;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalberen.http.HTTPParam;
import ru.jalberen.settings.IRemoteConnectSettings;
import ru.jalberen.settings.Receiver;

public class HTTPSenderAlton extends HTTPSender {

	public HTTPSenderAlton(Activity context, IRemoteConnectSettings connectSettings, boolean responseNeed,
						   boolean interpretationNeed, String ext, int messageTag, Receiver... receivers) {
		super(context, connectSettings, responseNeed, interpretationNeed, ext, messageTag, receivers);
	}

	@Override
	protected ArrayList<HTTPParam> getRequestParams(File ecgFile, String login, String password) throws JSONException {

		ArrayList<HTTPParam> params_http = new ArrayList<HTTPParam>();

		params_http.add(new HTTPParam(0, "login", login));
		params_http.add(new HTTPParam(0, "password", password));
		params_http.add(new HTTPParam(1, "file", ecgFile));

		// The JSON text is built by concatenation and parsed once before being sent as a string
		// field.
		String jsonData = "{\"login\":\"" + login + "\",\"password\":\"" + password + "\",\"type\":\"\",\"format\":\"auto\",\"saveas\":\"asis\",\"patient\":{\"id\":0}}";
		JSONObject jsonObj = new JSONObject(jsonData);
		params_http.add(new HTTPParam(0, "jsonData", jsonObj.toString()));

		return params_http;
	}

	@Override
	public void handleResult(Message msg) {
		Bundle b_result = msg.getData();
		String jsonStr = b_result.getString("message");

		// Set when "success" is false or when the reply is not valid JSON.
		boolean failed = false;

		// A reply without a "success" key counts as success. A false value or unparsable text
		// sends the "message" value or the parse error as error text, e.g.
		// {"success":false,"message":"denied"} reports "denied" and fails.
		if (jsonStr != null) {

			String statusMessage = "";

			try {

				JSONObject jsonObj = new JSONObject(jsonStr);
				if (jsonObj.has("success")) {
					failed = !jsonObj.getBoolean("success");
				}
				if (jsonObj.has("message")) {
					statusMessage = jsonObj.getString("message");
				}

			} catch (JSONException e) {
				failed = true;
				e.printStackTrace();

				statusMessage = e.getLocalizedMessage();
			}

			if (failed) {
				sendErrorText(statusMessage);
				setResultOK(false);
				return;
			}

		} else {
			String error = b_result.getString("error");
		}
		setResultOK(jsonStr != null);
	}

}
