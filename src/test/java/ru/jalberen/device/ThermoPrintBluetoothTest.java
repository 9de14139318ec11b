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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ru.jalberen.ECG.R;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.phone.ShadowRemoteSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.print.PrintTestSupport.*;
import static ru.jalberen.sender.SendTestSupport.addRecordedExam;

/**
 * An exam printed from the monitor's menu on a Bluetooth thermal printer, connected through the device picker.
 * The printer is the phone stand-in's Bluetooth socket ({@link ShadowRemoteSocket}), which keeps what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRemoteSocket.class)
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
        shadowOf(monitor).receiveResult(connect, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        waitFor(() -> !progress.isShowing());
        ThermoPrintTest.assertPrinted(ShadowRemoteSocket.received.toByteArray());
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
}
