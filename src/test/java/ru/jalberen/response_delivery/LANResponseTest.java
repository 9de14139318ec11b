/*
 * Starts a local Samba server in a temporary folder, selects a LAN receiver that asks only for
 * interpretation replies, sends one recorded exam from the exam list and waits until its request
 * is done. The test then writes two reply files into the share, along with a progress marker for
 * the exam's own reply, and fires the response alarm. It checks that only the reply whose Source
 * ID matches the exam is applied, that this reply and its marker are removed, that the other reply
 * stays, and that an interpretation notification is posted. The teardown stops the server through
 * the pid file it wrote, which it finds through the samba field.
 */
package ru.jalberen.response_delivery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.settings.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.jalberen.response_delivery.ResponseTestSupport.*;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * Replies to an exam sent to a LAN share are read from the share (stand-in: Samba on this machine,
 * stubs/samba/start.sh) when the response alarm goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class LANResponseTest {
    /**
     * Set at the start of the test, so the teardown can find run/smbd.pid under it.
     */
    private File samba;

    @After
    public void stopSamba() throws Exception {
        // The pid file ends with a line break, so trim comes before parsing.
        long pid = Long.parseLong(new String(Files.readAllBytes(new File(samba, "run/smbd.pid").toPath())).trim());
        // If the server process has already exited, ifPresent does nothing.
        ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
    }

    // The reply for the exam is applied and removed with its marker; a reply for an unknown exam stays on the share.
    @Test
    public void theReplyIsAppliedAndAReplyForAnUnknownExamIsLeft() throws Exception {
        samba = tempDir("samba");
        int port = freePort();
        // startProgram returns once the script prints its ready line, and waitFor then waits for
        // the script itself to exit; the server is stopped later through its pid, not through this
        // Process.
        startProgram("bash", "stubs/samba/start.sh", samba.getPath(), String.valueOf(port)).waitFor();
        McExamine exam = addRecordedExam("L-1", "Sidorov");
        // Delivery replies are off and interpretation replies are on.
        sendTo(Receiver.createLANReceiver(1, "Share", "smb://127.0.0.1:" + port + "/ecg", true, "ecg", "ecgpass", "WORKGROUP"),
                false, true);
        sendFromExamList(R.id.menu_exam_list_send, exam.getID());
        waitFor(() -> !Database.readRequestsByStatus(app(), McRequest.STATUS_DONE).isEmpty());

        File share = new File(samba, "share");
        File reply = new File(share, "L-1.response.txt");
        File marker = new File(share, "L-1.txt_progress");
        File unknown = new File(share, "X-9.response.txt");
        // Replies are Cp1251 text with CRLF line ends and key::value lines, and Source ID ties a
        // reply to an exam.
        Files.write(reply.toPath(), ("From::lab\r\nSource ID::" + exam.getID() + "\r\nLast name::Sidorov\r\n"
                + "Interpretation::Sinus bradycardia.\r\n").getBytes("Cp1251"));
        Files.write(marker.toPath(), new byte[0]);
        // The exam's ID plus 100 is not the ID of the exam this test added.
        Files.write(unknown.toPath(), ("From::lab\r\nSource ID::" + (exam.getID() + 100) + "\r\nLast name::Nobody\r\n"
                + "Interpretation::Atrial fibrillation.\r\n").getBytes("Cp1251"));

        fireResponseAlarm();
        waitFor(() -> Database.readExam(app(), exam.getID()).getInterpretation() != null);

        // The CRLF after the value comes back as a single "\n".
        assertEquals("Sinus bradycardia.\n", Database.readExam(app(), exam.getID()).getInterpretation());
        // The files may be removed after the interpretation is stored, so the test polls rather
        // than asserting at once.
        waitFor(() -> !reply.exists() && !marker.exists());
        assertTrue(unknown.exists());
        waitFor(() -> notification(R.string.response_delivery_interpretation_text) != null);
    }
}
