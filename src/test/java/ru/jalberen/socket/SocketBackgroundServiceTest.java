/*
 * Starts the socket service the way the app does when the socket setting is switched on, then
 * talks to it as a plain TCP client over loopback. The Before method picks a free port, switches
 * the setting on, checks that the started-service intent carries the port, and builds the service
 * from that intent. The After method sends STOP_SERVER. Each test sends one command, expects the
 * greeting and the server to close the connection, then polls for what the server does on its own
 * threads: an activity start, a notification or database rows.
 */
package ru.jalberen.socket;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.easyecg.entry.EasyECGEntryActivity;
import ru.jalberen.main.EasyECGActivity;
import ru.jalberen.settings.ControlPanelSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A program on this machine hands patients to the app over its socket server.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketBackgroundServiceTest {
    /**
     * Two messages: a full patient with DoExam 0, and a second patient with only code, last name
     * and sex.
     */
    private static final String TWO_PATIENTS = "<Envelope><Body><sendMessages>"
            + "<sendMessage><Examine><PatientInfo><Code>S-101</Code><LastName>Ivanov</LastName><FirstName>Ivan</FirstName>"
            + "<Sex>M</Sex><BirthDate>1980-03-05</BirthDate></PatientInfo><DoExam>0</DoExam></Examine></sendMessage>"
            + "<sendMessage><Examine><PatientInfo><Code>S-102</Code><LastName>Petrova</LastName><Sex>F</Sex></PatientInfo>"
            + "</Examine></sendMessage>"
            + "</sendMessages></Body></Envelope>";

    private Application app;
    private SocketBackgroundService service;
    private int port;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A port is taken from a socket that is opened and at once closed, which releases it for
        // the service to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // the socket setting on: the application starts the service with the port
        ControlPanelSettings.setSocketPort(port);
        ControlPanelSettings.setSocketEnabled(true);
        // Setting the flag makes the app start the service; the test reads back the intent it
        // used.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SocketBackgroundService.class.getName(), start.getComponent().getClassName());
        assertEquals(port, start.getIntExtra(SocketBackgroundService.PORT, 0));
        // The start intent is delivered with start id 1.
        service = Robolectric.buildService(SocketBackgroundService.class, start).create().startCommand(0, 1).get();
    }

    @After
    public void stopServer() {
        // A second start command carries STOP_SERVER and start id 2.
        service.onStartCommand(new Intent(SocketBackgroundService.STOP_SERVER), 0, 2);
    }

    @Test
    public void sendMessageImportsThePatientsAndOpensTheMainScreen() throws Exception {
        // The frame is "sendMessage", a space, the length of the Base64 text, a newline, then the
        // Base64 payload.
        assertEquals("200 OK", talk("sendMessage " + base64(TWO_PATIENTS).length() + "\n" + base64(TWO_PATIENTS)));

        // The import runs on the server's thread, so the activity start is polled.
        Intent entry = awaitStartedActivity();
        // The intent is resolved through the package manager, so it may be implicit.
        assertEquals(EasyECGEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(entry, 0).activityInfo.name);
        Robolectric.buildActivity(EasyECGEntryActivity.class, entry).setup();
        // The entry activity hands over to the main screen by starting it.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(EasyECGActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(EasyECGActivity.class, main).setup();

        McPatient first = patient("S-101");
        assertEquals("Ivanov", first.getLastName());
        // Sex "M" is stored as 1.
        assertEquals(1, first.getSex());
        Calendar birth = Calendar.getInstance();
        // The ISO birth date 1980-03-05 is read back field by field.
        birth.setTime(first.getBirthDate());
        assertEquals(1980, birth.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, birth.get(Calendar.MONTH));
        assertEquals(5, birth.get(Calendar.DAY_OF_MONTH));
        assertEquals("Petrova", patient("S-102").getLastName());
    }

    @Test
    public void malformedXmlImportsNothingAndReportsAnError() throws Exception {
        // XML cut off after an opening sendMessage tag.
        String broken = base64("<Envelope><Body><sendMessages><sendMessage>");
        talk("sendMessage " + broken.length() + "\n" + broken);

        String title = app.getString(R.string.import_patient_error_title);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 s for the error notification.
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(title, posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // A failed import starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void byeEndsTheClient() throws Exception {
        assertEquals("200 OK", talk("bye\n"));
        // There is no effect to poll for, so the test waits a fixed time before checking that
        // nothing happened.
        Thread.sleep(500);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertTrue(Database.readPatients(app, null, null).isEmpty());
    }

    /** Sends the text as a client on this machine; returns the greeting once the server has closed the connection. */
    private String talk(String text) throws Exception {
        // Retries refused connections for up to 10 s, because the server may not be listening yet.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String greeting = in.readLine();
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                out.write(text);
                out.flush();
                // A null line means the server closed the connection; any further line fails the
                // test.
                assertNull(in.readLine());
                return greeting;
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(50);
            }
        }
    }

    /**
     * Polls for up to 10 s; fails if no activity was started.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertNotNull(intent);
        return intent;
    }

    private McPatient patient(String code) {
        McPatient pattern = new McPatient();
        pattern.setCode(code);
        List<McPatient> found = Database.readPatients(app, pattern, null);
        // Exactly one patient must have this code.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static String base64(String xml) {
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }
}
