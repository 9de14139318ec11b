/*
 * Checks that replies to an exam sent by e-mail are fetched when the response alarm fires. Before
 * each test a GreenMail server with SMTP, POP3 and IMAP on local ports is started, and the send
 * settings are pointed at it without SSL or STARTTLS. Each test then sends an exam, drops the
 * reply into the mailbox and fires the alarm. The reply is applied to the exam and patient, a
 * notification is posted and tapping it opens the exam; a server that cannot be reached gives an
 * error notification instead. The POP port is set per test because the same setting also carries
 * the IMAP port.
 */
package ru.jalberen.response_delivery;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.sender.NotificationViewActivity;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.SendSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.jalberen.response_delivery.ResponseTestSupport.*;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * Replies to an exam sent by e-mail are read from the mailbox (stand-in: GreenMail on this machine)
 * when the response alarm goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class EMailResponseTest {
    /**
     * The server and mailbox user are shared by the set-up, the tests and the cleanup.
     */
    private GreenMail mail;
    private GreenMailUser user;

    @Before
    public void startMail() throws Exception {
        // GreenMail's own mail library (on the test class path only) also names a pop3 provider; the app's is meant
        System.setProperty("mail.pop3.class", "com.sun.mail.pop3.POP3Store");
        mail = new GreenMail(new ServerSetup[]{new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_POP3),
                new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
        // The address, login and password match the settings set below.
        user = mail.setUser("ecg@clinic.test", "ecg", "secret");
        SendSettings.setHost("127.0.0.1");
        SendSettings.setPort(String.valueOf(mail.getSmtp().getPort()));
        SendSettings.setLogin("ecg");
        SendSettings.setPassword("secret");
        SendSettings.setEmailFrom("ecg@clinic.test");
        SendSettings.setSSLEnabled(false);
        SendSettings.setStartTLSEnabled(false);
        SendSettings.setPopHost("127.0.0.1");
        SendSettings.setPopSSLEnabled(false);
        SendSettings.setPopStartTLSEnabled(false);
        // POP3 is the default here; the IMAP test switches to IMAP and to service type 1 in its
        // own body.
        SendSettings.setImap(false);
        SendSettings.setServiceType(0);
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    // Service mode 0: the repeating alarm starts DeliveryService; once nothing is awaited the alarm is cancelled.
    @Test
    public void pop3InterpretationIsSavedNotifiedAndOpensTheExam() throws Exception {
        SendSettings.setPopPort(String.valueOf(mail.getPop3().getPort()));
        McExamine exam = sendExam("M-1", "Petrov");
        deliverAttachment(user, "M-1.response.txt", reply(exam.getID()));

        // fireResponseAlarm returns the controller of the service the alarm starts, so the
        // service's class shows which mode ran.
        ServiceController<?> service = fireResponseAlarm();
        assertEquals(DeliveryService.class, service.get().getClass());
        // Waiting only for the interpretation would check the patient and the requests too early.
        waitFor(() -> Database.readExam(app(), exam.getID()).getInterpretation() != null);
        // the patient is saved after the exam, and the requests after the patient
        waitFor(() -> Database.readProcessRequests(app(), Database.getRequestStartDate()).isEmpty());

        McExamine updated = Database.readExam(app(), exam.getID());
        // The reply's two interpretation lines come back joined, with a trailing newline.
        assertEquals("Sinus rhythm, 72 bpm.\nNormal ECG.\n", updated.getInterpretation());
        assertEquals("R-77", updated.getReferralExternalId());
        McPatient patient = updated.getPatient();
        assertEquals("Petrova", patient.getLastName());
        // Sex "female" in the reply is stored as 2.
        assertEquals(2, patient.getSex());
        // The reply is removed from the mailbox once it has been read.
        waitFor(() -> mail.getReceivedMessagesForDomain(user.getEmail()).length == 0);

        waitFor(() -> notification(R.string.response_delivery_interpretation_text) != null);
        Notification n = notification(R.string.response_delivery_interpretation_text);
        // The notification text ends with "]: " followed by the interpretation.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("]: Sinus rhythm, 72 bpm.\nNormal ECG.\n"));
        Intent open = tap(n);
        assertEquals(NativeDisplayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("run mode", 0));
        // The monitor gets run mode 1 and the exam ID negated.
        assertEquals(-exam.getID(), open.getLongExtra("examine ID", 0));
        NativeDisplayerActivity monitor = Robolectric.buildActivity(NativeDisplayerActivity.class, open).setup().get();
        // The monitor's title carries the exam code and the name taken from the reply.
        assertTrue(monitor.getSupportActionBar().getTitle().toString().startsWith("M-1 Petrova Anna"));
        // Opening the exam clears its notification.
        assertNull(notification(R.string.response_delivery_interpretation_text));

        // nothing is awaited any more: the checker's alarm is cancelled
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    // Service mode 1: a one-shot alarm starts ForegroundDeliveryService; the reply is read over IMAP.
    @Test
    public void imapInterpretationIsSavedByTheForegroundService() throws Exception {
        SendSettings.setServiceType(1);
        SendSettings.setImap(true);
        // When IMAP is on, the POP port setting carries the IMAP port.
        SendSettings.setPopPort(String.valueOf(mail.getImap().getPort()));
        McExamine exam = sendExam("M-2", "Petrov");
        deliverAttachment(user, "M-2.response.txt", reply(exam.getID()));

        ServiceController<?> service = fireResponseAlarm();
        assertEquals(ForegroundDeliveryService.class, service.get().getClass());
        waitFor(() -> Database.readExam(app(), exam.getID()).getInterpretation() != null);
        assertEquals("Sinus rhythm, 72 bpm.\nNormal ECG.\n", Database.readExam(app(), exam.getID()).getInterpretation());
        waitFor(() -> notification(R.string.response_delivery_interpretation_text) != null);
        // The foreground service is destroyed here so it does not keep running past the test.
        service.destroy();
    }

    // The mail server cannot be reached: an error notification whose tap shows the server and the failure.
    @Test
    public void unreachableServerShowsTheErrorAndItsDetail() throws Exception {
        SendSettings.setPopPort(String.valueOf(mail.getPop3().getPort()));
        McExamine exam = sendExam("M-3", "Petrov");
        // The port is saved first because the server is stopped before the alarm fires.
        int port = mail.getPop3().getPort();
        mail.stop();

        fireResponseAlarm();
        waitFor(() -> notification(R.string.error_title) != null);

        Intent open = tap(notification(R.string.error_title));
        assertEquals(NotificationViewActivity.class.getName(), open.getComponent().getClassName());
        NotificationViewActivity view = Robolectric.buildActivity(NotificationViewActivity.class, open).setup().get();
        String shown = ((TextView) view.findViewById(R.id.ntext)).getText().toString();
        // The error detail must name the host and port that failed, and the shown text is printed
        // if it does not.
        assertTrue(shown, shown.contains("127.0.0.1:" + port));
        // The exam stays without an interpretation.
        assertTrue(Database.readExam(app(), exam.getID()).getInterpretation() == null);
    }

    /** The exam sent to a doctor by e-mail, asking for an interpretation. */
    private static McExamine sendExam(String code, String lastName) throws Exception {
        McExamine exam = addRecordedExam(code, lastName);
        sendTo(new Receiver(0, "Doctor", "doctor@clinic.test", true), false, true);
        sendFromExamList(R.id.menu_exam_list_send, exam.getID());
        // Waits until the send request is done, so the reply has an exam to match.
        waitFor(() -> !Database.readRequestsByStatus(app(), McRequest.STATUS_DONE).isEmpty());
        return exam;
    }

    /** The doctor's reply file, as the code reads it (Cp1251 "Name::value" lines). */
    private static byte[] reply(long examId) throws Exception {
        // The reply is CRLF lines in Cp1251. Source ID ties it to the exam, and the interpretation
        // runs over two lines.
        return ("From::doctor@clinic.test\r\nSource ID::" + examId + "\r\nLast name::Petrova\r\nFirst name::Anna\r\n"
                + "Sex::female\r\nBirth date::05-03-1980\r\nReferral ID::R-77\r\n"
                + "Interpretation::Sinus rhythm, 72 bpm.\r\nNormal ECG.\r\n").getBytes("Cp1251");
    }
}
