/*
 * Drives the settings screens through Robolectric the way a user does: each test presses the main
 * activity's Settings button, walks the header list to a page, taps preference rows, fills in the
 * dialogs they open, and then checks the result through the settings classes or by opening the
 * page again. openSettings builds a new FragmentSettingsActivity on every call but reuses the one
 * main activity kept in a field. showPage stores the activity it shows in page, which later steps
 * use for strings and activity results. Every action ends with idle() so that work posted to the
 * main looper runs before the next step. Replies from the registration server arrive on other
 * threads and are polled with waitFor. Shared preferences are seeded before a page is opened,
 * because the header count the first test asserts depends on them.
 */
package ru.jalberen.settings.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import ru.jalberen.ECG.R;
import ru.jalberen.db.ui.patient.PatientEditActivity;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.print.RemotePrint;
import ru.jalberen.server.RegistrationServer;
import ru.jalberen.settings.DBFieldSettings;
import ru.jalberen.settings.PrintSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.Receivers;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.SendSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings as the main screen's Settings button opens them: the header list, each page, and the dialogs
 * the pages open (receivers, server registration, single-patient password and card, value lists, print types).
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsActivityTest {
    /**
     * Built on the first openSettings call and reused afterwards, so its Settings button can be
     * pressed again to open a new settings activity.
     */
    private EasyECGActivity main;
    /**
     * The settings activity most recently shown by showPage, reassigned on every openPage. A
     * reference taken before a later openPage call still points to the older activity.
     */
    private FragmentSettingsActivity page;

    // Every page in the header list opens, takes a change and shows it after the settings are reopened
    @Test
    public void everyPageKeepsAChangeAfterReopening() {
        // a program registered for sending, on a phone that once had a thermal printer: every page is listed
        prefs().putBoolean("pref_program_reg_status", true).putBoolean("USB_Printer_Was_Connected", true).commit();
        // Maps each header's title resource to one key on that page whose value the test flips.
        // Its size must equal the header count, so any new header needs an entry here.
        Map<Integer, String> changed = new HashMap<>();
        changed.put(R.string.pref_program_config_title, "pref_program_confidential_send_mode");
        changed.put(R.string.pref_common_view_title, "pref_display_color_schema");
        changed.put(R.string.pref_common_acq_title, "pref_display_auto_start_enabled");
        changed.put(R.string.pref_export, "pref_display_send_on");
        changed.put(R.string.pref_export_analyse, "pref_display_auto_send");
        changed.put(R.string.pref_export_pdf, "pref_export_pdf_on");
        changed.put(R.string.pref_response_title, "pref_response_delivery");
        changed.put(R.string.pref_print, "pref_display_auto_print");
        changed.put(R.string.pref_print_a4, "pref_print_a4_colors");
        changed.put(R.string.pref_xml_mis_title, "pref_xml_mis_on");
        changed.put(R.string.pref_patient_card_title, "pref_patient_card_visible_field1");

        ListView headers = openSettings().getListView();
        // Fails if a header appears or disappears under the seeded preferences.
        assertEquals(changed.size(), headers.getCount());
        for (int i = 0; i < headers.getCount(); i++) {
            int title = ((PreferenceActivity.Header) headers.getItemAtPosition(i)).titleRes;
            String key = changed.get(title);
            // Opens a new settings activity for each header rather than reusing the list being
            // iterated.
            PreferenceFragment fragment = openPage(title);
            Object before = valueOf(fragment.findPreference(key));
            // A checkbox toggles on the tap itself. A list preference instead opens a choice
            // dialog, which the branch below answers.
            tap(fragment, key);
            if (fragment.findPreference(key) instanceof ListPreference) {
                ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                // Picks the entry after the current one and wraps around. With 3 items and the
                // current value at index 2, next = (2 + 1) % 3 = 0. A value not found among the
                // entries gives -1, which leads to index 0.
                int next = (((ListPreference) fragment.findPreference(key)).findIndexOfValue((String) before) + 1) % items.getCount();
                items.performItemClick(null, next, next);
                idle();
            }
            Object after = valueOf(fragment.findPreference(key));
            assertNotEquals(key, before, after);
            // Reopening builds a new activity and fragment, so this equality shows the value was
            // stored and not only held by the old view.
            assertEquals(key, after, valueOf(openPage(title).findPreference(key)));
        }
    }

    // Receivers added, edited, deleted and selected in the dialog of the Sending page are saved on OK
    @Test
    public void receiversAddEditDeleteSelect() {
        // Registration and sending are switched on before the Sending page is opened, so the page
        // shows with sending enabled when its receivers row is tapped.
        prefs().putBoolean("pref_program_reg_status", true).putBoolean("pref_display_send_on", true).commit();
        PreferenceFragment sending = openPage(R.string.pref_export);
        tap(sending, "pref_receivers_screen");
        Dialog receivers = ShadowDialog.getLatestDialog();
        // Each add presses Insert, then fills in and confirms the input box with a name and an
        // address.
        addReceiver(receivers, "Lab", "lab@example.org");
        addReceiver(receivers, "Clinic", "clinic@example.org");
        addReceiver(receivers, "Ward", "ward@example.org");

        // edit the first: a tap on its row, then Edit
        ListView list = receivers.findViewById(android.R.id.list);
        // Clicking row 0 makes it the row that Edit acts on.
        list.performItemClick(null, 0, 0);
        receivers.findViewById(R.id.receivers_edit).performClick();
        // A null address leaves the second field as it is, so only the name changes; the address
        // assertion below relies on this.
        inputBox("Lab 2", null);

        // pick the second by its radio button and delete it: the picked one goes
        list.getAdapter().getView(1, null, list).findViewById(R.id.rcv_checkbox).performClick();
        // Delete removes the row whose radio button is checked (Clinic, index 1), after the
        // confirmation answered on the next line.
        receivers.findViewById(R.id.receivers_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // select the first by its radio button and close with OK
        list.getAdapter().getView(0, null, list).findViewById(R.id.rcv_checkbox).performClick();
        ((AlertDialog) receivers).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved-state assertions below read what was stored after this OK.
        idle();

        Receivers saved = ReceiversListSettings.getReceivers();
        assertEquals(2, saved.size());
        assertEquals("Lab 2", saved.get(0).getName());
        assertEquals("lab@example.org", saved.get(0).getValue());
        assertEquals("Ward", saved.get(1).getName());
        // After the deletion Ward moves from index 2 to 1. Index 0 is Lab 2, whose address becomes
        // the send-to address.
        assertEquals(0, saved.getSelectedIndex());
        assertEquals("lab@example.org", SendSettings.getEmailTo());
    }

    // Sign-in on the registration server writes the mail account and turns sending on; unregistration undoes it
    @Test
    public void serverRegistrationAndUnregistration() throws Exception {
        // Port 0 lets the server take a free port, read back through getPort. The 2525 and 1110
        // arguments come back as the SMTP and POP ports asserted below.
        RegistrationServer server = new RegistrationServer(0, "target/tls/server.p12", "changeit", 2525, 1110, 0, 0);
        try {
            prefs().putString("pref_program_reg_url", "https://127.0.0.1:" + server.getPort() + "/register").commit();
            // Read before registering, so the unregistration check can show that the ID was
            // replaced.
            String programID = ProgramSettings.getProgramID();
            PreferenceFragment program = openPage(R.string.pref_program_config_title);

            tap(program, FragmentSettingsActivity.PREF_INET_SETTINGS);
            logIn("Doctor", "secret");
            // The reply is handled on another thread and posted back, so the result is polled
            // rather than read at once.
            waitFor(ProgramSettings::isSendActivated);
            assertEquals(page.getString(R.string.pref_server_registration_ok), ShadowToast.getTextOfLatestToast());
            assertEquals("127.0.0.1", SendSettings.getHost());
            assertEquals("2525", SendSettings.getPort());
            // The login is built from the program ID and the domain part localhost.
            assertEquals(programID + "@localhost", SendSettings.getLogin());
            assertEquals("1110", SendSettings.getPopPort());
            assertEquals("server@localhost", SendSettings.getEmailTo());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("pref_display_send_on", false));
            // The stored server name is the typed login in lower case: "Doctor" becomes "doctor".
            assertEquals("doctor", ProgramSettings.getRegServerName());

            tap(program, FragmentSettingsActivity.PREF_INET_UNREG_SETTINGS);
            logIn("Doctor", "secret");
            waitFor(() -> !ProgramSettings.isSendActivated());
            assertEquals(page.getString(R.string.pref_server_unregistration_ok), ShadowToast.getTextOfLatestToast());
            assertEquals("", SendSettings.getHost());
            // Unregistration leaves the program with a different ID.
            assertNotEquals(programID, ProgramSettings.getProgramID());
            assertFalse(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("pref_display_send_on", true));
        } finally {
            server.stop();
        }
    }

    // A login left empty is not sent; the dialog stays open with a warning
    @Test
    public void emptyLoginIsNotSent() {
        // The URL only has to be set; the test expects no request to reach it.
        prefs().putString("pref_program_reg_url", "https://127.0.0.1:9/register").commit();
        PreferenceFragment program = openPage(R.string.pref_program_config_title);
        tap(program, FragmentSettingsActivity.PREF_INET_UNREG_SETTINGS);
        Dialog login = ShadowDialog.getLatestDialog();
        // A login of two spaces counts as empty, so the check ignores surrounding blanks.
        logIn("  ", "secret");
        assertEquals(page.getString(R.string.pref_server_registration_srvname_empty), ShadowToast.getTextOfLatestToast());
        // no progress dialog of a request came up over the login dialog
        assertSame(login, ShadowDialog.getLatestDialog());
        assertTrue(login.isShowing());
        // No server name was stored.
        assertEquals("", ProgramSettings.getRegServerName());
    }

    // The server refuses a sign-in without password; the error text is shown and nothing is written
    @Test
    public void refusedSignInChangesNothing() throws Exception {
        RegistrationServer server = new RegistrationServer(0, "target/tls/server.p12", "changeit", 2525, 1110, 0, 0);
        try {
            prefs().putString("pref_program_reg_url", "https://127.0.0.1:" + server.getPort() + "/register").commit();
            String programID = ProgramSettings.getProgramID();
            tap(openPage(R.string.pref_program_config_title), FragmentSettingsActivity.PREF_INET_SETTINGS);
            // An empty password, which the server refuses.
            logIn("Doctor", "");
            String error = page.getString(R.string.pref_server_registration_error);
            // String.valueOf turns a missing toast (null) into text, so the check does not throw
            // before the first toast appears.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(error));
            // The toast shows the localized error prefix followed by the server's own message.
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Wrong login or password"));
            assertFalse(ProgramSettings.isSendActivated());
            assertEquals(programID, ProgramSettings.getProgramID());
            assertEquals("", SendSettings.getHost());
        } finally {
            server.stop();
        }
    }

    // Single-patient mode with its password, then the single patient's card
    @Test
    public void singlePatientModeAndItsCard() {
        PreferenceFragment program = openPage(R.string.pref_program_config_title);
        tap(program, "pref_program_single_patient_mode");
        // The asserts show this password is accepted, while "personal" in the next test is
        // refused.
        password("my" + FragmentSettingsActivity.DEFAULT_SIMPLE_PASSWORD);
        assertTrue(ProgramSettings.isSinglePatientMode());
        assertTrue(program.findPreference("pref_device_select_patient_screen").isEnabled());

        tap(program, "pref_device_select_patient_screen");
        // The page starts the patient card for a result; the test builds that activity from the
        // captured intent.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        Activity card = Robolectric.buildActivity(PatientEditActivity.class, request.intent).setup().get();
        idle();
        // The card form shows as a dialog owned by PatientEditActivity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.patient_card_edittext_lastname)).setText("Ivanov");
        ((EditText) dialog.findViewById(R.id.patient_card_edittext_firstname)).setText("Ivan");
        dialog.findViewById(R.id.patient_card_buttonCardOK).performClick();
        idle();
        assertTrue(card.isFinishing());
        // Passes the card's result back to the settings activity, as the framework would when the
        // card closes.
        shadowOf(page).receiveResult(request.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        idle();

        // A patient ID other than -1 was stored.
        assertNotEquals(-1, ProgramSettings.getSinglePatientID());
        assertEquals("Ivanov", ProgramSettings.getSinglePatient(page).getLastName());
        PreferenceFragment reopened = openPage(R.string.pref_program_config_title);
        // Checked on a reopened page, so the mode and the patient's name come from stored
        // settings.
        assertTrue(((CheckBoxPreference) reopened.findPreference("pref_program_single_patient_mode")).isChecked());
        assertEquals(ProgramSettings.getSinglePatient(page).getFullName(),
                reopened.findPreference("pref_device_select_patient_screen").getSummary());
    }

    // A wrong password changes nothing
    @Test
    public void wrongPasswordChangesNothing() {
        PreferenceFragment program = openPage(R.string.pref_program_config_title);
        tap(program, "pref_program_single_patient_mode");
        password("personal");
        // The refused password leaves the checkbox, the setting and the dependent row as they
        // were.
        assertFalse(((CheckBoxPreference) program.findPreference("pref_program_single_patient_mode")).isChecked());
        assertFalse(ProgramSettings.isSinglePatientMode());
        assertFalse(program.findPreference("pref_device_select_patient_screen").isEnabled());
    }

    // Three taps on the colour scheme turn secret mode on, which shows the hidden settings
    @Test
    public void threeTapsOnTheColourSchemeTurnSecretModeOn() {
        PreferenceFragment view = openPage(R.string.pref_common_view_title);
        // Each pass taps the colour scheme and dismisses its dialog without picking. Before the
        // third tap, secret mode is still off and the hidden preference is absent.
        for (int i = 0; i < 3; i++) {
            assertFalse(ProgramSettings.isSecretMode());
            assertNull(view.findPreference("pref_display_monitoring_mode"));
            tap(view, "pref_display_color_schema");
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The same fragment, not a reopened one, gains the preference, so the page rebuilds itself
        // on the third tap.
        assertTrue(ProgramSettings.isSecretMode());
        assertNotNull(view.findPreference("pref_display_monitoring_mode"));

        // back in the header list, the program page now has the registration server address and the demo file items
        page.onBackPressed();
        idle();
        PreferenceFragment program = showPage(page, R.string.pref_program_config_title);
        assertNotNull(program.findPreference("pref_program_reg_url"));
        // Resetting the demo file reports its outcome in a toast.
        tap(program, FragmentSettingsActivity.FragmentProgramSettings.PREF_DEMO_FILE_RESET);
        assertEquals(page.getString(R.string.demo_file_copy_ok), ShadowToast.getTextOfLatestToast());
    }

    // An extra patient field with a value list (the first value typed is the default), and the server print types
    @Test
    public void multiLineFieldKeepsItsBounds() {
        // An attribute set that bounds the field to 10..100.
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minValue, "10").addAttribute(R.attr.maxValue, "100").build();
        EditText field = new MultiLineEditTextPreference(RuntimeEnvironment.getApplication(), attrs).getEditText();
        // 500 is outside 10..100, so the field refuses it and stays empty; 50 is inside and is
        // kept.
        field.setText("500");
        assertEquals("", field.getText().toString());
        field.setText("50");
        assertEquals("50", field.getText().toString());
    }

    @Test
    public void fieldValueListAndPrintTypes() {
        PreferenceFragment fields = openPage(R.string.pref_patient_card_title);
        // Field 1 is made visible before its values row is tapped.
        tap(fields, "pref_patient_card_visible_field1");
        tap(fields, "pref_patient_card_values_field1");
        AlertDialog values = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) values.findViewById(R.id.values_edittext)).setText("Moscow\nBerlin\nMoscow");
        values.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DBFieldSettings patientFields = DBFieldSettings.Builder.create(DBFieldSettings.Type.Patient);
        assertEquals(new TreeSet<>(Arrays.asList("Berlin", "Moscow")), patientFields.getFieldValues(0));
        assertEquals("Moscow", patientFields.getFieldDefValue(0));
        ListPreference defValue = (ListPreference) openPage(R.string.pref_patient_card_title)
                .findPreference("pref_patient_card_def_value_field1");
        // The list values start at entry index 1, so entries 1..2 hold the two values in sorted
        // order.
        assertEquals(Arrays.asList("Berlin", "Moscow"), Arrays.asList(defValue.getEntryValues()).subList(1, 3));
        assertEquals("Moscow", defValue.getValue());

        PreferenceFragment pdf = openPage(R.string.pref_export_pdf);
        tap(pdf, "pref_export_pdf_on");
        tap(pdf, "pref_export_pdf_server_print_params_on");
        tap(pdf, "pref_export_pdf_server_print_types");
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.findViewById(R.id.prn_selected_ecg12).performClick();
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The AND checks only the 12-lead bit and ignores any other bits in the mask.
        assertEquals(RemotePrint.HTCP_TYPE_MASK_12, PrintSettings.getPrintTypesMask() & RemotePrint.HTCP_TYPE_MASK_12);
        String summary = String.valueOf(openPage(R.string.pref_export_pdf).findPreference("pref_export_pdf_server_print_types").getSummary());
        // The summary lists the chosen types separated by "; ", with the 12-lead name first.
        assertTrue(summary, summary.startsWith(page.getString(R.string.print_ecg12) + "; "));
    }

    // ---- what the user's fingers do

    /** The main screen's Settings button (Bluetooth permission given), which starts the settings. */
    private FragmentSettingsActivity openSettings() {
        // The permissions are granted once, before the main activity is built.
        if (main == null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN);
            main = Robolectric.setupActivity(EasyECGActivity.class);
        }
        main.findViewById(R.id.buttonSettings).performClick();
        idle();
        // The intent is taken and the queue cleared, so the next call finds only its own intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).clearNextStartedActivities();
        // Built from the captured intent, so any extras the main screen set are honoured.
        return Robolectric.buildActivity(FragmentSettingsActivity.class, intent).setup().get();
    }

    /** Opens the settings and taps the header with this title; returns the page it shows. */
    private PreferenceFragment openPage(int title) {
        return showPage(openSettings(), title);
    }

    /**
     * Finds the header whose titleRes matches, clicks it and returns the shown fragment. Throws
     * AssertionError if no header has that title.
     */
    private PreferenceFragment showPage(FragmentSettingsActivity settings, int title) {
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getCount(); i++) {
            if (((PreferenceActivity.Header) headers.getItemAtPosition(i)).titleRes == title) {
                headers.performItemClick(null, i, i);
                idle();
                page = settings;
                // Assumes the page fragment is the first one in the fragment manager's list.
                return (PreferenceFragment) page.getFragmentManager().getFragments().get(0);
            }
        }
        throw new AssertionError("no header " + settings.getString(title));
    }

    /** Taps the preference's row in the page's list. */
    private static void tap(PreferenceFragment fragment, String key) {
        // Matches adapter items by identity with the found preference. Fails if the preference has
        // no row in this page's list.
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no row " + key);
    }

    /**
     * Returns a Boolean for a checkbox and a String for a list preference. Any other preference
     * type throws ClassCastException.
     */
    private static Object valueOf(Preference preference) {
        return preference instanceof CheckBoxPreference ? (Object) ((CheckBoxPreference) preference).isChecked()
                : ((ListPreference) preference).getValue();
    }

    private static void addReceiver(Dialog receivers, String name, String address) {
        receivers.findViewById(R.id.receivers_insert).performClick();
        inputBox(name, address);
    }

    /**
     * Acts on whichever dialog is latest, the input box that Insert or Edit just opened. A null
     * address skips the second field.
     */
    private static void inputBox(String name, String address) {
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.receivers_value1)).setText(name);
        if (address != null) ((EditText) box.findViewById(R.id.receivers_value2)).setText(address);
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Fills in the latest dialog, which must be the login form with these field ids.
     */
    private static void logIn(String login, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtUsername)).setText(login);
        ((EditText) dialog.findViewById(R.id.txtPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    private static void password(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password field is taken as the first child of the dialog's custom view.
        EditText input = (EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static void idle() {
        // Runs every task queued on the main looper up to the present time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Replies from the server come on another thread and are posted to the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms for up to 20 s, idling the main looper each round so that posted
        // replies run. Fails on timeout.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
        }
    }
}
