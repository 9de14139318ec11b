package ru.jalberen.sender;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.ui.examine.ExamListActivity;
import ru.jalberen.settings.ControlPanelSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.Receivers;
import ru.jalberen.settings.ReceiversListSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the sending tests: a recorded exam, the receiver, the exam list's send menu. */
public final class SendTestSupport {
    public static final Context context = RuntimeEnvironment.getApplication();

    /** A patient with one exam whose record is the demo device's recording. */
    public static McExamine addRecordedExam(String code, String lastName) throws Exception {
        McPatient patient = new McPatient();
        patient.setCode(code);
        patient.setLastName(lastName);
        patient.setFirstName("Ivan");
        Database.addPatient(app(), patient);
        McExamine exam = new McExamine();
        exam.setPatient(patient);
        exam.setExamNumber(1);
        exam.setRecordedDate(new java.util.Date());
        exam.setFileName(code + ".ecg");
        try (InputStream in = app().getResources().openRawResource(R.raw.demo)) {
            Files.copy(in, exam.getFullFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return Database.readExam(app(), Database.addExam(app(), exam));
    }

    /** Sending switched on (a registered account) with the receiver as the only, selected one. */
    public static void sendTo(Receiver receiver, boolean delivery, boolean interpretation) {
        ProgramSettings.setRegStatus(true);
        ControlPanelSettings.setSendOn(true);
        // as the Responses settings page stores them
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("pref_response_delivery", delivery)
                .putBoolean("pref_response_interpretation", interpretation).commit();
        Receivers receivers = new Receivers();
        receivers.add(receiver);
        receivers.select(0);
        ReceiversListSettings.setReceivers(receivers);
    }

    /** Opens the exam list, checks the given exams and picks the send menu entry. */
    public static ExamListActivity sendFromExamList(int menuId, long... examIds) {
        ExamListActivity list = Robolectric.buildActivity(ExamListActivity.class).setup().get();
        ListView lv = list.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getCount(); i++)
            for (long id : examIds)
                if (lv.getItemIdAtPosition(i) == id)
                    lv.performItemClick(lv.getChildAt(i), i, id);
        assertTrue(shadowOf(list).clickMenuItem(menuId));
        return list;
    }

    /** Runs the main looper (where send results arrive) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts a stand-in program (stubs/...) and waits for its "ready" line. */
    public static Process startProgram(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = readLine(p);
        assertTrue("stand-in did not start: " + line, line != null && line.startsWith("ready"));
        return p;
    }

    /** Reads the stand-in's output up to the given line. */
    public static void awaitLine(Process p, String expected) throws Exception {
        String line;
        do {
            line = readLine(p);
        } while (line != null && !line.equals(expected));
        assertEquals(expected, line);
    }

    private static String readLine(Process p) throws Exception {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = p.getInputStream().read()) >= 0 && c != '\n')
            b.append((char) c);
        return c < 0 && b.length() == 0 ? null : b.toString();
    }

    /** Starts the Samba stand-in (stubs/samba/start.sh) in a new folder; its share is the folder's "share". */
    public static File startSamba(int port) throws Exception {
        File dir = tempDir("samba");
        startProgram("bash", "stubs/samba/start.sh", dir.getPath(), String.valueOf(port)).waitFor();
        return dir;
    }

    public static void stopSamba(File dir) throws Exception {
        long pid = Long.parseLong(new String(Files.readAllBytes(new File(dir, "run/smbd.pid").toPath())).trim());
        ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
    }

    public static File tempDir(String name) throws Exception {
        return Files.createTempDirectory(name).toFile();
    }

    /** The running test's application (a new one for each test of a class). */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
