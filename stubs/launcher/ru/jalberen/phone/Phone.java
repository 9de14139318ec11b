/*
 * Runs as a JUnit test under Robolectric, started by main, which passes the command-line commands
 * in a system property. The setup commands (pref, btdevice, usbdevice, grant) that come before any
 * other command are applied before the launcher activity opens. After that, every other command is
 * executed, the app is settled, and the screen is printed. A stack of Screen entries holds the
 * open activities, and a static map holds the running services. settle drives the main looper,
 * starts and stops services, opens activities of the app's own package, and closes finishing
 * activities, passing their results to the activity below.
 */
package ru.jalberen.phone;

// The phone's part, a stand-in for an Android device: boots the app under Robolectric from its manifest, opens the
// launcher activity, and takes the actions a user's fingers do, given as commands on the command line. After each
// command it prints the texts on the screen (the top activity, and the dialog or toast over it).
//
// Commands:
//   tap:<view id name or text>        click a view (a list item by its text)
//   long:<view id name or text>       long-click a view
//   type:<view id name>=<text>        type into a field (replaces its text); type:=<text> the first field on the screen;
//                                     \n in the text is a new line
//   menu:<menu item id name or title> choose an options menu item
//   touch:<view id name>=<x>,<y>      touch a view at a point (pixels from its top left corner)
//   swipe:<view id name>=<dx>,<dy>    drag a finger across a view from its centre by that many pixels
//   pinch:<view id name>=<factor>     spread (factor > 1) or close two fingers over a view
//   back                              press the back key
//   scroll                            scroll the list on the screen down by half its height
//   wait:<seconds>                    let that much time pass on the main looper
//   shot:<file.png>                   write a screenshot of the screen and its dialog
//   start:<activity class>[?K=V&K:i=5&K:b=true]  another app starts an activity with extras (String, int, boolean);
//                                     \n in a String is a new line
//   pref:<key>=<value>[:i|:b]         the user has set a preference (String, int or boolean)
//   btdevice:<name>=<address>         a paired Bluetooth device is present
//   usbdevice:<vendorId>:<productId>  a USB device is attached (one interface, bulk endpoints IN 0x81 and OUT 0x02)
//   usbdetach:<vendorId>:<productId>  the USB device is pulled out
//   pairing:<address>[=<variant>]     the Bluetooth device asks to pair (variant 0 PIN, the default; 2 confirmation)
//   received:<file>                   write the bytes Bluetooth and USB devices (a printer) have received to the file
//   print:<file.pdf>                  in the system's print dialog, save the app's print job as a PDF file
//   alarm                             the next alarm the app has set goes off
//   notification:<title or text>      tap the app's notification
//   grant:<permission>[,<permission>] the user has allowed these permissions (e.g. BLUETOOTH_CONNECT)

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp", shadows = {ShadowManagedDialogActivity.class, ShadowScreenSurface.class,
        ShadowRemoteSocket.class, ShadowFtdiConnection.class, PrintSpooler.class, ShadowPdfDocument.class,
        ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class, Phone.ShadowRunningServices.class})
public class Phone {

