/*
 * A minimal byte device: start, stop, and length-bounded read and write.
 */
package ru.jalberen.device;

public interface SigDevice {
  
  public int BUFFER_LENGTH = 150 * 180;
  
  boolean write(byte[] data, int len);
  int read(byte[] data, int len);

  boolean start();
  boolean stop();

}
