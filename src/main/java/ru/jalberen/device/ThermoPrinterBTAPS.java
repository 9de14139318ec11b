/*
 * Opens BluetoothConnectActivity in printer selection mode, filtered by name, for the printer
 * address saved in ThermoPrinters. It also stores that printer's looked-up name for getName().
 */
package ru.jalberen.device;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class ThermoPrinterBTAPS extends ThermoPrinterBT {

  private static final String TAG = "ThermoPrinterBTAPS";

  private static ThermoPrinterBTAPS instance;

  public static ThermoPrinterBTAPS getInstance() {
    if(instance==null){
      instance = new ThermoPrinterBTAPS(null);
    }
    return instance;
  }

  protected ThermoPrinterBTAPS(Context context) {
    super(context);
    uuid = UUID.fromString( "00001101-0000-1000-8000-00805f9b34fb");
  }

  @Override
  public boolean startConnect(int requestCode) {
    // This only makes sure the singleton exists; the return value is dropped, and this object is
    // the one configured.
    getInstance();
    // activity must be set through setActivity() first, and the picker's result returns to it
    // under requestCode.
    Intent intent = new Intent(activity, BluetoothConnectActivity.class);
    intent.putExtra("device_address", ThermoPrinters.getBTPrinterAddress());
    intent.putExtra("device_name", BluetoothDevices.getName((ThermoPrinters.getBTPrinterAddress())));
    intent.putExtra("select_printer_mode", true);
    intent.putExtra("min_gui_mode", true);
    intent.putExtra("device_select_names", new String[] {"APS EPM"});
    setName(BluetoothDevices.getName(ThermoPrinters.getBTPrinterAddress()));
    activity.startActivityForResult(intent, requestCode);
    return true;
  }


  public static int getMajorClass() {
    return BluetoothClass.Device.Major.UNCATEGORIZED;
  }

}
