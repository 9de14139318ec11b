/*
 * Application entry point that loads native libraries, sets up logging, settings and broadcast
 * receivers, and calls FCMTokenUpdater.initApplication. It also keeps two background jobs in step
 * with settings and connectivity. The response checker is an AlarmManager broadcast scheduled only
 * while responses are enabled and non-error requests exist. The socket server service runs only
 * while the socket option is on and a network is present. Every preference change re-reads all
 * settings and re-runs both checks, and connectivity broadcasts re-run the socket check. The
 * static context set in onCreate is shared by every static helper.
 */
package ru.jalberen.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import java.util.Calendar;
import java.util.List;

import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.device.BTPairingRequest;
import ru.jalberen.device.USBDevices;
import ru.jalberen.fcm.FCMTokenUpdater;
import ru.jalberen.response_delivery.DeliveryReceiver;
import ru.jalberen.response_delivery.ForegroundDeliveryReceiver;
import ru.jalberen.response_delivery.ForegroundDeliveryService;
import ru.jalberen.settings.ControlPanelSettings;
import ru.jalberen.settings.DerivationSettings;
import ru.jalberen.settings.DisplaySettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.ResponseSettings;
import ru.jalberen.settings.SendSettings;
import ru.jalberen.socket.SocketBackgroundService;
import ru.jalberen.utils.Logging;
import ru.jalberen.utils.NetworkUtil;

