/*
 * Axion variant of the Katz Bluetooth helper, shared through a lazily created singleton. It
 * changes only the read length, to 43200 bytes, and sets the Serial Port Profile UUID.
 */
package ru.jalberen.device;

import android.content.Context;

import java.util.UUID;

public class AxionBluetoothHelper extends KatzBluetoothHelper {

    private static final String TAG = "AxionBluetoothHelper";

    public static final String[] BT_DEVICE_NAMES = new String[]{"Axion"};

    private static final int TRANSFER_BYTES = 43200; //24*1800

    /**
     * Created on the first getInstance call, with a null context.
     */
    private static AxionBluetoothHelper instance = null;


    public static AxionBluetoothHelper getInstance() {
        if(instance==null) {
            instance = new AxionBluetoothHelper(null);
        }
        return instance;
    }

    protected AxionBluetoothHelper(Context context) {
        super(context);
        uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    }
    @Override
    public int getReadBuffeRLen() {
        return TRANSFER_BYTES;
    }
}
