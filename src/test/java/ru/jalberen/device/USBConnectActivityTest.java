/*
 * Checks the USB connect screen against a serial chip plugged into the shadow USB manager. Bytes
 * pass through the shadow connection's static fromChip queue and toChip buffer. connect selects
 * the device from a plain activity, replays the started intent into USBConnectActivity and waits
 * for it to finish. The tests then read and write through SigDeviceHi.getInstance(), or check the
 * cancel path for a chip with no interface. The two streaming tests stop the device at the end.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ru.jalberen.ECG.R;
import ru.jalberen.phone.ShadowFtdiConnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFtdiConnection.class)
public class USBConnectActivityTest {

    /**
     * With withInterface false the configuration has no interfaces, so there is nothing to open.
     * With true it has one vendor-class interface with two bulk endpoints. The device is added
     * with permission already granted.
     */
    private static UsbDevice attach(boolean withInterface) {
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "", 0xFF, 0xFF, 0xFF);
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        configuration.setInterfaces(withInterface ? new UsbInterface[] {usbInterface} : new UsbInterface[0]);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6001, 0, 0, 0, "FTDI",
                "FT232R", "6.00", new UsbConfiguration[] {configuration}, "", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        return device;
    }

    private static Activity connect() throws InterruptedException {
        Activity monitor = Robolectric.setupActivity(Activity.class);
        // deviceSelect starts the connect screen for the current device type on the given
        // activity. The intent it started is then used to build USBConnectActivity.
        SigDeviceHi.deviceSelect(monitor, 2);
        Intent started = shadowOf(monitor).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(USBConnectActivity.class, started).setup().get();
        // The chip is opened off the main thread, so the loop idles the main looper every 10 ms
        // for up to 10 s. The assertTrue after it fails the test if the screen never finishes.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** New ECG opens the FT232R through FTDriver; the chip's bytes, less its status bytes, reach read(). */
    @Test
    public void connectModeOpensTheChipAndStreamsItsData() throws Exception {
        attach(true);
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_USB);

        Activity activity = connect();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The first two bytes of each chip packet are dropped, so 0x31 0x60 10 20 30 reads back as
        // 10 20 30.
        ShadowFtdiConnection.fromChip.add(new byte[] {0x31, 0x60, 10, 20, 30});
        SigDevice device = SigDeviceHi.getInstance();
        byte[] data = new byte[16];
        int n = 0;
        // read returns 0 until the reader's packet has been handled on the main thread, so the
        // loop idles and polls for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; n == 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            n = device.read(data, data.length);
        }
        assertArrayEquals(new byte[] {10, 20, 30}, Arrays.copyOf(data, n));
        // write reports success, and the single byte reaches toChip unchanged.
        assertTrue(device.write(new byte[] {7}, 1));
        assertArrayEquals(new byte[] {7}, ShadowFtdiConnection.toChip.toByteArray());
        device.stop();
    }

    /** A chip that cannot be opened: the connect screen gives up with RESULT_CANCELED and says the device is not ready. */
    @Test
    public void connectModeCancelsWhenTheChipCannotBeOpened() throws Exception {
        attach(false);
        // A different USB device type, paired with the chip that has no interface.
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_USB);

        Activity activity = connect();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The cancel path also shows the device_not_ready toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_not_ready), ShadowToast.getTextOfLatestToast());
    }

    /** Two packets read before the main thread handles the first: each keeps its own bytes. */
    @Test
    public void packetsQueuedBeforeTheHandlerRunsKeepTheirBytes() throws Exception {
        attach(true);
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_USB);
        connect();
        ShadowFtdiConnection.fromChip.add(new byte[] {0x31, 0x60, 1, 2, 3});
        ShadowFtdiConnection.fromChip.add(new byte[] {0x31, 0x60, 4, 5, 6});
        // With the looper stopped, the reader queues both packets as separate messages. The single
        // read below must then return 1 to 6 in order, so the second packet must not have replaced
        // the first's bytes while it waited.
        Thread.sleep(500);      // the reader takes both before the main looper runs
        shadowOf(Looper.getMainLooper()).idle();
        SigDevice device = SigDeviceHi.getInstance();
        byte[] data = new byte[16];
        // A single read with no polling, since the looper has already handled both packets.
        int n = device.read(data, data.length);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, Arrays.copyOf(data, n));
        device.stop();
    }
}
