/*
 * Reuses the DPU203 USB printer logic for another device. The constructor replaces TAG and
 * sUSBVidPid with this class's VID:PID string, and an eager singleton is exposed.
 */
package ru.jalberen.device;

import android.content.Context;

public class ThermoPrinterGeBE extends ThermoPrinterDPU203{
  protected ThermoPrinterGeBE(Context context) {
    super(context);
    TAG = "ThermoPrinterGeBE";
    sUSBVidPid = VID_PID;
  }

  public static final int VID = 0x19DB;
  public static final int PID = 0x0265;
  public static final String VID_PID = "19DB:0265";

  private static ThermoPrinterGeBE instance = new ThermoPrinterGeBE(null);

  public static ThermoPrinterGeBE getInstance() {
    return instance;
  }
}
