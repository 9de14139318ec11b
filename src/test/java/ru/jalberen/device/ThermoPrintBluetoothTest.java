package ru.jalberen.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import ru.jalberen.ECG.R;
import ru.jalberen.display.ates.NativeDisplayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.print.PrintTestSupport.*;

/**
 * Q1: an exam printed from the monitor's menu on a Bluetooth thermal printer, connected through the device picker.
 * The printer is Robolectric's Bluetooth socket, which keeps what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThermoPrintBluetoothTest {

    @Test
    public void examPrintsOnTheBluetoothPrinter() throws Exception {
        // the monitor asks for the Bluetooth permissions before printing; the user allows them
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        pairPrinter();
        NativeDisplayerActivity monitor = reviewFromMainScreen(addRecordedExam("B-1", "Petrov"));

        assertTrue(shadowOf(monitor).getOptionsMenu().findItem(R.id.menu_displayer_print_exam).isVisible());
        shadowOf(monitor).clickMenuItem(R.id.menu_displayer_print_exam);
        Dialog progress = ShadowDialog.getLatestDialog();
        // the printer is connected through the device picker
        waitFor(() -> shadowOf(monitor).peekNextStartedActivityForResult() != null);
        Intent connect = shadowOf(monitor).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(BluetoothConnectActivity.class, connect).setup().get();
        waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ByteArrayOutputStream printer = keep(shadowOf(ThermoPrinterMPT.getInstance().socket).getOutputStreamSink());
        shadowOf(monitor).receiveResult(connect, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        waitFor(() -> !progress.isShowing());
        ThermoPrintTest.assertPrinted(printer.toByteArray());
    }

    /** A paired Bluetooth printer (an MTP). */
    static BluetoothDevice pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("01:02:03:04:05:06");
        shadowOf(printer).setName("MTP-II");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /** The Bluetooth printer's side of the connection: keeps what the app writes. */
    private static ByteArrayOutputStream keep(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread t = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = in.read(b)) > 0; )
                    synchronized (out) {
                        out.write(b, 0, n);
                    }
            } catch (IOException e) {
                // the app has closed the connection
            }
        });
        t.setDaemon(true);
        t.start();
        return out;
    }
}
