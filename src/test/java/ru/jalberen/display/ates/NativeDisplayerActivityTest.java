package ru.jalberen.display.ates;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.device.SigDeviceHi;
import ru.jalberen.settings.AcqSettings;
import ru.jalberen.settings.ControlPanelSettings;
import ru.jalberen.settings.DerivationSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ECG monitor on the demo device, whose record res/raw/demo is 75 beats per minute. The test plays the
 * system's part for the SurfaceView: it creates the surface and draws a frame as the render thread does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeDisplayerActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private NativeDisplayerActivity activity;
    private DisplayerView view;

    @Before
    public void demoDevice() {
        new File(AcqSettings.getStoragePath(), "demo.ecg").delete();     // copied again from res/raw/demo
        SigDeviceHi.setDeviceType(SigDeviceHi.SIG_DEVICE_TYPE_DEMO);
        DerivationSettings.setSchema(DerivationSettings.CFG_DRV_SCHEME_ALL_DERIV);
        DerivationSettings.setAcqHrOn(true);
        DerivationSettings.setPulseInterval(4);
        ControlPanelSettings.setAutoRecord(false);
        ControlPanelSettings.setDuration(60);       // no automatic stop while a test watches the record
    }

    @After
    public void close() {
        if (view != null) {
            view.getThread().prepareClose();
            view.done();
            view.surfaceDestroyed(view.getHolder());
        }
    }

    // New ECG on the demo device monitors at once: the timer runs, the heart rate is the record's, a trace is drawn
    @Test
    public void monitorFromTheDemoDevice() throws Exception {
        openNewExam();
        waitFor(() -> view.GetAcqTime() >= 2);

        assertTrue(view.isRunning());
        int secs = Integer.parseInt(menuItem(R.id.menu_displayer_timer).getTitle().toString().trim().substring(3));
        assertTrue(secs >= 1);
        assertEquals(75, view.getThread().GetHR(true), 2);
        assertTrue(darkPixels(frame()) > 1000);
    }

    // Stop records, the second stop saves the exam with its record file and duration and shows it for review
    @Test
    public void recordStopAndSave() throws Exception {
        openNewExam();
        waitFor(() -> view.GetAcqTime() >= 1);
        shadowOf(activity).clickMenuItem(R.id.menu_displayer_stop);
        assertTrue(waitFor(() -> view.GetRecordTime() >= 2));
        shadowOf(activity).clickMenuItem(R.id.menu_displayer_stop);
        idle();

        assertFalse(view.isRunning());
        McExamine saved = Database.readExam(context, NativeDisplayerActivity.getLastOpenExamineID());
        assertNotNull(saved);
        assertTrue(saved.getDuration() >= 2);
        long frames = (saved.getFullFile().length() - 2048) / 16;     // 8 channels of 2 bytes
        assertTrue(frames >= 2 * 500 && (saved.getFullFile().length() - 2048) % 16 == 0);
        assertTrue(menuItem(R.id.menu_displayer_open_exam).isVisible());
    }

    // A saved exam opens for review; the derivation schema switches to chest leads and a tap on the labels picks V1
    @Test
    public void reviewSchemaAndChannelSelect() throws Exception {
        openExam(addExamWithRecord());

        assertTrue(menuItem(R.id.menu_displayer_derivations).isVisible());
        assertEquals(75, view.getThread().GetHR(true), 2);
        shadowOf(activity).clickMenuItem(R.id.menu_displayer_derivations);
        shadowOf(activity).clickMenuItem(R.id.menu_displayer_derivations);
        assertEquals(DerivationSettings.CFG_DRV_SCHEME_CHEST_DERIV, DerivationSettings.getSchema());
        assertTrue(darkPixels(frame()) > 1000);

        tap(5, 40);
        assertEquals(6, DerivationSettings.getSingleChannel());          // V1, the first chest row
    }

    // The automatic interpretation shows the measured rate and parameters and makes no conclusion
    @Test
    public void automaticInterpretation() throws Exception {
        openExam(addExamWithRecord());

        shadowOf(activity).clickMenuItem(R.id.menu_displayer_auto_interpretation);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.prompt_textview) != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(R.id.prompt_textview)).getText().toString();
        assertTrue(text, text.contains("Heart rate 75 bpm") && text.contains("No automatic conclusion"));
        String qrs = ((TextView) dialog.findViewById(R.id.base_12)).getText().toString().trim();
        int ms = Integer.parseInt(qrs.split(" ")[0]);
        assertTrue(qrs, ms >= 60 && ms <= 100);
    }

    // With auto record on, recording starts by itself once the detector reports a signal
    @Test
    public void autoRecordStartsOnSignal() throws Exception {
        ControlPanelSettings.setAutoRecord(true);
        DerivationSettings.setAcqHrOn(false);
        openNewExam();

        assertTrue(waitFor(() -> view.GetRecordTime() >= 1));
    }

    // In heart-rate mode a flat signal has no ECG, so the "no ECG" warning comes after the pulse interval + 6 s
    @Test
    public void noEcgWarningOnAFlatSignal() throws Exception {
        byte[] flat = new byte[2048 + 16 * 500 * 4];
        try (InputStream in = context.getResources().openRawResource(R.raw.demo)) {
            in.read(flat, 0, 2048);
        }
        try (FileOutputStream out = new FileOutputStream(new File(AcqSettings.getStoragePath(), "demo.ecg"))) {
            out.write(flat);
        }
        ControlPanelSettings.setAutoRecord(true);
        DerivationSettings.setHrOn(true);
        DerivationSettings.setPulseInterval(1);
        openNewExam();

        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(0, (int) view.GetRecordTime());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.displayer_warning_text),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
    }

    private void openNewExam() {
        McPatient patient = new McPatient();
        patient.setCode("201");
        patient.setLastName("Petrov");
        long id = Database.addPatient(context, patient);
        open(new Intent(context, NativeDisplayerActivity.class).putExtra("run mode", 2).putExtra("patient ID", id));
    }

    private void openExam(long examId) {
        open(new Intent(context, NativeDisplayerActivity.class).putExtra("run mode", 1).putExtra("examine ID", examId));
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(NativeDisplayerActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.displayer);
        view.surfaceCreated(view.getHolder());
        idle();
    }

    /** An exam whose record file is a copy of the demo record. */
    private long addExamWithRecord() throws Exception {
        McPatient patient = new McPatient();
        patient.setCode("202");
        patient.setLastName("Sidorov");
        Database.addPatient(context, patient);
        McExamine exam = new McExamine();
        exam.setPatient(patient);
        exam.setExamNumber(1);
        exam.setRecordedDate(Calendar.getInstance().getTime());
        exam.setFileName("review.1");
        try (InputStream in = context.getResources().openRawResource(R.raw.demo);
             FileOutputStream out = new FileOutputStream(exam.getFullFile())) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        exam.setDuration(4);
        return Database.addExam(context, exam);
    }

    private MenuItem menuItem(int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    /** One frame as the render thread draws it into the surface's canvas. */
    private Bitmap frame() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Method doDraw = DisplayerView.DisplayerThread.class.getDeclaredMethod("doDraw", Canvas.class);
        doDraw.setAccessible(true);
        synchronized (view.getHolder()) {
            doDraw.invoke(view.getThread(), new Canvas(bitmap));
        }
        return bitmap;
    }

    private static int darkPixels(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 100; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 3 * 80) n++;
            }
        return n;
    }

    private void tap(int x, int y) {
        long t = SystemClock.uptimeMillis();
        view.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouch(view, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Real time passes (the device reader runs on its own thread, on the wall clock) while the main looper keeps
     * pace, until the condition holds or 30 s have passed.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return condition.getAsBoolean();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // an exam that is no longer in the database opens an empty monitor instead of crashing
    @Test
    public void missingExamOpensWithoutCrash() throws Exception {
        openExam(987654);
        assertFalse(view.isRunning());
    }
}
