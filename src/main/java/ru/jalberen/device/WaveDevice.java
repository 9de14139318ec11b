/*
 * Captures 16 kHz mono 16-bit microphone audio through AudioRecord and exposes it as a SigDevice
 * byte stream. init sizes and creates the recorder and a circular buffer, and turns on Bluetooth
 * SCO routing. start launches a reader thread that alternates between two byte arrays and posts a
 * copy of each chunk to a Handler, which appends it to the circular buffer. read then drains that
 * buffer at a pace set by elapsed wall-clock time. stop ends the thread and releases the recorder,
 * so init has to run again before the next start.
 */
package ru.jalberen.device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;

import java.util.Arrays;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;
import ru.jalberen.utils.Logging;

public class WaveDevice implements SigDevice {
    private final static String TAG = "Wave_Device";
    private final static boolean D = true;
    public static final int MESSAGE_READ = 1;
    public static final int MESSAGE_WRITE = 2;

    /**
     * Built when the class loads; its Handler field binds to the Looper of the thread that
     * triggers that load, so recorded chunks are appended to the buffer on that thread.
     */
    private static WaveDevice instance = new WaveDevice(null);
    private AudioRecord mAudioRecord = null;
    private int bufferSizeInBytes;
    /**
     * Created by init with eight times the recorder buffer size; written only from the Handler and
     * drained by read.
     */
    private CircularBuffer buffer = null;
    private int sampleRateInHz = 16000;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private AudioConnectedThread mConnectedThread = null;

    public WaveDevice(Object o) {
    }

    public static WaveDevice getInstance() {
        return instance;
    }

    @Override
    public boolean start() {
        return doStart();
    }

    @Override
    public boolean stop() {
        return doStop();
    }

    /**
     * Stops any running reader thread and waits for it before recording again, so two threads
     * never read the same recorder. Needs init to have created mAudioRecord; returns false if the
     * recorder does not enter the recording state.
     */
    private synchronized boolean doStart() {
        if (D) Logging.d(TAG, "start");
        // Zero makes the next read take its first-read path.
        lastReadTime = 0;
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            try {
                mConnectedThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the thread reference is still cleared below.
                Thread.currentThread().interrupt();
            }
            mConnectedThread = null;
        }

        mAudioRecord.startRecording();
        int recordingState = mAudioRecord.getRecordingState();

        if (recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            return false;
        }

