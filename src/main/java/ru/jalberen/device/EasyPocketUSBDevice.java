/*
 * Subclasses FTDI_Usb for a device at "0403:6001", with serial I/O going through FTDriver instead
 * of raw bulk transfers. connect opens FTDriver on the device that doDiscovery stored through
 * setDevice. On success, connectResult(true) calls doStart, which launches
 * ConnectedThreadEasyPocket. That thread posts each read to the inherited mHandler, which copies
 * it into the circular buffer that read() drains. doStop ends FTDriver and then runs the base
 * cleanup.
 */
package ru.jalberen.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class EasyPocketUSBDevice extends FTDI_Usb {

    public final static String VID_PID = "0403:6001"; // Easy Pocket
    private static EasyPocketUSBDevice instance = new EasyPocketUSBDevice(null);
    private FTDriver mSerial = null;

    public EasyPocketUSBDevice(Context context) {
        super(context);
        // TAG is static in FTDI_Usb, so this changes the log tag for every FTDI_Usb instance, the
        // base singleton included.
        TAG = "Axion_Usb";
        sUSBVidPid = VID_PID;
        // A zero offset makes the handler copy each FTDriver read whole; the base default of 2
        // skips the first two bytes.
        nBufferOffset = 0;
    }

    @Override
    protected int getBaudRate() {
        return 115200;
    }

    public static EasyPocketUSBDevice getInstance() {
        return instance;
    }

    @Override
    public boolean connect() {
        // Stays CONNECTING until connectResult sets CONNECTED or NONE.
        nState = USB_STATE_CONNECTING;
        final UsbDevice usbDevice = getDevice();
        final UsbManager usbmanager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        boolean bSuccess = false;
        mSerial = new FTDriver(usbmanager);
        bSuccess = mSerial.begin(usbDevice, getBaudRate());
        // Failure is reported when begin returns false or FTDriver reports no channels;
        // connectResult(false) then sets NONE and posts a toast.
        if (!bSuccess || mSerial.getNumberOfChannels() <= 0) {
            return connectResult(false);
        }
        return connectResult(true);
    }

    @Override
    protected synchronized boolean doStart() {
        // Reached from connectResult(true) and from start(); without a connected FTDriver it
        // returns false and leaves the state alone.
        if (mSerial == null || !mSerial.isConnected()) {
            return false;
        }

        // cancel only sets a flag, so the old thread stops after its current read returns.
        if (mConnectedThread != null) // remove old
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mConnectedThread = new ConnectedThreadEasyPocket(mSerial);
        mConnectedThread.start();

        nState = USB_STATE_CONNECTED;
        return true;
    }

    @Override
    protected synchronized boolean doStop() {
        if (mSerial != null) {
            mSerial.end();
        }
        return super.doStop();
    }

    /**
     * This thread runs during a usb connection with a remote device. It handles
     * all incoming and outgoing transmissions.
     */
    protected class ConnectedThreadEasyPocket extends ConnectedThreadI {

        private FTDriver mSerial = null;
        private int TRANSFER_BUFFER_LEN = 4096;
        byte[] transferBuffer1 = new byte[TRANSFER_BUFFER_LEN];

        public ConnectedThreadEasyPocket(FTDriver serial) {
            mSerial = serial;
        }

        public void run() {
            while (!this.bCancelRequest) {
                int res = mSerial.read(transferBuffer1);
                if (res > 0) {
                    // The buffer is reused by the next read while the handler runs on its own
                    // thread, so a clone is sent along with the count in arg1.
                    mHandler.obtainMessage(FTDI_Usb.MESSAGE_READ, res, -1, transferBuffer1.clone()).sendToTarget();
                }
            }
        }

        public synchronized void write(byte[] buffer, int numBytes) {
            // Called on the writer's thread, not on this one, and locks on the thread object.
            mSerial.write(buffer, numBytes);
        }
    }
}
