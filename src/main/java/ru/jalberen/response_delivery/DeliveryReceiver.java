/*
 * Starts DeliveryService for a received broadcast. The broadcast is wrapped as the
 * "original_intent" extra, which BaseService unwraps.
 */
package ru.jalberen.response_delivery;

import android.content.Context;
import android.content.Intent;

import ru.jalberen.application.ApplicationAtes;

public class DeliveryReceiver extends BaseDeliveryReceiver {
    @Override
    public Class getLRSClass()
    {
        return DeliveryService.class;
    }

    protected void startService(Context context, Intent intent) {
        //Проверяем, является ли это принудительным сервисом? Если нет и настройка не взведена, то просто тихо умираем
        boolean isForeground = intent != null && BaseService.FOREGROUNDSERVICE_STOP.equals(intent.getAction());
        // Only the FOREGROUNDSERVICE_STOP action counts as forced and bypasses the
        // response-enabled setting.
        if (!isForeground && !ApplicationAtes.isResponseEnabled()) {
            return;
        }

        LightedGreenRoom.setup(context);
        Intent startServiceIntent = new Intent(context, getLRSClass());
        startServiceIntent.putExtra("original_intent", intent);
        context.startService(startServiceIntent);
    }
}
