/*
 * Checks that patients passed as intent extras to the entry activity reach the database through
 * the main screen, which may then start the monitor. handOver builds the entry activity and takes
 * the intent it starts. It checks that this intent targets the main activity and builds the main
 * activity from it. byCode looks up a patient by code and requires exactly one match. Both
 * handovers share one database and must run in this order, since the second relies on code 501
 * already being stored.
 */
package ru.jalberen.easyecg.entry;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.main.EasyECGActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app hands patients over through EasyECGEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyECGEntryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // One patient is added and its exam started; a list of two updates the known code and adds the other
    @Test
    public void handedOverPatientsAreAddedOrUpdated() {
        // The single-patient form uses keys without a suffix, and START_MONITOR asks for the exam
        // to start once the patient is taken.
        Intent one = new Intent(context, EasyECGEntryActivity.class)
                .putExtra("PATIENT_CODE", "501").putExtra("PATIENT_LNAME", "Smirnov").putExtra("PATIENT_FNAME", "Oleg")
                .putExtra("PATIENT_BIRTH_DATE_DAY", 5).putExtra("PATIENT_BIRTH_DATE_MONTH", 2)
                .putExtra("PATIENT_BIRTH_DATE_YEAR", 1980).putExtra("PATIENT_SEX", 1).putExtra("START_MONITOR", true);
        EasyECGActivity main = handOver(one);

        McPatient smirnov = byCode("501");
        assertEquals("Smirnov Oleg", smirnov.getFullName());
        // The month extra 2 is expected to read as 03, so the month is taken as zero-based: day 5,
        // month 2 and year 1980 give 05-03-1980.
        assertEquals("05-03-1980", smirnov.getBirthDateAsString());
        assertEquals(1, smirnov.getSex());
        Intent monitor = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeDisplayerActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals(2, monitor.getIntExtra("run mode", 0));
        assertEquals(smirnov.getID(), monitor.getLongExtra("patient ID", 0));

        // The list form gives the count in PATIENTS and suffixes each key with _N1 or _N2; no
        // first name, birth date or sex is sent here.
        Intent two = new Intent(context, EasyECGEntryActivity.class).putExtra("PATIENTS", 2)
                .putExtra("PATIENT_CODE_N1", "501").putExtra("PATIENT_LNAME_N1", "Smirnova")
                .putExtra("PATIENT_CODE_N2", "502").putExtra("PATIENT_LNAME_N2", "Kuznetsov");
        main = handOver(two);

        // The same ID means code 501 was updated in place, and the omitted first name and sex keep
        // their stored values.
        assertEquals(smirnov.getID(), byCode("501").getID());
        assertEquals("Smirnova Oleg", byCode("501").getFullName());
        assertEquals(1, byCode("501").getSex());
        assertEquals("Kuznetsov", byCode("502").getFullName());
        // There are two rows in all, so the repeated code added no duplicate.
        assertEquals(2, Database.readPatients(context, null, null).size());
        // Without START_MONITOR the main screen starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The entry activity passes the extras on to the main screen, which takes the patients. */
    private EasyECGActivity handOver(Intent request) {
        EasyECGEntryActivity entry = Robolectric.buildActivity(EasyECGEntryActivity.class, request).setup().get();
        Intent toMain = shadowOf(entry).getNextStartedActivity();
        assertEquals(EasyECGActivity.class.getName(), toMain.getComponent().getClassName());
        return Robolectric.buildActivity(EasyECGActivity.class, toMain).setup().get();
    }

    private McPatient byCode(String code) {
        McPatient pattern = new McPatient();
        pattern.setCode(code);
        List<McPatient> found = Database.readPatients(context, pattern, null);
        assertEquals(1, found.size());
        return found.get(0);
    }
}
