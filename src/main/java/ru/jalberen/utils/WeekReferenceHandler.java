/*
 * Handler that keeps only a weak reference to its target, so pending messages do not keep the
 * target alive. Once the target has been collected, messages are dropped; otherwise they go to the
 * two-argument handleMessage, which subclasses override.
 */
package ru.jalberen.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeekReferenceHandler<T> extends Handler {

    private WeakReference<T> sourcePointer;

    public WeekReferenceHandler(T source){
        // The no-argument Handler constructor binds to the Looper of the thread that creates this
        // object.
        super();
        sourcePointer = new WeakReference<>(source);
    }

    @Override
    public void handleMessage(Message msg) {
        T source = sourcePointer.get();
        if(source == null)
            return ;

        handleMessage(source, msg);
    }

    protected void handleMessage(T source, Message msg){
        super.handleMessage(msg);
    }
}
