package ru.jalberen.response_delivery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.SendSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.jalberen.response_delivery.ResponseTestSupport.*;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * The delivery and interpretation of an exam sent to the SOAP web service are fetched from it
 * (stand-in stubs/soap/SoapServer.java, https on this machine) when the response alarm goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapResponseTest {
    private Process server;

    @After
    public void stopServer() {
        server.destroy();
    }

    // Service mode 0 (repeating alarm, DeliveryService); taking the messages off the server raises no error.
    @Test
    public void deliveryAndInterpretationAreFetchedAndApplied() throws Exception {
        int port = freePort();
        server = startProgram("java", "stubs/soap/SoapServer.java", String.valueOf(port), "target/tls/server.p12");
        McExamine exam = addRecordedExam("S-1", "Ivanov");
        Receiver service = new Receiver(2, "Clinic", "127.0.0.1:" + port + "/ws", true);
        service.setValue(Receiver.HTTP_VALUE_INDEX_USER, "doctor");
        service.setValue(Receiver.HTTP_VALUE_INDEX_PASSWORD, "secret");
        service.setValue(Receiver.HTTP_VALUE_INDEX_RECIPIENT, "R1");
        sendTo(service, true, true);
        SendSettings.setServiceType(0);
        sendFromExamList(R.id.menu_exam_list_send, exam.getID());
        waitFor(() -> !Database.readRequestsByStatus(app(), McRequest.STATUS_DONE).isEmpty());

        DeliveryService pass = (DeliveryService) fireResponseAlarm().get();
        waitFor(() -> Database.readProcessRequests(app(), Database.getRequestStartDate()).isEmpty());
        waitFor(() -> pass.getProcessingCount() == 0);

        McExamine updated = Database.readExam(app(), exam.getID());
        assertEquals("Sinus rhythm. Normal ECG.", updated.getInterpretation());
        assertEquals("Ivanov", updated.getPatient().getLastName());
        assertEquals("S-1", updated.getPatient().getCode());
        waitFor(() -> notification(R.string.response_delivery_text) != null);
        waitFor(() -> notification(R.string.response_delivery_interpretation_text) != null);
        assertNull(notification(R.string.error_title));

        // the next pass finds nothing awaited and cancels the checker's alarm
        fireResponseAlarm();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
