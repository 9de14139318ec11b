/*
 * Manages one USB serial link. doDiscovery scans UsbManager's devices, records every VID/PID in
 * USBDevices, and stores one device matching sUSBVidPid through setDevice, preferring a requested
 * name. connect opens that device, claims interface 0, sends control requests, finds bulk
 * endpoints, and hands off to connectResult, which starts a ConnectedThread on success. The thread
 * posts reads to mHandler, which copies them into a circular buffer that read() drains. nState
 * records the phase and is written by callers, the handler and connect; init chains stop, buffer
 * creation, discovery and connect in that order.
 */
package ru.jalberen.device;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;
import ru.jalberen.utils.Logging;

/**
 * This class does all the work for setting up and managing USB
 * connections with remote devices.
 */
public class FTDI_Usb implements SigDevice {
    /**
     * Bundle key under which MESSAGE_TOAST carries its text.
     */
    public static final String TOAST = "toast";


    /**
     * Action shared by the permission PendingIntent and the receiver's IntentFilter.
     */
    protected static final String ACTION_USB_PERMISSION = "ru.jalberen.android.USB";
    /**
     * Uses the same uppercase "%04X:%04X" form that discovery builds from each device for
     * comparison.
     */
    public final static String VID_PID = "0403:6001"; // Easy Pocket vs KADIMIN
    protected static String TAG = "FTDI_Usb";
    /**
     * Gates the debug logs in doStart, doStop and ConnectedThread.
     */
    private static final boolean D = true;
    private static final int TRANSFER_BUFFER_LEN = 4096;
    private static final int WRITE_TIMEOUT_MS = 500;
    private static final int READ_TIMEOUT_MS = 1000;

    // Message types handled by mHandler
    public static final int MESSAGE_READ = 1;
    public static final int MESSAGE_WRITE = 2;
    public static final int MESSAGE_TOAST = 3;
    /**
     * Eager singleton with a null context, which the constructor replaces with the application
     * context.
     */
    private static FTDI_Usb instance = new FTDI_Usb(null);
    // Constants that indicate the current connection state
    public static final int USB_STATE_ERROR = -1;  // an error occurred
    public static final int USB_STATE_NONE = 0;  // we're doing nothing
    public static final int USB_STATE_DISCOVERING = 1; // enumerating USB devices
    public static final int USB_STATE_CONNECTED = 2;  // now connected to a remote device
    public static final int USB_STATE_CONNECTING = 3;

    /**
     * Created by init, so init must run before any MESSAGE_READ is handled or read() is called.
     */
    protected CircularBuffer buffer;

    /**
     * Device filter in "VID:PID" form; doDiscovery replaces it with its argument.
     */
    protected String sUSBVidPid = VID_PID;
    /**
     * File descriptor of the open connection, or -1 when none is open.
     */
    protected int descriptor = -1;
    protected UsbEndpoint epIN = null;
    protected UsbEndpoint epOUT = null;

    protected UsbDevice usbDevice = null;
    protected UsbDeviceConnection usbConnection = null;

    protected int nState = USB_STATE_NONE;
    protected ConnectedThreadI mConnectedThread = null;

