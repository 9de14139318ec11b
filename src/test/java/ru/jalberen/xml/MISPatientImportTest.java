/*
 * Tests MIS patient import started from the patient list's menu, from an SMB share and from a POP3
 * mailbox. Both sources hold three XML files: one in the app's own format, an HL7 FHIR Patient and
 * a malformed document. Each test sets XmlMISSettings for its source, opens the main screen,
 * presses New ECG, clicks the remote menu item in the patient list, then polls the database, the
 * share or the dialogs. The After method stops the share's server through its pid file and stops
 * the mail server. The settings decide whether every patient is imported at once or one is picked,
 * and whether read files are deleted.
 */
package ru.jalberen.xml;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.ui.patient.PatientListActivity;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.settings.XmlMISSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.response_delivery.ResponseTestSupport.deliverAttachment;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * MIS patients imported from the patient list's menu, out of XML files on a LAN share (stand-in: Samba,
 * stubs/samba/start.sh) or attached to mails (stand-in: GreenMail), in the app's own format and in HL7.
 */
@RunWith(RobolectricTestRunner.class)
public class MISPatientImportTest {
    /**
     * Code X-1. Names and sex are attributes, the middle name is a child element, the birth date
     * uses day.month.year, and there is a referral element.
     */
    static final String OWN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MIS>\n"
            + "  <PATIENT_DATA XML_VERSION=\"1.0\" PAT_CODE=\"X-1\" PAT_LAST_NAME=\"Ivanov\" PAT_FIRST_NAME=\"Petr\""
            + " PAT_SEX=\"m\" PAT_BIRTH_DATE=\"05.03.1980\">\n    <PAT_MIDDLE_NAME>Sergeevich</PAT_MIDDLE_NAME>\n"
            + "  </PATIENT_DATA>\n  <REFERRAL EXTERNAL_ID=\"REF-5\"/>\n</MIS>\n";
    /**
     * Code X-2 in an official identifier, with two given names that become the first and middle
     * names.
     */
    static final String HL7 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Patient xmlns=\"http://hl7.org/fhir\">\n"
            + "  <identifier><use value=\"official\"/><value value=\"X-2\"/></identifier>\n"
            + "  <name><use value=\"official\"/><family value=\"Smirnova\"/><given value=\"Olga\"/><given value=\"Petrovna\"/></name>\n"
            + "  <gender>female</gender>\n  <birthDate value=\"1975-04-12\"/>\n</Patient>\n";
    /**
     * PATIENT_DATA is never closed.
     */
    static final String MALFORMED = "<MIS><PATIENT_DATA XML_VERSION=\"1.0\" PAT_CODE=\"X-3\"></MIS>";

    private File samba;
    private GreenMail mail;
    private EasyECGActivity main;
    private Intent listRequest;

    @After
    public void stopServers() throws Exception {
        if (samba != null) {
            // Reads the pid from run/smbd.pid in the temp directory and ends that process if it is
            // still alive.
            long pid = Long.parseLong(new String(Files.readAllBytes(new File(samba, "run/smbd.pid").toPath())).trim());
            ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
        }
        if (mail != null)
            mail.stop();
    }

