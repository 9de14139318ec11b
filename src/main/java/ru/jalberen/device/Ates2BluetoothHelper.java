/*
 * Settings for the Bluetooth helper of devices named in BT_DEVICE_NAMES, shared through a lazily
 * created singleton. Reads are 27000 bytes with no pause between them. Direct buffer mode is on,
 * and the circular buffer is three reads long.
 */
package ru.jalberen.device;

import android.content.Context;

import java.util.UUID;

import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;

public class Ates2BluetoothHelper extends BluetoothHelper {

    private static final String TAG = "Ates2BluetoothHelper";

    public static final String[] BT_DEVICE_NAMES = new String[]{"MGA-1"};

    private static final int TRANSFER_BYTES = 27000;

    private static Ates2BluetoothHelper instance = null;


    public static Ates2BluetoothHelper getInstance() {
        if(instance==null) {
            instance = new Ates2BluetoothHelper(null);
        }
        return instance;
    }

    protected Ates2BluetoothHelper(Context context) {
        super(context);
        uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    }

    @Override
    protected int getCircularBufferLength() {
        // 27000 × 3 = 81000 bytes, so the buffer holds three full reads.
        return getReadBuffeRLen() * 3;
    }

    @Override
    protected CircularBuffer createBuffer() {
        // The buffer is sized from getCircularBufferLength, so the two overrides stay in step.
        CircularBuffer buffer = new CircularDeque(getCircularBufferLength());
        buffer.setSafe(true);
        return buffer;
    }

    @Override
    public int getReadBuffeRLen() {
        return TRANSFER_BYTES;
    }

    @Override
    public int getReadSleep() {
        return 0;
    }

    @Override
    public boolean isDirectBufferMode() {
        return true;
    }
}
