/*
 * Runs a TCP server on the device's local address that receives patient lists and opens an
 * activity for them. onStartCommand starts or restarts the server on a port taken from the intent
 * or from the last run, and a stop action closes it. A ServerThread binds a ServerSocket and hands
 * each accepted connection to its own worker. The worker sends a greeting, reads a length-prefixed
 * encoded payload, decodes it into an envelope and passes it to a SocketCallbackHandle. The
 * handler copies each message into numbered intent extras, wakes the screen if needed and starts
 * the activity; failures become notifications unless the server is stopping.
 */
package ru.jalberen.socket;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.renrinia.webservice.AtesBirthDate;
import com.renrinia.webservice.ByteArrayConverter;
import com.renrinia.webservice.ExamInfo;
import com.renrinia.webservice.PatientInfo;
import com.renrinia.webservice.Registrator;
import com.renrinia.webservice.SocketSendMessage;
import com.renrinia.webservice.SocketSendMessageBody;
import com.renrinia.webservice.SocketSendMessageEnvelope;
import com.renrinia.webservice.SocketSendMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.sender.NotificationViewActivity;
import ru.jalberen.utils.NetworkUtil;
import ru.jalberen.utils.NotificationHelper;

public class SocketBackgroundService extends Service {

    /**
     * Used when the start intent has no PORT extra.
     */
    private static final int DEF_PORT			= 2222;
    public  static final String START_SERVER	= "startserver";
    public  static final String STOP_SERVER	= "stopserver";
    public  static final String PORT			= "Port";
    /**
     * Three minutes, 3 × 60 × 1000 = 180000 ms; it is both the wake lock timeout and the longest
     * wait for the screen to turn on.
     */
    private static final long MAX_WAKE_WAIT = 3L * 60L * 1000L;

    /**
     * Static so that a sticky restart with a null intent can rebind to the port used last time.
     */
    private static int lastPort = DEF_PORT;


    /**
     * Although this extends Thread, it is wrapped in a separate Thread at start-up, so
     * Thread.currentThread() inside run is that wrapper, which closeSocket interrupts.
     */
    public class ServerThread extends Thread {

        private InetAddress addr;
        private int port;
        private SocketCallback receiveCallback;

        public static final String SEND_MESSAGE		= "sendMessage";
        public static final String BYE		        = "bye";

        public ServerThread(InetAddress addr, int port, SocketCallback receiveCallback){
            this.setPort(port);
            this.receiveCallback = receiveCallback;
        }

