/*
 * Points the SMTP settings at a free port where nothing listens yet, adds two exams and an e-mail
 * receiver, and picks "send not sent", so both sends fail with two error requests and two error
 * notifications. It then starts a GreenMail SMTP server on that same port with the account the
 * settings use and picks "send failed". The test checks that two mails arrive, that both exams end
 * in done requests, and that the posted result notifications now count two successes and no
 * errors. The results helper counts notifications by the start of their text.
 */
package ru.jalberen.sender;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.SendSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * Bulk send from the exam list. Each send is recorded as a request (done or failed) and ends
 * with a result notification; "send failed" sends again what failed.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkSendTest {
    /**
     * Stays null until the second half of the test, so the teardown only stops a server that was
     * started.
     */
    private GreenMail mail;

    @After
    public void stopMail() {
        if (mail != null)
            mail.stop();
    }

    @Test
    public void unsentExamsFailWhileTheServerIsDownAndGoOutOnResend() throws Exception {
        // freePort closes its socket before returning, so connections to this port are refused
        // until GreenMail starts.
        int port = freePort();
        SendSettings.setHost("127.0.0.1");
        SendSettings.setPort(String.valueOf(port));
        SendSettings.setLogin("ecg");
        SendSettings.setPassword("secret");
        SendSettings.setEmailFrom("ecg@clinic.test");
        // Plain SMTP with no SSL or STARTTLS, matching the PROTOCOL_SMTP setup of the server
        // started later.
        SendSettings.setSSLEnabled(false);
        SendSettings.setStartTLSEnabled(false);
        long first = addRecordedExam("B-1", "Orlov").getID();
        long second = addRecordedExam("B-2", "Belova").getID();
        // Delivery replies are on and interpretation replies are off.
        sendTo(new Receiver(0, "Doctor", "doctor@clinic.test", true), true, false);

        // no mail server yet: both unsent exams fail
        sendFromExamList(R.id.menu_exam_list_send_not_sent);
        // One error request for each of the two exams.
        waitFor(() -> Database.readRequestsByStatus(context, McRequest.STATUS_ERROR).size() == 2);
        assertEquals(2, results(R.string.sender_send_error));

        // Uses the port already stored in the settings, so the resend reaches the server without
        // changing them.
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        // Login and password match the ones stored in SendSettings above.
        mail.setUser("ecg@clinic.test", "ecg", "secret");
        sendFromExamList(R.id.menu_exam_list_send_error_sent);
        // Waits up to 120000 ms for both messages.
        assertTrue(mail.waitForIncomingEmail(120000, 2));
        waitFor(() -> Database.readRequestsByStatus(context, McRequest.STATUS_DONE).size() == 2);
        List<Long> done = new ArrayList<>();
        for (McRequest r : Database.readRequestsByStatus(context, McRequest.STATUS_DONE))
            done.add(r.getExamID());
        assertTrue(done.contains(first) && done.contains(second));
        assertEquals(2, results(R.string.sender_send_ok));
        // Zero means none of the earlier error notifications are still among the posted ones.
        assertEquals(0, results(R.string.sender_send_error));
    }

    /** How many result notifications there are whose text starts with the given result. */
    private static int results(int result) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int count = 0;
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(context.getString(result) + ": "))
                count++;
        return count;
    }
}
