/*
 * Base for the response delivery IntentService. Each start command is either dropped or queued to
 * the worker thread, which unwraps the wrapped broadcast intent and hands it to the subclass. A
 * start is queued only when some in-process requests are not in error and the processing count set
 * by the subclass is zero. Each queued intent enters LightedGreenRoom, and the worker leaves it
 * once handling ends. The service registers with it on create and unregisters on destroy.
 */
package ru.jalberen.response_delivery;

import android.app.IntentService;
import android.content.Intent;

import java.util.List;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McRequest;

public abstract class BaseService extends IntentService {
    public static final String FOREGROUNDSERVICE_START = "ru.jalberen.ecg.action.startforeground";
    public static final String FOREGROUNDSERVICE_STOP = "ru.jalberen.ecg.action.stopforeground";
    public static final String tag = "BaseService";

    /**
     * Read on the main thread in onStartCommand and written from the worker thread by the
     * subclass, hence the synchronized accessors.
     */
    private long ProcessingCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        LightedGreenRoom.setup(getApplicationContext());
        LightedGreenRoom.s_registerClient();
    }

    public BaseService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Counts requests still being processed, skipping STATUS_ERROR. With none left the checker is
        // stopped and nothing is queued.
        int count = 0;
        List<McRequest> requests = Database.readProcessRequests(getApplicationContext(), Database.getRequestStartDate());
        for (McRequest request : requests) {
            if (request.getStatus() == McRequest.STATUS_ERROR) {
                continue;
            }
            count++;
        }
        if (count <= 0) {
            ApplicationAtes.stopResponseChecker();
        } else if (getProcessingCount() > 0) {
            return START_NOT_STICKY;
        } else {
            // IntentService.onStart queues the intent for onHandleIntent. The enter here is
            // balanced by the leave in onHandleIntent's finally block.
            super.onStart(intent, startId);
            LightedGreenRoom.s_enter();
        }
        return START_NOT_STICKY;
    }

    public synchronized long getProcessingCount() {
        return ProcessingCount;
    }

    public synchronized void setProcessingCount(long value) {
        ProcessingCount = value;
    }


    protected abstract void handleBroadcastIntent(Intent intent);

    protected final void onHandleIntent(Intent intent) {
        try {
            // The key matches the extra that DeliveryReceiver puts on the start intent.
            Intent originalIntent = intent.getParcelableExtra("original_intent");
            handleBroadcastIntent(originalIntent);
        } finally {
            LightedGreenRoom.s_leave();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LightedGreenRoom.s_unRegisterClient();
    }
}
