/*
 * Sets up Bluetooth reading for the recorders listed in BT_DEVICE_NAMES as a lazily created
 * singleton. It sets the inherited uuid and builds a circular buffer four reads long with
 * setSafe(true). It also overrides the connect wait, read pause and reconnect delay taken from the
 * base class.
 */
package ru.jalberen.device;

import android.bluetooth.BluetoothClass;
import android.content.Context;

import java.util.UUID;

import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;

public class MictoBluetoothHelper extends BluetoothHelper{

  private static final String TAG = "MictoBluetoothHelper";

  
  public static final String[] BT_DEVICE_NAMES = new String[]{"MIKTO", "ECT-1204"};

  public static int getMajorClass() {
    return BluetoothClass.Device.Major.UNCATEGORIZED;
  }
  
  private static MictoBluetoothHelper instance = null;

  /**
   * The first call creates the object with a null context, and later calls return it unchanged.
   */
  public static MictoBluetoothHelper getInstance(){
    if(instance == null){
      instance = new MictoBluetoothHelper(null);
    }
    return instance;
  }

  protected MictoBluetoothHelper(Context context) {
    super(context);
    uuid = UUID.fromString( "00001101-0000-1000-8000-00805f9b34fb");
  }

  @Override
  protected CircularBuffer createBuffer(){
    CircularBuffer circularBuffer =  new CircularDeque(getCircularBufferLength());
    circularBuffer.setSafe(true);
    return circularBuffer;
  }
  
                @Override
                public long getMaxConnectWaitMilliSecs() {
                          // The limit is 1000 * 40 = 40000 milliseconds, built from the two
                          // constants below.
                          return MICTO_CONNECT_MAX_WAIT_MILLI_SECS;
                }
                private static final int MICTO_CONNECT_MAX_WAIT_SECS = 40;
  private static final int MICTO_CONNECT_MAX_WAIT_MILLI_SECS = 1000 * MICTO_CONNECT_MAX_WAIT_SECS;

  /**
   * Each read is 150 * 180 = 27000 bytes, and the circular buffer holds four of them, 108000
   * bytes.
   */
  private static final int TRANSFER_BYTES = 150 * 180;

                @Override
                protected int getCircularBufferLength() {return TRANSFER_BYTES * 4;}
  @Override
  public int getReadBuffeRLen(){
                          return TRANSFER_BYTES;
                }

  /**
   * These are fixed replacements for the base class read pause (200) and reconnect time (3000).
   */
  @Override
  public int getReadSleep(){
                          return 200;
                }

  @Override
  public int getReconnectTime(){
                          return 3000;
                }
}
