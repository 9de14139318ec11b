/*
 * Extends the byte device contract with printer connection, activity binding, flush size, write
 * timeout and a display name.
 */
package ru.jalberen.device;

import android.app.Activity;

public interface ThermoPrinter extends SigDevice {
  /**
   * Status codes for a printer connection attempt.
   */
  int CONNECT_ERROR = 0;
  int CONNECTED = 1;
  int CONNECT_IN_PROGRESS = 2;

  public boolean startConnect(int requestCode);
  public boolean doConnect();
  public boolean progressConnectEnabled();
  void setActivity(Activity activity);
  void setFlushSize(int size);
  public void setTimeout(int timeout);
  public String getName();

}
