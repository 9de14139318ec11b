package ru.jalberen.response_delivery;

import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.Charset;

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
 * R2 by e-mail: the checker service reads the reply mailbox over POP3 (GreenMail), takes a
 * ".response.txt" attachment as the exam's interpretation and deletes the mail.
 */
@RunWith(RobolectricTestRunner.class)
public class MailResponseCheckTest {
    private GreenMail mail;
    private ServiceController<ForegroundDeliveryService> service;

    @After
    public void stop() {
        if (service != null)
            service.destroy();
        if (mail != null)
            mail.stop();
    }

    @Test
    public void anInterpretationMailReachesTheExam() throws Exception {
        ServerSetup smtp = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
        ServerSetup pop3 = new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_POP3);
        mail = new GreenMail(new ServerSetup[]{smtp, pop3});
        mail.start();
        mail.setUser("ecg@clinic.test", "ecg", "secret");
        SendSettings.setHost("127.0.0.1");
        SendSettings.setPort(String.valueOf(smtp.getPort()));
        SendSettings.setPopHost("127.0.0.1");
        SendSettings.setPopPort(String.valueOf(pop3.getPort()));
        SendSettings.setLogin("ecg");
        SendSettings.setPassword("secret");
        SendSettings.setEmailFrom("ecg@clinic.test");
        SendSettings.setSSLEnabled(false);
        SendSettings.setStartTLSEnabled(false);
        SendSettings.setPopSSLEnabled(false);
        // GreenMail's own mail library also names a POP3 class for javax.mail; the app's reads the JVM's
        // properties, so point it back at its own POP3 class
        System.setProperty("mail.pop3.class", "com.sun.mail.pop3.POP3Store");
        McExamine exam = addRecordedExam("M-2", "Volkov");
        sendTo(new Receiver(0, "Doctor", "doctor@clinic.test", true), false, true);
        sendFromExamList(R.id.menu_exam_list_send, exam.getID());
        waitFor(() -> !Database.readRequestsByStatus(context, McRequest.STATUS_DONE).isEmpty());

        // the doctor's reply to the exam
        String reply = "From::doctor@clinic.test\r\nSource ID::" + exam.getID() + "\r\nCode::M-2\r\nLast name::Volkov\r\n"
                + "First name::Ivan\r\nInterpretation::Sinus rhythm.\r\n";
        GreenMailUtil.sendAttachmentEmail("ecg@clinic.test", "doctor@clinic.test", "Reply", "",
                reply.getBytes(Charset.forName("Cp1251")), "text/plain", "exam.response.txt", "reply", smtp);
        assertTrue(mail.waitForIncomingEmail(120000, 2));

        service = Robolectric.buildService(ForegroundDeliveryService.class,
                new Intent().putExtra("original_intent", new Intent("ru.jalberen.ecg.action.startforeground")))
                .create().startCommand(0, 1);
        waitFor(() -> "Sinus rhythm.\n".equals(Database.readExam(context, exam.getID()).getInterpretation()));
        waitFor(() -> replyMailboxSize() == 0);
        assertEquals("Volkov", Database.readExam(context, exam.getID()).getPatient().getLastName());
    }

    private int replyMailboxSize() {
        try {
            return mail.getManagers().getImapHostManager().getInbox(mail.getUserManager().getUserByEmail("ecg@clinic.test")).getMessageCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
