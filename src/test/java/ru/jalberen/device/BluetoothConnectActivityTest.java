/*
 * Tests BluetoothConnectActivity in both of its modes. In select mode it lists only the paired
 * devices that match a set of names or a major class, and returns the one tapped. In connect mode
 * it opens the stored device through the SigDeviceHi helper, or cancels when the device cannot be
 * reached. Devices are added as bonded on the default adapter's shadow. The device type and stored
 * address are set through the static methods of SigDeviceHi before the activity is built. Connect
 * mode does its work off the main thread, so the tests poll until the activity finishes.
 */
package ru.jalberen.device;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

import ru.jalberen.ECG.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectActivityTest {
    private static final String ECG_ADDRESS = "00:11:22:33:44:55";
    /**
     * Grows with each paired() call, and the whole set is handed to the adapter each time, so
     * earlier devices stay bonded.
     */
    private final Set<BluetoothDevice> bonded = new HashSet<>();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // The activity needs an enabled adapter to list or connect to devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private BluetoothDevice paired(String name, String address, int major) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // A major value of 0 means no Bluetooth class is set, and the device can then only match
        // by name.
        if (major != 0)
            shadowOf(device).setBluetoothClass(new BluetoothClass(major));
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    private static void waitFinished(Activity activity) throws InterruptedException {
        // Waits up to 15 s of wall-clock time, idling the main looper between 10 ms sleeps,
        // because the connection attempts run on another thread.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    /** The settings picker lists only the paired devices of the type and returns the one tapped. */
    @Test
    public void selectModeListsTheTypesDevicesAndReturnsThePick() {
        paired("JalbeRen 7", ECG_ADDRESS, 0);
        paired("Phone", "66:55:44:33:22:11", 0);
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothConnectActivity.class)
                .putExtra("device_address", "").putExtra("select_mode", true)
                .putExtra("device_select_names", AtesBluetoothHelper.BT_DEVICE_NAMES);

        BluetoothConnectActivity activity = Robolectric.buildActivity(BluetoothConnectActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.paired_devices);
        // Only "JalbeRen 7" matches the type's name list, so "Phone" is left out and one row
        // remains.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(ECG_ADDRESS, shadow.getResultIntent().getStringExtra("device_address"));
        // In select mode the returned "device_name" is the device name and the address joined by a
        // newline.
        assertEquals("JalbeRen 7\n" + ECG_ADDRESS, shadow.getResultIntent().getStringExtra("device_name"));
    }

    /** The printer picker also matches by major class and returns the bare name for BluetoothDevices. */
    @Test
    public void printerPickerMatchesMajorClassAndReturnsTheNameOnly() {
        paired("Label maker", "01:02:03:04:05:06", ThermoPrinters.BT_MAJOR_CLASS_MPT_III_1);
        // The headset has a different major class, so it is filtered out.
        paired("Headset", "06:05:04:03:02:01", BluetoothClass.Device.Major.AUDIO_VIDEO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothConnectActivity.class)
                .putExtra("select_mode", true).putExtra("select_printer_mode", true)
                .putExtra("device_select_names", ThermoPrinters.BT_DEVICE_NAMES)
                .putExtra("device_select_major", ThermoPrinters.BT_MAJOR_CLASS);

        BluetoothConnectActivity activity = Robolectric.buildActivity(BluetoothConnectActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.paired_devices);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        assertEquals("01:02:03:04:05:06", shadowOf(activity).getResultIntent().getStringExtra("device_address"));
        // Printer mode also returns the name without the address, under "device_name_only".
        assertEquals("Label maker", shadowOf(activity).getResultIntent().getStringExtra("device_name_only"));
    }

    /** New ECG opens the stored device through its helper, which then streams the device's bytes. */
    @Test
    public void connectModeOpensTheStoredDeviceAndItsBytesReachTheHelper() throws Exception {
        paired("JalbeRen 7", ECG_ADDRESS, 0);
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT);
        SigDeviceHi.setRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT, ECG_ADDRESS);
        Activity monitor = Robolectric.setupActivity(Activity.class);

        // Opens the device the way the monitor does: the call starts BluetoothConnectActivity from
        // the given activity, and the test then builds that activity from the started intent.
        SigDeviceHi.deviceSelect(monitor, 2);
        Intent started = shadowOf(monitor).getNextStartedActivity();
        BluetoothConnectActivity activity = Robolectric.buildActivity(BluetoothConnectActivity.class, started).setup().get();
        waitFinished(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        BluetoothHelper helper = (BluetoothHelper) SigDeviceHi.getInstance();
        assertEquals(BluetoothHelper.STATE_CONNECTED, helper.getState());
        // Writes into the shadow socket's input stream, which is the stream the connected helper
        // reads from.
        shadowOf(helper.socket).getInputStreamFeeder().write(new byte[] {1, 2, 3, 4});
        byte[] data = new byte[16];
        int n = 0;
        // Polls for up to 5 s until read returns some bytes, since the helper receives them on its
        // own thread.
        for (long end = System.currentTimeMillis() + 5000; n == 0 && System.currentTimeMillis() < end; Thread.sleep(10))
            n = helper.read(data, data.length);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, java.util.Arrays.copyOf(data, n));
        // Stopping the helper takes it from connected back to STATE_NONE.
        helper.stop();
        assertEquals(BluetoothHelper.STATE_NONE, helper.getState());
    }

    /** A device that cannot be reached: every attempt fails and the caller gets RESULT_CANCELED. */
    @Test
    public void connectModeCancelsWhenTheDeviceCannotBeReached() throws Exception {
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_ATES2_BT);
        // The address is not a valid Bluetooth address, so every connection attempt fails and the
        // activity ends with RESULT_CANCELED.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothConnectActivity.class)
                .putExtra("device_address", "not an address").putExtra("device_name", "MGA-1");

        BluetoothConnectActivity activity = Robolectric.buildActivity(BluetoothConnectActivity.class, intent).setup().get();
        waitFinished(activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
