/*
 * Tests, under Robolectric, the exam list that the main screen opens and the main screen's "Last
 * exam" button. Each test stores patients and exams through Database and then drives the real
 * screens. It clicks the main screen's button, captures the intent that the click started, and
 * builds the list activity from that intent. To check what the main screen does next, it feeds the
 * list's result back into the main screen with receiveResult. The main activity is kept in the
 * main field so that a later openList call and receiveResult both use the same main screen
 * instance.
 */
package ru.jalberen.db.ui.examine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.main.EasyECGActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exam list opened by the main screen's "Exam list" button, and the "Last exam" button.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamListActivityTest {
    /**
     * Held across calls: openList builds the main screen only once, and receiveResult must go to
     * the activity that started the list.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private EasyECGActivity main;
    /**
     * The intent that the most recent openList captured, which receiveResult later needs as the
     * request it answers.
     */
    private Intent listRequest;

    // The exam checked in the list opens in the monitor (run mode 1); Delete removes the checked exam
    @Test
    public void openAndDeleteFromTheExamList() {
        McPatient ivanov = addPatient("101", "Ivanov");
        long older = addExam(ivanov, 1, 2024, 1);
        long newer = addExam(ivanov, 2, 2024, 2);

        ExamListActivity list = openList();
        ListView lv = list.findViewById(android.R.id.list);
        assertEquals(2, rows(lv).size());
        // The list is newest first, so row 0 is the exam added second. That is why the returned
        // array holds newer.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        list.findViewById(R.id.fabDBExamList).performClick();
        assertArrayEquals(new long[]{newer}, shadowOf(list).getResultIntent().getLongArrayExtra("selectedExams"));
        // Hands the list's result to the main screen as the answer to its request, and the main
        // screen reacts by starting the monitor.
        shadowOf(main).receiveResult(listRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Intent monitor = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeDisplayerActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals(1, monitor.getIntExtra("run mode", 0));
        assertEquals(newer, monitor.getLongExtra("examine ID", 0));

        list = openList();
        lv = list.findViewById(android.R.id.list);
        // Called only for its side effects: it idles the looper and creates the row views, so that
        // getChildAt(1) is not null.
        rows(lv);
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        shadowOf(list).clickMenuItem(R.id.menu_exam_list_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion and the list refresh that the confirm button queued on the main
        // looper.
        idle();
        assertNull(Database.readExam(context, older));
        assertEquals(1, rows(lv).size());
    }

    // examslist: each row shows its patient (exams joined with patients), newest first; the search filters by patient
    @Test
    public void rowsShowTheirPatientNewestFirstAndFilter() {
        McPatient ivanov = addPatient("101", "Ivanov");
        McPatient petrov = addPatient("102", "Petrov");
        addExam(ivanov, 1, 2023, 5);
        addExam(petrov, 1, 2024, 3);
        addExam(ivanov, 2, 2022, 7);

        ExamListActivity list = openList();
        ListView lv = list.findViewById(android.R.id.list);
        List<String[]> rows = rows(lv);
        assertEquals(3, rows.size());
        assertEquals("Petrov", rows.get(0)[0]);
        // Month 3 is 0-based, so it means April: addExam(petrov, 1, 2024, 3) gives "10-04-2024",
        // which is the newest of the three exams.
        assertTrue(rows.get(0)[1], rows.get(0)[1].startsWith("10-04-2024") && rows.get(0)[1].contains(", 102, N1"));
        assertEquals("Ivanov", rows.get(1)[0]);
        assertTrue(rows.get(1)[1], rows.get(1)[1].startsWith("10-06-2023") && rows.get(1)[1].contains(", 101, N1"));
        assertTrue(rows.get(2)[1], rows.get(2)[1].startsWith("10-08-2022") && rows.get(2)[1].contains(", 101, N2"));

        ((EditText) list.findViewById(R.id.searchBox)).setText("iva");
        rows = rows(lv);
        assertEquals(2, rows.size());
        assertEquals("Ivanov", rows.get(0)[0]);
        assertEquals("Ivanov", rows.get(1)[0]);
    }

    // "Last exam" shows when the last opened exam exists, and opens it in the monitor (run mode 1)
    @Test
    public void lastExamButtonOpensTheLastExam() {
        long exam = addExam(addPatient("101", "Ivanov"), 1, 2024, 1);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("LastOpenExamID", exam).commit();

        main = Robolectric.buildActivity(EasyECGActivity.class).setup().get();
        View button = main.findViewById(R.id.buttonShowLastExam);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent monitor = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeDisplayerActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals(1, monitor.getIntExtra("run mode", 0));
        assertEquals(exam, monitor.getLongExtra("examine ID", 0));
    }

    private McPatient addPatient(String code, String lastName) {
        McPatient p = new McPatient();
        p.setCode(code);
        p.setLastName(lastName);
        Database.addPatient(context, p);
        return p;
    }

    /** An exam recorded on the 10th of the given month (0-based) at noon. */
    private long addExam(McPatient patient, int number, int year, int month) {
        McExamine e = new McExamine();
        e.setPatient(patient);
        e.setExamNumber(number);
        Calendar c = Calendar.getInstance();
        c.set(year, month, 10, 12, 0, 0);
        e.setRecordedDate(c.getTime());
        e.setFileName("exam" + number + ".ecg");
        return Database.addExam(context, e);
    }

    /** The main screen's "Exam list" button, then the list it asks for. */
    private ExamListActivity openList() {
        // Reuses the existing main screen on a second call, so the request it starts matches the
        // activity that will receive the result.
        if (main == null)
            main = Robolectric.buildActivity(EasyECGActivity.class).setup().get();
        main.findViewById(R.id.buttonExamsList).performClick();
        // Pops the intent that the button click started; setup did not start any other activity
        // before it.
        listRequest = shadowOf(main).getNextStartedActivity();
        assertEquals(ExamListActivity.class.getName(), listRequest.getComponent().getClassName());
        // Builds the list from the captured intent, so it gets the same extras the main screen
        // sent.
        ExamListActivity list = Robolectric.buildActivity(ExamListActivity.class, listRequest).setup().get();
        idle();
        return list;
    }

    /** Name and caption of each row, top down. */
    private static List<String[]> rows(ListView lv) {
        // Queued loading work must run before the adapter holds any rows.
        idle();
        // Makes the ListView create a child view for each adapter item, because getChildCount only
        // counts views that have been created.
        shadowOf(lv).populateItems();
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            rows.add(new String[]{((TextView) row.findViewById(R.id.pat_list_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.pat_list_code)).getText().toString()});
        }
        return rows;
    }

    private static void idle() {
        // Runs every task waiting on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