        @Override
        public void run() {
            Socket s = null;
            try {
                // Binding under the service monitor pairs with the synchronized closeSocket:
                // either closeSocket runs first and the interrupt check returns before binding, or
                // the socket is already published when closeSocket looks at it.
                synchronized (SocketBackgroundService.this) {
                    if (Thread.currentThread().isInterrupted())
                        return;
                    serverSocket = new ServerSocket(getPort(), 0, addr);
                }
                // accept does not react to interrupts; closeSocket closes the socket, so accept
                // throws and the catch below ends the loop.
                while(!Thread.currentThread().isInterrupted()){
                    s = serverSocket.accept();
                    SocketClient client = new SocketClient(s, receiveCallback);
                    // Each client runs on its own thread, so a slow client or a long onResponse
                    // does not hold up accept.
                    Thread worker = new Thread(client);
                    worker.start();
                }
            } catch (Exception e) {
                // Also reached when closeSocket closes the socket; the handler's stopping flag
                // keeps that case from showing a notification.
                if (receiveCallback!=null)
                    receiveCallback.onFailure(null, e);
            }
            finally {
                if (s!=null) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        /**
         * Класс, реализующий взаимодействие конкретного клиента с сервером
         */
        class SocketClient implements Runnable{

            private Socket clientSocket;
            private SocketCallback receiveCallback;

            public SocketClient(Socket s, SocketCallback receiveCallback){
                clientSocket = s;
                this.receiveCallback = receiveCallback;
            }

            @Override
            public void run() {
                try{
                    processClient(clientSocket, receiveCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (receiveCallback!=null)
                        receiveCallback.onFailure(null, e);
                }
            }

            /**
             * Returns false when an exception was reported through onFailure, true otherwise.
             */
            private boolean processClient(Socket clientSocket, SocketCallback receiveCallback) {
                BufferedReader in = null;
                SocketSendMessageEnvelope msg = null;
                try{
                    in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                    PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
                    // The greeting is sent as soon as the client connects; autoflush on println
                    // makes it leave immediately.
                    out.println("200 OK");
                    String firstLine;
                    // Lines other than bye and a sendMessage header are only logged; end of stream
                    // also ends the loop, without any callback.
                    while((firstLine = in.readLine())!=null) {
                        Log.d("jalberen.socketSocket", firstLine);
                        // trim lets a "bye" with surrounding spaces end the session.
                        if (firstLine.trim().compareTo(BYE) == 0) {
                            break;
                        } else if (firstLine.startsWith(SEND_MESSAGE)) {
                            msg = processSendMessage(firstLine, in, out, receiveCallback);
                            break;
                        }
                    }
                    in.close();
                    out.close();
                    if (clientSocket != null) {
                        clientSocket.close();
                        clientSocket = null;
                    }
                    // Callbacks run after the socket is closed, so onResponse, which can sleep for
                    // minutes, never keeps the connection open. A parsed envelope goes to
                    // onResponse, while a sendMessage header that produced no envelope gives
                    // onFailure with a null throwable.
                    if (receiveCallback!=null){
                        if (msg!=null)
                            receiveCallback.onResponse(msg);
                        else if (firstLine != null && firstLine.startsWith(SEND_MESSAGE))
                            receiveCallback.onFailure(null, null);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    if (receiveCallback!=null)
                        receiveCallback.onFailure(null, e);
                    return false;
                }
                finally {
                    // Repeats the closes for the exception path; closing an already closed socket
                    // or reader has no effect.
                    if (clientSocket!=null){
                        try {
                            clientSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in!=null){
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }

            /**
             * The header is "sendMessage", one whitespace, a decimal count, then text. The count
             * is the number of raw characters read after the header line, and those are appended
             * to the header's trailing text. For example, "sendMessage 5AB" followed by "CDEFG"
             * gives "ABCDEFG".
             */
            private SocketSendMessageEnvelope processSendMessage(String firstLine, BufferedReader in, PrintWriter out, SocketCallback receiveCallback) throws Exception {
                String line = firstLine;
                // If the header does not match yet, for example a bare "sendMessage", the next
                // line is joined to it without a separator and matched again until it matches or
                // the stream ends.
                Pattern pt = Pattern.compile("^" + SEND_MESSAGE + "\\s(\\d+)(.*)");
                while (true){
                    Matcher m = pt.matcher(line);
                    if (m.find()) {
                        // A count too large for an int makes valueOf throw, and processClient
                        // reports that through onFailure.
                        int series_size = Integer.valueOf(m.group(1));
                        String encoded = m.group(2);
                        // The buffer is capped at 8192 chars, so a declared size of 20000 is read
                        // in chunks of at most 8192 rather than allocated at once; a size of 0
                        // skips the read loop.
                        char[] cbuf = new char[Math.min(series_size, 8192)];
                        StringBuilder series = new StringBuilder();
                        int remaining = series_size;
                        while (remaining > 0) {
                            int result = in.read(cbuf, 0, Math.min(remaining, cbuf.length));
                            // End of stream before all declared characters arrive gives null,
                            // which processClient reports as a failure.
                            if (result < 0)
                                return null;
                            series.append(cbuf, 0, result);
                            remaining -= result;
                        }
                        encoded += series.toString();
                        // The decoded bytes are taken as UTF-8 XML and read into the envelope by a
                        // persister set up with the date format yyyy-MM-dd.
                        byte[] msg = new ByteArrayConverter().read(encoded);
                        String xmlFromServer = new String (msg, Charset.forName("UTF-8"));
                        return Registrator.getPersister("yyyy-MM-dd").read(SocketSendMessageEnvelope.class, xmlFromServer);
                    } else {
                        String nextLine = in.readLine();
                        if (nextLine == null)
                            break;
                        line = line + nextLine;
                    }
                }
                return null;
            }
        }
    }

    /**
     * serverSocket is shared between this service and the running ServerThread; socketCallback is
     * replaced on every start.
     */
    private Thread serverThread						= null;
    private ServerSocket serverSocket				= null;
    private SocketCallbackHandle socketCallback	    = new SocketCallbackHandle();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart and is treated as a start on lastPort.
        String command = START_SERVER;
        if (intent != null)
            command = intent.getAction();
        if (command.equals(START_SERVER)) {
            // Any previous server is closed before the port is bound again.
            closeSocket();
            int port = DEF_PORT;
            if (intent != null)
                port = intent.getIntExtra(PORT, DEF_PORT);
            else
                port = lastPort;
            lastPort = port;
            // The old handler was marked stopping by closeSocket, so the old thread, which keeps
            // it, stays silent when its socket closes, and the new server reports failures
            // normally.
            socketCallback = new SocketCallbackHandle();
            InetAddress addr = null;
            try
            {
                addr = InetAddress.getByName(NetworkUtil.getLocalIpAddress());
                serverThread = new Thread(new ServerThread(addr, port, socketCallback));
                serverThread.start();
            } catch (Exception e) {
                e.printStackTrace();
                socketCallback.onFailure(null, e);
            }
        }
        if (command.equals(STOP_SERVER)) {
            closeSocket();
        }
        // START_STICKY lets the system recreate the service after it is killed and call this
        // method again with a null intent.
        return START_STICKY;
    }

    private class SocketCallbackHandle implements SocketCallback<SocketSendMessageEnvelope>{

        /**
         * Set only by closeSocket; once true, every failure of this handler is ignored.
         */
        private boolean stopping = false;

        @Override
        public void onResponse(SocketSendMessageEnvelope response) {
            SocketSendMessageBody body = response.getBody();
            SocketSendMessages messages = body != null ? body.getMessages() : null;
            List<SocketSendMessage> il = messages != null ? messages.getMessages() : null;
            // If the body, message list or list is missing, nothing is opened.
            if (il != null) {
                Intent activityIntent = new Intent("ru.jalberen.easyecg.entry");
///////////////// INCLUDE INTENT FROM PASSED RESP
                Iterator<SocketSendMessage> sit = il.iterator();
                // Numbers start at 1. PATIENTS is pn-1, the count of messages iterated, so three
                // messages give 3 even if one had no exam info and left no extras.
                int pn = 1;
                while (sit.hasNext()){
                    SocketSendMessage message = sit.next();
                    addNextPatient(message, activityIntent, pn);
                    pn++;
                }
                activityIntent.putExtra("PATIENTS", pn-1);
                // An activity started from a Service context needs a new task.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Runs on the client worker thread. While the screen is off it checks once a
                // second and gives up after MAX_WAKE_WAIT; an interrupt only prints and the loop
                // continues.
                if (!wakeUp()) {
                    // экран был выключен - ждём его включения, но не дольше MAX_WAKE_WAIT
                    long lct = System.currentTimeMillis();
                    while (ApplicationAtes.isScreenOff()) {
                        try {
                            Thread.sleep(1000L);
                            if (System.currentTimeMillis() - lct > MAX_WAKE_WAIT)
                                break;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The activity is started even when the wait timed out with the screen still off.
                SocketBackgroundService.this.startActivity(activityIntent);
            }
        }

        private boolean wakeUp(){
            if (ApplicationAtes.isScreenOff()) {
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP makes the lock turn the screen on; the timed acquire
                // releases it by itself after MAX_WAKE_WAIT. Returns false when it had to wake the
                // screen.
                PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK|
                                PowerManager.ACQUIRE_CAUSES_WAKEUP),
                        "SocketBackgroundService:");
                wl.acquire(MAX_WAKE_WAIT);
                return false;
            }
            return true;
        }

        /**
         * Returns false and adds nothing when there is no ExamInfo, though the caller still uses
         * up that number.
         */
        public boolean addNextPatient(SocketSendMessage message, Intent intentSource, int numberInList) {
            ExamInfo eInfo = message.getExamInfo();
            if (eInfo == null)
                return false;
            PatientInfo patientInfo = eInfo.getPatientInfo();
            // numberInList 2 gives "_N2", so the keys become names such as PATIENT_CODE_N2.
            String postfix = "_N"+String.valueOf(numberInList);
            if (patientInfo != null) {
                String str = patientInfo.getCode();
                if (str != null)
                    intentSource.putExtra("PATIENT_CODE" + postfix, str);
                str = patientInfo.getLName();
                if (str != null)
                    intentSource.putExtra("PATIENT_LNAME" + postfix, str);
                str = patientInfo.getFName();
                if (str != null)
                    intentSource.putExtra("PATIENT_FNAME" + postfix, str);
                str = patientInfo.getMName();
                if (str != null)
                    intentSource.putExtra("PATIENT_MNAME" + postfix, str);
                // Unlike the string fields, sex is written whenever patient info exists, whatever
                // getSex returns.
                intentSource.putExtra("PATIENT_SEX" + postfix, McPatient.sexByName(patientInfo.getSex()));
                AtesBirthDate birthDate = patientInfo.getBirthDate();
                if (birthDate != null) {
                    intentSource.putExtra("PATIENT_BIRTH_DATE_DAY" + postfix, birthDate.getDay());
                    intentSource.putExtra("PATIENT_BIRTH_DATE_MONTH" + postfix, birthDate.getMonth());
                    intentSource.putExtra("PATIENT_BIRTH_DATE_YEAR" + postfix, birthDate.getYear());
                }
                str = patientInfo.getComment();
                if (str != null)
                    intentSource.putExtra("PATIENT_COMMENT" + postfix, str);
            }
            Integer doExam = eInfo.getDoExam();
            // Written even without patient info; true only when doExam is exactly 1, and false for
            // null or any other value.
            intentSource.putExtra("START_MONITOR" + postfix, ((doExam != null) && (doExam == 1)) );
            return true;
        }

        public void setStopping(boolean stopping) {
            this.stopping = stopping;
        }

        @Override
        public void onFailure(Object response, Throwable t) {
            // The request argument is ignored. A null throwable, as from an unparsed sendMessage,
            // falls back to the generic text.
            if (stopping)
                return;
            final Context context = ApplicationAtes.getAppContext();
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationHelper.showNotification(
                    0L, "AtesRemoteImport", context,
                    context.getString(R.string.import_patient_error_title),
                    t != null ? t.getLocalizedMessage() : "Error during incoming socket read.",
                    R.drawable.attention,
                    t != null ? t.getLocalizedMessage() : "Error during incoming socket read.",
                    i, null, 0, new NotificationHelper.ChannelInfo("ATES Send/Receiver", "ATES Send/Receiver", "10001",
                            NotificationManager.IMPORTANCE_DEFAULT, false, NativeDisplayerActivity.class, NotificationViewActivity.class));
        }
    }

    /**
     * Shares the service monitor with the bind in ServerThread.run. The interrupt stops the accept
     * loop, and stopping is set before the close so the resulting accept exception does not show a
     * notification.
     */
    private synchronized void closeSocket() {
        if (serverThread != null)
            serverThread.interrupt();
        if (serverSocket!=null){
            try {
                socketCallback.setStopping(true);
                serverSocket.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }
}