    protected Context context;
    /**
     * Bytes skipped at the start of each read before copying. Example: a 66-byte read with offset
     * 2 writes 64 bytes starting at index 2.
     */
    protected int nBufferOffset = 2;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so messages are handled there.
     */
    protected final Handler mHandler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ: {
                    // arg1 holds the byte count sent by the reader thread.
                    if (msg.arg1 > 0) {
                        byte[] data = (byte[]) msg.obj;
                        buffer.write(data, nBufferOffset, msg.arg1 - nBufferOffset);
                    }
                    break;
                }
                case MESSAGE_WRITE: {
                    int writenSize = msg.arg1;
                    break;
                }
                case MESSAGE_TOAST: {
                    // Any toast message also marks the link as being in error.
                    nState = USB_STATE_ERROR;

                    Bundle bundle = msg.getData();
                    String string = bundle.getString(TOAST);
                    Toast.makeText(ApplicationAtes.getAppContext(), string, Toast.LENGTH_SHORT).show();

                    break;
                }
            }
        }
    };

    protected final BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

                // Grant or denial is only logged here; connect and doDiscovery do not wait for
                // this broadcast.
                if (!permission) {
                    logError("Permission not granted :(");
                } else {
                    logDebug("Permission granted");

                    UsbDevice dev = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (dev != null) {
                        String s = String.format("%04X:%04X", dev.getVendorId(), dev.getProductId());
                        boolean result = s.equals(sUSBVidPid);
                    } else {
                        logError("device not present!");
                    }
                }
            }
        }
    };

    protected FTDI_Usb(Context context) {
        // A null context falls back to the application context, so the static singletons can be
        // built before any screen exists.
        this.context = context == null ? ApplicationAtes.getAppContext() : context;
    }

    public static FTDI_Usb getInstance() {
        return instance;
    }

    /**
     * Any previous link is stopped and a new buffer is created, dropping unread data. Returns
     * false when discovery finds no matching device, otherwise the result of connect.
     */
    public boolean init(String deviceName) {
        doStop();

        buffer = new CircularDeque(81000);
        buffer.setSafe(true);

        // A null adapter means no device name is added to a list.
        boolean bSuccess = doDiscovery(sUSBVidPid, deviceName, null);
        if (!bSuccess)
            return false;

        return connect();
    }

    @Override
    public boolean start() {
        return doStart();
    }

    @Override
    public boolean stop() {
        return doStop();
    }

    /**
     * Needs usbConnection, epIN and epOUT set by a successful connect; any earlier thread is
     * cancelled first.
     */
    protected synchronized boolean doStart() {
        if (D) Logging.d(TAG, "start");
        if (mConnectedThread != null) // remove old
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mConnectedThread = new ConnectedThread(usbConnection, epIN, epOUT);
        mConnectedThread.start();
        nState = USB_STATE_CONNECTED;
        return true;
    }

    protected synchronized boolean doStop() {
        if (D) Logging.d(TAG, "stop");
        if (mConnectedThread != null) // remove old
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        // The descriptor is cleared before the connection it came from is closed.
        descriptor = -1;
        if (usbConnection != null) {
            usbConnection.close();
            usbConnection = null;
        }

        nState = USB_STATE_NONE;
        return true;
    }

    public int getDescriptor() {
        return descriptor;
    }

    /**
     * The state is checked and the thread reference taken under the lock, but the bulk transfer,
     * which can wait up to WRITE_TIMEOUT_MS, runs outside it so doStart and doStop are not
     * blocked. Returns true once the bytes are handed to the thread, whatever the transfer
     * returns.
     */
    public boolean write(byte[] out, int numBytes) {
        ConnectedThreadI r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (nState != USB_STATE_CONNECTED) return false;
            r = mConnectedThread;
        }
        // Perform the write unsynchronized
        r.write(out, numBytes);
        return true;
    }

    public int read(byte[] data, int numBytes) {
        // The request is clamped to what is buffered. Example: asking for 100 bytes with 40
        // buffered reads 40, and an empty buffer returns 0 without calling buffer.read.
        if (buffer.size() < numBytes)
            numBytes = buffer.size();
        if (numBytes > 0) {
            numBytes = buffer.read(data, numBytes);
        }
        return numBytes;
    }

    /**
     * Common exit of both connect methods: success sets CONNECTED and starts the reader thread,
     * failure sets NONE and shows a toast.
     */
    protected boolean connectResult(boolean bSuccess) {
        nState = bSuccess ? USB_STATE_CONNECTED : USB_STATE_NONE;
        if (bSuccess) {
            doStart();
        } else {
            // Posting through mHandler shows the toast on the handler's thread, whichever thread
            // called connect.
            mHandler.post(() -> Toast.makeText(ApplicationAtes.getAppContext(), R.string.device_not_ready, Toast.LENGTH_SHORT).show());
        }
        return bSuccess;
    }

    public boolean connect() {
        nState = USB_STATE_CONNECTING;
        final UsbDevice device = getDevice();
        if (device == null)
            return connectResult(false);


        final UsbManager usbmanager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // The receiver and PendingIntent serve the permission dialog; registration happens on each
        // connect call.
        context.registerReceiver(mPermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);

        // requestPermission returns at once, and openDevice below runs without waiting for the
        // user's answer.
        if (!usbmanager.hasPermission(device)) {
            logDebug("Device !hasPermission: " + device.getDeviceName());
            // Show a dialog requesting the rights to give permission to the
            // app
            usbmanager.requestPermission(device, pi);
        }

        UsbDeviceConnection connection = usbmanager.openDevice(device);
        this.usbConnection = connection;
        // -1 when openDevice returned null.
        descriptor = connection == null ? -1 : connection.getFileDescriptor();
        logDebug("Interface Count: " + device.getInterfaceCount());
        logDebug("Using " + String.format("%04X:%04X", usbDevice.getVendorId(), usbDevice.getProductId()));
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_COMM) {
            logDebug("Device class is USB_CLASS_COMM");
        }

        // Fails like the other paths, so a waiting connect screen sees the state leave CONNECTING.
        if (device.getInterfaceCount() == 0 || connection == null) {
            return connectResult(false);
        }

        // Passing true for force lets Android detach a kernel driver that holds the interface.
        if (!connection.claimInterface(device.getInterface(0), true)) {
            return connectResult(false);
        }
        // Vendor control requests are sent in this order: reset three times with values 0, 1 and
        // 2, then flow control, baud rate and data settings. Their return values are not checked.
        final int FTDI_SIO_RESET_REQUEST = 0x00;
        final int FTDI_SIO_SET_FLOW_CTRL_REQUEST = 0x02;
        final int FTDI_SIO_SET_BAUDRATE_REQUEST = 0x03;
        final int FTDI_SIO_SET_DATA_REQUEST = 0x04;
        int nControlRequest = FTDI_SIO_RESET_REQUEST;
        connection.controlTransfer(0x40, nControlRequest, 0, 0,
                null, 0, 0);
        connection.controlTransfer(0x40, nControlRequest, 1, 0,
                null, 0, 0);
        connection.controlTransfer(0x40, nControlRequest, 2, 0,
                null, 0, 0);

        nControlRequest = FTDI_SIO_SET_FLOW_CTRL_REQUEST;
        connection.controlTransfer(0x40, nControlRequest,
                0x0, 0, null, 0, 0);

        nControlRequest = FTDI_SIO_SET_BAUDRATE_REQUEST;
        // With the default 115200 baud rate, convertBaudRate returns 0x001a, which is sent as the
        // request value.
        connection.controlTransfer(0x40, nControlRequest,
                convertBaudRate(getBaudRate()), 0, null, 0, 0);

        nControlRequest = FTDI_SIO_SET_DATA_REQUEST;
        connection.controlTransfer(0x40, nControlRequest, 8, 0,
                null, 0, 0);

        // find endpoints
        epIN = null;
        epOUT = null;
        final UsbInterface intf = device.getInterface(0);
        // Only interface 0 is scanned, the same one claimed above.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            final UsbEndpoint ep = intf.getEndpoint(i);
            logDebug("EP: " + String.format("0x%02X", ep.getAddress()));
            // If there are several bulk endpoints per direction, the last one found is used.
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    logDebug("Bulk Endpoint IN");
                    epIN = ep;
                } else {
                    logDebug("Bulk Endpoint OUT");
                    epOUT = ep;
                }
            } else {
                logDebug("Not Bulk");
            }
        }
        // Both endpoints are needed, because ConnectedThread reads from epIN and writes to epOUT.
        if ((epIN == null) || (epOUT == null)) {
            return connectResult(false);
        }

        return connectResult(true);
    }

    public int getState() {
        return nState;
    }

    public void setState(int nState) {
        this.nState = nState;
    }

    public void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is logged and ignored, so repeated calls do not fail.
            context.unregisterReceiver(mPermissionReceiver);
        } catch (IllegalArgumentException e) {
            logDebug("receiver not registered");
        }
    }

    /**
     * Returns true at once if a discovery is already running. The scan ends early when
     * cancelDiscovery resets the state. Returns true if any device matched the filter. Example:
     * with two matching devices and deviceName equal to the second's name, the loop stops at the
     * second and selects it; with no name match, the last match is used.
     */
    public boolean doDiscovery(String sUSBVidPid, String deviceName, ArrayAdapter<String> adapter) {
        if (nState == USB_STATE_DISCOVERING)
            return true;

        nState = USB_STATE_DISCOVERING;
        UsbDevice device = null;

        // USBDevices is refilled with every enumerated VID/PID, matching or not.
        USBDevices.clear();

        // The previous filter is saved so it can be restored when the argument is null or empty.
        String sUSBVidPid0 = this.sUSBVidPid;
        this.sUSBVidPid = sUSBVidPid;
        logDebug("enumerating (" + this.sUSBVidPid + ")");
        final UsbManager usbmanager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = usbmanager.getDeviceList();
        Iterator<UsbDevice> iterator = devices.values().iterator();
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
        UsbDevice device_select = null;
        int count = 0;
        while (iterator.hasNext() && nState == USB_STATE_DISCOVERING) {
            UsbDevice device1 = iterator.next();
            logDebug("Found device: " + String.format("%04X:%04X class:%d", device1.getVendorId(), device1.getProductId(), device1.getDeviceClass()));
            String s = String.format("%04X:%04X", device1.getVendorId(), device1.getProductId());
            USBDevices.add(device1.getVendorId(), device1.getProductId());
            if (s.equals(this.sUSBVidPid)) {
                // A match whose device name equals deviceName wins over other matches and ends the
                // scan.
                boolean bSelect = deviceName != null && deviceName.equals(device1.getDeviceName());

                if (!bSelect) {
                    device = device1;
                } else {
                    device_select = device1;
                }

                count++;

                logDebug("Device under: " + device1.getDeviceName());
                if (bSelect)
                    break;
            }
        }

        if (device_select != null)
            device = device_select;

        if (device != null) {
            logDebug("Selected device: " + device.getDeviceName());
            context.registerReceiver(mPermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
            // Without permission the device is still stored, but it is not added to the adapter.
            if (!usbmanager.hasPermission(device)) {
                logDebug("Selected device !hasPermission: " + device.getDeviceName());
                setDevice(device);
                // Show a dialog requesting the rights to give permission to the
                // app
                usbmanager.requestPermission(device, pi);
            } else {
                logDebug("Selected device hasPermission: " + device.getDeviceName());
                // A name already in the adapter is not added again.
                if (adapter != null && adapter.getPosition(device.getDeviceName()) < 0) {
                    adapter.add(device.getDeviceName());
                }

                setDevice(device);
            }
        }

        logDebug("no more devices found");
        // Discovery always ends in NONE, even when connect follows.
        nState = USB_STATE_NONE;

        // A null or empty filter matches nothing during the scan, and the old filter comes back
        // here.
        if (sUSBVidPid == null || sUSBVidPid.length() == 0)
            this.sUSBVidPid = sUSBVidPid0;

        return count > 0;
    }

    protected void setDevice(UsbDevice device) {
        usbDevice = device;
        if (device != null) {
            // The device name is recorded in SigDeviceHi as both address and full name of the USB
            // type.
            SigDeviceHi.setRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_USB, device.getDeviceName());
            SigDeviceHi.setRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_USB, device.getDeviceName());
        }
    }

    protected UsbDevice getDevice() {
        return usbDevice;
    }

    public void cancelDiscovery() {
        // Setting NONE also stops a running doDiscovery loop, which checks the state on each pass.
        nState = USB_STATE_NONE;
    }

    static void logDebug(Object oMsg) {
        Logging.d(getTag(), ">==< " + oMsg.toString() + " >==<");
    }

    static void logError(Object oMsg) {
        Logging.e(getTag(), ">==< " + oMsg.toString() + " >==<");
    }

    static void l(String msg) { logDebug(msg); }

    private static String getTag() {
        return TAG;
    }

    /**
     * This thread runs during a usb connection with a remote device. It handles
     * all incoming and outgoing transmissions.
     */
    protected class ConnectedThread extends ConnectedThreadI {

        private UsbDeviceConnection connection = null;
        /**
         * Evaluated when the thread is built, so a subclass override of getReadBuffeRLen sets the
         * read length; the array has 2 spare bytes that bulkTransfer never fills.
         */
        private int transferBufLen = FTDI_Usb.this.getReadBuffeRLen();
        byte[] transferBuffer = new byte[transferBufLen + 2];
        private UsbEndpoint epReader = null;
        private UsbEndpoint epWriter = null;
        /**
         * Hides the field in ConnectedThreadI; cancel below sets this copy, and it is the one that
         * run checks.
         */
        volatile boolean bCancelRequest = false;

        public ConnectedThread(UsbDeviceConnection connection2, UsbEndpoint epReader, UsbEndpoint epWriter) {
            this.connection = connection2;
            this.epReader = epReader;
            this.epWriter = epWriter;
        }

        public void run() {
            if (D) Logging.i(TAG, "BEGIN USB ConnectedThread");
            int res = 0;
            // Each bulkTransfer waits up to READ_TIMEOUT_MS, so a cancel takes effect once the
            // current call returns.
            while (!this.bCancelRequest) {
                res = connection.bulkTransfer(epReader, transferBuffer,
                        transferBufLen, READ_TIMEOUT_MS);
                // More than 2 bytes are needed so data remains after the two-byte offset; shorter
                // reads are dropped. The copy is trimmed to res, so the handler gets its own
                // array.
                if (res > 2) {
                    mHandler.obtainMessage(FTDI_Usb.MESSAGE_READ, res, -1, Arrays.copyOf(transferBuffer, res)).sendToTarget();
                    Logging.d(TAG, "USB read " + res);
                } else if (res < 0) {
                    // A negative result is only logged, and the loop keeps reading.
                    Logging.e(TAG, "USB disconnected: read <0 bytes" + res);
                }
            }
            if (D) Logging.i(TAG, "END USB ConnectedThread");
        }

        /**
         * Runs on the caller's thread through FTDI_Usb.write, not on the reader thread.
         */
        public void write(byte[] buffer, int numBytes) {
            int res = connection.bulkTransfer(epWriter, buffer, numBytes,
                    WRITE_TIMEOUT_MS);
            if (res < 0) {
                Logging.e(TAG, "USB write: returned <0");
            } else {
                Logging.d(TAG, "USB write: returned =" + String.valueOf(res));
            }
        }

        public synchronized void cancel() {
            bCancelRequest = true;
        }
    }

    /**
     * Base reader thread: write does nothing and cancel sets the flag, so subclasses supply run
     * and write.
     */
    protected class ConnectedThreadI extends Thread {
        volatile boolean bCancelRequest = false;

        public synchronized void write(byte[] buffer, int numBytes) {
        }

        public synchronized void cancel() {
            bCancelRequest = true;
        }
    }

    /**
     * Maps a baud rate to the value sent with the baud-rate control request; any rate not listed
     * falls to the default value. Example: 115200 gives 0x001a.
     */
    private int convertBaudRate(int baudrate) {
        switch (baudrate) {
            case 300:
                return (0x2710);
            case 600:
                return (0x1388);
            case 1200:
                return (0x09c4);
            case 2400:
                return (0x04e2);
            case 4800:
                return (0x0271);
            case 14400:
                return (0x080d0);
            case 19200:
                return (0x809c);
            case 38400:
                return (0xc04e);
            case 57600:
                return (0x0034);
            case 115200:
                return (0x001a);
            case 230400:
                return (0x000d);
            case 460800:
                return (0x4006);
            case 921600:
                return (0x8003);
            default:
                return (0x4138);
        }

    }

    /**
     * Override point; the value goes to convertBaudRate during connect.
     */
    protected int getBaudRate() {
        return 115200;
    }

    /**
     * Read length used by ConnectedThread, 4096 bytes here.
     */
    public int getReadBuffeRLen() {
        return TRANSFER_BUFFER_LEN;
    }
}
