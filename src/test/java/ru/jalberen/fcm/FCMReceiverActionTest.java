/*
 * Checks that an interpretation arriving as an intent extra on the main screen updates the stored
 * exam and its patient, then opens the exam in the monitor. The patient and exam are stored first
 * so the payload can name the exam by its database ID.
 */
package ru.jalberen.fcm;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.main.EasyECGActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user taps a push notification with an interpretation; the main screen applies it and opens the exam.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMReceiverActionTest {

    @Test
    public void anInterpretationPayloadUpdatesAndOpensTheExam() {
        Application app = RuntimeEnvironment.getApplication();
        McPatient patient = new McPatient();
        patient.setCode("F-1");
        patient.setLastName("Sidorov");
        Database.addPatient(app, patient);
        McExamine exam = new McExamine();
        exam.setPatient(patient);
        Database.addExam(app, exam);

        // The payload is made of "Name::value" lines, and the interpretation value runs on over
        // the following line.
        Intent push = new Intent(app, EasyECGActivity.class).putExtra("interpretation",
                "From::server\nSource ID::" + exam.getID() + "\nLast name::Sidorov\nFirst name::Petr\n"
                        + "Interpretation::Sinus rhythm\nNormal ECG");
        EasyECGActivity activity = Robolectric.buildActivity(EasyECGActivity.class, push).setup().get();

        McExamine updated = Database.readExam(app, exam.getID());
        // The two payload lines come back joined, with a trailing newline added.
        assertEquals("Sinus rhythm\nNormal ECG\n", updated.getInterpretation());
        // The first name from the payload replaces the one stored with the patient.
        assertEquals("Petr", updated.getPatient().getFirstName());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeDisplayerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("run mode", 0));
        // The monitor gets the exam ID negated, run mode 1 and a notification flag of 1.
        assertEquals(-exam.getID(), opened.getLongExtra("examine ID", 0));
        assertEquals(1, opened.getIntExtra("notification interpretation", 0));
    }
}
