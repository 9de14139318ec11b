package ru.jalberen.response_delivery;

import android.content.Context;
import android.os.PowerManager;

/**
 * Process-wide partial wake lock of the response services. It is held while any unit of work is
 * inside (s_enter .. s_leave) and dropped when the last registered service goes away.
 */
public class LightedGreenRoom {
    private static PowerManager.WakeLock wakeLock = null;
    private static int entered = 0;
    private static int clients = 0;

    /**
     * Makes the wake lock once; later calls do nothing.
     */
    public static synchronized void setup(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LightedGreenRoom:response");
            wakeLock.setReferenceCounted(false);
        }
    }

    public static synchronized void s_enter() {
        if (entered++ == 0)
            wakeLock.acquire();
    }

    public static synchronized void s_leave() {
        if (entered > 0 && --entered == 0)
            wakeLock.release();
    }

    public static synchronized void s_registerClient() {
        clients++;
    }

    public static synchronized void s_unRegisterClient() {
        if (clients > 0 && --clients == 0 && entered > 0) {
            entered = 0;
            wakeLock.release();
        }
    }
}