    public static void main(String[] args) {
        // statics do not cross into the sandbox: the commands go over as a system property
        System.setProperty("phone.commands", String.join("\n", args));
        Result result = new JUnitCore().run(Phone.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A running activity, and the request that started it (for its result). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent request;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent request, int requestCode) {
            this.controller = controller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private String lastToast;
    private final java.util.Set<android.app.Notification> seen = new java.util.HashSet<>();
    private static final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.LinkedHashMap<>();
    private int startId;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the phone's media player knows each sound's length
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // an ECG device at the microphone (asked for at each read: one microphone a recorder)
        java.util.Map<android.media.AudioRecord, Microphone> microphones = new java.util.WeakHashMap<>();
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(recorder -> microphones.computeIfAbsent(recorder, Microphone::new));
        // a phone has its own ANDROID_ID
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.util.Random().nextLong()));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String commands = System.getProperty("phone.commands", "");
        boolean started = false;
        for (String command : commands.split("\n")) {
            if (command.isEmpty()) continue;
            if (!started && !isSetup(command)) {
                settle();
                open(launch, -1);
                started = true;
                show("start");
            }
            System.out.println("> " + command);
            execute(command);
            if (!isSetup(command)) show(command);
        }
        if (!started) {
            settle();
            open(launch, -1);
            show("start");
        }
    }

    private static boolean isSetup(String command) {
        return command.startsWith("pref:") || command.startsWith("btdevice:") || command.startsWith("usbdevice:")
                || command.startsWith("grant:");
    }

    private void execute(String command) throws Exception {
        int colon = command.indexOf(':');
        String verb = colon < 0 ? command : command.substring(0, colon);
        String arg = colon < 0 ? "" : command.substring(colon + 1);
        switch (verb) {
            case "tap": click(find(arg), false); break;
            case "long": click(find(arg), true); break;
            case "type": {
                int eq = arg.indexOf('=');
                View view = eq == 0 ? firstField(root()) : find(arg.substring(0, eq));
                ((EditText) view).setText(arg.substring(eq + 1).replace("\\n", "\n"));
                break;
            }
            case "menu": menu(arg); break;
            case "touch": case "swipe": case "pinch": {
                int eq = arg.indexOf('=');
                gesture(verb, find(arg.substring(0, eq)), arg.substring(eq + 1).split(","));
                break;
            }
            case "back": back(); break;
            case "scroll": {
                android.widget.AbsListView list = firstList(root());
                list.scrollListBy(list.getHeight() / 2);
                break;
            }
            case "wait": // on the main looper's clock and in real time (replies from servers arrive on other threads)
                for (long ms = (long) (Double.parseDouble(arg) * 1000); ms > 0; ms -= 50) {
                    Thread.sleep(Math.min(50, ms));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms)));
                }
                break;
            case "shot": shot(arg); break;
            case "start": start(arg); break;
            case "pref": pref(arg); break;
            case "btdevice": {
                int eq = arg.indexOf('=');
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                shadowOf(adapter).setEnabled(true);
                BluetoothDevice device = adapter.getRemoteDevice(arg.substring(eq + 1));
                shadowOf(device).setName(arg.substring(0, eq));
                shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
                java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<>(adapter.getBondedDevices());
                bonded.add(device);
                shadowOf(adapter).setBondedDevices(bonded);
                break;
            }
            case "grant":
                for (String name : arg.split(",")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + name);
                }
                break;
            case "usbdevice": {
                String[] ids = arg.split(":");
                UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
                android.hardware.usb.UsbConfiguration configuration = new android.hardware.usb.UsbConfiguration(1, "", 0, 0);
                android.hardware.usb.UsbInterface bulk = new android.hardware.usb.UsbInterface(0, 0, "", 0xff, 0, 0);
                bulk.setEndpoints(new android.hardware.usb.UsbEndpoint[] {
                        new android.hardware.usb.UsbEndpoint(0x81, android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                        new android.hardware.usb.UsbEndpoint(0x02, android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
                configuration.setInterfaces(new android.hardware.usb.UsbInterface[] {bulk});
                UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", Integer.decode(ids[0]), Integer.decode(ids[1]),
                        0, 0, 0, "", "", "1", new android.hardware.usb.UsbConfiguration[] {configuration}, "", false, false, false, false, false)
                        .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                            @Override public String getSerial(String packageName) { return ""; }
                        });
                ShadowUsbManager shadow = shadowOf(usb);
                shadow.addOrUpdateUsbDevice(device, true);
                break;
            }
            case "usbdetach": {
                String[] ids = arg.split(":");
                UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
                for (UsbDevice device : new java.util.ArrayList<>(usb.getDeviceList().values())) {
                    if (device.getVendorId() != Integer.decode(ids[0]) || device.getProductId() != Integer.decode(ids[1])) continue;
                    shadowOf(usb).removeUsbDevice(device);
                    RuntimeEnvironment.getApplication().sendBroadcast(
                            new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
                }
                break;
            }
            case "pairing": {
                int eq = arg.indexOf('=');
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(eq < 0 ? arg : arg.substring(0, eq));
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, eq < 0 ? BluetoothDevice.PAIRING_VARIANT_PIN : Integer.parseInt(arg.substring(eq + 1))));
                shadowOf(Looper.getMainLooper()).idle();
                byte[] pin = shadowOf(device).getPin();
                System.out.println("(the app's answer to the pairing request: PIN " + (pin == null ? "none" : new String(pin))
                        + ", confirmation " + shadowOf(device).getPairingConfirmation() + ")");
                break;
            }
            case "received": {
                byte[] bytes;
                synchronized (ShadowRemoteSocket.received) {
                    synchronized (ShadowFtdiConnection.toChip) {
                        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
                        ShadowRemoteSocket.received.writeTo(all);
                        ShadowFtdiConnection.toChip.writeTo(all);
                        bytes = all.toByteArray();
                    }
                }
                java.nio.file.Files.write(java.nio.file.Paths.get(arg), bytes);
                System.out.println("(the devices have received " + bytes.length + " bytes, written to " + arg + ")");
                break;
            }
            case "print":
                if (PrintSpooler.adapter == null) throw new IllegalStateException("the app has asked for no print");
                System.out.println("(" + PrintSpooler.jobName + ": " + PrintSpooler.saveAsPdf(new java.io.File(arg))
                        + " pages saved to " + arg + ")");
                PrintSpooler.adapter = null;
                break;
            case "alarm": {
                org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager)
                        RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
                if (alarms.peekNextScheduledAlarm() == null) throw new IllegalStateException("the app has set no alarm");
                alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                break;
            }
            case "notification": {
                android.app.Notification tapped = null;
                for (android.app.Notification n : notifications()) {
                    if (arg.contentEquals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))
                            || arg.contentEquals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) tapped = n;
                }
                if (tapped == null) throw new IllegalArgumentException("no notification " + arg);
                tapped.contentIntent.send();
                break;
            }
            default: throw new IllegalArgumentException("unknown command: " + command);
        }
        // what the user set before the first screen is all in place when the app's posted start-up work runs
        if (!stack.isEmpty() || !isSetup(command)) settle();
    }

    private void open(Intent intent, int requestCode) throws ClassNotFoundException, InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        if (!stack.isEmpty() && stack.peek().controller.get().getClass() == cls
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            stack.peek().controller.newIntent(intent);
            return;
        }
        if (!stack.isEmpty()) stack.peek().controller.pause();
        stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
        showSurfaces(top().getWindow().getDecorView());
        settle();
    }

    /** The screen gives each SurfaceView its surface, as the phone's window manager does. */
    private static void showSurfaces(View view) {
        if (view instanceof android.view.SurfaceView) {
            android.view.SurfaceHolder holder = ((android.view.SurfaceView) view).getHolder();
            for (android.view.SurfaceHolder.Callback callback : shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Runs what is posted, opens the activities that were started and closes the finished ones. */
    private void settle() throws ClassNotFoundException, InterruptedException {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (stopSelfStopped()) continue;
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            if (stopped != null) {
                stopService(stopped.getComponent().getClassName());
                continue;
            }
            if (stack.isEmpty()) return;
            Screen top = stack.peek();
            ShadowActivity shadow = shadowOf(top.controller.get());
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null) {
                if (isOwn(next.intent)) open(next.intent, next.requestCode);
                else System.out.println("(another app is asked for: " + next.intent + ")");
                continue;
            }
            if (top.controller.get().isFinishing()) {
                stack.pop();
                top.controller.pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("(the app has closed)");
                    return;
                }
                Activity below = stack.peek().controller.get();
                if (top.requestCode >= 0) {
                    shadowOf(below).receiveResult(top.request, shadow.getResultCode(), shadow.getResultIntent());
                }
                stack.peek().controller.resume();
                continue;
            }
            return;
        }
    }

    /** A started service runs until it is stopped: a start reaches the running object again, as on a phone. */
    private void startService(Intent intent) throws ClassNotFoundException, InterruptedException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> running = services.get(name);
        if (running == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            running = Robolectric.buildService(cls, intent).create();
            services.put(name, running);
        }
        // One startId counter is shared by all services, so start ids climb across every service;
        // on Android each service counts its own starts.
        running.withIntent(intent).startCommand(0, ++startId);
        Thread.sleep(50); // a phone's system server takes about that long between two commands
    }

    /** Destroys a service that has stopped itself, if there is one. */
    private boolean stopSelfStopped() {
        for (String name : services.keySet()) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stopService(name);
                return true;
            }
        }
        return false;
    }

    private void stopService(String name) {
        ServiceController<? extends Service> running = services.remove(name);
        if (running != null) running.destroy();
    }

    /** ActivityManager lists a service from its start on, as Android does, not only once the phone has run it. */
    @Implements(ActivityManager.class)
    public static class ShadowRunningServices extends ShadowActivityManager {
        /**
         * maxNum is ignored here, so every listed service is returned, where Android returns at
         * most maxNum entries. Each RunningServiceInfo has only its service field set; Android
         * also fills in the process, pid and other fields.
         */
        @Implementation
        @Override
        protected java.util.List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            java.util.Set<String> names = new java.util.LinkedHashSet<>(services.keySet());
            for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
                names.add(started.getComponent().getClassName());
            java.util.List<ActivityManager.RunningServiceInfo> list = new java.util.ArrayList<>();
            for (String name : names) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new android.content.ComponentName(RuntimeEnvironment.getApplication(), name);
                list.add(info);
            }
            return list;
        }
    }

    private static boolean isOwn(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() != null) return app.getPackageName().equals(intent.getComponent().getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info != null && app.getPackageName().equals(info.activityInfo.packageName);
    }

    private Activity top() {
        return stack.peek().controller.get();
    }

    private static Dialog dialog() {
        // the newest dialog still showing (a dialog opened over another one may have closed)
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String name) {
        View root = root();
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        View view = id != 0 ? root.findViewById(id) : null;
        // a text in a list (a preference or header list) before the same text elsewhere (a toolbar title)
        View list = root.findViewById(android.R.id.list);
        if (view == null && list != null) view = findText(list, name);
        if (view == null) view = findText(root, name);
        if (view == null) throw new IllegalArgumentException("no view " + name + " on the screen");
        return view;
    }

    private static android.widget.AbsListView firstList(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.AbsListView) return (android.widget.AbsListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.AbsListView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View firstField(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View view, boolean longClick) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                // a list row reacts to the finger itself (selection): touch it, held for a long press
                touch(v, longClick ? 1000 : 50);
                return;
            }
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                if (longClick) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            if (longClick ? v.isLongClickable() : (v.isClickable() || v instanceof CompoundButton)) {
                if (!v.isEnabled()) {
                    System.out.println("(it is off)");
                    return;
                }
                if (longClick) v.performLongClick(); else v.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("nothing to click at " + view);
    }

    private static void touch(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        long up = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** One or two fingers on the view, in its own coordinates, as the touch screen reports them. */
    private static void gesture(String kind, View view, String[] values) throws InterruptedException {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        if (kind.equals("pinch")) {
            float to = Float.parseFloat(values[0]);
            android.view.MotionEvent.PointerProperties[] ids = {new android.view.MotionEvent.PointerProperties(),
                    new android.view.MotionEvent.PointerProperties()};
            ids[1].id = 1;
            android.view.MotionEvent.PointerCoords[] at = {new android.view.MotionEvent.PointerCoords(),
                    new android.view.MotionEvent.PointerCoords()};
            for (int step = 0; step <= 11; step++) {
                float d = 50 * (1 + (to - 1) * Math.min(step, 10) / 10f);
                at[0].x = cx - d; at[0].y = cy - d; at[1].x = cx + d; at[1].y = cy + d;
                int second = 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int action = step == 0 ? android.view.MotionEvent.ACTION_POINTER_DOWN | second
                        : step == 11 ? android.view.MotionEvent.ACTION_POINTER_UP | second : android.view.MotionEvent.ACTION_MOVE;
                if (step == 0) view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, at[0].x, at[0].y, 0));
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 100, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
                Thread.sleep(100); // the app measures a finger's pace on the wall clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1200, android.view.MotionEvent.ACTION_UP, at[0].x, at[0].y, 0));
            return;
        }
        float x = kind.equals("touch") ? Float.parseFloat(values[0]) : cx, y = kind.equals("touch") ? Float.parseFloat(values[1]) : cy;
        float dx = kind.equals("swipe") ? Float.parseFloat(values[0]) : 0, dy = kind.equals("swipe") ? Float.parseFloat(values[1]) : 0;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10 && (dx != 0 || dy != 0); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private void menu(String name) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(name, "id", "android");
        if (id == 0) {
            android.view.Menu menu = new android.widget.PopupMenu(activity, new View(activity)).getMenu();
            activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
            activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
            for (int i = 0; i < menu.size() && id == 0; i++) {
                if (name.contentEquals(menu.getItem(i).getTitle())) id = menu.getItem(i).getItemId();
            }
        }
        if (!shadowOf(activity).clickMenuItem(id)) System.out.println("(the menu item did nothing)");
    }

    private void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    private void start(String arg) throws ClassNotFoundException, InterruptedException {
        int q = arg.indexOf('?');
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), q < 0 ? arg : arg.substring(0, q));
        if (q >= 0) {
            for (String pair : arg.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                String key = pair.substring(0, eq), value = pair.substring(eq + 1);
                if (key.endsWith(":i")) intent.putExtra(key.substring(0, key.length() - 2), Integer.parseInt(value));
                else if (key.endsWith(":b")) intent.putExtra(key.substring(0, key.length() - 2), Boolean.parseBoolean(value));
                else intent.putExtra(key, value.replace("\\n", "\n"));
            }
        }
        open(intent, -1);
    }

    private static void pref(String arg) {
        int eq = arg.indexOf('=');
        String key = arg.substring(0, eq), value = arg.substring(eq + 1);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value.endsWith(":i")) editor.putInt(key, Integer.parseInt(value.substring(0, value.length() - 2)));
        else if (value.endsWith(":b")) editor.putBoolean(key, Boolean.parseBoolean(value.substring(0, value.length() - 2)));
        else editor.putString(key, value);
        editor.commit();
    }

    private void shot(String file) throws Exception {
        View screen = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        drawSurfaces(screen, canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View over = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - over.getWidth()) / 2f, (screen.getHeight() - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot written to " + file + ")");
    }

    /** The frames the app has posted to its SurfaceViews, where the views are. */
    private static void drawSurfaces(View view, Canvas canvas) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.view.SurfaceView) {
            Bitmap frame = ((ShadowScreenSurface) org.robolectric.shadow.api.Shadow.extract(view)).getFrame();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            if (frame != null) canvas.drawBitmap(frame, at[0], at[1], null);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
        }
    }

    private static java.util.List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void show(String after) {
        if (stack.isEmpty()) return;
        System.out.println("== " + top().getClass().getSimpleName() + " ==");
        print(top().getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  -- dialog --");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("  (toast) " + toast);
        lastToast = toast;
        for (android.app.Notification n : notifications()) {
            if (seen.add(n)) System.out.println("  (notification) " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof CompoundButton)) {
            String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                    ? view.getResources().getResourceEntryName(view.getId()) : "";
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            String kind = (view instanceof EditText ? " (field)" : view.isClickable() ? " (button)" : "")
                    + (view.isEnabled() ? "" : " (off)");
            System.out.println(indent + ((TextView) view).getText() + state + kind + (id.isEmpty() ? "" : "  #" + id));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
