/*
 * Static helpers for the HTTP layer: key names for request parameters and JSON replies, parsing of
 * server replies, and URL normalisation. parseJSON pulls a fixed set of string fields out of one
 * named child object. getURLWithScheme and getFullURL rewrite addresses before requests are made.
 * getErrorStr turns raw error text into a localised message through two parallel string-array
 * resources, and the device registration URLs come from ProgramSettings, forced onto the default
 * scheme.
 */
package ru.jalberen.http;

import android.content.res.Resources;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.settings.ProgramSettings;

public class HTTPUtils {
    public static final String PARAM_TOKEN_INSTANCE_ID = "cloudmessageinstanceid";
    public static final String PARAM_TOKEN_PACKAGE_ID = "packageid";
    public static final String PARAM_AUDIO_REG_DEV_ID = "audiodeviceid";
    public static final String PARAM_AUDIO_REG_AND_DEV_ID = "androiddeviceid";

    /**
     * Keys of the reply fields that parseJSON copies into Pair entries, together with the mail and
     * status keys further down.
     */
    public static final String TOKEN_INSTANCE_ID = "cloud-message-instance-id";
    public static final String TOKEN_PACKAGE_ID = "package-id";
    public static final String AUDIO_DEV_REG_RESULT = "audio-device-registration-result";

    public static final String CONTENT = "CONTENT";
    public static final String DELETE_FILES = "DELETE_FILES";
    public static final String URL_ADDRESS = "URL";
    public static final String STR_PARAMS = "STR_PARAMS";
    public static final String FILE_PARAMS = "FILE_PARAMS";
    public static final String MAIL_PARAMS_NAME = "mail-parameters";
    public static final String DEVICE_PARAMS_NAME = "device-parameters";
    public static final String PARAM_JSONDATA = "jsonData";
    public static final String PARAM_SERIAL = "serial";
    public static final String PARAM_REG_DEVICE_TYPE = "devicetype";
    public static final String PARAM_REG_PASSWORD = "regpassword";
    public static final String PARAM_REG_SERVER = "regserver";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_LOGIN = "login";
    public static final String PARAM_PROTOCOL_HTTP = "protocolTypeHttp";
    public static final String PARAM_PROTOCOL_LAN = "protocolTypeLan";
    public static final String PARAM_PROTOCOL_MAIL = "protocolTypeMail";
    public static final String PARAM_UNREG = "unreg";
    public static final String PARAM_HINT_SERIAL = "hintserial";
    public static final String PARAM_ATESPDF = "atespdf";
    public static final String SERVER_EMAIL = "server-mail";
    public static final String CLIENT_EMAIL = "client-mail";
    public static final String INCOMING_SSL = "incoming-ssl";
    public static final String INCOMING_STARTTLS = "incoming-starttls";
    public static final String INCOMING_IMAP = "incoming-imap";
    public static final String OUTGOING_SSL = "outgoing-ssl";
    public static final String OUTGOING_STARTTLS = "outgoing-starttls";
    public static final String EMAIL_SUBJECT = "subject";
    public static final String OUTGOING_USER = "outgoing-user";
    public static final String OUTGOING_HOST = "outgoing-host";
    public static final String OUTGOING_PASSWORD = "outgoing-password";
    public static final String OUTGOING_PORT = "outgoing-port";
    public static final String INCOMING_USER = "incoming-user";
    public static final String INCOMING_HOST = "incoming-host";
    public static final String INCOMING_PASSWORD = "incoming-password";
    public static final String INCOMING_PORT = "incoming-port";
    public static final String PROTOCOL_TYPE = "channel-type";
    public static final String UPDATE_STATUS = "update-status";
    public static final String ERROR_STATUS = "error-status";
    public static final String PARAM_FCM_MODE = "FCM_MODE";
    public static final String CONTENT_ERROR = "error";

    /**
     * Scheme forced onto addresses by getDeviceRegURL, getAudioDeviceRegURL and
     * InetRequest.getURL.
     */
    public static final String DEFAULT_HTTP_PROTOCOL = "https";

    public static final String DEV_REG_DEVICE_TYPE = "device-type";
    private static final String BODY_START_TAG = "<body>";
    private static final String BODY_END_TAG = "</body>";

    /**
     * Данный метод возвращает содержимое между тегами _BODY_
     * (пустую строку, если тегов нет)
     */
    public static String getBodyText(String text) {
        if (text == null) {
            return "";
        }
        String result = "";
        // The tags are searched in a lower-cased copy so "<BODY>" matches too, but the result is
        // cut from the untouched text: "<BODY>Ok</BODY>" gives "Ok".
        String _text = text.toLowerCase();
        int start_tag_position = _text.indexOf(BODY_START_TAG);
        // The end tag is searched only when the start tag was found, and a missing tag of either
        // kind leaves the result as "".
        int end_tag_position = (start_tag_position != -1) ? _text.indexOf(BODY_END_TAG) : -1;
        if (start_tag_position != -1 && end_tag_position != -1) {
            start_tag_position += BODY_START_TAG.length();
            result = text.substring(start_tag_position, end_tag_position);
        }
        return result;
    }

