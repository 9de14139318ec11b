package ru.jalberen.phone;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The chip of an attached USB device (an FTDI serial chip, a printer), a stand-in: bulk IN transfers return the
 * packets queued in {@link #fromChip} (Robolectric's own shadow only records OUT data), bulk OUT data is kept in
 * {@link #toChip}.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowFtdiConnection extends ShadowUsbDeviceConnection {
    public static final BlockingQueue<byte[]> fromChip = new LinkedBlockingQueue<>();
    public static final ByteArrayOutputStream toChip = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            synchronized (toChip) {
                toChip.write(buffer, 0, length);
            }
            return length;
        }
        try {
            byte[] packet = fromChip.poll(timeout, TimeUnit.MILLISECONDS);
            if (packet == null)
                return 0;
            System.arraycopy(packet, 0, buffer, 0, packet.length);
            return packet.length;
        } catch (InterruptedException e) {
            return -1;
        }
    }
}
