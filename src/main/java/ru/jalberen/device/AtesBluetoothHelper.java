/*
 * Settings for the Bluetooth helper of devices named in BT_DEVICE_NAMES. Reads are 108000 bytes
 * with no pause between them, and the reconnect time is 3000 ms. Direct buffer mode is on, the
 * circular buffer is four reads long, and the major class reported is peripheral.
 */
package ru.jalberen.device;

import android.bluetooth.BluetoothClass;
import android.content.Context;

import java.util.UUID;

import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;

public class AtesBluetoothHelper extends BluetoothHelper {

    private static final String TAG = "AtesBluetoothHelper";

    public static final String[] BT_DEVICE_NAMES = new String[]{"JalbeRen"};

    private static final int TRANSFER_BYTES = 108000; // 1800*60
    private static final int ATES_DEV_REED_SLEEP_MS = 0;
    private static final int ATES_DEV_RECONNECT_TIME_MS = 3000;

    /**
     * Created on the first getInstance call, with a null context.
     */
    private static AtesBluetoothHelper instance = null;

    public static AtesBluetoothHelper getInstance() {
        if(instance==null) {
            instance = new AtesBluetoothHelper(null);
        }
        return instance;
    }

    protected AtesBluetoothHelper(Context context) {
        super(context);
        uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    }

    @Override
    protected CircularBuffer createBuffer() {
        CircularBuffer buffer = new CircularDeque(getCircularBufferLength());
        buffer.setSafe(true);
        return buffer;
    }

    public static int getMajorClass() {
        // Static, so it can be read without an instance.
        return BluetoothClass.Device.Major.PERIPHERAL;
    }

    @Override
    protected int getCircularBufferLength() {
        // 108000 × 4 = 432000 bytes, room for four full reads.
        return TRANSFER_BYTES * 4;
    }

    @Override
    public int getReadBuffeRLen() {
        return TRANSFER_BYTES;
    }

    @Override
    public int getReadSleep() {
        // 0 ms, so reads follow each other with no pause.
        return ATES_DEV_REED_SLEEP_MS;
    }

    @Override
    public int getReconnectTime() {
        return ATES_DEV_RECONNECT_TIME_MS;
    }

    @Override
    public boolean isDirectBufferMode() {
        return true;
    }
}
