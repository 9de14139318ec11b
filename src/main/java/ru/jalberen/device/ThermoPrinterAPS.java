/*
 * Reuses the DPU203 USB printer logic for another device. The constructor replaces TAG and
 * sUSBVidPid with this class's VID:PID string, and a singleton is built eagerly with a null
 * context.
 */
package ru.jalberen.device;

import android.content.Context;

public class ThermoPrinterAPS extends ThermoPrinterDPU203{
   protected ThermoPrinterAPS(Context context) {
     super(context);
     TAG = "ThermoPrinterAPS";
     sUSBVidPid = VID_PID;
  }

  public static final int VID = 0x1AD4;
  public static final int PID = 0x000C;
  public static final String VID_PID = "1AD4:000C";

  private static ThermoPrinterAPS instance = new ThermoPrinterAPS(null);

  public static ThermoPrinterAPS getInstance() {
    return instance;
  }

}
