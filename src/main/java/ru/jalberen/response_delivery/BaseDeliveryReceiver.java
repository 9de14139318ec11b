/*
 * Receives broadcasts. After device boot it restarts the response checker. Any other intent,
 * including a null one, goes to the subclass's startService.
 */
package ru.jalberen.response_delivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.utils.Logging;

public abstract class BaseDeliveryReceiver extends BroadcastReceiver {
    private static final String tag = "BaseDeliveryReceiver";

    //android.intent.action.BOOT_COMPLETED

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Logging.v(tag, "Service loaded at start");
            ApplicationAtes.startResponseChecker();
        } else {
            Logging.d(tag, "Receiver started");
            startService(context, intent);
            Logging.d(tag, "Receiver finished");
        }
    }

    protected abstract void startService(Context context, Intent intent);

    /**
     * Gives the service class that the subclass's startService launches.
     */
    public abstract Class getLRSClass();
}
