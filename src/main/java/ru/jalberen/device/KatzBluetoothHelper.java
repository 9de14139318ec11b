/*
 * Configures BluetoothHelper like the Kadimin helper, with the same SPP UUID, 27000-byte read
 * length and 108000-byte circular buffer. It differs by pausing 200 between reads and by keeping
 * the default connect wait. The singleton is created lazily with a null context.
 */
package ru.jalberen.device;

import android.bluetooth.BluetoothClass;
import android.content.Context;

import java.util.UUID;

import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;

public class KatzBluetoothHelper extends BluetoothHelper {


    private static final String TAG ="KatzBluetoothHelper";
    private static final int TRANSFER_BYTES = 27000;


    @Override
    protected CircularBuffer createBuffer()
    {
        // Capacity is 90 × 1200 = 108000 from getCircularBufferLength.
        CircularBuffer buffer = new CircularDeque(this.getCircularBufferLength());
        buffer.setSafe( true );

        return buffer;
    }

    public static KatzBluetoothHelper getInstance()
    {
        // Built on the first call; later calls return the same object.
        if( instance == null )
            instance = new KatzBluetoothHelper(null);
        return instance;
    }

    protected int getCircularBufferLength() {return 90*1200;}//one channel bytes in 90 seconds
    private static KatzBluetoothHelper instance = null;

    public static int getMajorClass() {
        return BluetoothClass.Device.Major.UNCATEGORIZED;
    }


    public int getReconnectTime()
    {
        // Zero, so there is no reconnect delay.
        return 0;
    }


    // Constructor
    protected KatzBluetoothHelper(Context context) {

        super(context);
        uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Serial Port Profile (SPP)
    }


    @Override
    public int getReadSleep() {
        // 200, unlike the zero used by KadiminBluetoothHelper.
        return 200;
    }

    @Override
    public int getReadBuffeRLen() {
        return TRANSFER_BYTES;
    };
}
