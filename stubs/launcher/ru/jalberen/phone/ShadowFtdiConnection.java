package ru.jalberen.phone;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.jalberen.device.AtesUSBDevice;
import ru.jalberen.device.SigDeviceHi;

/**
 * The chip of an attached USB device (an FTDI serial chip, a printer, the Ates ECG device), a stand-in: bulk IN
 * transfers return the packets queued in {@link #fromChip} (Robolectric's own shadow only records OUT data), or from
 * the Ates ECG device the patient's ECG (EcgSignal) sampled since the app last asked; bulk OUT data is kept in
 * {@link #toChip}. Once the device is detached, transfers fail.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowFtdiConnection extends ShadowUsbDeviceConnection {
    public static final BlockingQueue<byte[]> fromChip = new LinkedBlockingQueue<>();
    public static final ByteArrayOutputStream toChip = new ByteArrayOutputStream();
    @RealObject private UsbDeviceConnection connection;
    private EcgSignal ecg;

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        if (device != null && !usb.getDeviceList().containsKey(device.getDeviceName()))
            return -1;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            synchronized (toChip) {
                toChip.write(buffer, 0, length);
            }
            return length;
        }
        try {
            if (ecg == null && device != null && String.format("%04X:%04X", device.getVendorId(), device.getProductId())
                    .equals(AtesUSBDevice.VID_PID))
                ecg = new EcgSignal(SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB);
            for (long end = System.currentTimeMillis() + timeout; ecg != null; Thread.sleep(5)) {
                byte[] frames = ecg.take(length);
                if (frames.length > 0 || System.currentTimeMillis() >= end) {
                    System.arraycopy(frames, 0, buffer, 0, frames.length);
                    return frames.length;
                }
            }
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
