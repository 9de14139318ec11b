/*
 * Sets up Bluetooth reading for the recorders listed in BT_DEVICE_NAMES. A lazily created
 * singleton sets the inherited uuid. The overrides give 27000-byte reads, a circular buffer four
 * reads long that is marked with setSafe(true), and direct buffer mode.
 */
package ru.jalberen.device;

import android.bluetooth.BluetoothClass;
import android.content.Context;

import java.util.UUID;

import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;

public class LiveECGBluetoothHelper extends BluetoothHelper{
  private static final String TAG = "LiveECGBluetoothHelper";

  public static final String[] BT_DEVICE_NAMES = new String[]{"HOLTERLIVE", "Livetec liveECG", "LiveECG"};

        public static int getMajorClass() {
          return BluetoothClass.Device.Major.UNCATEGORIZED;
        }
  
  private static LiveECGBluetoothHelper instance = null;

  /**
   * The first call creates the object with a null context, and every later call returns that same
   * object.
   */
  public static LiveECGBluetoothHelper getInstance(){
    if(instance == null){
      instance = new LiveECGBluetoothHelper(null);
    }
    return instance;
  }

  protected LiveECGBluetoothHelper(Context context) {
    super(context);
    uuid = UUID.fromString( "00001101-0000-1000-8000-00805f9b34fb");
  }

  @Override
  protected CircularBuffer createBuffer(){
    // The buffer is sized by getCircularBufferLength(), 4 * 27000 = 108000 bytes, and
    // setSafe(true) is applied before the base class receives it.
    CircularBuffer circularBuffer =  new CircularDeque(getCircularBufferLength());
    circularBuffer.setSafe(true);
    return circularBuffer;
  }


  /**
   * 150 * 180 = 27000 bytes, used as the read length and as the unit of the circular buffer size.
   */
  private static final int TRANSFER_BYTES = 150 * 180;

  @Override
  protected int getCircularBufferLength() {
    return TRANSFER_BYTES*4;
  }
  @Override
  public int getReadBuffeRLen(){
                          return TRANSFER_BYTES;
                }
  @Override
  public boolean isDirectBufferMode(){
    return true;
  }
}