        // Gets the size computed in init; the thread allocates two arrays of twice that size.
        mConnectedThread = new AudioConnectedThread(mAudioRecord, bufferSizeInBytes);
        mConnectedThread.start();
        return true;
    }

    /**
     * Joins the reader thread before touching the recorder, so its last read does not race with
     * stop and release. The recorder is released and nulled, so a later start needs a new init
     * first.
     */
    private synchronized boolean doStop() {
        if (D) Logging.d(TAG, "stop");
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            try {
                mConnectedThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mConnectedThread = null;
        }

        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
        return true;
    }

    @Override
    public boolean write(byte[] buffer, int count) {
        AudioConnectedThread r;
        // Only the thread reference is read under the lock; the call itself runs outside it.
        // Requires a reader thread set up by start.
        synchronized (this) {
            r = mConnectedThread;
        }
        r.write(buffer, count);
        return true;
    }

    /**
     * Reads the recorder in a loop until cancel, posting a copy of each filled part as
     * MESSAGE_READ with the byte count in arg1.
     */
    private class AudioConnectedThread extends Thread {
        private AudioRecord mAudioRecord;
        private byte[] transferByteBuffer;
        private byte[] transferByteBuffer2;
        private short curBuffer = 0;
        volatile boolean bCancelRequest = false;

        public AudioConnectedThread(AudioRecord audioRecord,
                                    int minBufferSize) {
            mAudioRecord = audioRecord;
            transferByteBuffer = new byte[minBufferSize * 2];
            transferByteBuffer2 = new byte[minBufferSize * 2];
            if (D) Logging.d(TAG, "create Audio " + "AudioConnectedThread");
        }

        public void run() {
            Logging.i(TAG, "BEGIN AudioConnectedThread");
            int numReadyBytes = 0;

            mAudioRecord.startRecording();
            // Keep reading from the recorder until cancelled
            while (!bCancelRequest) {
                // curBuffer selects the array to fill; it flips after every pass, including passes
                // that read nothing.
                if (curBuffer == 0)
                    numReadyBytes = mAudioRecord.read(transferByteBuffer, 0,
                            transferByteBuffer.length);
                else
                    numReadyBytes = mAudioRecord.read(transferByteBuffer2, 0,
                            transferByteBuffer2.length);

                // Pass the obtained bytes to the handler
                if (numReadyBytes > 0) {
                    if (curBuffer == 0) {
                        // Arrays.copyOf gives the message its own array of exactly numReadyBytes,
                        // so a later read into the same array cannot change data still queued to
                        // the Handler.
                        mHandler.obtainMessage(MESSAGE_READ, numReadyBytes, -1,
                                Arrays.copyOf(transferByteBuffer, numReadyBytes)).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MESSAGE_READ, numReadyBytes, -1,
                                Arrays.copyOf(transferByteBuffer2, numReadyBytes)).sendToTarget();
                    }
                } else if (numReadyBytes < 0) {
                    // A negative count is an AudioRecord error code; it is only logged and the
                    // loop keeps reading.
                    if (D)
                        Logging.e(TAG, "Audio disconnected: read <0 bytes");
                }

                // switch between active buffer
                curBuffer = (short) (curBuffer == 1 ? 0 : 1);
            }
            mAudioRecord.stop();
            Logging.i(TAG, "END AudioConnectedThread ConnectedThread");
        }

        public void write(byte[] buffer, int inSize) {
        }

        /**
         * Only sets the volatile flag; the loop sees it after its current read returns, so callers
         * join to wait for the exit.
         */
        public synchronized void cancel() {
            bCancelRequest = true;
        }
    }

    /**
     * Wall-clock time of the previous read in milliseconds; zero means no read since start.
     */
    private long lastReadTime = 0;

    /**
     * Returns up to nCount bytes, sized to the time since the last call. On the first call after
     * start, with a buffer larger than sampleRateInHz, it returns 0 until at least 16000 bytes are
     * queued. First-call example: 24000 bytes ready gives nTime = 24000/16000 - 0.5 = 1.0 and
     * nTimeCount = 16000, so up to min(32000, nCount) bytes. Later, 100 ms since the last call
     * gives nTimeCount = 1600 and a limit of min(3200, nCount). A non-positive nTimeCount falls
     * back to nCount.
     */
    @Override
    public int read(byte[] data, int nCount) {
        if (lastReadTime == 0 && buffer.capacity() > sampleRateInHz) {
            int nReady = buffer.size();
            if (nReady < sampleRateInHz) return 0;
        }
        int nReady = buffer.size();
        long time1 = System.currentTimeMillis();
        int nTimeCount;
        double nTime;
        if (lastReadTime == 0) {
            nTime = (double) nReady / sampleRateInHz - 0.5;
            nTimeCount = (int) (nTime * sampleRateInHz);
        }
        else {
            nTime = time1 - lastReadTime;
            nTimeCount = (int) (nTime / 1000 * sampleRateInHz);
        }
        int nRead;
        if (nTimeCount<=0) nTimeCount = nCount;
        nRead = Math.min(nTimeCount*2, nCount);
        // Never asks for more than is queued; when fewer bytes are ready, all of them are read.
        if (nReady>=nRead) {
            nReady = nRead;
        }
        if (D) Logging.d(TAG, "nReadCount= " + nReady + " bytes");
        // With nothing ready the buffer is not touched and 0 is returned.
        int nRes = nReady;
        if (nReady > 0) nRes = buffer.read(data, nReady);
        // Updated even when nothing was read, so the next call measures from this call.
        lastReadTime = time1;
        return nRes;
    }

    public int readyCount() {
        return buffer.size();
    }

    /**
     * Returns true only if the new recorder reports STATE_INITIALIZED.
     */
    public boolean init() {
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);

        // A minimum size up to sampleRateInHz is scaled to the largest multiple of itself not
        // above 32000 bytes: 1280 gives 25 * 1280 = 32000, and 3000 gives 10 * 3000 = 30000.
        // Larger sizes are doubled. Negative error codes stay negative and fail the next check.
        if (bufferSizeInBytes > 0 && bufferSizeInBytes <= sampleRateInHz) {
            bufferSizeInBytes = (sampleRateInHz * 2 / bufferSizeInBytes) * bufferSizeInBytes;
        } else {
            bufferSizeInBytes *= 2;
        }

        if (bufferSizeInBytes <= 0)
            return false;

        // Eight times the recorder buffer, 256000 bytes when the size is 32000.
        buffer = new CircularDeque(bufferSizeInBytes * 8);
        buffer.setSafe(true);

        AudioManager audioManager = (AudioManager) ApplicationAtes.getAppContext().getSystemService(
                Context.AUDIO_SERVICE);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();

        try {
            // Releases a recorder left by an earlier init before replacing it.
            if (mAudioRecord != null)
                mAudioRecord.release();
            mAudioRecord = new AudioRecord(AudioSource.MIC, sampleRateInHz,
                    channelConfig, audioFormat, bufferSizeInBytes);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED)
            return true;
        return false;
    }

    // The Handler that stores recorded audio data in the circular buffer
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 holds the byte count and obj the copied array posted by the reader thread.
                case MESSAGE_READ:
                    if (msg.arg1 > 0) {
                        byte[] writeBuf = (byte[]) msg.obj;
                        buffer.write(writeBuf, 0, msg.arg1);
                    }
                    break;
                // Nothing is done with this message.
                case MESSAGE_WRITE:
                    int nPar = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    };


}
