/*
 * Robolectric test of the New ECG flow with the audio export setting on. It clicks the main
 * activity's button, then checks the patient row and the dialog that result. It then confirms the
 * dialog and checks the intent that opens the ECG displayer. The main looper is idled after each
 * click so that work posted to it has run before the asserts.
 */
package ru.jalberen.db.audio;

import ru.jalberen.phone.ShadowManagedDialogActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.SendSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio note that "New ECG" asks for when the audio-patient setting is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogActivity.class)
public class RecordPatientAudioDlgTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // New ECG adds an unnamed patient, shows the audio note dialog, and its Done button starts the exam
    @Test
    public void audioNoteComesBeforeTheExam() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SendSettings.PREF_EXPORT_AUDIO, true).commit();
        // the device plays the spoken hints: one second each
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        EasyECGActivity main = Robolectric.buildActivity(EasyECGActivity.class).setup().get();
        main.findViewById(R.id.buttonShowNewExam).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<McPatient> patients = Database.readPatients(context, null, null);
        assertEquals(1, patients.size());
        McPatient patient = patients.get(0);
        // The code is expected to be the program ID followed by the patient's database ID, so
        // program ID "abc" and patient ID 7 give "abc7".
        assertEquals(ProgramSettings.getProgramID() + patient.getID(), patient.getCode());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.patient_audio_buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Returns the oldest activity intent that main has started and the test has not yet taken.
        Intent monitor = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeDisplayerActivity.class.getName(), monitor.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so an intent without a run mode fails this check instead
        // of passing.
        assertEquals(2, monitor.getIntExtra("run mode", 0));
        assertEquals(patient.getID(), monitor.getLongExtra("patient ID", 0));
    }
}
