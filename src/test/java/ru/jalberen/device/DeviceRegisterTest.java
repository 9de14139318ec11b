package ru.jalberen.device;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import ru.jalberen.ECG.R;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.settings.ProgramSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S5: the device registration gate in front of the main screen's actions, with the refusing server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegisterTest {
    private Process server;

    @After
    public void tearDown() {
        if (server != null)
            server.destroy();
    }

    private int startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/regserver/RegServer.java",
                "0", "target/tls/server.p12").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return Integer.parseInt(line.substring("ready ".length()));
    }

    @Test
    public void unregisteredDeviceIsRefusedAndTheActionDoesNotStart() throws Exception {
        int port = startServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ProgramSettings.PREF_PROGRAM_REG_URL, "https://127.0.0.1:" + port + "/register").commit();
        // a phone's id, which the request sends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH);
        EasyECGActivity main = Robolectric.setupActivity(EasyECGActivity.class);

        main.findViewById(R.id.buttonDeviceTest).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.audio_reg_uuid1));
        ((EditText) dialog.findViewById(R.id.audio_reg_uuid1)).setText("1234");
        ((EditText) dialog.findViewById(R.id.audio_reg_uuid2)).setText("5678");
        dialog.findViewById(R.id.btnLogin).performClick();

        String refused = main.getString(R.string.pref_server_registration_error);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(refused); Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(refused + ":\nDevice is not registered", ShadowToast.getTextOfLatestToast());
        assertFalse(ProgramSettings.isDeviceRegistered(SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
