/*
 * Sends an exam file and its related files by e-mail through JavaMail over SMTP or SMTPS. doSend
 * reads the host, port, credentials and TLS flags from EmailSendSettings and connects a transport.
 * It then builds a MIME message for the first receiver, packs the given files into one temporary
 * archive, may add info files, attaches them and sends. The class registers itself on the
 * transport as connection and transport listener, so JavaMail events become status texts through
 * fireSenderText tagged with messageTag. The archive and info files made for a send are deleted
 * after the attempt ends.
 */
package ru.jalberen.mail;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.sender.Sender;
import ru.jalberen.sender.SenderBaseImpl;
import ru.jalberen.settings.EmailSendSettings;
import ru.jalberen.settings.IRemoteConnectSettings;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.utils.Common;
import ru.jalberen.utils.ExportAtes;
import ru.jalberen.utils.NetworkUtil;

/**
 * Implements both JavaMail listener interfaces so doSend can register this same object on its
 * transport and turn every connection and delivery event into a sender status message.
 */
public class EMailSender extends SenderBaseImpl implements TransportListener, ConnectionListener {

    /**
     * Source of every SMTP parameter used in doSend and of the address shown by getFromValue.
     */
    EmailSendSettings sendSettings;

    public EMailSender(Activity context, IRemoteConnectSettings connectionSettings,
                       EmailSendSettings sendSettings, boolean makeResponse,
                       boolean isSendAnswer, String ext, int messageTag, Receiver... receiver) {
        super(context, connectionSettings, makeResponse, isSendAnswer, ext, messageTag, receiver);
        this.sendSettings = sendSettings;
    }

    @Override
    public boolean checkConnection() {
        // Only network reachability is checked here; the mail server itself is first contacted
        // when doSend connects.
        return NetworkUtil.checkInetConnection(context);
    }

