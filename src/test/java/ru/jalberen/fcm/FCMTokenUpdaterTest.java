/*
 * Checks that starting the push-token updater sends the Firebase token to the registration server
 * and also stores it in the settings. The preferences mark the app as registered and turn on
 * sending and push responses. The registration URL points at the port of the local server.
 */
package ru.jalberen.fcm;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.jalberen.server.RegistrationServer;
import ru.jalberen.settings.ProgramSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On start the app gets its push token and registers it on the registration server.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMTokenUpdaterTest {

    @Test
    public void theTokenIsPostedToTheRegistrationServer() throws Exception {
        RegistrationServer server = new RegistrationServer(0, "target/tls/server.p12", "changeit", 0, 0, 0, 0);
        try {
            // registered for sending by mail, with push notifications of delivery responses
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("pref_program_reg_url", "https://127.0.0.1:" + server.getPort() + "/register")
                    .putBoolean("pref_program_reg_status", true)
                    .putBoolean("pref_display_send_on", true)
                    .putBoolean("pref_response_delivery", true)
                    .putBoolean("pref_response_push_enabled", true)
                    .commit();

            FCMTokenUpdater.initApplication();

            // The token arrives asynchronously, so the loop runs the main looper's queued tasks
            // and sleeps until a token is stored. It gives up after 20 seconds, and the asserts
            // below then fail.
            long end = System.currentTimeMillis() + 20000;
            while (ProgramSettings.getProgramFCMToken().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            assertEquals(token, server.getToken());
            assertEquals(token, ProgramSettings.getProgramFCMToken());
        } finally {
            // Stopping the server in finally keeps it from outliving a failed assertion.
            server.stop();
        }
    }
}
