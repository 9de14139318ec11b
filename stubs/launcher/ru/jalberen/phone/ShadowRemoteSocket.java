package ru.jalberen.phone;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The remote Bluetooth device (a printer), a stand-in: once the app connects, it keeps what the app writes in
 * {@link #received} (Robolectric's socket blocks the app after 1 KB that nobody reads).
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
    }
}
