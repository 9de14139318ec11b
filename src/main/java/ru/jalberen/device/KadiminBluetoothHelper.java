/*
 * Configures BluetoothHelper for devices named in BT_DEVICE_NAMES. It provides a lazily created
 * singleton, the Serial Port Profile UUID, a 40-second connect wait, zero read sleep and reconnect
 * delay, a 27000-byte read length, and a circular buffer from createBuffer.
 */
package ru.jalberen.device;

import android.bluetooth.BluetoothClass;
import android.content.Context;

import java.util.UUID;

import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;

public class KadiminBluetoothHelper extends BluetoothHelper {


    private static final String TAG ="KadiminBluetoothHelper";
    private static final int KADIMIN_CONNECT_MAX_WAIT_SECS = 40;
    /**
     * 1000 × 40 = 40000 milliseconds.
     */
    private static final int KADIMIN_CONNECT_MAX_WAIT_MILLI_SECS = 1000 * KADIMIN_CONNECT_MAX_WAIT_SECS;
    private static final int KADIMIN_DEV_READ_SLEEP_MS = 0;
    private static final int KADIMIN_DEV_RECONNECT_MS = 0;
    public static final String[] BT_DEVICE_NAMES = {
            "KDMN12",
            "Kadimin"
    };
    private static final int TRANSFER_BYTES = 27000;


    @Override
    protected CircularBuffer createBuffer()
    {
        // Capacity comes from getCircularBufferLength: 90 × 1200 = 108000.
        CircularBuffer buffer = new CircularDeque(this.getCircularBufferLength());
        buffer.setSafe( true );

        return buffer;
    }

    public static KadiminBluetoothHelper getInstance()
    {
        // Created on first use with a null context; later calls return the same object.
        if( instance == null )
            instance = new KadiminBluetoothHelper(null);
        return instance;
    }

    protected int getCircularBufferLength() {return 90*1200;}//one channel bytes in 90 seconds
    private static KadiminBluetoothHelper instance = null;

    public static int getMajorClass() {
        return BluetoothClass.Device.Major.UNCATEGORIZED;
    }

    @Override
    public long getMaxConnectWaitMilliSecs() {
        return KADIMIN_CONNECT_MAX_WAIT_MILLI_SECS;
    }

    public int getReconnectTime()
    {
        // Zero, so no delay before reconnecting.
        return KADIMIN_DEV_RECONNECT_MS;
    }


    // Constructor
    protected KadiminBluetoothHelper(Context context) {

        super(context);
        uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Serial Port Profile (SPP)
    }

    @Override
    public int getReadSleep() {
        // Zero, so no pause between reads.
        return KADIMIN_DEV_READ_SLEEP_MS;
    }

    @Override
    public int getReadBuffeRLen() {
        return TRANSFER_BYTES;
    };
}