    // From the share, all at once: a new patient is added, a known one updated, the read files deleted, a malformed one left.
    @Test
    public void shareFilesAreImportedIntoTheList() throws Exception {
        samba = tempDir("samba");
        int port = freePort();
        // The script gets the directory and the port and is waited for before any file is written.
        startProgram("bash", "stubs/samba/start.sh", samba.getPath(), String.valueOf(port)).waitFor();
        File share = new File(samba, "share");
        Files.write(new File(share, "own.xml").toPath(), OWN.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(share, "hl7.xml").toPath(), HL7.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(share, "bad.xml").toPath(), MALFORMED.getBytes(StandardCharsets.UTF_8));
        // A patient with code X-2 and an old name already exists, to show that the import updates
        // the record rather than adding a new one.
        McPatient known = new McPatient();
        known.setCode("X-2");
        known.setLastName("Smirnova-Old");
        Database.addPatient(app(), known);
        XmlMISSettings.setSendOn(true);
        // Type 1 goes with the share settings that follow; the mail test uses 0 with POP settings.
        XmlMISSettings.setExportType(1);
        XmlMISSettings.setDirectoryLAN("smb://127.0.0.1:" + port + "/ecg");
        XmlMISSettings.setLANLogin("ecg");
        XmlMISSettings.setLANPassword("ecgpass");
        XmlMISSettings.setLANDomain("WORKGROUP");
        // With no list shown, every valid file is imported at once; read files are then deleted.
        XmlMISSettings.setXmlImportShowList(false);
        XmlMISSettings.setXmlImportDeleteFile(true);

        PatientListActivity list = openList();
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_patient_list_remote));
        // The import runs off the main thread, so the test polls until the first patient appears.
        waitFor(() -> patient("X-1") != null);

        McPatient added = patient("X-1");
        // The full name is last, first and middle names.
        assertEquals("Ivanov Petr Sergeevich", added.getFullName());
        assertEquals(1, added.getSex());
        McPatient updated = patient("X-2");
        // Same ID as before, so the known row was updated.
        assertEquals(known.getID(), updated.getID());
        assertEquals("Smirnova Olga Petrovna", updated.getFullName());
        assertEquals(2, updated.getSex());
        // Two patients in all: the malformed file added nothing.
        assertEquals(2, Database.readPatients(app(), null, null).size());
        // Deletion is polled separately. The malformed file stays on the share.
        waitFor(() -> !new File(share, "own.xml").exists() && !new File(share, "hl7.xml").exists());
        assertTrue(new File(share, "bad.xml").exists());
        // Without a pick, the list stays open.
        assertFalse(list.isFinishing());
    }

    // From the mailbox, one picked from the list: it is added and the exam starts for it.
    @Test
    public void pickedMailPatientStartsAnExam() throws Exception {
        // GreenMail's own mail library (on the test class path only) also names a pop3 provider; the app's is meant
        System.setProperty("mail.pop3.class", "com.sun.mail.pop3.POP3Store");
        // A POP3 server on a free loopback port.
        mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_POP3));
        mail.start();
        GreenMailUser user = mail.setUser("mis@clinic.test", "mis", "secret");
        deliverAttachment(user, "own.xml", OWN.getBytes(StandardCharsets.UTF_8));
        deliverAttachment(user, "hl7.xml", HL7.getBytes(StandardCharsets.UTF_8));
        deliverAttachment(user, "bad.xml", MALFORMED.getBytes(StandardCharsets.UTF_8));
        XmlMISSettings.setSendOn(true);
        XmlMISSettings.setExportType(0);
        XmlMISSettings.setPopHost("127.0.0.1");
        XmlMISSettings.setPopPort(String.valueOf(mail.getPop3().getPort()));
        XmlMISSettings.setLogin("mis");
        XmlMISSettings.setPassword("secret");
        XmlMISSettings.setImap(false);
        XmlMISSettings.setPopSSLEnabled(false);
        XmlMISSettings.setPopStartTLSEnabled(false);
        // A list to pick from is shown, and read mails are kept.
        XmlMISSettings.setXmlImportShowList(true);
        XmlMISSettings.setXmlImportDeleteFile(false);

        PatientListActivity list = openList();
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_patient_list_remote));
        // the progress dialog gives way to the choice
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choice.getListView();
        assertEquals(2, items.getCount());
        // The order of the two entries is not fixed, so the HL7 patient's index is found first.
        int hl7 = "Smirnova Olga Petrovna".equals(items.getItemAtPosition(0)) ? 0 : 1;
        assertEquals("Smirnova Olga Petrovna", items.getItemAtPosition(hl7));
        items.performItemClick(null, hl7, hl7);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        McPatient picked = patient("X-2");
        // Only the picked patient is added.
        assertEquals(1, Database.readPatients(app(), null, null).size());
        assertTrue(list.isFinishing());
        // Passes the list's result to the main screen, which then starts the monitor.
        shadowOf(main).receiveResult(listRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Intent monitor = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeDisplayerActivity.class.getName(), monitor.getComponent().getClassName());
        // The monitor is started in run mode 2 for the picked patient's ID.
        assertEquals(2, monitor.getIntExtra("run mode", 0));
        assertEquals(picked.getID(), monitor.getLongExtra("patient ID", 0));
        // All three mails are still on the server, since deletion is off.
        assertEquals(3, mail.getReceivedMessagesForDomain(user.getEmail()).length);
    }

    /** The main screen's "New ECG" button, then the patient list it asks for. */
    private PatientListActivity openList() {
        // Builds a new main activity each time and records the list intent for passing back the
        // result later.
        main = Robolectric.buildActivity(EasyECGActivity.class).setup().get();
        main.findViewById(R.id.buttonShowNewExam).performClick();
        listRequest = shadowOf(main).getNextStartedActivity();
        assertEquals(PatientListActivity.class.getName(), listRequest.getComponent().getClassName());
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class, listRequest).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static McPatient patient(String code) {
        McPatient pattern = new McPatient();
        pattern.setCode(code);
        List<McPatient> found = Database.readPatients(app(), pattern, null);
        // Returns null when no patient has this code, which lets waitFor poll on it.
        return found.isEmpty() ? null : found.get(0);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
