/*
 * Turns a broadcast into a start of ForegroundDeliveryService, passing the broadcast along as the
 * "original_intent" extra that the service unwraps to pick its action. Nothing is started unless
 * the broadcast asks to stop or responses are enabled.
 */
package ru.jalberen.response_delivery;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.utils.Logging;

public class ForegroundDeliveryReceiver extends BaseDeliveryReceiver {

    public static final String tag = "ForegroundDeliveryReceiver";

    @Override
    public Class getLRSClass() {
        return ForegroundDeliveryService.class;
    }

    @Override
    protected void startService(Context context, Intent intent) {
        Logging.d(tag, "Start/Stop Foreground Service");

        // A stop request must always get through, even when responses are disabled, so the service
        // can still shut itself down.
        boolean ForceStop = (intent == null ? false : "ru.jalberen.ecg.action.stopforeground".equals(intent.getAction()));

        if (!(ForceStop || ApplicationAtes.isResponseEnabled())) {
            return;
        }

        Intent internal_intent = new Intent(context, getLRSClass());
        internal_intent.putExtra("original_intent", intent);
        // Uses startForegroundService, which obliges the service to call startForeground soon;
        // ForegroundBaseService.onCreate does this.
        ContextCompat.startForegroundService(context, internal_intent);
    }

}
