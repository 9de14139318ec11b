/*
 * STAND-IN: a small working replacement for FTDriver, the FTDI USB-serial driver this app calls,
 * which no package registry serves. Written from its callers (EasyPocketUSBDevice, AxionUSBDevice)
 * with only the members they call. It opens an FTDI chip listed in IDS through UsbDeviceConnection,
 * sets the baud rate and 8N1 with FTDI vendor requests and moves data with real bulk transfers,
 * dropping the two modem-status bytes that start every packet the chip sends.
 */
package ru.jalberen.device;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class FTDriver {
    private static final UsbId[] IDS = {new UsbId(0x0403, 0x6001, 0x0600, 1, FTDICHIPTYPE.FT232RL)};
    private static final int READ_TIMEOUT_MS = 100;
    private static final int WRITE_TIMEOUT_MS = 500;
    private static final int STATUS_BYTES = 2;
    private static final int[] FRAC_CODE = {0, 3, 2, 4, 1, 5, 6, 7};

    private final UsbManager mManager;
    private volatile UsbDeviceConnection mConnection = null;
    private UsbInterface mInterface = null;
    private UsbEndpoint mEpIn = null;
    private UsbEndpoint mEpOut = null;
    private UsbId mId = null;
    private byte[] mReadBuffer = new byte[0];

    public FTDriver(UsbManager manager) {
        mManager = manager;
    }

    public boolean begin(UsbDevice device, int baudrate) {
        if (device == null || device.getInterfaceCount() == 0)
            return false;
        for (UsbId id : IDS)
            if (id.mVid == device.getVendorId() && id.mPid == device.getProductId())
                mId = id;
        if (mId == null)
            return false;
        UsbDeviceConnection connection = mManager.openDevice(device);
        if (connection == null)
            return false;
        mInterface = device.getInterface(0);
        mEpIn = null;
        mEpOut = null;
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN)
                    mEpIn = ep;
                else
                    mEpOut = ep;
            }
        }
        int divisor = baudDivisor(baudrate);
        // FTDI vendor requests: 0 reset, 3 baud divisor, 4 data format (8N1), 2 no flow control.
        if (mEpIn == null || mEpOut == null || !connection.claimInterface(mInterface, true)
                || connection.controlTransfer(0x40, 0, 0, 0, null, 0, 0) < 0
                || connection.controlTransfer(0x40, 3, divisor & 0xFFFF, divisor >> 16, null, 0, 0) < 0
                || connection.controlTransfer(0x40, 4, 8, 0, null, 0, 0) < 0
                || connection.controlTransfer(0x40, 2, 0, 0, null, 0, 0) < 0) {
            connection.close();
            return false;
        }
        mConnection = connection;
        return true;
    }

    public int getNumberOfChannels() {
        return isConnected() ? mId.mNumOfChannels : 0;
    }

    public boolean isConnected() {
        return mConnection != null;
    }

    /**
     * Reads at most buf.length bytes off the chip and returns the data bytes, 0 when none came.
     */
    public int read(byte[] buf) {
        UsbDeviceConnection connection = mConnection;
        if (connection == null)
            return 0;
        if (mReadBuffer.length < buf.length)
            mReadBuffer = new byte[buf.length];
        int len = connection.bulkTransfer(mEpIn, mReadBuffer, buf.length, READ_TIMEOUT_MS);
        int packet = Math.max(mEpIn.getMaxPacketSize(), 64);
        int n = 0;
        for (int pos = 0; pos < len; pos += packet) {
            int count = Math.min(packet, len - pos) - STATUS_BYTES;
            if (count > 0) {
                System.arraycopy(mReadBuffer, pos + STATUS_BYTES, buf, n, count);
                n += count;
            }
        }
        return n;
    }

    public int write(byte[] buf, int length) {
        UsbDeviceConnection connection = mConnection;
        return connection == null ? -1 : connection.bulkTransfer(mEpOut, buf, length, WRITE_TIMEOUT_MS);
    }

    public void end() {
        UsbDeviceConnection connection = mConnection;
        mConnection = null;
        if (connection != null) {
            connection.releaseInterface(mInterface);
            connection.close();
        }
    }

    /**
     * FTDI divisor of 3 MHz in eighths: integer part in bits 0-13, fraction code in bits 14-16
     * (bit 16 goes in wIndex). 115200 gives 0x001A, 9600 gives 0x4138.
     */
    private static int baudDivisor(int baudrate) {
        int divisor8 = (24000000 + baudrate / 2) / baudrate;
        if (divisor8 == 8)
            return 0;
        if (divisor8 == 12)
            return 1;
        return (divisor8 >> 3) | (FRAC_CODE[divisor8 & 7] << 14);
    }
}
