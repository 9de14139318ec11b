/*
 * Tests, under Robolectric, the patient list that the main screen's "New ECG" button opens. It
 * covers sorting, search, long-press selection, the patient card dialog, validation on save,
 * deletion together with exams and their files, and the monitor start that follows a pick.
 * Patients are added straight through Database. Each one gets a registration time one second later
 * than the one before, which makes the newest-first order predictable. openList stores the new
 * main screen and list in fields, and cardSlide and receiveResult use those fields. The list is
 * read on a background thread, so the tests poll with waitFor instead of a single idle.
 */
package ru.jalberen.db.ui.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.settings.AcqSettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patient list as the main screen's "New ECG" button opens it: list, search, selection,
 * the patient card and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private EasyECGActivity main;
    private Intent listRequest;
    /**
     * The list from the latest openList; cardSlide looks through this activity's fragments.
     */
    private PatientListActivity list;
    /**
     * Counts the patients added so far. Each new patient gets a registration time one second after
     * the previous one.
     */
    private int added;

    // The list shows the patients, newest first or by name, the search narrows it, a long press selects,
    // the button returns the choice
    @Test
    public void listSearchAndSelectReturnsThePatient() {
        addPatient("101", "Ivanov");
        long petrov = addPatient("102", "Petrov");
        PatientListActivity list = openList();
        // The list opens with a new-patient card already showing. It is closed first so that
        // clicks and menus reach the list.
        cancelCard();
        RecyclerView rv = list.findViewById(R.id.item_list);
        // Petrov was added second and so has the later registration time, which puts him first in
        // the default order.
        waitFor(() -> rows(rv).equals(List.of("Petrov", "Ivanov")));
        shadowOf(list).clickMenuItem(R.id.menu_patient_list_requests);
        // The requests menu item changes the order to alphabetical by name, so Ivanov moves to the
        // top.
        waitFor(() -> rows(rv).equals(List.of("Ivanov", "Petrov")));

        search(list, "pet");
        waitFor(() -> rows(rv).size() == 1);
        assertEquals("Petrov", rows(rv).get(0));

        // A long press selects the row. The button then returns the selection in
        // "selectedPatients".
        longPress(rv, 0);
        list.findViewById(R.id.buttonDBPatientList).performClick();
        ShadowActivity shadow = shadowOf(list);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(new long[]{petrov}, shadow.getResultIntent().getLongArrayExtra("selectedPatients"));
        assertTrue(list.isFinishing());
    }

    // The card that opens with the list adds a patient; Edit changes it; Prev browses to it
    @Test
    public void cardAddsAndEditsAPatient() {
        PatientListActivity list = openList();
        // The card that opens together with the list is used as a blank form for a new patient.
        View card = cardSlide();
        setText(card, R.id.patient_card_edittext_code, "201");
        setText(card, R.id.patient_card_edittext_lastname, "Sidorov");
        card.findViewById(R.id.patient_card_buttonCardOK).performClick();
        idle();
        // Looks the patient up by a pattern that has only the code set. Exactly one match shows
        // that a single record was saved.
        List<McPatient> found = Database.readPatients(context, pattern("201"), null);
        assertEquals(1, found.size());
        assertEquals("Sidorov", found.get(0).getLastName());
        RecyclerView rv = list.findViewById(R.id.item_list);
        waitFor(() -> rows(rv).contains("Sidorov"));

        // the saved patient is selected again: Edit opens its card
        shadowOf(list).clickMenuItem(R.id.menu_patient_list_edit);
        idle();
        card = cardSlide();
        assertEquals("201", ((EditText) card.findViewById(R.id.patient_card_edittext_code)).getText().toString());
        setText(card, R.id.patient_card_edittext_lastname, "Sidorova");
        card.findViewById(R.id.patient_card_buttonCardOK).performClick();
        idle();
        assertEquals("Sidorova", Database.readPatient(context, found.get(0).getID()).getLastName());
        waitFor(() -> rows(rv).contains("Sidorova"));

        // browsing back from a new card brings the last patient added
        shadowOf(list).clickMenuItem(R.id.menu_patient_list_new);
        idle();
        // This is the card that the New menu item opens, found by its fragment tag. The card has
        // two slides, and Prev on the first slide loads the earlier patient into the second.
        Dialog dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("PATIENT_CARD_NEW")).getDialog();
        dialog.findViewById(R.id.patient_card1).findViewById(R.id.buttonCardLoadPrev).performClick();
        idle();
        View browsed = dialog.findViewById(R.id.patient_card2);
        assertEquals("Sidorova", ((EditText) browsed.findViewById(R.id.patient_card_edittext_lastname)).getText().toString());
    }

    // A card with an empty code saves nothing and stays open
    @Test
    public void emptyCodeIsIgnored() {
        openList();
        View card = cardSlide();
        setText(card, R.id.patient_card_edittext_code, "");
        setText(card, R.id.patient_card_edittext_lastname, "Nobody");
        card.findViewById(R.id.patient_card_buttonCardOK).performClick();
        idle();
        // The read with no pattern is expected to return every stored patient, so an empty list
        // means the card saved nothing.
        assertTrue(Database.readPatients(context, null, null).isEmpty());
        // The card is still showing after OK, because the save was refused.
        assertNotNull(cardSlide());
    }

    // A new patient with a code that exists shows the "same code" dialog and saves nothing
    @Test
    public void duplicateCodeShowsTheDialog() {
        addPatient("101", "Ivanov");
        openList();
        View card = cardSlide();
        setText(card, R.id.patient_card_edittext_code, "101");
        setText(card, R.id.patient_card_edittext_lastname, "Other");
        card.findViewById(R.id.patient_card_buttonCardOK).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(context.getString(R.string.patient_with_the_same_code_exists),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the first patient with code "101" is in the database; the duplicate was not stored.
        assertEquals(1, Database.readPatients(context, null, null).size());
    }

    // Deleting the selected patient removes it with its exams and their files
    @Test
    public void deleteRemovesThePatientAndItsExams() throws Exception {
        long keep = addPatient("101", "Ivanov");
        long gone = addPatient("102", "Petrov");
        // Creates a real file in the storage directory under the exam's file name, so the test can
        // show that deleting the patient also removes the file.
        File file = new File(AcqSettings.getStoragePath(), "exam1.ecg");
        assertTrue(file.createNewFile());
        long exam = addExam(gone, file.getName());

        PatientListActivity list = openList();
        cancelCard();
        RecyclerView rv = list.findViewById(R.id.item_list);
        waitFor(() -> rows(rv).size() == 2);
        // The row is looked up by name, not by a fixed index, so the test does not depend on the
        // sort order.
        longPress(rv, rows(rv).indexOf("Petrov"));
        shadowOf(list).clickMenuItem(R.id.menu_patient_list_delete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion and the reload both happen off the main thread, so the test waits until the
        // list shrinks to one row.
        waitFor(() -> rows(rv).size() == 1);

        assertEquals("Ivanov", rows(rv).get(0));
        assertNull(Database.readPatient(context, gone));
        assertNull(Database.readExam(context, exam));
        assertFalse(file.exists());
        assertNotNull(Database.readPatient(context, keep));
    }

    // The patient picked in the list starts the monitor (run mode 2) for that patient
    @Test
    public void pickedPatientOpensTheMonitor() {
        long id = addPatient("101", "Ivanov");
        PatientListActivity list = openList();
        cancelCard();
        RecyclerView rv = list.findViewById(R.id.item_list);
        waitFor(() -> rows(rv).size() == 1);
        longPress(rv, 0);
        list.findViewById(R.id.buttonDBPatientList).performClick();

        // Run mode 2 with a patient ID shows that a picked patient starts a new recording, while
        // the exam list uses run mode 1 with an exam ID.
        shadowOf(main).receiveResult(listRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Intent monitor = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeDisplayerActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals(2, monitor.getIntExtra("run mode", 0));
        assertEquals(id, monitor.getLongExtra("patient ID", 0));
    }

    private long addPatient(String code, String lastName) {
        McPatient p = new McPatient();
        p.setCode(code);
        p.setLastName(lastName);
        // Uses a fixed base time plus 1000 ms for each patient added: the first patient gets base
        // plus 1 s and the second gets base plus 2 s.
        p.setRegistrationDate(new Date(1600000000000L + 1000L * ++added));
        Database.addPatient(context, p);
        // The ID is read from p after Database.addPatient, and the tests rely on that call to fill
        // it in.
        return p.getID();
    }

    private long addExam(long patientId, String fileName) {
        McExamine e = new McExamine();
        e.setPatient(Database.readPatient(context, patientId));
        e.setFileName(fileName);
        return Database.addExam(context, e);
    }

    /**
     * A patient with only the code set, used as a search pattern for readPatients.
     */
    private McPatient pattern(String code) {
        McPatient p = new McPatient();
        p.setCode(code);
        return p;
    }

    /** The main screen's "New ECG" button, then the list it asks for. */
    private PatientListActivity openList() {
        // Builds a fresh main screen on every call, so listRequest and the main field always
        // belong together.
        main = Robolectric.buildActivity(EasyECGActivity.class).setup().get();
        main.findViewById(R.id.buttonShowNewExam).performClick();
        listRequest = shadowOf(main).getNextStartedActivity();
        assertEquals(PatientListActivity.class.getName(), listRequest.getComponent().getClassName());
        list = Robolectric.buildActivity(PatientListActivity.class, listRequest).setup().get();
        idle();
        return list;
    }

    /** The shown slide of the open patient card, or null when no card is open. */
    private View cardSlide() {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // Only PatientCard fragments count, and only while their dialog is showing; a
            // dismissed card gives null.
            Dialog dialog = f instanceof PatientCard ? ((DialogFragment) f).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                View slide = dialog.findViewById(R.id.patient_card1);
                // Slide 1 is returned while it is visible; otherwise the card has moved to slide
                // 2.
                return slide.getVisibility() == View.VISIBLE ? slide : dialog.findViewById(R.id.patient_card2);
            }
        }
        return null;
    }

    /** Closes the new-patient card that opens with the list. */
    private void cancelCard() {
        cardSlide().findViewById(R.id.patient_card_buttonCardCancel).performClick();
        idle();
        // A null result here confirms that Cancel dismissed the card.
        assertNull(cardSlide());
    }

    private void search(PatientListActivity list, String text) {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search item. Setting the query with
        // submit false is enough to filter the list.
        SearchView view = (SearchView) toolbar.getMenu().findItem(R.id.menu_item_search).getActionView();
        view.setQuery(text, false);
        idle();
    }

    private static void setText(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The names shown in the list, top down. */
    private static List<String> rows(RecyclerView rv) {
        // Gives the RecyclerView a fixed 480×800 size and lays it out, so it creates views for the
        // rows that fit. Rows below 800 px are not returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.pat_list_name)).getText().toString());
        return names;
    }

    /** A finger held on a row until it counts as a long press. */
    private static void longPress(RecyclerView rv, int row) {
        // Lays the list out first, so that the child at this row index exists and has its real
        // position.
        rows(rv);
        View child = rv.getChildAt(row);
        // Touches the centre of the row so the event lands on that row's view.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main looper's clock forward one second while the finger is down, which is past
        // the long-press timeout, so the long-press callback fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long up = SystemClock.uptimeMillis();
        // The up event keeps the down time of the gesture so it ends the same press.
        rv.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list is read on a background thread: let it finish. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 250 tries with a 20 ms sleep each, about 5 s in all. Each try idles first so that
        // results posted from the background thread reach the adapter.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition never held, so the test fails instead of hanging.
        throw new AssertionError("timed out");
    }
}
