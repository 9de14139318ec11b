/*
 * Holds three tests. The first starts the SOAP server as a separate java process, which writes the
 * files it receives into a temporary folder. It then sends one exam to an HTTP receiver with two
 * recipients and checks that one .ecg_z arrives, that its first entry is an .ecg record larger
 * than 2048 bytes, and that the exam's folder keeps only one .ecg or .ecg_z file. The second
 * builds the Retrofit Notification client with a SimpleXml converter and checks the request that
 * notify would make without sending it. The third calls handleResult directly on both sender
 * classes with an error reply and checks that neither reports success.
 */
package ru.jalberen.sender;

import android.app.Activity;
import android.os.Message;

import com.renrinia.webservice.AtesDateTime;
import com.renrinia.webservice.Notification;
import com.renrinia.webservice.Registrator;
import com.renrinia.webservice.RemoteUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Request;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.RemoteSendSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.jalberen.sender.SendTestSupport.*;

/**
 * An exam sent from the exam list to the SOAP web service (stand-in stubs/soap/SoapServer.java,
 * https on this machine), and the HTTP requests and replies beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapSendTest {
    /**
     * Only the first test starts a server, so the teardown skips null.
     */
    private Process server;

    @After
    public void stopServer() {
        if (server != null)
            server.destroy();
    }

    @Test
    public void theExamReachesTheWebServiceAsOneZip() throws Exception {
        int port = freePort();
        File received = tempDir("soap");
        // The arguments are the port, the TLS keystore, its password and the folder for received
        // files. startProgram returns only after the server's ready line, so the send cannot start
        // before the server listens.
        server = startProgram("java", "stubs/soap/SoapServer.java", String.valueOf(port), "target/tls/server.p12",
                "changeit", received.getPath());
        McExamine exam = addRecordedExam("S-1", "Ivanov");
        // the address as a user types it: no scheme, the app goes over https
        Receiver service = new Receiver(2, "Clinic", "127.0.0.1:" + port + "/ws", true);
        service.setValue(Receiver.HTTP_VALUE_INDEX_USER, "doctor");
        service.setValue(Receiver.HTTP_VALUE_INDEX_PASSWORD, "secret");
        // Two recipients in one value, separated by "; ".
        service.setValue(Receiver.HTTP_VALUE_INDEX_RECIPIENT, "R1; R2");
        // Delivery replies are on and interpretation replies are off.
        sendTo(service, true, false);

        sendFromExamList(R.id.menu_exam_list_send, exam.getID());
        waitFor(() -> !Database.readRequestsByStatus(context, McRequest.STATUS_DONE).isEmpty());

        List<McRequest> done = Database.readRequestsByStatus(context, McRequest.STATUS_DONE);
        assertEquals(exam.getID(), done.get(0).getExamID());
        File[] files = received.listFiles();
        // A single file means the exam went out as one upload, for both recipients together.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".ecg_z"));
        try (ZipFile zip = new ZipFile(files[0])) {
            ZipEntry record = zip.entries().nextElement();
            assertTrue(record.getName().endsWith(".ecg"));
            // The record entry must hold more than 2048 bytes (its uncompressed size), so an empty
            // record fails.
            assertTrue(record.getSize() > 2048);
        }
        // the exported copy and the zip are gone from the phone
        assertEquals(1, exam.getFullFile().getParentFile().listFiles((d, n) -> n.endsWith(".ecg") || n.endsWith(".ecg_z")).length);
    }

    @Test
    public void notifyPostsTheInfoAsXml() throws Exception {
        // The base URL is only used to build the request; no connection is made.
        Notification service = new Retrofit.Builder().baseUrl("https://127.0.0.1/")
                .addConverterFactory(SimpleXmlConverterFactory.create(Registrator.getPersister(null)))
                .build().create(Notification.class);
        Notification.NotifyInfo info = new Notification.NotifyInfo();
        info.setExamDatetime(new AtesDateTime(new Date()));
        info.setSender(new RemoteUser("doctor", "secret"));
        info.getPatientInfo().setCode("S-1");
        // Call.request() builds the OkHttp request without executing it.
        Request request = service.notify(info).request();
        assertEquals("POST", request.method());
        Buffer body = new Buffer();
        // The body is written into an okio Buffer so it can be read as UTF-8 text.
        request.body().writeTo(body);
        assertTrue(body.readUtf8().contains("<NotifyInfo>"));
    }

    @Test
    public void anErrorReplyToAnUploadIsNoSuccess() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // No port is given, and nothing is sent, because the reply is handed to handleResult
        // directly.
        Receiver receiver = new Receiver(2, "Clinic", "127.0.0.1", true);
        // HTTPSenderAlton is used through the HTTPSender type, so both classes face the same
        // check.
        for (HTTPSender sender : new HTTPSender[]{
                new HTTPSender(activity, RemoteSendSettings.getInstance(), false, false, ".ecg", 0, receiver),
                new HTTPSenderAlton(activity, RemoteSendSettings.getInstance(), false, false, ".ecg", 0, receiver)}) {
            Message reply = new Message();
            // The error text goes under the "error" key of the message's data bundle.
            reply.getData().putString("error", "Not Found");
            sender.handleResult(reply);
            assertFalse(sender.isResultOK());
        }
    }
}
