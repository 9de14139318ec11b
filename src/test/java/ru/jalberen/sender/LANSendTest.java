package ru.jalberen.sender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.print.PrintTestSupport;
import ru.jalberen.settings.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * An exam sent from the exam list or the monitor to a LAN share (stand-in: Samba on this machine,
 * stubs/samba/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class LANSendTest {
    private File samba;

    @After
    public void stop() throws Exception {
        if (samba != null)
            stopSamba(samba);
    }

    // Only an interpretation is asked for: the share gets the zip and the interpretation request, no lock files.
    @Test
    public void theExamLandsInTheShareWithTheInterpretationRequest() throws Exception {
        int port = freePort();
        samba = startSamba(port);
        McExamine exam = addRecordedExam("L-1", "Sidorov");
        sendTo(Receiver.createLANReceiver(1, "Share", "smb://127.0.0.1:" + port + "/ecg", true, "ecg", "ecgpass", "WORKGROUP"),
                false, true);

        sendFromExamList(R.id.menu_exam_list_send, exam.getID());
        waitFor(() -> !Database.readRequestsByStatus(context, McRequest.STATUS_DONE).isEmpty());

        String[] names = new File(samba, "share").list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertTrue(names[0].endsWith(".ecg_z"));
        assertTrue(names[1].endsWith(".info_txt"));
        String info = new String(Files.readAllBytes(new File(samba, "share/" + names[1]).toPath()), Charset.forName("Cp1251"));
        assertTrue(info.contains("Source ID::" + exam.getID()));
        assertTrue(info.contains("Last name::Sidorov"));

        // the monitor's Send (a toolbar button) sends to the selected receiver too, not the exam's PDF by e-mail
        NativeDisplayerActivity monitor = PrintTestSupport.reviewFromMainScreen(exam);
        assertTrue(shadowOf(monitor).clickMenuItem(R.id.menu_displayer_send));
        waitFor(() -> Database.readRequestsByStatus(context, McRequest.STATUS_DONE).size() == 2);
        assertEquals(4, new File(samba, "share").list().length);
    }
}
