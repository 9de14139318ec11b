package ru.jalberen.response_delivery;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.settings.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * R1/R2: after a send to the SOAP web service (stand-in stubs/soap/SoapServer.java) the response
 * alarm starts the checker service, which fetches the replies, applies them to the exam and tells
 * the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapResponseCheckTest {
    private Process server;
    private ServiceController<ForegroundDeliveryService> service;

    @After
    public void stop() {
        if (service != null)
            service.destroy();
        if (server != null)
            server.destroy();
    }

    @Test
    public void theAlarmFetchesTheInterpretationIntoTheExam() throws Exception {
        int port = freePort();
        File received = tempDir("soap");
        server = startProgram("java", "stubs/soap/SoapServer.java", String.valueOf(port), "target/tls/server.p12",
                "changeit", received.getPath());
        McExamine exam = addRecordedExam("R-1", "Popov");
        Receiver ws = new Receiver(2, "Clinic", "https://127.0.0.1:" + port + "/ws/", true);
        ws.setValue(Receiver.HTTP_VALUE_INDEX_USER, "doctor");
        ws.setValue(Receiver.HTTP_VALUE_INDEX_PASSWORD, "secret");
        ws.setValue(Receiver.HTTP_VALUE_INDEX_RECIPIENT, "R1");
        sendTo(ws, true, true);
        sendFromExamList(R.id.menu_exam_list_send, exam.getID());
        waitFor(() -> !Database.readRequestsByStatus(context, McRequest.STATUS_DONE).isEmpty());

        // the alarm set by the send goes off: its receiver starts the checker service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf((Application) context).getNextStartedService();
        assertEquals(ForegroundDeliveryService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(ForegroundDeliveryService.class, start).create().startCommand(0, 1);

        // the delivery and the interpretation are applied, told to the user and deleted on the service
        waitFor(() -> "Sinus rhythm. Normal ECG.".equals(Database.readExam(context, exam.getID()).getInterpretation()));
        awaitLine(server, "deleteMessage 0");
        McRequest request = Database.readRequestsByStatus(context, McRequest.STATUS_DONE).get(0);
        assertFalse(request.isDeliveryResponseNeed() || request.isInterpretationNeed());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(titles.contains(context.getString(R.string.response_delivery_text)));
        assertTrue(titles.contains(context.getString(R.string.response_delivery_interpretation_text)));
    }
}
