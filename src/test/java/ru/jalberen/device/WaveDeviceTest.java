/*
 * Checks the microphone device. A shadow recorder source gives 3200 bytes of 0x2A every 100 ms.
 * Selecting the wave type launches DeviceConnectingActivity, which finishes with RESULT_OK during
 * setup. init and start then begin capture, and read is polled until data arrives. tearDown stops
 * the device instance and clears the source, so neither carries over to other tests.
 */
package ru.jalberen.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The microphone device: its connect screen answers at once, then the recorder's PCM comes out paced. */
@RunWith(RobolectricTestRunner.class)
public class WaveDeviceTest {

    @After
    public void tearDown() {
        WaveDevice.getInstance().stop();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void microphoneConnectsAndItsSamplesAreRead() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // a microphone gives 32000 bytes a second: 3200 bytes every 100 ms
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupted sleep returns no bytes instead of throwing.
                    return 0;
                }
                // Caps each read at 3200 bytes even for a larger request, keeping the rate at
                // 32000 bytes a second.
                int n = Math.min(size, 3200);
                Arrays.fill(data, offset, offset + n, (byte) 0x2A);
                return n;
            }
        });
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_WAVE);
        Activity monitor = Robolectric.setupActivity(Activity.class);
        SigDeviceHi.deviceSelect(monitor, 2);
        Intent started = shadowOf(monitor).getNextStartedActivity();
        Activity connecting = Robolectric.buildActivity(DeviceConnectingActivity.class, started).setup().get();
        // The screen has already finished after setup, with no looper idling.
        assertTrue(connecting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connecting).getResultCode());

        WaveDevice device = (WaveDevice) SigDeviceHi.getInstance();
        assertTrue(device.init());
        assertTrue(device.start());
        byte[] data = new byte[64000];
        int n = 0;
        // Polls every 10 ms for up to 5 s while read still returns 0.
        for (long end = System.currentTimeMillis() + 5000; n == 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            n = device.read(data, data.length);
        }
        // the first read waits for half a second of sound (16000 bytes) and hands it out
        assertTrue(n >= 16000);
        // The last byte handed out is the source's fill value, so the data came from the recorder.
        assertEquals(0x2A, data[n - 1]);
    }
}
