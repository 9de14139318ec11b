/*
 * Declares native methods whose bodies are bound through JNI.
 */
package ru.jalberen.device;

public class JniSigDevice {
    public native boolean init();
    public native boolean done();
    public native boolean isBatteryCheckEnabled();
    public native short getBatteryLevel();
}
