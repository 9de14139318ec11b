package ru.jalberen.response_delivery;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import com.icegreen.greenmail.user.GreenMailUser;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.util.Properties;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the response tests: the response alarm going off, and the notifications it leads to. */
public final class ResponseTestSupport {
    /** The running test's application (a new one for each test). */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The response alarm the app set goes off; the service its receiver asks for is started. */
    @SuppressWarnings("unchecked")
    static ServiceController<? extends Service> fireResponseAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull("no response alarm", alarm);
        // sent as the alarm goes off; a repeating alarm stays scheduled
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app()).getNextStartedService();
        assertNotNull("the receiver started no service", start);
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(start.getComponent().getClassName());
        return Robolectric.buildService(cls, start).create().startCommand(0, 1);
    }

    /** The posted notification with the given title, or null. */
    static Notification notification(int title) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (app().getString(title).contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                return n;
        return null;
    }

    /** What the notification opens when tapped. */
    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** A mail with the file attached lands in the user's mailbox. */
    public static void deliverAttachment(GreenMailUser user, String fileName, byte[] content) throws Exception {
        MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
        m.setFrom("server@clinic.test");
        m.setRecipients(Message.RecipientType.TO, user.getEmail());
        m.setSubject(fileName);
        MimeBodyPart text = new MimeBodyPart();
        text.setText("See the attachment.");
        MimeBodyPart file = new MimeBodyPart();
        file.setDataHandler(new DataHandler(new ByteArrayDataSource(content, "application/octet-stream")));
        file.setFileName(fileName);
        file.setDisposition(Part.ATTACHMENT);
        m.setContent(new MimeMultipart(text, file));
        m.setSentDate(new java.util.Date());
        m.saveChanges();
        user.deliver(m);
    }
}
