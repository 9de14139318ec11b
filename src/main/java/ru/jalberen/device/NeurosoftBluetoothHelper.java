/*
 * Sets up Bluetooth reading for Neurosoft devices as a lazily created singleton with the inherited
 * uuid and 1800-byte reads. It can also remove the pairing of a stored device.
 */
package ru.jalberen.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.UUID;

public class NeurosoftBluetoothHelper extends BluetoothHelper{

  public static final String[] BT_DEVICE_NAMES = new String[]{"Neurosoft"};

  private static final String TAG = "NeurosoftBluetoothHelper";

  public static NeurosoftBluetoothHelper getInstance(){
    if(instance == null){
      instance = new NeurosoftBluetoothHelper(null);
    }
    return instance;
  }
  
  /**
   * While ps8BT103Device is null this does nothing; otherwise the device goes to
   * BTPairingRequest.removeBluetoothBond.
   */
  public void removeBond(){
    if(ps8BT103Device!=null){
      BTPairingRequest.removeBluetoothBond(ps8BT103Device);
    }
  }

  private static NeurosoftBluetoothHelper instance = null;
  private BluetoothDevice ps8BT103Device = null;

  protected NeurosoftBluetoothHelper(Context context) {
    super(context);
    uuid = UUID.fromString( "00001101-0000-1000-8000-00805f9b34fb");
  }

  /**
   * 150 * 12 = 1800 bytes per read.
   */
  private static final int TRANSFER_BYTES = 150 * 12;

  @Override
  public int getReadBuffeRLen(){
                return TRANSFER_BYTES;
  }
}
