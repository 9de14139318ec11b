/*
 * Registers the device's Firebase messaging token with the registration server and remembers which
 * token the server holds. initApplication fetches the current token and stores it. It sends the
 * token only when it differs from the saved server token and push notifications are enabled.
 * doUpdateServerToken posts the form through HTTPProgressActivityHelper. onResponse decides
 * whether the request succeeded, saves the token on success and forwards the outcome to an
 * optional listener.
 */
package ru.jalberen.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.http.HTTPProgressActivityHelper;
import ru.jalberen.http.HTTPUtils;
import ru.jalberen.http.OnHTTPResult;
import ru.jalberen.http.Pair;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.SendSettings;
import ru.jalberen.utils.Logging;

public class FCMTokenUpdater implements OnHTTPResult
{
    private HTTPProgressActivityHelper helper = null;
    private final static String TAG = "FCMTokenUpdater";
    private String newServerToken = null;
    private OnHTTPResult onHTTPResult;
    private boolean resultCode = false;

    public FCMTokenUpdater(OnHTTPResult onHTTPResult)
    {
        this.onHTTPResult = onHTTPResult;
    }

    public static boolean sendRegistrationToServer(String token, OnHTTPResult onHTTPResult)
    {
        return new FCMTokenUpdater(onHTTPResult).doUpdateServerToken(token);
    }

    public static void initApplication()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
        {
            if (!task.isSuccessful())
            {
                Logging.e(TAG, "getInstanceId failed", task.getException());
                return;
            }

            // Get new FCM registration token
            String token = task.getResult();
            ProgramSettings.setFCMInstanceIdFromAPI(token);
            // A token equal to the saved server token is already registered, so no request is
            // sent.
            if (token.compareTo(ProgramSettings.getProgramFCMToken()) != 0)
                if (SendSettings.isFCMPushNotificationEnabled())
                    sendRegistrationToServer(token, null);
        });
    }

    public boolean doUpdateServerToken(String newToken)
    {
        this.newServerToken = newToken;
        // Builds a flat key/value list in which even positions are field names and odd positions
        // their values, such as FCM_MODE=1.
        ArrayList<String> list = new ArrayList<>();
        list.add("FCM_MODE");
        list.add("1");
        list.add("cloudmessageinstanceid");
        list.add(newToken);
        list.add("packageid");
        list.add(ApplicationAtes.getAppContext().getPackageName());
        list.add("regserver");
        list.add("ates");
        list.add("login");
        list.add("ates");
        list.add("password");
        list.add("PASSWORD_PLACEHOLDER");
        list.add("serial");
        list.add(ProgramSettings.getProgramID());
        doRequest(list);

        // Returns whatever onResponse last stored, which is false until a response has been
        // handled.
        return resultCode;
    }

    private void createHelper()
    {
        // The helper is created once and reused for later requests on this instance.
        if (helper == null)
            helper = new HTTPProgressActivityHelper(null, this);
    }

    private void doRequest(ArrayList<String> pairs)
    {
        createHelper();
        helper.doRequest(HTTPUtils.getDeviceRegURL(), true, pairs, null,
                R.string.pref_server_registration_title, R.string.pref_server_registration);
    }

    @Override
    public void onResponse(String body, boolean error)
    {
        String errorText = null;
        if (body != null)
        {
            String bodyText = HTTPUtils.getBodyText(body);
            ArrayList<Pair> list = HTTPUtils.parseJSON(bodyText, "mail-parameters");
            // A body counts as success only if its JSON holds a non-empty mail-parameters list,
            // which overrides the incoming error flag; with a null body the incoming flag stands.
            error = !(list != null && !list.isEmpty());
            if (error)
                errorText = bodyText;
        }
        if (!error)
            // Пока нет ошибки, записываем новый токен устройства на сервере
            ProgramSettings.setProgramFCMToken(newServerToken);
        else
            Logging.d("body", HTTPUtils.getErrorStr(errorText));

        if (onHTTPResult != null)
            onHTTPResult.onResponse(body, error);

        resultCode = !error;

    }
}
