/*
 * Checks thermal printing on a USB printer that the test plugs into the shadow USB manager. It
 * prints once from the monitor's print menu for a recorded exam, and once by itself when a demo
 * recording is saved with auto print on. The bytes the app writes collect in the USB connection
 * shadow's toChip buffer. Each test waits for the progress dialog to close and then passes those
 * bytes to assertPrinted, which the Bluetooth print test also uses for its socket bytes.
 */
package ru.jalberen.device;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.display.ates.DisplayerView;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.phone.ShadowFtdiConnection;
import ru.jalberen.settings.ControlPanelSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.print.PrintTestSupport.*;
import static ru.jalberen.sender.SendTestSupport.addRecordedExam;

/**
 * An exam printed on a USB thermal printer through the engine's Print, from the monitor's menu or by itself
 * after recording. The printer is the USB connection ({@link ShadowFtdiConnection}), which keeps what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowFtdiConnection.class)
public class ThermoPrintTest {

    @Before
    public void emptyPrinterBluetoothAllowed() {
        // toChip is static and outlives each test, so it is emptied first; otherwise bytes from an
        // earlier print would count toward this one.
        ShadowFtdiConnection.toChip.reset();
        // the monitor asks for the Bluetooth permissions before any print; the user allows them
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @Test
    public void examPrintsOnTheUsbPrinter() throws Exception {
        attachUsbPrinter();
        NativeDisplayerActivity monitor = reviewFromMainScreen(addRecordedExam("U-1", "Sidorov"));

        assertTrue(shadowOf(monitor).getOptionsMenu().findItem(R.id.menu_displayer_print_exam).isVisible());
        shadowOf(monitor).clickMenuItem(R.id.menu_displayer_print_exam);
        Dialog progress = ShadowDialog.getLatestDialog();

        // Bytes are checked only after the progress dialog closes, so a half-written stream is not
        // inspected.
        waitFor(() -> !progress.isShowing());
        assertPrinted(ShadowFtdiConnection.toChip.toByteArray());
    }

    @Test
    public void autoPrintAfterRecording() throws Exception {
        attachUsbPrinter();
        // With auto record off, recording starts only from the menu. With auto print on, saving
        // prints without a print click.
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_DEMO);
        ControlPanelSettings.setAutoRecord(false);
        ControlPanelSettings.setAutoPrint(true);
        McPatient patient = new McPatient();
        patient.setCode("A-1");
        patient.setLastName("Ivanov");
        Intent newExam = new Intent(context, NativeDisplayerActivity.class).putExtra("run mode", 2)
                .putExtra("patient ID", Database.addPatient(context, patient));
        NativeDisplayerActivity monitor = Robolectric.buildActivity(NativeDisplayerActivity.class, newExam).setup().get();
        DisplayerView view = monitor.findViewById(R.id.displayer);
        // Nothing creates the surface here, so the test calls surfaceCreated itself before the
        // monitor is run.
        view.surfaceCreated(view.getHolder());

        // After 1.5 s of monitoring, the first stop click starts recording. After 2.5 s more, the
        // second click stops and saves it. run keeps the demo thread and the looper moving between
        // the clicks.
        run(1500);
        shadowOf(monitor).clickMenuItem(R.id.menu_displayer_stop);        // record
        run(2500);
        shadowOf(monitor).clickMenuItem(R.id.menu_displayer_stop);        // stop and save
        run(1500);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertPrinted(ShadowFtdiConnection.toChip.toByteArray());
        // The drawing thread is closed and the surface destroyed, so the thread does not outlive
        // the test.
        view.getThread().prepareClose();
        view.surfaceDestroyed(view.getHolder());
    }

    /** The printer's bytes: the printer initialised, then the leads as a raster image with dots set. */
    static void assertPrinted(byte[] bytes) {
        // More than 1000 bytes rules out a stream that holds only commands and no image.
        assertTrue("printed " + bytes.length + " bytes", bytes.length > 1000);
        // The first five bytes must match this fixed prefix exactly.
        assertArrayEquals(new byte[] {0x1b, '@', 0x1d, 'v', '0'}, java.util.Arrays.copyOf(bytes, 5));
        int dots = 0;
        // The first ten bytes are skipped, so only the data after them is counted. Each set bit
        // counts as one dot; for example, a byte of 0xFF adds 8 and 0x01 adds 1.
        for (int i = 10; i < bytes.length; i++)
            dots += Integer.bitCount(bytes[i] & 0xff);
        assertTrue(dots > 1000);
        // No dialog may still be showing, which also proves that the progress dialog closed.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    }

    /** A USB printer (an SII DPU-203) plugged in. */
    private static void attachUsbPrinter() {
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        // A printer-class interface with two bulk endpoints, on a device carrying the VID and PID
        // the printer class declares.
        UsbInterface printerInterface = new UsbInterface(0, 0, "", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        configuration.setInterfaces(new UsbInterface[] {printerInterface});
        UsbDevice printer = new UsbDevice.Builder("/dev/bus/usb/001/003", ThermoPrinterDPU203.VID, ThermoPrinterDPU203.PID,
                0, 0, 0, "SII", "DPU-203", "1.0", new UsbConfiguration[] {configuration}, "", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        // The true flag grants access to the device, so no USB permission request appears.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(printer, true);
    }

    /** Real time passes (the demo device plays on its own thread) while the main looper keeps pace. */
    private static void run(long ms) throws InterruptedException {
        // Every 10 ms of real sleep is matched by 10 ms of looper time, so delayed messages keep
        // step with the demo device's own thread.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
