/*
 * Handles Bluetooth bonding by calling hidden BluetoothDevice methods through reflection, and
 * answers system pairing requests by supplying the fixed value 55555555 as PIN and passkey and
 * then confirming. onReceive reacts only to PAIRING_REQUEST broadcasts while SigDeviceHi reports
 * SIG_DEVICE_TYPE_ALTON_BT. It cancels pending user input and then runs setBluetoothPairingPin,
 * whose result goes into the static paired flag. createBluetoothBond and removeBluetoothBond reset
 * that flag, and isPaired reads it. Caught reflection exceptions are printed and turned into a
 * false result.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ru.jalberen.utils.Logging;

public class BTPairingRequest extends BroadcastReceiver {

    private final static String TAG = "BTPairingRequest";
    /**
     * Static, so one value is shared by every receiver instance and caller; a bond call resets it
     * to false, and a handled pairing broadcast sets it to whether the PIN was accepted.
     */
    private static boolean paired = false;

    /**
     * Looks up the public no-argument createBond method and returns its Boolean result; a null
     * device skips the lookup and yields false. The flag reset means isPaired stays false until a
     * later broadcast succeeds.
     */
    public static boolean createBluetoothBond(BluetoothDevice btDevice) {
        try {
            setPaired(false);

            boolean returnValue = false;
            Method createBondMethod = null;
            if (btDevice != null)
                createBondMethod = btDevice.getClass().getMethod("createBond");
            if (createBondMethod != null)
                returnValue = (Boolean) createBondMethod.invoke(btDevice);

            return returnValue;
        } catch (IllegalArgumentException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same pattern as createBluetoothBond, using removeBond; it also clears the paired flag before
     * the call.
     */
    public static boolean removeBluetoothBond(BluetoothDevice btDevice)
    {
        try
        {
            setPaired(false);

            Boolean returnValue = false;
            Method removeBondMethod = null;
            if (btDevice != null)
                removeBondMethod = btDevice.getClass().getMethod("removeBond");
            if (removeBondMethod != null)
                returnValue = (Boolean)removeBondMethod.invoke(btDevice);

            return returnValue;
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts bonding and ignores its result, then opens the PAIRING_REQUEST activity. The device
     * and the fixed number go in as its extras, with the number used both as pairing variant and
     * as key.
     */
    public static void pairDevice(Activity act, BluetoothDevice device) {
        createBluetoothBond(device);
        Intent intent = new Intent("android.bluetooth.device.action.PAIRING_REQUEST");
        intent.putExtra("android.bluetooth.device.extra.DEVICE", device);
        intent.putExtra("android.bluetooth.device.extra.PAIRING_VARIANT", 55555555);
        intent.putExtra("android.bluetooth.device.extra.PAIRING_KEY", 55555555);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }

    /**
     * Sets PIN bytes, passkey and the given confirmation in that order. It returns true when all
     * three reflected calls finish without a caught exception, whatever they return themselves; an
     * exception stops the remaining steps and gives false.
     */
    public static boolean setParintConfirmation(BluetoothDevice btDevice, boolean confirmation)
    {
        try {
            if (btDevice == null) return false;

            // Pin-Code setzen
            Method setPin = null;
            if (btDevice != null) setPin = btDevice.getClass().getMethod("setPin", byte[].class);
            byte[] pv = "55555555".getBytes();
            if (setPin != null) setPin.invoke(btDevice, pv);

            // Check-Code setzen
            Method setPasskey = null;
            if (btDevice != null)
                setPasskey = btDevice.getClass().getMethod("setPasskey", int.class);
            int pk = 55555555;
            if (setPasskey != null) setPasskey.invoke(btDevice, pk);

            // Pairing bestätigen
            Method setPairingConfirmation = null;
            if (btDevice != null)
                setPairingConfirmation = btDevice.getClass().getMethod("setPairingConfirmation", boolean.class);
            if (setPairingConfirmation != null)
                setPairingConfirmation.invoke(btDevice, confirmation);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns only setPin's result; the passkey, confirmation and cancel calls do not affect it.
     * If one of them throws, the PIN result already obtained is still returned.
     */
    public static boolean setBluetoothPairingPin(BluetoothDevice btDevice)
    {
        boolean pinSet = false;
        try {
            if (btDevice == null) return false;

            // Pin-Code setzen
            pinSet = setPin(btDevice);

            // Check-Code setzen
            int pk = 55555555;

            Method setPasskey = null;
            if (btDevice != null)
                setPasskey = btDevice.getClass().getMethod("setPasskey", int.class);
            if (setPasskey != null) setPasskey.invoke(btDevice, pk);

            // Pairing bestätigen
            Method setPairingConfirmation = null;
            if (btDevice != null)
                setPairingConfirmation = btDevice.getClass().getMethod("setPairingConfirmation", boolean.class);
            if (setPairingConfirmation != null)
                setPairingConfirmation.invoke(btDevice, true);

            // Cancels pending pairing input again once PIN, passkey and confirmation are set,
            // after onReceive's earlier cancel.
            cancelUserInput(btDevice);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
            return pinSet;
        }
        return pinSet;
    }

    /**
     * Sends the bytes of the string 55555555 to the hidden setPin(byte[]) and returns its Boolean;
     * a null device or a caught exception gives false.
     */
    protected static boolean setPin(BluetoothDevice btDevice) {
        Method setPinMethod;
        byte[] pv = "55555555".getBytes();
        try {
            setPinMethod = null;
            if (btDevice != null) setPinMethod = btDevice.getClass().getMethod("setPin", byte[].class);
            if (setPinMethod != null) return (Boolean) setPinMethod.invoke(btDevice, pv);
        } catch (IllegalArgumentException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls the hidden cancelPairingUserInput and returns its Boolean; a null device or a caught
     * exception gives false.
     */
    public static boolean cancelUserInput(BluetoothDevice deviceValue) {
        try {
            Method cancelUserInputMethod = null;
            if (deviceValue != null)
                cancelUserInputMethod = deviceValue.getClass().getMethod("cancelPairingUserInput");
            Boolean cancel = false;
            if (cancelUserInputMethod != null)
                cancel = (Boolean) cancelUserInputMethod.invoke(deviceValue);
            return cancel;
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.d(TAG, "pairing... " + intent.getAction());

        String action = intent.getAction();
        // Other actions, or any other device type, are only logged.
        if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST") && (SigDeviceHi.getDeviceType() == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT)) {
            BluetoothDevice btDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Logging.d(TAG, "pairing... receive");
            // Cancels pending input before the PIN is set; setBluetoothPairingPin cancels once
            // more at its end.
            cancelUserInput(btDevice);
            // paired becomes true only when setPin returned true for this device.
            setPaired(setBluetoothPairingPin(btDevice));
            Logging.d(TAG, "pairing... receive => done");
        }
    }

    public static void setPaired(boolean paired) {
        BTPairingRequest.paired = paired;
    }

    public static boolean isPaired() {
        return paired;
    }
}
