/*
 * Checks the registration gate. With only the Bluetooth type set, pressing Device test opens no
 * activity and shows a dialog instead. Its login contacts a local HTTPS registration server whose
 * address was stored in the default preferences before the activity was built. The server refuses
 * the device, so its refusal appears as a toast and the device stays unregistered. The server is
 * stopped in the finally block, whatever the outcome.
 */
package ru.jalberen.device;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.jalberen.ECG.R;
import ru.jalberen.http.HTTPUtils;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.server.RegistrationServer;
import ru.jalberen.settings.ProgramSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The device registration gate in front of the main screen's actions, with the refusing server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegisterTest {

    @Test
    public void unregisteredDeviceIsRefusedAndTheActionDoesNotStart() throws Exception {
        // Built before the try so that the finally can stop it. The URL below takes its port from
        // getPort() rather than from a fixed number.
        RegistrationServer server = new RegistrationServer(0, "target/tls/server.p12", "changeit", 0, 0, 0, 0);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(ProgramSettings.PREF_PROGRAM_REG_URL, "https://127.0.0.1:" + server.getPort() + "/register").commit();
            // a phone's id, which the request sends
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH);
            EasyECGActivity main = Robolectric.setupActivity(EasyECGActivity.class);

            main.findViewById(R.id.buttonDeviceTest).performClick();
            // With no registration the click starts nothing; the dialog read next is what the gate
            // opens instead.
            assertNull(shadowOf(main).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.audio_reg_uuid1)).setText("1234");
            ((EditText) dialog.findViewById(R.id.audio_reg_uuid2)).setText("5678");
            dialog.findViewById(R.id.btnLogin).performClick();

            // The expected toast is the registration error text, a colon and a newline, then
            // HTTPUtils' text for the server's answer code. The answer arrives off the main
            // thread, so the loop idles the main looper every 20 ms until that toast shows or 20 s
            // pass.
            String refused = main.getString(R.string.pref_server_registration_error) + ":\n" + HTTPUtils.getErrorStr("device-not-found");
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                    && !refused.equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(20))
                shadowOf(Looper.getMainLooper()).idle();
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            // The refusal must leave the Bluetooth type unregistered, and no activity may start
            // after it either.
            assertFalse(ProgramSettings.isDeviceRegistered(SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH));
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
