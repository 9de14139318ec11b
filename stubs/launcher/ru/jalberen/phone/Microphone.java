package ru.jalberen.phone;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The phone's microphone with a microphone ECG device at it, a stand-in (Robolectric's recorder returns silence at
 * once): a read blocks until its samples have been captured at the recorder's rate, and gives 16-bit mono PCM that
 * carries lead I of the patient (EcgSignal), 1000 units per mV.
 */
final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private final int rate;
    private long start, captured;

    Microphone(AudioRecord recorder) {
        rate = recorder.getSampleRate();
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        if (start == 0) start = System.nanoTime();
        int n = size / 2;
        long wait = start + (captured + n) * 1_000_000_000L / rate - System.nanoTime();
        try {
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        } catch (InterruptedException e) {
            return 0;
        }
        for (int k = 0; k < n; k++, captured++) {
            short v = EcgSignal.sample(0, captured * EcgSignal.rate() / rate);
            data[offset + 2 * k] = (byte) v;
            data[offset + 2 * k + 1] = (byte) (v >> 8);
        }
        return 2 * n;
    }
}
