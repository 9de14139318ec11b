/*
 * Runs a USB thermal printer through native code. connect() sets the connecting state, asks for
 * USB permission when it is missing, opens the device, and passes the outcome to connectResult.
 * doConnect() calls the inherited init and polls getState() until it leaves the connecting state,
 * with up to four tries. print() connects, prints the exam natively, calls init again and then
 * prints a drawable. Subclasses reuse all of this by replacing TAG and sUSBVidPid.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McExamine;

public class ThermoPrinterDPU203 extends FTDI_Usb implements ThermoPrinter {

  static {
    System.loadLibrary("usb");
    System.loadLibrary("common");
    System.loadLibrary("mc");
    System.loadLibrary("ecg");
  }

  private native boolean printExamine(McExamine exa);

  /**
   * The argument is an Android drawable resource id, not bitmap data.
   */
  private native boolean printBitmap(int drawable);

  public static final int VID = 0x0619;
  public static final int PID = 0x0115;
  public static final String VID_PID = "0619:0115";

  protected Activity activity = null;

  protected ThermoPrinterDPU203(Context context) {
    super(context);
    TAG = "ThermoPrinterDPU203";
    sUSBVidPid = VID_PID;
  }

  /**
   * Built eagerly with a null context when the class loads.
   */
  private static ThermoPrinterDPU203 instance = new ThermoPrinterDPU203(null);

  public static ThermoPrinterDPU203 getInstance() {
    return instance;
  }

  @Override
  public boolean connect() {
    // connecting state
    nState = USB_STATE_CONNECTING;
    // With no USB device the attempt ends at once as a failure.
    if (usbDevice == null) {
                                  return connectResult(false);
    }

    final UsbManager usbman = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

    // FLAG_MUTABLE lets the system add the device and grant extras, and the package makes the
    // mutable intent explicit.
    context.registerReceiver(mPermissionReceiver, new IntentFilter("ru.jalberen.android.USB"));
    final PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
            "ru.jalberen.android.USB").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);

    // requestPermission returns without waiting for the user's answer, and openDevice below can
    // return null while permission is still missing.
    if (!usbman.hasPermission(usbDevice)) {
                                  l("Device !hasPermission: " + usbDevice.getDeviceName());
                                  usbman.requestPermission(usbDevice, pi);
    }

    usbConnection = usbman.openDevice(usbDevice);

    l("Interface Count: " + usbDevice.getInterfaceCount());
    String vidPid = String.format("%04X:%04X", usbDevice.getVendorId(), usbDevice.getProductId());
    l("Using " + vidPid);

    // A device with no interfaces and a failed open both report failure through connectResult.
    if (usbDevice.getInterfaceCount() == 0) {
      return connectResult(false);
    }
    if (usbConnection == null) {
      return connectResult(false);
    }

                                  // The first connection is closed and the device reopened, and
                                  // the new connection's descriptor decides the result.
                                  // getFileDescriptor gives -1 when there is no valid descriptor.
                                  usbConnection.close();
                                  usbConnection = usbman.openDevice(usbDevice);

                                  descriptor = usbConnection.getFileDescriptor();
                                  return connectResult(descriptor != -1);
  }

  @Override
  protected synchronized boolean doStart() {
    return true;
  }

  @Override
  public boolean doConnect() {
    // Makes up to 4 attempts. Each waits in 10 ms steps while the state is CONNECTING, treats
    // CONNECTED as success, and pauses 300 ms before retrying.
    boolean result;
    int counter = 0;

    do {
      counter++;
      // Each of the up to four tries restarts through init. The 300 ms pause also follows the
      // fourth failure, so full failure sleeps at least 1200 ms.
      init("???");
      try {
        // wait while connecting
        while (getState() == USB_STATE_CONNECTING) {
          Thread.sleep(10);
        }
        if (getState() == USB_STATE_CONNECTED) {
          result = true;
        } else {
          result = false;
        }
        if (!result) {
          Thread.sleep(300);
        } else {
          break;
        }
      } catch (InterruptedException e) {
        result = false;
        break;
      }
    } while (counter < 4);

    return result;
  }

  @Override
  public boolean startConnect(int requestCode) {
    // USB printers use no picker and no connect progress, so both of these report false, and flush
    // size and timeout are ignored.
    return false;
  }

  @Override
  public boolean progressConnectEnabled(){
    return false;
  }

  @Override
  public void setFlushSize(int flushSize) {

  }

  @Override
  public void setTimeout(int timeout) {

  }

  public boolean print(McExamine exa) {
    if(!doConnect()){
      return false;
    }
    // The bitmap prints only after the exam printed, with init running again between the two
    // native calls.
    boolean printExamineResult = printExamine(exa);
    if(printExamineResult) {
      init("???");
      printExamineResult = printBitmap(R.drawable.thermo_4);
    }
    return printExamineResult;
  }

  @Override
  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  @Override
  public String getName() {
    return "";
  }
}