    public static DeviceRegisterJson parseDeviceRegistration(String json) {
        // Maps the reply onto DeviceRegisterJson with Gson, and malformed JSON yields null instead
        // of an exception.
        try {
            return new GsonBuilder().setPrettyPrinting().create().fromJson(json, DeviceRegisterJson.class);
        } catch (JsonSyntaxException ignored) {
            return null;
        }
    }

    /**
     * Returns null for null text. Otherwise the list holds only the keys present in the child
     * object named name, in the order of the readPair calls below. If the text is not JSON or the
     * child is missing, the stack trace is printed and an empty list is returned, because readPair
     * catches its own errors.
     */
    public static ArrayList<Pair> parseJSON(String text, String name) {
        if (text == null) {
            return null;
        }
        ArrayList<Pair> params = new ArrayList<>();
        JSONObject jsonRootObject;
        JSONObject jsonChildObject;
        try {
            jsonRootObject = new JSONObject(text);
            jsonChildObject = jsonRootObject.getJSONObject(name);

            readPair(jsonChildObject, params, TOKEN_INSTANCE_ID);
            readPair(jsonChildObject, params, TOKEN_PACKAGE_ID);
            readPair(jsonChildObject, params, PROTOCOL_TYPE);

            readPair(jsonChildObject, params, SERVER_EMAIL);
            readPair(jsonChildObject, params, CLIENT_EMAIL);

            readPair(jsonChildObject, params, INCOMING_USER);
            readPair(jsonChildObject, params, INCOMING_HOST);
            readPair(jsonChildObject, params, INCOMING_PORT);
            readPair(jsonChildObject, params, INCOMING_SSL);
            readPair(jsonChildObject, params, INCOMING_STARTTLS);
            readPair(jsonChildObject, params, INCOMING_IMAP);
            readPair(jsonChildObject, params, INCOMING_PASSWORD);

            readPair(jsonChildObject, params, OUTGOING_USER);
            readPair(jsonChildObject, params, OUTGOING_HOST);
            readPair(jsonChildObject, params, OUTGOING_PORT);
            readPair(jsonChildObject, params, OUTGOING_SSL);
            readPair(jsonChildObject, params, OUTGOING_STARTTLS);
            readPair(jsonChildObject, params, OUTGOING_PASSWORD);

            readPair(jsonChildObject, params, ERROR_STATUS);
            readPair(jsonChildObject, params, EMAIL_SUBJECT);
            readPair(jsonChildObject, params, UPDATE_STATUS);

            readPair(jsonChildObject, params, AUDIO_DEV_REG_RESULT);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Adds a pair only when the key exists, and a value that getString rejects is skipped
     * silently, so one bad field never stops the others.
     */
    public static void readPair(JSONObject jsonChildObject, ArrayList<Pair> params, String name) {
        try {
            if (jsonChildObject.has(name)) {
                params.add(new Pair(name, jsonChildObject.getString(name)));
            }
        } catch (JSONException e) {
        }
    }

    public static String getURLWithScheme(String s, String scheme) {
        if (s.toLowerCase().startsWith("http://"))
            s = s.replace("http://", scheme + "://");

        if (!s.toLowerCase().startsWith("http://") && !s.toLowerCase().startsWith("https://"))
            s = scheme + "://" + s;
        return s;
    }

    public static String getDeviceRegURL() {
        return getURLWithScheme(ProgramSettings.getProgramRegURL(), DEFAULT_HTTP_PROTOCOL);
    }

    public static String getAudioDeviceRegURL() {
        return getURLWithScheme(ProgramSettings.getAudioDeviceRegURL(), DEFAULT_HTTP_PROTOCOL);
    }

    /**
     * Trims the text and looks it up in the keys array by exact, case-sensitive match, returning
     * the entry at the same index of the values array. Both resource arrays must therefore keep
     * the same order and length. Unknown text comes back trimmed, and null comes back as null.
     */
    public static String getErrorStr(String errorString) {
        if (errorString == null) {
            return errorString;
        }
        errorString = errorString.trim();
        Resources resources = ApplicationAtes.getAppContext().getResources();
        String[] keys = resources.getStringArray(R.array.http_error_strings_keys);
        String[] names = resources.getStringArray(R.array.http_error_strings_values);

        for (int i = 0; i < keys.length; i++) {
            if (keys[i].compareTo(errorString) == 0) {
                return names[i];
            }
        }
        return errorString;
    }

    /**
     * Rebuilds the URL from scheme, host, an optional port and the encoded path, dropping any
     * query or fragment. url must parse with HttpUrl, whose parse returns null for invalid input.
     */
    public static String getFullURL(String url, int port) {
        int new_port = HttpUrl.parse(url).port();

        if (new_port == HttpUrl.defaultPort(HttpUrl.parse(url).scheme())) {
            if (port == 0 || new_port == port) {
                port = 0;
            }
        } else {
            port = new_port;
        }

        HttpUrl url2 = HttpUrl.parse(url);
        url = url2.scheme() + "://" + url2.host() + ((port != 0) ? ":" + port : "") + url2.encodedPath();
        return url;
    }
}
