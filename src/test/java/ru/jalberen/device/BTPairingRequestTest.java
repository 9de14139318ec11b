/*
 * Tests the broadcast receivers for Bluetooth pairing requests and USB detach. The tests send
 * system broadcasts to the application and idle the main looper so the receivers run. For a
 * pairing request, the selected device type decides whether the app answers with a PIN or leaves
 * the request alone. For USB, the test adds a device to the shadow UsbManager, removes it, and
 * broadcasts the detach. USBDevices.isPresent must then report the device as gone.
 */
package ru.jalberen.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broadcasts the app registers for at start: Bluetooth pairing requests and USB detach. */
@RunWith(RobolectricTestRunner.class)
public class BTPairingRequestTest {

    private static BluetoothDevice pairingRequest() {
        // Without the connect permission the pairing path cannot act, so it is granted before the
        // broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The broadcast is delivered on the main looper, so it must be idled before the device's
        // shadow shows a PIN.
        shadowOf(Looper.getMainLooper()).idle();
        return device;
    }

    @Test
    public void altonPairingRequestIsAnsweredWithItsPin() {
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT);
        BluetoothDevice device = pairingRequest();
        // The PIN is compared as the bytes of this string.
        assertArrayEquals("55555555".getBytes(), shadowOf(device).getPin());
        assertTrue(BTPairingRequest.isPaired());
    }

    @Test
    public void otherTypesLeaveThePairingRequestToTheUser() {
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT);
        BluetoothDevice device = pairingRequest();
        // With this device type no PIN is set on the device, so the request is left to the user.
        assertNull(shadowOf(device).getPin());
    }

    @Test
    public void detachedUsbDeviceIsNoLongerPresent() {
        // The two hex IDs given to the builder are the same ones isPresent is asked about later.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0619, 0x0115, 0, 0, 0, "", "", "1",
                new UsbConfiguration[0], "", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        assertTrue(USBDevices.isPresent(0x0619, 0x0115));

        // The device is removed from the manager before the broadcast, so a check run by the
        // receiver already sees it gone.
        shadowOf(usb).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(USBDevices.isPresent(0x0619, 0x0115));
    }
}