    /**
     * filePath[0] is the main exam file and any later elements are extra attachments, with null
     * entries skipped. Returns true only when sendMessage returned without an exception; every
     * failure is passed to fireSenderText with the error flag set, and false is returned.
     */
    @Override
    protected boolean doSend(String... filePath) {

        javax.mail.Message message = null;

        //Регистрируем обработчики типов содержимого
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
        // These mappings tell the activation framework which handler writes each MIME type when
        // the message is serialized. They are added to the shared default command map on every
        // call.
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");

        // filePath must hold at least one element; this index runs before the try block, so an
        // empty array escapes as an exception instead of being reported.
        String file = filePath[0];

        boolean isSSL = sendSettings.isSSLEnabled();
        boolean isStartTLS = sendSettings.isStartTLSEnabled();
        boolean isImap = sendSettings.isImap();
        String subject = sendSettings.getSubject();
        String body = sendSettings.getBody();
        // receivers must hold a non-null first element; its value becomes the TO address and is
        // also used for the CC and BCC headers below.
        String sEmailTo = this.receivers[0].getValue();
        String sEmailFromPlainAuth = sendSettings.getLogin();
        String sEmailFromPwdAuth = sendSettings.getPassword();
        String EmailFromPort = sendSettings.getPort();
        String sEmailFrom = sendSettings.getEmailFrom();
        String sEmailSMTPHost = sendSettings.getHost();

        Properties props = new Properties();
        // The same port is stored under the smtp, smtps and imaps keys, so it applies whichever
        // protocol is chosen below.
        props.put("mail.smtp.host", sEmailSMTPHost);
        props.put("mail.smtp.port", EmailFromPort);
        props.put("mail.imaps.port", EmailFromPort);
        props.put("mail.mime.charset", sendSettings.getCharset());
        props.put("mail.smtp.socketFactory.port", EmailFromPort);
        props.setProperty("mail.smtp.socketFactory.fallback", "false");
        props.setProperty("mail.smtps.socketFactory.fallback", "false");
        props.put("mail.smtp.ssl.enable", isSSL);
        props.put("mail.smtp.starttls.enable", isStartTLS);
        props.put("mail.smtp.auth", true);
        props.put("mail.smtps.ssl.enable", isSSL);
        props.put("mail.smtps.starttls.enable", isStartTLS);
        props.put("mail.smtps.auth", true);
        props.put("mail.smtps.port", EmailFromPort);
        // With mail.debug set, the session prints the full protocol dialogue, including the login
        // exchange, to standard output.
        props.put("mail.debug", "true");
        // The IMAP flag is for incoming mail only. Plain smtp is used only when SSL is not set,
        // and STARTTLS still applies there if it is enabled.
        String transport = "";
        if (isSSL) transport = "smtps";
        else transport = "smtp";
        props.put("mail.transport.protocol", transport);

        // No Authenticator is given to the session; the login and password are passed straight to
        // connect instead.
        Session mailSession = Session.getInstance(props);

        boolean sent = false;
        File zipFile = null, txtSourceFile = null, sourceTxtFile = null;
        Transport transportT = null;
        try {

            transportT = mailSession.getTransport(transport);
            transportT.addConnectionListener(this);
            transportT.addTransportListener(this);
            // Connecting comes before building the message, so a wrong host or login fails before
            // any compression work. The listeners are added first so the opened event is reported.
            transportT.connect(sEmailSMTPHost, sEmailFromPlainAuth, sEmailFromPwdAuth);

            message = new MimeMessage(mailSession);
            InternetAddress from = new InternetAddress(sEmailFrom);
            // setPersonal may throw UnsupportedEncodingException, which has its own catch clause
            // below.
            from.setPersonal(ProgramSettings.getProgramID());
            message.setFrom(from);

            InternetAddress[] addressTo = new InternetAddress[1];
            addressTo[0] = new InternetAddress(sEmailTo);
            message.setRecipients(javax.mail.Message.RecipientType.TO, addressTo);
            // setRecipients replaces the whole CC list, so when a non-null second receiver exists
            // its address becomes the only CC entry.
            message.setRecipients(javax.mail.Message.RecipientType.CC,
                    InternetAddress.parse(sEmailTo, true));
            if (this.receivers.length > 1) {
                if (receivers[1] != null) {
                    InternetAddress[] addressCc = new InternetAddress[1];
                    addressCc[0] = new InternetAddress(receivers[1].getValue());
                    message.setRecipients(javax.mail.Message.RecipientType.CC, addressCc);
                }
            }

            message.setRecipients(javax.mail.Message.RecipientType.BCC,
                    InternetAddress.parse(sEmailTo, false));

            message.setSubject(subject);
            message.setSentDate(new Date());
            // The plain text body set here stays only until setFileAsAttachments replaces the
            // content with a multipart led by the exam description.
            setTextContent(message, body);
            message.saveChanges();

            //собираем файлы для вложения
            ArrayList<String> filenames = new ArrayList<String>();
            ArrayList<String> filepaths = new ArrayList<String>();

            // filepaths and filenames are parallel lists: setFileAsAttachments pairs them by
            // index, so both must grow together.
            ExportAtes.getAttachmentFiles(this.examine, file, filepaths, filenames, examExt);

            File sourceFile = new File(file);
            // The three work paths share the source file's folder and the name from
            // Common.extractFilename, differing only in their suffix: .ecg_z for the archive,
            // .info_response and .info_txt for the info files.
            String zipSourceFilePath = sourceFile.getParentFile() + File.separator
                    + Common.extractFilename(sourceFile.getName()) + ".ecg_z";

            String zipSourceResponsePath = sourceFile.getParentFile() + File.separator
                    + Common.extractFilename(sourceFile.getName()) + ".info_response";

            String zipSourceTxtPath = sourceFile.getParentFile() + File.separator
                    + Common.extractFilename(sourceFile.getName()) + ".info_txt";

            // Index 1 onward holds the extra attachments; each is added with its bare file name so
            // the two lists stay aligned.
            for (int i = 1; i < filePath.length; ++i) {
                String oPath = filePath[i];
                if (oPath != null) {
                    filepaths.add(oPath);
                    File f = new File(oPath);
                    filenames.add(f.getName());
                }
            }

            //начинаем сжатие
            boolean result = Common.compressFiles(zipSourceFilePath, filepaths, filenames, this);
            // An early return here still runs the finally block, which closes the connected
            // transport; no temporary file has been recorded yet, so there is nothing to delete.
            if (!result) {
                return false;
            }

            //получаем сформированный файл в zip
            zipFile = new File(zipSourceFilePath);

            // After compression both lists are rebuilt, so the message carries the archive plus at
            // most the two info files, not the original files.
            filepaths.clear();
            filepaths.add(zipSourceFilePath);
            filenames.clear();
            filenames.add(ExportAtes.getExtAudioFileName(zipSourceFilePath, zipSourceFilePath));

            // The same info content feeds both optional files; each is attached only if
            // Sender.createContentFile reports success.
            String content = getInfoContent(zipSourceFilePath);
            if (responseNeed) {
                txtSourceFile = new File(zipSourceResponsePath);
                if (Sender.createContentFile(content, txtSourceFile)) {
                    filepaths.add(zipSourceResponsePath);
                    filenames.add(Common.extractFilename(txtSourceFile.getName()) + ".info_response");
                }
            }
            if (interpretationNeed) {
                sourceTxtFile = new File(zipSourceTxtPath);
                if (Sender.createContentFile(content, sourceTxtFile)) {
                    filepaths.add(zipSourceTxtPath);
                    filenames.add(Common.extractFilename(sourceTxtFile.getName()) + ".info_txt");
                }
            }

            setFileAsAttachments(message, filepaths, filenames);
            // Saving again updates the headers to match the new multipart content.
            message.saveChanges();

            this.fireSenderText(
                    ApplicationAtes.getAppContext().getResources().getText(R.string.sender_sending_title).toString(),
                    false, messageTag, "");

            // Transport.sendMessage delivers only to the addresses passed in, here the single TO
            // address; the CC and BCC headers are still written into the message.
            transportT.sendMessage(message, addressTo);
            transportT.close();

            // Progress reaches 100 and sent becomes true only on this path, after delivery and
            // close raised no exception.
            onProgressStateChange(100);
            sent = true;

        } catch (MessagingException mex) {
            mex.printStackTrace();
            // Walks the chain of nested exceptions, reporting each MessagingException in turn. A
            // nested exception of another type is printed but not reported, and it ends the walk.
            if (mex.getNextException() != null) {
                Exception ex = null;
                while (mex != null) {
                    fireSenderText(mex.getMessage(), true, messageTag, mex.getLocalizedMessage() + "\n" + Log.getStackTraceString(mex));

                    ex = mex.getNextException();
                    if (ex == null) break;
                    ex.printStackTrace();
                    if (ex instanceof MessagingException) {
                        mex = (MessagingException) ex;
                    } else {
                        break;
                    }
                }
            } else
                fireSenderText(mex.getMessage(), true, messageTag, mex.getLocalizedMessage() + "\n" + Log.getStackTraceString(mex));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            fireSenderText(e.getMessage(), true, messageTag, e.getLocalizedMessage() + "\n" + Log.getStackTraceString(e));
        } catch (Exception e) {
            fireSenderText(e.getMessage(), true, messageTag, e.getLocalizedMessage() + "\n" + Log.getStackTraceString(e));
        } finally {
            // After the close on the success path isConnected is false, so the transport is closed
            // here only when an error or early return left it open.
            if (transportT != null && transportT.isConnected()) {
                try {
                    transportT.close();
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
        }

        //удаляем результаты сжатия
        if (zipFile != null)
            if (zipFile.exists())
                zipFile.delete();
        //удаляем файл ответа
        if (txtSourceFile != null)
            if (txtSourceFile.exists())
                txtSourceFile.delete();

        //удаляем файл расшифровки
        if (sourceTxtFile != null)
            if (sourceTxtFile.exists())
                sourceTxtFile.delete();

        return sent;
    }

    /**
     * Session.getDefaultInstance returns one process-wide session, so these properties take effect
     * only when it is first created. The no-argument connect takes the host from the properties
     * and the user and password from the Authenticator.
     */
    private void sendTest() throws Exception {
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", "203.0.113.10");
        props.put("mail.smtp.auth", "true");
        Session session = Session.getDefaultInstance(props, new Authenticator());
        Transport transport = session.getTransport();
        MimeMessage mimeMessage = new MimeMessage(session);
        mimeMessage.setContent("This is a test", "text/plain");
        mimeMessage.setFrom(new InternetAddress("client@mail.example"));
        mimeMessage.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(
                "server@mail.example"));
        transport.connect();
        transport.sendMessage(mimeMessage, mimeMessage.getRecipients(javax.mail.Message.RecipientType.TO));
        transport.close();
    }

    /**
     * Hands the session one fixed credential, built once in the constructor and returned on every
     * request.
     */
    private class Authenticator extends javax.mail.Authenticator {
        private PasswordAuthentication authentication;

        public Authenticator() {
            authentication = new PasswordAuthentication("client@mail.example", "PASSWORD");
        }

        protected PasswordAuthentication getPasswordAuthentication() {
            return authentication;
        }
    }

    @Override
    protected String getFromValue() {
        // For a program ID "X" and sender "a@b" this yields "X <a@b>", the same form doSend builds
        // with setPersonal.
        return ProgramSettings.getProgramID() + " <" + this.sendSettings.getEmailFrom() + ">";
    }

    /**
     * Sets plain text content of the message
     *
     * @param message the message to fill
     */
    public static void setTextContent(Message message, String message_text)
            throws MessagingException {
        //... Use setText method of Message class
        message.setText(message_text);
        //set contents of the message using setContent method also
        message.setContent(message_text, "text/plain; charset=\"UTF-8\"");
    }

    /**
     * Replaces any earlier content with a one-part multipart carrying a fixed text.
     */
    public static void setMultipartContent(Message message) throws MessagingException {

        // create and fill the first message part
        MimeBodyPart mbp1 = new MimeBodyPart();
        mbp1.setText("ECG from mobile device.");

        // create the Multipart and add its parts to it
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(mbp1);

        // add the Multipart to the message
        message.setContent(mp);
    }

    /**
     * The first part is the exam description text, followed by one part per path in list order.
     * filenames must have at least as many entries as filepaths, or get(i) throws.
     */
    public void setFileAsAttachments(Message message, ArrayList<String> filepaths, ArrayList<String> filenames)
            throws MessagingException, UnsupportedEncodingException {

        // create the first message part
        MimeBodyPart mbp1 = new MimeBodyPart();
        mbp1.setText(getExamDesc());

        // create the Multipart and add its parts to it
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(mbp1);

        int i = 0;
        for (String oFilepath : filepaths) {
            // create an attachment part for the file
            MimeBodyPart mbp = new MimeBodyPart();

            // FileDataSource reads the file only when the message is written, so each file must
            // still exist until sendMessage has finished; doSend deletes them only afterwards.
            FileDataSource fds = new FileDataSource(oFilepath);
            mbp.setDataHandler(new DataHandler(fds));
            // encodeWord leaves an all-ASCII name unchanged and turns any other name into an RFC
            // 2047 encoded word, so the header stays ASCII.
            mbp.setFileName(MimeUtility.encodeWord(filenames.get(i++)));
            // add the part to the Multipart
            mp.addBodyPart(mbp);
        }
        message.setContent(mp);
    }

    /**
     * The subject is read twice from the message; if no subject is set, the text "null" appears in
     * the page.
     */
    public static void setHTMLContent(Message message) throws MessagingException {
        String html = "<html><head><title>"
                + message.getSubject()
                + "</title></head><body><h1>"
                + message.getSubject()
                + "</h1><p>This is a test of sending an HTML e-mail"
                + " through Java.</body></html>";
        // HTMLDataSource is a nested class
        message.setDataHandler(new DataHandler(new HTMLDataSource(html)));
    }

    /**
     * Read-only data source serving a fixed HTML string, used by setHTMLContent to give the
     * message an HTML body.
     */
    static class HTMLDataSource implements DataSource {
        private String html;

        public HTMLDataSource(String htmlString) {
            html = htmlString;
        }

        // Return html string in an InputStream.
        // A new stream must be returned each time.
        public InputStream getInputStream() throws IOException {
            if (html == null) throw new IOException("Null HTML");
            // getBytes() without an argument uses the platform default charset, while the content
            // type declares no charset.
            return new ByteArrayInputStream(html.getBytes());
        }

        public OutputStream getOutputStream() throws IOException {
            // Sending only reads content, so writing through this source is refused.
            throw new IOException("This DataHandler cannot write HTML");
        }

        public String getContentType() {
            return "text/html";
        }

        public String getName() {
            return "JAF text/html dataSource to send e-mail only";
        }
    }

    /**
     * A closed connection is reported with the sender_connecting_title resource text as a
     * non-error status.
     */
    @Override
    public void closed(ConnectionEvent arg0) {
        this.fireSenderText(
                ApplicationAtes.getAppContext().getResources().getText(R.string.sender_connecting_title).toString(),
                false, messageTag, "");
    }

    @Override
    public void disconnected(ConnectionEvent arg0) {
        this.fireSenderText(
                ApplicationAtes.getAppContext().getResources().getText(R.string.sender_disconnected_title).toString(),
                false, messageTag, "");
    }

    @Override
    public void opened(ConnectionEvent arg0) {
        this.fireSenderText(
                ApplicationAtes.getAppContext().getResources().getText(R.string.sender_connection_opened_title).toString(),
                false, messageTag, "");
    }

    @Override
    public void messageDelivered(TransportEvent arg0) {
        this.fireSenderText(
                ApplicationAtes.getAppContext().getResources().getText(R.string.sender_message_delivered_title).toString(),
                false, messageTag, "");
    }

    @Override
    public void messageNotDelivered(TransportEvent arg0) {
        // The error flag is set, and the detail lists the addresses the server rejected.
        this.fireSenderText(
                ApplicationAtes.getAppContext().getResources().getText(R.string.sender_message_not_delivered_title).toString(),
                true, messageTag, addressesToString(arg0.getInvalidAddresses()));
    }

    @Override
    public void messagePartiallyDelivered(TransportEvent arg0) {
        // The message text appends the valid but unsent addresses to the title, while the detail
        // carries the rejected ones.
        this.fireSenderText(
                ApplicationAtes.getAppContext().getResources().getText(R.string.sender_message_not_delivered_addresses_title).toString()
                        + addressesToString(arg0.getValidUnsentAddresses()),
                true, messageTag, addressesToString(arg0.getInvalidAddresses()));
    }

    private static String addressesToString(javax.mail.Address[] addresses) {
        // Arrays.toString gives a form like "[a@b, c@d]" from each address's own text; a null
        // array becomes an empty string, so callers never see "null".
        return addresses == null ? "" : java.util.Arrays.toString(addresses);
    }
}
