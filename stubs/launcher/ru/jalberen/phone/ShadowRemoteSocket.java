package ru.jalberen.phone;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;

import ru.jalberen.device.SigDeviceHi;

/**
 * The remote Bluetooth device (an Ates ECG device, a printer), a stand-in: once the app connects, it sends the
 * patient's ECG (EcgSignal) as it is sampled, as much as the link holds (Robolectric's socket holds 1 KB), and keeps
 * what the app writes in {@link #received} (Robolectric's socket blocks the app after 1 KB that nobody reads).
 */
@Implements(BluetoothSocket.class)
public class ShadowRemoteSocket extends ShadowBluetoothSocket {
    public static final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        InputStream in = getOutputStreamSink();
        Thread device = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = in.read(b)) > 0; )
                    synchronized (received) {
                        received.write(b, 0, n);
                    }
            } catch (IOException e) {
                // the app has closed the connection
            }
        });
        device.setDaemon(true);
        device.start();
        PipedOutputStream out = getInputStreamFeeder();
        InputStream link = getInputStream();
        Thread ecg = new Thread(() -> {
            EcgSignal signal = new EcgSignal(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT);
            try {
                while (isConnected()) {
                    Thread.sleep(20);
                    out.write(signal.take(1024 - link.available()));
                    out.flush();    // wakes the reader at once
                }
                out.close();
            } catch (IOException | InterruptedException e) {
                // the app has stopped reading
            }
        });
        ecg.setDaemon(true);
        ecg.start();
    }
}
