/*
 * Called on the foreground handler after each background job, receiving the Message.
 */
package ru.jalberen.async;

public interface ForegroundThreadWork {

    void onForegroundWork(Object object);
}
