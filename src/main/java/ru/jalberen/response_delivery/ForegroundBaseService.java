/*
 * Runs a started-and-bound Android service that keeps itself in the foreground and repeatedly
 * handles the intent it was started with on a private HandlerThread. onStartCommand takes the
 * action from the wrapped "original_intent" extra. The start action shows the ongoing notification
 * and posts the first step, and the stop action posts MESSAGE_STOP. ServiceHandler runs
 * onHandleIntent for each step and then reschedules the same intent after the configured check
 * interval, until MESSAGE_STOP calls stopForeground and stopSelf. Subclasses supply
 * handleBroadcastIntent and can publish progress through the synchronized processing count.
 */
package ru.jalberen.response_delivery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.main.EasyECGPersonalActivity;
import ru.jalberen.sender.NotificationViewActivity;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.ResponseSettings;
import ru.jalberen.utils.Logging;
import ru.jalberen.utils.NotificationHelper;

/**
 * Foreground Base Service
 */
public abstract class ForegroundBaseService extends Service {

    public static final String tag = "ForegroundBaseService";

    /**
     * Id of the ongoing notification passed to startForeground; onDestroy cancels the same id.
     */
    public static final int ONGOING_NOTIFICATION_ID = 1001;
    public static final String FOREGROUND_NOTIFICATION_CHANNEL_ID = "Ates" + " Response Checker";

    /**
     * Guarded by the synchronized accessors below, because it is written from the handler thread
     * while bound clients may read it from another thread.
     */
    private long ProcessingCount = 0;

    private String mName;
    /**
     * Created in onCreate on the HandlerThread's looper, so every step and stop message runs on
     * that one thread, in the order posted.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;

    /**
     * What codes for ServiceHandler: a NEXT_STEP message carries the intent in obj, and
     * MESSAGE_STOP carries nothing.
     */
    private static final int MESSAGE_NEXT_STEP = 0;
    private static final int MESSAGE_STOP = MESSAGE_NEXT_STEP + 1;

    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Set only after a start has posted its first step; it keeps a repeated start action from
     * starting a second rescheduling chain on the handler.
     */
    private Boolean mIsForeGroundRunning = false;

    /**
     * Local binder: a client in the same process gets this service instance through getService().
     */
    private final IBinder mBinder = new TestRunnerLocalBinder();

    public class TestRunnerLocalBinder extends Binder {

        public ForegroundBaseService getService() {
            return ForegroundBaseService.this;
        }
    }

    public ForegroundBaseService(String name) {
        super();
        mName = name;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The name only labels the thread; the looper obtained below belongs to it and is quit in
        // onDestroy.
        HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        // Calling startForeground here meets the Android rule that a service started through
        // startForegroundService must enter the foreground soon after it is created, whatever
        // action arrives.
        switchToForeground();

        LightedGreenRoom.setup(getApplicationContext());
        LightedGreenRoom.s_registerClient();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logging.d(tag, "onBind");
        return mBinder;
    }

    /**
     * Posts one NEXT_STEP with the intent and startId; from then on ServiceHandler reposts it by
     * itself.
     */
    public void doOnStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.what = MESSAGE_NEXT_STEP;
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver wraps the broadcast in "original_intent"; a direct start without the extra
        // falls back to the received intent itself.
        Intent orig_intent = null;
        if (intent != null)
            orig_intent = (Intent) intent.getParcelableExtra("original_intent");
        if (orig_intent == null)
            orig_intent = intent;

        // With no intent at all, as on a sticky restart, the service acts as if the start action
        // had been sent.
        String action = "ru.jalberen.ecg.action.startforeground";
        if (orig_intent != null) {
            action = orig_intent.getAction();
        }

        if ("ru.jalberen.ecg.action.startforeground".equals(action)) {
            foregroundServiceStart(intent, startId);
        } else if ("ru.jalberen.ecg.action.stopforeground".equals(action)) {
            foregroundServiceStop();
        }

        // Counts stored requests that are not in error state; with, say, three requests of which
        // all three are errors the count is 0 and the service shuts itself down.
        long requestDate = Database.getRequestStartDate();
        List<McRequest> lstReq = Database.readProcessRequests(getApplicationContext(), requestDate);
        int processRequests = 0;
        for (McRequest req : lstReq) {
            if (req.getStatus() == McRequest.STATUS_ERROR) {
                continue;
            }
            processRequests++;
        }

        if (processRequests <= 0) {
            ApplicationAtes.stopResponseChecker();
            foregroundServiceStop();
        }

