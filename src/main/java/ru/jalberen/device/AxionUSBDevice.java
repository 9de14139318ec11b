/*
 * Serial link over the USB adapter 0403:6001 through FTDriver. connect opens the driver at a baud
 * rate picked by device type and succeeds when the driver reports at least one channel. doStart
 * then runs a reader thread that forwards each chunk read to the handler as MESSAGE_READ. doStop
 * ends the driver before the base stop.
 */
package ru.jalberen.device;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public class AxionUSBDevice extends FTDI_Usb {
    public static final String VID_PID = "0403:6001";
    /**
     * Created when the class loads, with a null context.
     */
    private static AxionUSBDevice instance = new AxionUSBDevice(null);
    /**
     * Replaced by a new driver on every connect.
     */
    private FTDriver mSerial = null;

    public AxionUSBDevice(Context context) {
        super(context);
        TAG = "Axion_Usb";
        sUSBVidPid = VID_PID;
        nBufferOffset = 0;
    }

    public static AxionUSBDevice getInstance() {return instance;}

    @Override
    protected int getBaudRate() {
        // Uses 115200 baud for AXION_EKZT_3_6_04_USB, otherwise 230400.
        return SigDeviceHi.getDeviceType() == SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB ? 115200 : 230400;
    }

    @Override
    public boolean connect() {
        nState = USB_STATE_CONNECTING;
        final UsbDevice usbDev = usbDevice;
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mSerial = new FTDriver(usbManager);
        int baudrate = getBaudRate();
        // A failed begin, or an open with no channels, ends the connect as failed.
        boolean result = mSerial.begin(usbDev, baudrate);
        if (!result) {
            return connectResult(false);
        } else {
            if(mSerial.getNumberOfChannels()>0) {
                return connectResult(true);
            }
        }
        return connectResult(false);
    }





    @Override
    protected synchronized boolean doStart() {
        // Needs a driver from connect that is still connected; otherwise nothing starts, false is
        // returned and nState is left as it was.
        if(mSerial !=null  &&  mSerial.isConnected()){
            // A running reader thread is cancelled and replaced by a new one. Reports success and
            // sets nState to USB_STATE_CONNECTED.
            if(mConnectedThread != null) {
                mConnectedThread.cancel();
            }
            mConnectedThread = new ConnectedThreadAxion(mSerial);
            mConnectedThread.start();
            nState = USB_STATE_CONNECTED;
            return true;
        }
        return false;
    }

    @Override
    protected synchronized boolean doStop() {
        if (mSerial != null) {
            mSerial.end();
        }
        return super.doStop();
    }

    protected class ConnectedThreadAxion extends ConnectedThreadI {
        private FTDriver mSerial;
        /**
         * Each thread reads into its own 16384-byte buffer.
         */
        private int TRANSFER_BUFFER_LEN = 16384;
        byte[] transferBuffer1 = new byte[TRANSFER_BUFFER_LEN];

        public ConnectedThreadAxion(FTDriver serial) {
            super();
            mSerial = serial;
        }

        @Override
        public void run() {
            while(!bCancelRequest) {
                // Polls until cancelled. Each read reuses transferBuffer1, so MESSAGE_READ (with
                // the length in arg1) carries its own copy of the data that was read.
                int lengthTransfer1 = mSerial.read(transferBuffer1);
                // Reads of zero or fewer bytes are dropped.
                if(lengthTransfer1>0)
                    mHandler.obtainMessage(FTDI_Usb.MESSAGE_READ, lengthTransfer1, -1, Arrays.copyOf(transferBuffer1, lengthTransfer1)).sendToTarget();
            }
        }

        @Override
        public synchronized void write(byte[] buffer, int size) {

            // synchronized, so two writers going through this thread cannot interleave their
            // bytes.
            mSerial.write(buffer, size);
        }
    }
}
