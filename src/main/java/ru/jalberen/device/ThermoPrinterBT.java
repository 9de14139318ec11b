/*
 * Sends print data to a Bluetooth printer through socket streams that doStart picks up. When
 * flushSize is zero or less, write() sends bytes straight out in chunks of at most 8192. When it
 * is positive, write() only appends to printBuffer, and flush() sends the bytes later. flush()
 * empties printBuffer through prepare() on every exit path.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;
import ru.jalberen.print.Progress;
import ru.jalberen.utils.Logging;

public abstract class ThermoPrinterBT extends BluetoothHelper implements ThermoPrinter {

  private static final String TAG = "ThermoPrinterBT";
  private static final int BT_PRINT_ATTEMPT = 2;
  /**
   * 8 * 1024 = 8192 bytes: the chunk size for direct writes and the circular buffer length.
   */
  private static final int MAX_SOCKET_WRITE_BYTES = 1024 * 8;

  protected Activity activity = null;

  public ThermoPrinterBT(Context context) {
    super(context);
  }

  protected ArrayList<Byte> printBuffer = new ArrayList<>();

  /**
   * Zero or less means direct writes. A positive value turns on buffering and sets how many bytes
   * flush() sends between stream flushes.
   */
  private int flushSize = 0;

  @Override
  public void setFlushSize(int flushSize) {
    this.flushSize = flushSize;
  }

  @Override
  protected CircularBuffer createBuffer() {
    CircularBuffer circularBuffer = new CircularDeque(getCircularBufferLength());
    circularBuffer.setSafe(true);
    return circularBuffer;
  }

  @Override
  public void setActivity(Activity activity) {
      this.activity = activity;
  }

  protected OutputStream mmOutStream;

  protected InputStream mmInStream;

  /**
   * Picks up the socket streams and sets STATE_CONNECTED, which write() requires before it sends
   * anything.
   */
  @Override
  protected synchronized boolean doStart() {
    // Cancel a connection thread if one exists, otherwise create a new one
    if (mConnectedThread != null) {
                          mConnectedThread.cancel();
                          mConnectedThread = null;
    } else {
                          mConnectedThread = new ConnectedThread(socket);
    }

        updateRWStream(socket);
        // If either stream getter threw, the output stream is null, so the state falls to
        // STATE_NONE and write() refuses data.
        if (mmInStream == null || mmOutStream == null) {
          mState = STATE_NONE;
          return false;
        }

    // connected state
    mState = STATE_CONNECTED;
    return true;
  }

  /**
   * An IOException is logged instead of thrown, and it leaves the failing stream, plus any not yet
   * fetched, null.
   */
  private void updateRWStream(BluetoothSocket tmp){
// Get the BluetoothSocket input and output streams
    OutputStream tmpOut = null;
    InputStream tmpIn = null;

    try {
      tmpIn = tmp.getInputStream();
      tmpOut = tmp.getOutputStream();
    } catch (IOException e) {
      Logging.e(TAG, "temp sockets not created", e);
    }

    mmInStream = tmpIn;
    mmOutStream = tmpOut;
  }

  @Override
  public int read(byte[] data, int len) {
    // No more than data holds is requested, and a length of zero or less is returned without
    // reading. An IOException or end of stream (-1) becomes 0.
    int readed = Math.min(data.length, len);
    if(readed>0) {
      try {
        // Read from the InputStream
        readed = mmInStream.read(data, 0, readed);
      } catch (IOException e) {
        e.printStackTrace();
        readed = -1;
        Logging.e(TAG, "Exception during read", e);
      }
      readed = Math.max(readed, 0);
    }
    return readed;
  }

  @Override
  public boolean write(byte[] data, int len){
    if(mState == STATE_CONNECTED) {
      try {
        int bufPos = 0;
        int safeLen = 0;
        // For example, len 20000 goes in chunks of 8192, 8192 and 3616 bytes, each offset by
        // bufPos. Buffered mode copies the same ranges into printBuffer.
        do {
          safeLen = Math.min(MAX_SOCKET_WRITE_BYTES, len);
          if(safeLen>0) {
            if(flushSize>0){
              for (int i = 0; i < safeLen; i++) {
                printBuffer.add(data[i + bufPos]);
              }
            } else {
              mmOutStream.write(data, bufPos, safeLen);
              mmOutStream.flush();
            }
            bufPos += safeLen;
            len -= safeLen;
          }
        } while (len>0);
        try {
          // The pause of timeout milliseconds happens once per write() call, after all chunks.
          if(timeout>0) {
            Thread.sleep(timeout);
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        return true;
      } catch (Exception e){
        Logging.e(TAG, "Exception during write", e);
      }
    }
    return false;
  }

  public boolean prepare(){
    printBuffer.clear();
    return true;
  }

  public boolean flush(){
    if(flushSize <= 0) {
      return true;
    } else {
      int counter = 0;
      for(Byte nextByte : printBuffer){
        try {
          mmOutStream.write(nextByte);
          counter++;
          // For example, flushSize 100 with 250 bytes flushes after bytes 100, 200 and 250, so the
          // tail is flushed too.
          if(counter % flushSize==0 || counter == printBuffer.size()){
            mmOutStream.flush();
          }
          // Cancellation is checked after every byte and discards whatever is left unsent.
          if(Progress.getInstance().isCancelled()){
            prepare();
            return false;
          }
        } catch (IOException e) {
          prepare();
          return false;
        }
      }
      prepare();
    }
    return true;
  }

  private int timeout = 0;

  public int getTimeout() {
    return timeout;
  }

  @Override
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  @Override
  public boolean doConnect() {
    return true;
  }

  @Override
  public boolean progressConnectEnabled(){
    return true;
  }

  /**
   * The base class gets two print attempts and a circular buffer one 8192-byte chunk long.
   */
  @Override public int getAttempt() { return BT_PRINT_ATTEMPT; }
  @Override protected int getCircularBufferLength() { return MAX_SOCKET_WRITE_BYTES; }
  protected void setName(String name) {   this.name = name; }
  @Override public String getName() { return name; }
  private String name = "";

  @Override
  public int getReadBuffeRLen() {
    return 1;
  }

  @Override
  public int getReadSleep() {
    return 0;
  }

  @Override
  public int getReconnectTime() { return 0; }
}