        // START_STICKY lets the system recreate the service with a null intent, which then follows
        // the default start path above.
        return START_STICKY;
    }

    private void foregroundServiceStart(Intent intent, int startId) {
        if (mIsForeGroundRunning) {
            Logging.d(tag, "Foreground Service already running.");
            return;
        }

        Logging.d(tag, "Start Foreground Service");

        // Re-shows the notification even though onCreate already did, so each real start refreshes
        // it.
        switchToForeground();

        startBackgroundActions(intent, startId);

        mIsForeGroundRunning = true;
    }

    protected void foregroundServiceStop() {
        if (!mIsForeGroundRunning) {
            Logging.d(tag, "No Foreground Service running to stop.");
            // MESSAGE_STOP is posted even when no start was recorded, so the service still stops
            // itself.
            stopBackgroundActions();
            return;
        }

        stopBackgroundActions();

        Logging.d(tag, "Stop Foreground Service");

        mIsForeGroundRunning = false;
    }

    private void startBackgroundActions(Intent intent, int startId) {
        Logging.d(tag, "Start update task.");
        // The interval and the time two minutes ahead are only written to the log; the first step
        // is posted at once by doOnStart.
        int checkTimerInterval = ResponseSettings.getCheckTimerInterval();

        Calendar cal = Calendar.getInstance();
        Logging.d(tag, "Current time: " + sdf.format(cal.getTime()));
        cal.add(Calendar.MINUTE, (2));
        Logging.d(tag, "Start: " + sdf.format(cal.getTime()) + " | Every: " + checkTimerInterval + " minutes");

        doOnStart(intent, startId);
    }

    private void stopBackgroundActions() {
        // Queued behind any step already waiting, so a step in progress finishes before the stop
        // is handled.
        mServiceHandler.sendEmptyMessage(MESSAGE_STOP);
    }

    private void switchToForeground() {
        Context context = getApplicationContext();

        // Tapping the notification opens the full or personal main activity, depending on
        // ProgramSettings.fullVersion().
        Intent notificationIntent = new Intent(context, (!ProgramSettings.fullVersion() ? EasyECGPersonalActivity.class : EasyECGActivity.class));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String CHANNEL_NAME = context.getResources().getString(R.string.foreground_service_channel);
        String CHANNEL_DESCRIPTION = context.getResources().getString(R.string.foreground_service_channel_description);

        Notification notification = NotificationHelper.createNotification(context,
                CHANNEL_NAME,
                CHANNEL_DESCRIPTION,
                R.drawable.ecg_complexes_landscape, null,
                notificationIntent,
                pendingIntent, 0,
                new NotificationHelper.ChannelInfo(CHANNEL_NAME,
                        CHANNEL_DESCRIPTION,
                        FOREGROUND_NOTIFICATION_CHANNEL_ID,
                        NotificationManager.IMPORTANCE_HIGH, true,
                        notificationIntent.getClass(), NotificationViewActivity.class));

        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Stop path: drops the foreground notification, then asks the service to end, which
            // leads to onDestroy.
            if (msg.what == MESSAGE_STOP) {
                Logging.d(tag, "Foreground service stopping...");
                stopForeground(true); // if not run in foreground, this will remove the notification
                stopSelf();     // Force the service to die, may already not be running
                return;
            }

            Calendar cal = Calendar.getInstance();
            Logging.d(tag, "Foreground service next step time: " + sdf.format(cal.getTime()));
            // The step runs synchronously on the handler thread, so the next step is scheduled
            // only after this one returns; the delay is measured from its end, not from its start.
            onHandleIntent((Intent) msg.obj);
            Message nextmsg = obtainMessage();
            nextmsg.what = MESSAGE_NEXT_STEP;
            nextmsg.obj = msg.obj;
            // Reread on every step, so a changed interval setting takes effect from the next
            // reschedule.
            long checkTimerInterval = ResponseSettings.getCheckTimerIntervalMillis();

            sendMessageDelayed(nextmsg, checkTimerInterval);
        }
    }

    protected final void onHandleIntent(Intent intent) {

        try {
            LightedGreenRoom.s_enter();
            // msg.obj is the wrapper intent, so the broadcast is unwrapped again here; a wrapper
            // without the extra gives handleBroadcastIntent null.
            Intent internal_intent = intent != null ? (Intent) intent.getParcelableExtra("original_intent") : null;
            handleBroadcastIntent(internal_intent);
        } finally {
            // In finally so s_leave matches s_enter even when the subclass handler throws.
            LightedGreenRoom.s_leave();
        }
    }

    protected abstract void handleBroadcastIntent(Intent intent);

    public synchronized long getProcessingCount() {
        return ProcessingCount;
    }

    public synchronized void setProcessingCount(long count) {
        this.ProcessingCount = count;
    }

    @Override
    public void onDestroy() {
        Logging.d(tag, "onDestroy");

        NotificationHelper.cancelNotification(getApplicationContext(), ONGOING_NOTIFICATION_ID);

        // Ends the HandlerThread; messages still queued, including a pending next step, are not
        // delivered.
        mServiceLooper.quit();
        LightedGreenRoom.s_unRegisterClient();
        super.onDestroy();
    }

}
