/*
 * Drives Device test against a bonded Bluetooth device. The click starts the connect screen for a
 * result, and the test builds that screen from the same intent. It waits for the screen to finish
 * with RESULT_OK and hands the result back to the main activity. After two seconds of looper time,
 * the latest alert must begin with the ready text and the helper must be back in STATE_NONE.
 */
package ru.jalberen.device;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import ru.jalberen.ECG.R;
import ru.jalberen.main.EasyECGActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's Device test connects the device, reports it ready (with its battery) and lets it go. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTestButtonTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void deviceTestConnectsReportsAndStops() throws Exception {
        // The permission, the enabled adapter, the named and bonded device, the type and the
        // stored address are all set before the main activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("JalbeRen 7");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT);
        SigDeviceHi.setRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT, ADDRESS);
        EasyECGActivity main = Robolectric.setupActivity(EasyECGActivity.class);

        main.findViewById(R.id.buttonDeviceTest).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity connect = Robolectric.buildActivity(BluetoothConnectActivity.class, started.intent).setup().get();
        // The connect screen works off the main thread. Idling the looper every 10 ms for up to 15
        // s lets its posted callbacks run until it finishes.
        for (long end = System.currentTimeMillis() + 15000; !connect.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        // Results are not passed between activities here by themselves, so the connect screen's
        // code and intent are handed to the main activity explicitly.
        shadowOf(main).receiveResult(started.intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
        // idleFor moves the looper clock two seconds ahead, so delayed messages such as the report
        // dialog get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(main.getString(R.string.device_test_ok)));
        assertEquals(BluetoothHelper.STATE_NONE, ((BluetoothHelper) SigDeviceHi.getInstance()).getState());
    }
}
