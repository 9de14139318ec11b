package ru.jalberen.print;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.display.ates.DisplayerView;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.main.EasyECGActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the printing tests: a recorded exam reviewed in the monitor, opened from the main screen. */
public final class PrintTestSupport {
    public static final Application context = RuntimeEnvironment.getApplication();

    /**
     * The main screen's "Last exam" button opens the exam in the monitor (review mode); the test plays the
     * system's part for the monitor's SurfaceView and creates its surface.
     */
    public static NativeDisplayerActivity reviewFromMainScreen(McExamine exam) {
        NativeDisplayerActivity.setLastOpenExamineID(exam.getID());
        EasyECGActivity main = Robolectric.buildActivity(EasyECGActivity.class).setup().get();
        main.findViewById(R.id.buttonShowLastExam).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        NativeDisplayerActivity monitor = Robolectric.buildActivity(NativeDisplayerActivity.class, intent).setup().get();
        DisplayerView view = monitor.findViewById(R.id.displayer);
        view.surfaceCreated(view.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return monitor;
    }

    /** Sets a layout's toggle in the print dialog (PrintConfiguration) as the user does. */
    public static void choose(AlertDialog dialog, int toggle, boolean on) {
        ToggleButton button = dialog.findViewById(toggle);
        if (button.isChecked() != on)
            button.performClick();
    }

    /** Time passes, on the main looper too, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
