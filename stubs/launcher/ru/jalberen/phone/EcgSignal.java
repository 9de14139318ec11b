package ru.jalberen.phone;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ru.jalberen.ECG.R;
import ru.jalberen.device.SigDeviceHi;

/**
 * The patient at the electrodes of an ECG device, a stand-in: the demo record's samples (res/raw/demo, 1000 units per
 * mV), looped, as the Bluetooth and USB devices (ShadowRemoteSocket, ShadowFtdiConnection) and the microphone
 * (Microphone) pick them up. A device sends frames of interleaved little-endian int16 at the record's rate (500 Hz),
 * with as many channels as the engine takes from its device type, from the moment it starts; it keeps a second of them.
 */
final class EcgSignal {
    private static short[] data;
    private static int channels, rate;
    private static final int[] ids = new int[8];

    private final int[] leads;
    private final long start = System.nanoTime();
    private long sent;

    /** The ECG a device of this type sends: 8 channels (I, II, V1..V6), or lead I for a one-channel device. */
    EcgSignal(int deviceType) {
        leads = SigDeviceHi.isOneChannelDevice(deviceType) ? new int[] {0} : new int[] {0, 1, 6, 7, 8, 9, 10, 11};
    }

    private static synchronized void load() {
        if (data != null) return;
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.demo)) {
            ByteBuffer record = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            rate = record.getShort(136);
            channels = record.getShort(138);
            for (int c = 0; c < 8; c++) ids[c] = record.getShort(142 + 2 * c);
            short[] samples = new short[(record.limit() - 2048) / 2 / channels * channels];
            record.position(2048);
            record.asShortBuffer().get(samples);
            data = samples;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static int rate() {
        load();
        return rate;
    }

    /** The lead (0 I, 1 II, 6..11 V1..V6) at sample i of the looped record. */
    static short sample(int lead, long i) {
        load();
        int c = 0;
        while (c < channels - 1 && ids[c] != lead) c++;
        return data[(int) (i % (data.length / channels)) * channels + c];
    }

    /** The frames sampled since the last call and not yet sent, whole frames up to max bytes. */
    synchronized byte[] take(int max) {
        long due = (System.nanoTime() - start) * rate() / 1_000_000_000L;
        sent = Math.max(sent, due - rate);
        int count = (int) Math.min(due - sent, Math.max(0, max) / (2 * leads.length));
        ByteBuffer out = ByteBuffer.allocate(count * 2 * leads.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int k = 0; k < count; k++, sent++) {
            for (int lead : leads) out.putShort(sample(lead, sent));
        }
        return out.array();
    }
}