public class ApplicationAtes extends MultiDexApplication implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "ApplicationAtes";

    /**
     * Null until onCreate assigns it. getAppContext, isDebugMode and every checker read it.
     */
    private static Context context;

    /**
     * Drops a detached device from USBDevices by its vendor and product id. Intents without a
     * device are ignored.
     */
    final private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    USBDevices.remove(device.getVendorId(), device.getProductId());
                }
            }
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                int status = NetworkUtil.getConnectivityStatus(context);
                // 0 means no network connection
                if (status == 0) {
                    stopSocketChecker();
                } else {
                    // Goes through checkSocketService, so the socket setting is re-checked and a
                    // running server is restarted rather than started twice.
                    checkSocketService();
                }
            }
        }
    };

    private final BTPairingRequest btPairingReceiver = new BTPairingRequest();



    static {
        // Runs once when the class loads, before onCreate. If any library is missing, loadLibrary
        // throws UnsatisfiedLinkError and the process fails to start.
        System.loadLibrary("usb");
        System.loadLibrary("common");
        System.loadLibrary("mc");
        System.loadLibrary("ecg");
    }

    private static int getServiceModeVersion() {
        return SendSettings.getServiceType();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the checks below reach the context through getAppContext.
        context = getApplicationContext();

        Logging.init();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        // From here on, any preference write triggers onSharedPreferenceChanged, which re-reads
        // settings and re-runs both checks.
        prefs.registerOnSharedPreferenceChangeListener(this);

        checkResponseService();
        checkSocketService();

        registerReceiver(mUsbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        //network receiver for socket
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Outside the full version, incomplete personal settings are reset to defaults and
        // complete ones switch on single patient mode. The full version always loads defaults, and
        // fixSettings then runs in every case.
        if(!ProgramSettings.fullVersion()) {
            if(!ProgramSettings.isAllPersonalSettingsOK()) {
                ProgramSettings.setDefaultPersonalSettings();
            } else {
                ProgramSettings.setSinglePatientMode(true);
            }
        } else {
            ProgramSettings.setDefaultSettings();
        }
        ProgramSettings.fixSettings();

        // screenOff turns true on screen off but false only on user present, which is sent after
        // unlock. A lit but locked screen therefore still counts as off.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                screenOff = true;
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                screenOff = false;
            }
        }, new IntentFilter(Intent.ACTION_USER_PRESENT));

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
        registerReceiver(btPairingReceiver, filter);

        FCMTokenUpdater.initApplication();
    }

    /**
     * Counts requests read from the request start date whose status is not STATUS_ERROR. The alarm
     * runs only if responses are enabled and that count is above zero. For example, three requests
     * with two errors give 1 and start the checker; a disabled state or a null list gives 0 and
     * stops it.
     */
    protected void checkResponseService() {
        boolean status = isResponseEnabled();
        List<McRequest> requests = null;
        if(status) {
            requests = Database.readProcessRequests(getApplicationContext(), Database.getRequestStartDate());
        }
        int length = 0;
        if(requests != null) {
            for(McRequest r : requests) {
                if(r.getStatus() != McRequest.STATUS_ERROR) {
                    length++;
                }
            }
        }
        if(!status || length <= 0) {
            stopResponseChecker();
        } else {
            startResponseChecker();
        }
    }

    /**
     * True only when sending is on, at least one of delivery or interpretation responses is
     * wanted, and the check interval is positive. Either FCM push must also be off or an HTTP or
     * LAN receiver must exist.
     */
    public static boolean isResponseEnabled() {
        return ((!ControlPanelSettings.isFCMPushEnabled() || SendSettings.hasHTTPReceivers() || SendSettings.hasLANReceivers())
                && ControlPanelSettings.isSendOn()
                && (ResponseSettings.isDeliveryResponseNeed() || ResponseSettings.isInterpretationResponseNeed())
                && ResponseSettings.getCheckTimerInterval() > 0);
    }

    public static void startResponseChecker() {
        // Cancels any earlier alarm and stops the foreground delivery service first, so repeated
        // calls never leave two schedules running.
        stopResponseChecker();
        if(!isResponseEnabled()) return;

        int serviceMode = getServiceModeVersion();
        Context context = getAppContext();
        // Service mode 1 targets ForegroundDeliveryReceiver; every other mode targets
        // DeliveryReceiver.
        Intent intent = new Intent(context, serviceMode == SendSettings.SERVICE_VERSION_1 ?
                ForegroundDeliveryReceiver.class : DeliveryReceiver.class);
        intent.setAction("ru.jalberen.ecg.action.startforeground");
        // Request code 1 and this action must match stopResponseChecker, because cancel finds the
        // alarm through an equal PendingIntent.
        int requestCode = 1;
        PendingIntent sender = PendingIntent.getBroadcast(getAppContext(), requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager)getAppContext().getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // Mode 1 on API 23 and later sets a single alarm 5 seconds ahead that may fire in idle
        // mode. This alarm does not repeat.
        if(serviceMode == SendSettings.SERVICE_VERSION_1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+5000, sender);
        } else {
            // Other cases, mode 1 below API 23 included, first fire after the interval in minutes
            // and then repeat every interval. For example, 5 gives now plus 5 minutes, then every
            // getCheckTimerIntervalMillis.
            calendar.add(Calendar.MINUTE, ResponseSettings.getCheckTimerInterval());
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    ResponseSettings.getCheckTimerIntervalMillis(), sender);
        }
    }

    public static void stopResponseChecker() {
        Context context = getAppContext();
        AlarmManager am = (AlarmManager)getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Both receiver classes are cancelled, so an alarm scheduled under a previous mode stops too.
        for (Class<?> receiverClass : new Class<?>[]{ForegroundDeliveryReceiver.class, DeliveryReceiver.class}) {
            Intent intent = new Intent(context, receiverClass);
            intent.setAction("ru.jalberen.ecg.action.startforeground");
            int requestCode = 1;
            PendingIntent sender = PendingIntent.getBroadcast(getAppContext(), requestCode, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.cancel(sender);
        }

        // The foreground delivery service of service mode 1 is stopped as well, so it also stops
        // after a change to another mode.
        stopInterpretationChecker();
    }

    private static void startInterpretationChecker() {
        stopInterpretationChecker();
        if(!isResponseEnabled()) return;

        Context context = getAppContext();
        Intent intent = new Intent(context, ForegroundDeliveryService.class);
        intent.setAction("ru.jalberen.ecg.action.startforeground");
        ContextCompat.startForegroundService(context, intent);
    }

    private static void stopInterpretationChecker() {
        // Sends the stop only to a running service, so a stopped service is not started just to be
        // stopped. The stop goes as a start command carrying the stop action.
        if(!isServiceRunning(ForegroundDeliveryService.class)) {
            Logging.d(TAG, "!!! ========= response service is not running!!! ==========");
            return;
        }
        Context context = getAppContext();
        Intent intent = new Intent(context, ForegroundDeliveryService.class);
        intent.setAction("ru.jalberen.ecg.action.stopforeground");
        ContextCompat.startForegroundService(context, intent);
    }

    public static void checkSocketService() {
        boolean status = false;
        // Without a network, the socket server is stopped whatever the setting says.
        if(NetworkUtil.getConnectivityStatus(context) != 0) {
            status = isSocketEnabled();
        }
        if(!status) {
            stopSocketChecker();
        } else {
            startSocketChecker();
        }
    }

    private static void startSocketChecker() {
        // A running server is stopped first, so a changed port takes effect on restart.
        stopSocketChecker();
        if(!isSocketEnabled()) return;

        int port = ControlPanelSettings.getSocketPort();

        Context context = getAppContext();
        Intent intent = new Intent(context, SocketBackgroundService.class);
        intent.setAction("startserver");
        // The port comes from the control panel settings and travels as the Port extra with the
        // startserver action.
        intent.putExtra("Port", port);
        context.startService(intent);
    }

    private static boolean isSocketEnabled() {
        return ControlPanelSettings.isSocketEnabled();
    }

    private static void stopSocketChecker() {
        // Same guard as for the delivery service: stopserver is sent only to a running socket
        // service.
        if(!isServiceRunning(SocketBackgroundService.class)) {
            Logging.d(TAG, "!!! ========= socket service is not running!!! ==========");
            return;
        }
        Context context = getAppContext();
        Intent intent = new Intent(context, SocketBackgroundService.class);
        intent.setAction("stopserver");
        context.startService(intent);
    }

    private static boolean isServiceRunning(Class<?> serviceClass) {
        Context context = getAppContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name. On newer platforms getRunningServices lists only this app's own
        // services, which is enough for these checks.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ControlPanelSettings.read();
        DisplaySettings.read();
        SendSettings.read();
        ProgramSettings.read();
        ResponseSettings.read();
        DerivationSettings.read();

        checkResponseService();
        checkSocketService();
    }

    private static boolean screenOff = false;

    /**
     * Keeping the screen on also locks the activity to its current orientation. Turning it off
     * clears the flag and unlocks orientation.
     */
    public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
        if(keepScreenOn) {
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int orientation;
            // Landscape whenever width exceeds height, e.g. 1920x1080.
            int displayOrientation = size.y < size.x ?
                    Configuration.ORIENTATION_LANDSCAPE :
                    Configuration.ORIENTATION_PORTRAIT;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            int currentRotation = display.getRotation();
            if (displayOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // For example, a landscape display at ROTATION_90 stays LANDSCAPE, while at
                // ROTATION_180 or ROTATION_270 it becomes REVERSE_LANDSCAPE.
                orientation = (currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_90) ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                // For example, a portrait display at ROTATION_0 or ROTATION_270 maps to PORTRAIT,
                // and at ROTATION_90 or ROTATION_180 to REVERSE_PORTRAIT.
                orientation = (currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_270) ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            activity.setRequestedOrientation(orientation);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static boolean isDebugMode() {
        // Reads the debuggable flag of the installed package and needs the context set by
        // onCreate.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public static boolean isScreenOff() {
        // Last state reported by the screen receivers, and false until the first screen off
        // broadcast.
        return screenOff;
    }
}
