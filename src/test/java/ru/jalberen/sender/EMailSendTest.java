/*
 * Starts a GreenMail SMTP server on a free port, points the send settings at it with IMAP turned
 * on, and sends one recorded exam to an e-mail receiver that asks only for a delivery reply. After
 * the mail arrives and the request is done, the test walks the message's multipart body. It
 * collects the file names of the attachments in order and checks that there are exactly two: first
 * a .ecg_z zip whose first entry ends in .lock_a, then an .info_response file. Finally it checks
 * that the done request belongs to the exam.
 */
package ru.jalberen.sender;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.SendSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * An exam sent from the exam list by e-mail (SMTP stand-in: GreenMail on this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class EMailSendTest {
    /**
     * Set first in the test, so the teardown can stop it; it stays null only if the test fails
     * before it is created.
     */
    private GreenMail mail;

    @After
    public void stopMail() {
        if (mail != null)
            mail.stop();
    }

    // Only a delivery reply is asked for, and replies are read over IMAP (which must not change how mail is sent).
    @Test
    public void theExamArrivesAsZipWithTheDeliveryRequest() throws Exception {
        mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        mail.setUser("ecg@clinic.test", "ecg", "secret");
        SendSettings.setHost("127.0.0.1");
        // Reads the port back from the running server rather than reusing a separate freePort
        // call.
        SendSettings.setPort(String.valueOf(mail.getSmtp().getPort()));
        SendSettings.setLogin("ecg");
        SendSettings.setPassword("secret");
        SendSettings.setEmailFrom("ecg@clinic.test");
        SendSettings.setSSLEnabled(false);
        SendSettings.setStartTLSEnabled(false);
        // IMAP only affects how replies are read, and the assertions below check that the outgoing
        // SMTP mail looks the same.
        SendSettings.setImap(true);
        McExamine exam = addRecordedExam("M-1", "Petrov");
        // Delivery replies are on and interpretation replies are off.
        sendTo(new Receiver(0, "Doctor", "doctor@clinic.test", true), true, false);

        sendFromExamList(R.id.menu_exam_list_send, exam.getID());
        assertTrue(mail.waitForIncomingEmail(120000, 1));
        waitFor(() -> !Database.readRequestsByStatus(context, McRequest.STATUS_DONE).isEmpty());

        // Only one message is expected, as awaited above.
        MimeMessage message = mail.getReceivedMessages()[0];
        assertEquals("doctor@clinic.test", message.getAllRecipients()[0].toString());
        List<String> names = new ArrayList<>();
        Multipart parts = (Multipart) message.getContent();
        for (int i = 0; i < parts.getCount(); i++) {
            Part part = parts.getBodyPart(i);
            // The body text part has no file name and is skipped, so only attachments are counted.
            if (part.getFileName() == null)
                continue;
            names.add(part.getFileName());
            if (part.getFileName().endsWith(".ecg_z"))
                try (ZipInputStream zip = new ZipInputStream(part.getInputStream())) {
                    // Only the zip's first entry is checked.
                    assertTrue(zip.getNextEntry().getName().endsWith(".lock_a"));
                }
        }
        // The order matters: the zip must come before the .info_response file.
        assertEquals(2, names.size());
        assertTrue(names.get(0).endsWith(".ecg_z"));
        assertTrue(names.get(1).endsWith(".info_response"));
        // The first done request must be the one for this exam.
        assertEquals(exam.getID(), Database.readRequestsByStatus(context, McRequest.STATUS_DONE).get(0).getExamID());
    }
}
