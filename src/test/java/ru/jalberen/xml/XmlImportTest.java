package ru.jalberen.xml;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.ui.patient.PatientListActivity;
import ru.jalberen.main.EasyECGActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * R3: the patient list's import from the hospital system's LAN folder (Samba stand-in) adds the
 * patients of its XML files and, with deletion on, removes the files.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlImportTest {
    private File samba;

    @After
    public void stop() throws Exception {
        if (samba != null)
            stopSamba(samba);
    }

    @Test
    public void importAddsThePatientFromTheFolderAndDeletesTheFile() throws Exception {
        int port = freePort();
        samba = startSamba(port);
        Files.write(new File(samba, "share/order.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MIS>"
                + "<PATIENT_DATA XML_VERSION=\"1.0\" PAT_CODE=\"X-7\" PAT_LAST_NAME=\"Kuznetsov\" PAT_FIRST_NAME=\"Oleg\""
                + " PAT_SEX=\"m\" PAT_BIRTH_DATE=\"05.03.1980\"/></MIS>").getBytes(StandardCharsets.UTF_8));
        // as the MIS XML settings page stores them: LAN folder, import without a list, delete after reading
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_xml_mis_on", true)
                .putString("pref_xml_mis_type", "1")
                .putString("pref_xml_mis_lan_dir", "smb://127.0.0.1:" + port + "/ecg")
                .putString("pref_xml_mis_lan_domain", "WORKGROUP")
                .putString("pref_xml_mis_lan_user", "ecg")
                .putString("pref_xml_mis_lan_password", "ecgpass")
                .putBoolean("pref_xml_mis_xml_import_show_list", false)
                .putBoolean("pref_xml_mis_xml_import_delete_file", true).commit();

        EasyECGActivity main = Robolectric.buildActivity(EasyECGActivity.class).setup().get();
        main.findViewById(R.id.buttonShowNewExam).performClick();
        Intent listRequest = shadowOf(main).getNextStartedActivity();
        PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class, listRequest).setup().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_patient_list_remote));

        McPatient pattern = new McPatient();
        pattern.setCode("X-7");
        waitFor(() -> !Database.readPatients(context, pattern, null).isEmpty());
        McPatient patient = Database.readPatients(context, pattern, null).get(0);
        assertEquals("Kuznetsov", patient.getLastName());
        assertEquals("Oleg", patient.getFirstName());
        assertEquals("05.03.1980", new java.text.SimpleDateFormat("dd.MM.yyyy").format(patient.getBirthDate()));
        assertEquals(0, new File(samba, "share").list().length);
    }
}
