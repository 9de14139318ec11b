/*
 * A Bluetooth printer variant built eagerly with the application context, with direct buffer mode
 * turned off. It opens BluetoothConnectActivity filtered both by name and by two major device
 * classes.
 */
package ru.jalberen.device;

import android.content.Context;
import android.content.Intent;

import ru.jalberen.application.ApplicationAtes;

public class ThermoPrinterMPT extends ThermoPrinterBTAPS {

  private static ThermoPrinterMPT instance = new ThermoPrinterMPT(ApplicationAtes.getAppContext());

  public static ThermoPrinterMPT getInstance() {
    return instance;
  }
  
  public ThermoPrinterMPT(Context context) {
    super(context);
  }

  @Override
  public boolean startConnect(int requestCode) {
    // The return value is dropped; this object is the one configured.
    getInstance();
    Intent intent = new Intent(activity, BluetoothConnectActivity.class);
    intent.putExtra("device_address", ThermoPrinters.getBTPrinterAddress());
    intent.putExtra("device_name", BluetoothDevices.getName((ThermoPrinters.getBTPrinterAddress())));
    intent.putExtra("select_printer_mode", true);
    intent.putExtra("min_gui_mode", true);
    intent.putExtra("device_select_names", new String[] {"MTP"});
    // Adds a major-class filter next to the name filter. Unlike the parent, this does not store
    // the printer's name.
    intent.putExtra("device_select_major", new int [] {ThermoPrinters.BT_MAJOR_CLASS_MPT_III, ThermoPrinters.BT_MAJOR_CLASS_MPT_III_1});
    activity.startActivityForResult(intent, requestCode);
    return true;
  }

  @Override
  public boolean isDirectBufferMode() {
    return false;
  }

}
