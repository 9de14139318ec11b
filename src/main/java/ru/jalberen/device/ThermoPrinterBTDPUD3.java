/*
 * Opens BluetoothConnectActivity in printer selection mode for the printer address saved in
 * ThermoPrinters. It limits the choice to the name passed in device_select_names.
 */
package ru.jalberen.device;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ThermoPrinterBTDPUD3 extends ThermoPrinterBT{

  private static final String TAG = "ThermoPrinterBTDPUD3";

  private static ThermoPrinterBTDPUD3 instance;

  public static ThermoPrinterBTDPUD3 getInstance() {
    if(instance==null){
      instance = new ThermoPrinterBTDPUD3(null);
    }
    return instance;
  }

  protected ThermoPrinterBTDPUD3(Context context) {
    super(context);
    uuid = UUID.fromString( "00001101-0000-1000-8000-00805f9b34fb");
  }

  @Override
  public boolean startConnect(int requestCode) {
    // This only makes sure the singleton exists; the return value is dropped.
    getInstance();
    // setActivity() must come first. Unlike the APS variant, this leaves the name alone, so
    // getName() keeps its earlier value.
    Intent intent = new Intent(activity, BluetoothConnectActivity.class);
    intent.putExtra("device_address", ThermoPrinters.getBTPrinterAddress());
    intent.putExtra("device_name", BluetoothDevices.getName((ThermoPrinters.getBTPrinterAddress())));
    intent.putExtra("select_printer_mode", true);
    intent.putExtra("min_gui_mode", true);
    intent.putExtra("device_select_names", new String[] {"SII DPU-D3"});
    activity.startActivityForResult(intent, requestCode);
    return true;
  }


  public static int getMajorClass() {
    return BluetoothClass.Device.Major.UNCATEGORIZED;
  }

}
