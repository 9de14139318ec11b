/*
 * USB link for the device with VID:PID 04B4:1105, built on FTDI_Usb. connect asks for USB
 * permission when it is missing, opens the device and succeeds only when a file descriptor is
 * obtained. doStart does no work, and doStop closes the connection and resets the descriptor. read
 * and write here move no data; they return 0 and false.
 */
package ru.jalberen.device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class AtesUSBDevice extends FTDI_Usb {
    public static final String VID_PID = "04B4:1105";
    /**
     * Created when the class loads, with a null context.
     */
    private static AtesUSBDevice instance = new AtesUSBDevice(null);
    /**
     * A second open of the device; the descriptor comes from this one, and doStop closes it.
     */
    private UsbDeviceConnection connection = null;

    public AtesUSBDevice(Context context) {
        super(context);
        TAG = "Ates_Usb";
        sUSBVidPid = VID_PID;
    }

    public static AtesUSBDevice getInstance() {return instance;}

    @Override
    public int read(byte[] buffer, int offset) {
        return 0;
    }

    @Override
    public boolean write(byte[] buffer, int offset) {
        return false;
    }

    @Override
    public boolean connect() {
        // The state is set to connecting before any check can fail.
        nState = USB_STATE_CONNECTING;
        if(usbDevice == null) {
            return connectResult(false);
        }
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // The receiver filter and the PendingIntent must use the same action string, or the
        // permission result is never delivered. FLAG_MUTABLE lets the system add the device and
        // grant extras, and the package makes the mutable intent explicit.
        context.registerReceiver(mPermissionReceiver, new IntentFilter("ru.jalberen.android.USB"));
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("ru.jalberen.android.USB").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);

        if (!usbManager.hasPermission(usbDevice)) {
            l("Device !hasPermission: " + usbDevice.getDeviceName());
            // requestPermission returns at once, and connect does not wait for the user's answer
            // before opening the device.
            usbManager.requestPermission(usbDevice, permissionIntent);
        }

        usbConnection = usbManager.openDevice(usbDevice);
        l("Interface Count: " + usbDevice.getInterfaceCount());
        l("Using " + String.format("%04X:%04X", usbDevice.getVendorId(), usbDevice.getProductId()));
        // A device with no interfaces, or an open that failed, ends the connect as failed.
        if(usbDevice.getInterfaceCount()==0 || usbConnection == null) {
            return connectResult(false);
        }
        connection = usbManager.openDevice(usbDevice);
        descriptor = connection.getFileDescriptor();
        // -1 marks no descriptor, the same value that doStop restores.
        return connectResult(descriptor!=-1);
    }

    @Override
    protected synchronized boolean doStart() {
        return true;
    }

    @Override
    protected synchronized boolean doStop() {
        if(connection!=null) {
            l("doStop");
            connection.close();
            connection = null;
            descriptor = -1;
        }
        return super.doStop();
    }
}
