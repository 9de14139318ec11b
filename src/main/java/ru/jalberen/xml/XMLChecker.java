/*
 * Loads patient records from XML files found either on a LAN share or in mail attachments, and
 * deletes their sources on request. readPatientXMLs shows a progress dialog, picks a LAN or mail
 * checker from the export type in LanXMLSettings, and runs that checker's process on an
 * XMLFilesTask whose result goes to the caller's processPatients. delete reuses that checker and
 * dialog, so it relies on readPatientXMLs having set the checker first. The reader and deleter
 * fields hold the running tasks so that a new call or stopJobs can stop them.
 */
package ru.jalberen.xml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import jcifs.smb.SmbFile;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.mail.EMailChecker;
import ru.jalberen.response_delivery.IDeliveryCheckerCallback;
import ru.jalberen.response_delivery.LANChecker;
import ru.jalberen.response_delivery.McResponseExamInfo;
import ru.jalberen.settings.AcqSettings;
import ru.jalberen.settings.IRemoteConnectSettings;
import ru.jalberen.settings.LanXMLSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.Receivers;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.SendSettings;

public class XMLChecker {
    /**
     * Lower bound, in milliseconds, on how long either process method runs, kept by a yield loop
     * at its end so the dialog stays up at least that long.
     */
    private static final int PROCESS_DIALOG_MIN_TIME_MILLISECS  = 2000;
    private Context context = null;
    private ProgressDialog pd = null;

    private XMLFilesTask reader = null;
    private XMLFilesTask deleter = null;

    private IXMLChecker checker = null;

    public XMLChecker(Activity context) {
        this.context = context;
    }

    /**
     * Starts an asynchronous read and always returns null; the patients arrive later through
     * callback.processPatients, which gets null when the job failed or was cancelled. Any earlier
     * read is stopped and its dialog cancelled first. deleteActive is handed to the checker and
     * decides whether each source is removed as soon as it parses.
     */
    public List<McPatient> readPatientXMLs(final IXMLCheckerCallback callback, boolean deleteActive) {
        stopJob(reader);
        reader = null;

        if (this.pd != null) {
            this.pd.cancel();
            this.pd = null;
        }

        this.pd = new ProgressDialog(context);
        this.pd.setTitle(R.string.remote_patient_progress_title);
        this.pd.setMessage(context.getResources().getString(R.string.remote_patient_progress_text));
        this.pd.setCancelable(false);
        // The cancel button gets a null listener here; its real handler is attached below through
        // getButton, which only returns the button once show() has run.
        this.pd.setButton(ProgressDialog.BUTTON2, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        this.pd.show();

        // The LAN export type selects the share reader; every other type falls back to mail.
        setChecker((LanXMLSettings.getInstance().getExportType() == SendSettings.EXPORT_TYPE_LAN) ?  new LANXMLChecker(LanXMLSettings.getInstance())
                : new MailXMLChecker(LanXMLSettings.getInstance()));
        getChecker().setDeleteActive(deleteActive);

        final XMLFilesTaskCallback<List> workerCallback = list -> callback.processPatients(list);

        // The job runs the current checker's process on the worker thread; its list, or null on
        // failure, is handed to workerCallback.
        reader = new XMLFilesTask(() -> getChecker().process(callback), workerCallback, this.pd);

        // The LAN directory is passed as the task argument, though the job takes no argument and
        // reads the settings itself.
        reader.execute(LanXMLSettings.getInstance().getDirectoryLAN());

        final Button stop = this.pd.getButton(ProgressDialog.BUTTON2);
        // Setting the listener on the button view replaces the dialog's default dismiss, so the
        // dialog stays open with the cancel text while the task stops.
        stop.setOnClickListener(view -> {
            XMLChecker.this.pd.setMessage(context.getResources().getString(R.string.remote_patient_progress_cancel_text));
            stop.setEnabled(false);
            reader.cancel();
            reader = null;
        });

        return null;
    }

    public IXMLChecker getChecker() {
        return checker;
    }

    public void setChecker(IXMLChecker checker) {
        this.checker = checker;
    }

    /**
     * Prints the stack trace and, when a callback is given, sends it the short message plus
     * details made of the POP host and port, the localized message and the full stack trace; the
     * POP fields are used for LAN errors too.
     */
    protected void onErrorText(Exception ex, IXMLCheckerCallback callback)
    {
        ex.printStackTrace();
        if (callback != null)
            callback.onErrorText(ex.getMessage(), LanXMLSettings.getInstance().getPopHost()+":"+ LanXMLSettings.getInstance().getPopPort()+"\n"+ex.getLocalizedMessage()+"\n"+ Log.getStackTraceString(ex));
    }

    /**
     * Deletes the sources of the given entries on a worker thread through the current checker, so
     * the checker must already be set by readPatientXMLs. A dialog still held from the read is
     * retitled and reused; otherwise the job runs without one. The callback gets true only if
     * every entry was deleted, and a failing entry does not stop the rest.
     */
    public void delete(final List<XMLReadInfo> info, final XMLFilesTaskCallback callback) {
        stopJob(deleter);
        deleter = null;

        if (pd != null) {
            pd.setTitle(R.string.remote_patient_delete_progress_title);
            pd.setMessage(context.getResources().getString(R.string.remote_patient_delete_progress_text));
            pd.setCancelable(false);
            final Button stop = pd.getButton(ProgressDialog.BUTTON2);
            stop.setOnClickListener(view -> {
                XMLChecker.this.pd.setMessage(context.getResources().getString(R.string.remote_patient_progress_cancel_text));
                stop.setEnabled(false);
                deleter.cancel();
                deleter = null;
            });
            pd.show();
        }

        deleter = new XMLFilesTask(() -> {
            boolean result = true;
            for (XMLReadInfo xmlReadInfo : info) {
                if (!getChecker().delete(xmlReadInfo)) {
                    result = false;
                }
            }
            return result;
        }, callback,pd);

        // The argument is unused because the job takes its entries from info.
        deleter.execute(null);
    }

    /**
     * Stops the delete job before the read job and clears both fields so that later calls start
     * fresh.
     */
    public void stopJobs() {
        stopJob(deleter);
        deleter = null;
        stopJob(reader);
        reader = null;
    }

    private void stopJob(XMLFilesTask task) {
        if (task != null) {
            task.stop();
        }
    }

    /**
     * Reads patient XMLs from a LAN share by copying them into local storage and parsing the
     * copies; each entry keeps the share file's canonical path so that delete can remove it later.
     */
    private class LANXMLChecker extends LANChecker implements IXMLChecker {
        private boolean deleteActive = true;
        private Receiver receiver = null;

        public LANXMLChecker(IRemoteConnectSettings settings) {
            super(settings);
            this.receiver = updateReceiver();
        }

        /**
         * Uses the saved receiver whose address matches the configured LAN directory; when none
         * matches, builds a LAN receiver from the directory and the LAN login, password and domain
         * settings.
         */
        private Receiver updateReceiver() {
            String domain = getLanCheckerSettings().getDirectoryLAN();
            Receivers rec = ReceiversListSettings.getReceivers();
            int index = ReceiversListSettings.hasAddress(rec, domain);
            Receiver result = (index >= 0) ? (rec.get(index)) : Receiver.createLANReceiver(SendSettings.EXPORT_TYPE_LAN,
                    domain, domain, false, getLanCheckerSettings().getLANLogin(),
                    getLanCheckerSettings().getLANPassword(),
                    getLanCheckerSettings().getLANDomain());
            return result;
        }

        private void onErrorText(Exception ex, IXMLCheckerCallback callback) {
            XMLChecker.this.onErrorText(ex, callback);
        }

        private boolean copyFile(SmbFile src, File dst) throws IOException {
            return getLANConnector().copyFile(src, dst);
        }

        /**
         * Removes only plain files directly inside path; subdirectories and their contents stay,
         * and a path that is not a directory is left alone.
         */
        void deleteFile(File path) {
            File[] files;
            if (path.isDirectory()) {
                for (File file : files = path.listFiles()) {
                    if (!file.isDirectory())
                        file.delete();
                }
            }
        }

        /**
         * Returns the parsed entries newest first, or null after reporting an error. It refreshes
         * the receiver, lists the .xml files on the share, sorts them, empties the local mis
         * folder, copies each file there, parses each copy, and pads the run to the minimum dialog
         * time.
         */
        @Override
        public List<XMLReadInfo> process(IXMLCheckerCallback callback) {
            long t_start = System.currentTimeMillis();

            try {
                // Refreshed on every run so that receiver settings changed since construction take
                // effect.
                receiver = updateReceiver();
                SmbFile[] source = readFileList(receiver.getValue(), new String[]{".xml"}, receiver);
                // Sorts in descending order of last-modified time, so the newest file comes first;
                // a file whose time cannot be read compares equal instead of aborting the sort.
                java.util.Arrays.sort(source, (lhs, rhs) -> {
                    try {
                        return Long.compare(rhs.lastModified(), lhs.lastModified());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        return 0;
                    }
                });

                String fileName = null;
                File filePath = null;

                final String storagePath = AcqSettings.getStoragePath();
                File[] files = new File[source.length];
                int index = 0;
                // Copies go into a fixed mis folder under the acquisition storage path, shared by
                // every run.
                String path = storagePath + "/mis/";
                File dstFile = null;
                try {
                    File dstFolder = new File(path);
                    if (!dstFolder.exists())
                    {
                        // Failure to create the folder is the only setup error that stops the run;
                        // other exceptions in this block are just printed.
                        if (!dstFolder.mkdir())
                        {
                            Exception ex = new Exception("Error during create temporary directory!");
                            onErrorText(ex, callback);
                            return null;
                        }
                    }

                    // Clears copies left by an earlier run so that only this run's files are in
                    // the folder.
                    deleteFile(new File(path));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A file that fails to copy is skipped. source is rewritten in place so that after
                // the loop source[i] and files[i] name the same file for every i below index; for
                // example, if the second of three copies fails, source[1] becomes the third share
                // file.
                for (SmbFile file : source) {
                    fileName = file.getName();
                    dstFile = new File(path + fileName);
                    try {
                        filePath = dstFile;
                        copyFile(file, filePath);
                        source[index] = file;
                        files[index++] = filePath;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Trims files to the number actually copied.
                files = Arrays.copyOf(files, index);

                List<XMLReadInfo> result = new ArrayList();
                if (files != null) {
                    index = 0;
                    // index again walks source in step with files and advances even for a copy
                    // that does not parse, so each parsed patient stays tied to its own share
                    // file.
                    for (File file : files) {
                        InputStream stream = new FileInputStream(file);
                        McPatient patient;
                        try {
                            patient = XML.processPatientXML(stream);
                        } finally {
                            // The copy's stream is closed even when parsing throws; such an
                            // exception ends the whole run through the outer catch.
                            stream.close();
                        }
                        if (patient != null) {
                            // With deleteActive set, the share file is removed as soon as it
                            // parses, before the entry is built; the local copy stays until the
                            // next run clears it.
                            if (isDeleteActive()) {
                                source[index].delete();
                            }
                            XMLReadInfo xmlInfo = new XMLReadInfo();
                            UtlProperty prop = new UtlProperty();
                            // The canonical share path is what delete later reads back to find the
                            // file.
                            prop.setString(source[index].getCanonicalPath());
                            xmlInfo.setPatient(patient);
                            xmlInfo.setReadInfo(prop);
                            result.add(xmlInfo);
                        }
                        index++;
                    } //for

                    long t_end = System.currentTimeMillis();
                    // Busy-waits with yield until the minimum time since t_start has passed; for
                    // example, a run that took 500 ms spins about 1500 ms more, while a longer run
                    // returns at once.
                    while (t_end-t_start < PROCESS_DIALOG_MIN_TIME_MILLISECS) {
                        Thread.yield();
                        t_end = System.currentTimeMillis();
                    }
                } return result;
            }
            catch (Exception ex) {
                onErrorText(ex, callback);
                return null;
            }
        }

        /**
         * Removes the share file whose path was stored in the entry, using the receiver from the
         * last refresh.
         */
        @Override
        public boolean delete(XMLReadInfo info) {
            String domain = info.getReadInfo().getString();
            return getLANConnector().deleteFile(domain, receiver);
        }

        @Override
        public boolean isDeleteActive() {return deleteActive;}

        @Override
        public void setDeleteActive(boolean deleteActive) {this.deleteActive = deleteActive;}
    }

    /**
     * Reads patient XMLs from mail attachments: process runs EMailChecker's Check and returns the
     * entries that processMailAttachment adds to result. The same pass also serves deletion: while
     * deleteDateFilter is set, attachments are not parsed and only messages sent at exactly that
     * date are flagged deleted.
     */
    private class MailXMLChecker extends EMailChecker implements IXMLChecker, IDeliveryCheckerCallback {
        /**
         * Entries collected by processMailAttachment during the mail pass; process sorts this list
         * and returns it.
         */
        private List<XMLReadInfo> result = new ArrayList();
        private IXMLCheckerCallback XMLCallback = null;
        private boolean deleteActive = true;
        /**
         * Null for a normal read; a date switches processMailAttachment into delete mode for
         * messages sent at that date.
         */
        private Date deleteDateFilter = null;
        private ProgressDialog progressForm = null;

        public MailXMLChecker(IRemoteConnectSettings settings) {
            super(settings);
        }

        /**
         * Routes errors to XMLChecker.onErrorText once process has stored an XML callback; before
         * that, prints the error and forwards it to the delivery callback with this checker's POP
         * host and port.
         */
        @Override
        protected void sendErrorText(Exception ex, IDeliveryCheckerCallback callback) {
            if (this.XMLCallback != null)
                XMLChecker.this.onErrorText(ex, this.XMLCallback);
            else {
                ex.printStackTrace();
                if (callback != null)
                    callback.onErrorText(ex.getMessage(), getCheckerSettings().getPopHost()+":"+getCheckerSettings().getPopPort()+"\n"+ex.getLocalizedMessage()+"\n"+ Log.getStackTraceString(ex));
            }
        }

        /**
         * Returns null when Check reports no result; otherwise returns this.result sorted by
         * message sent date, newest first. The callback is stored first so that sendErrorText can
         * reach it during the pass, and the run is padded to the minimum dialog time like the LAN
         * reader.
         */
        @Override
        public List<XMLReadInfo> process(final IXMLCheckerCallback callback) {
            long t_start = System.currentTimeMillis();
            List<XMLReadInfo> result = null;
            XMLCallback = callback;
            boolean hasResult = Check(null, this);

            long t_end = System.currentTimeMillis();
            while (t_end-t_start < PROCESS_DIALOG_MIN_TIME_MILLISECS) {
                Thread.yield();
                t_end = System.currentTimeMillis();
            }

            if (hasResult) {
                if (this.result == null) {
                    return result;
                }

                // An entry whose sent date cannot be read compares equal rather than failing the
                // sort.
                java.util.Collections.sort(this.result, (lhs, rhs) -> {
                    try {
                        return rhs.getReadInfo().getDateTime().compareTo(lhs.getReadInfo().getDateTime());
                    }
                    catch (InvalidObjectException ex) {
                        ex.printStackTrace();
                        return 0;
                    }
                });
            }

            result = hasResult ? (this.result) : null;

            return result;
        }

        /**
         * Handles only attachments whose name ends in .xml, in any case, and whose disposition is
         * attachment. In read mode the attachment is parsed; if it yields a patient, it is added
         * with the message's sent date and also flagged deleted when deleteActive is set. In
         * delete mode nothing is parsed or added, and the message is flagged only when its sent
         * date equals the filter exactly.
         */
        @Override
        protected void processMailAttachment(Message message, MimeBodyPart part, String filename, IDeliveryCheckerCallback callback)
                throws MessagingException, IOException {
            boolean receiveDeleted = getDeleteDateFilter() != null;
            if (filename.toLowerCase().endsWith(".xml") && "attachment".equalsIgnoreCase(part.getDisposition())) {
                // In delete mode no stream is opened, so patient stays null and the close below is
                // skipped.
                InputStream stream = (receiveDeleted) ? null : part.getInputStream();

                McPatient patient = receiveDeleted ? null : XML.processPatientXML(stream);

                if (stream != null) {
                    stream.close();
                }
                if (patient != null || receiveDeleted) {
                    if ((!receiveDeleted && isDeleteActive()) || ((receiveDeleted) && (getDeleteDateFilter().compareTo(message.getSentDate()) == 0))) {
                        message.setFlag(Flags.Flag.DELETED, true);
                    }
                    if (!receiveDeleted) {
                        XMLReadInfo info = new XMLReadInfo();
                        UtlProperty prop = new UtlProperty();
                        prop.setDateTime(message.getSentDate());
                        info.setPatient(patient);
                        info.setReadInfo(prop);
                        result.add(info);
                    }
                }
            }
        }

        /**
         * These delivery callbacks are answered with no-ops: this method and processDelivery
         * return false, and onErrorText ignores its arguments.
         */
        @Override
        public boolean processInterpretation(McResponseExamInfo info) {
            return false;
        }

        @Override
        public boolean processDelivery(McResponseExamInfo info) {
            return false;
        }

        @Override
        public void onErrorText(String msg, String details) {

        }

        /**
         * Blocks the calling thread while a second mail pass deletes the message, and creates the
         * dialog and later cancels it on the UI thread through runOnUiThread. The cast holds
         * because the XMLChecker constructor only accepts an Activity. Returns whether that pass
         * read the mailbox.
         */
        @Override
        public boolean delete(XMLReadInfo info) {
            final Activity activity = (Activity) XMLChecker.this.context;
            activity.runOnUiThread(() -> {
                // Any dialog left from an earlier delete is cancelled before a new one is made.
                if (getProgressForm() != null) {
                    getProgressForm().cancel();
                    progressForm = null;
                }
                progressForm = new ProgressDialog(XMLChecker.this.context);
                getProgressForm().setTitle(R.string.remote_patient_delete_progress_title);
                getProgressForm().setMessage(XMLChecker.this.context.getResources().getString(R.string.remote_patient_delete_progress_text));
                getProgressForm().setCancelable(false);
                getProgressForm().setButton(ProgressDialog.BUTTON2, XMLChecker.this.context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
                getProgressForm().show();
            });

            // The task is never started as an AsyncTask: doInBackground is called directly on this
            // thread, and onPostExecute is posted to the UI thread to close the dialog.
            final MailDeleterTask mailDeleterTask = new MailDeleterTask(this);

            final boolean result = mailDeleterTask.doInBackground(info);
            activity.runOnUiThread(() -> mailDeleterTask.onPostExecute(result));
            return result;
        }

        @Override
        public boolean isDeleteActive() {return deleteActive;}

        @Override
        public void setDeleteActive(boolean deleteActive) {this.deleteActive = deleteActive;}

        public Date getDeleteDateFilter() {
            return deleteDateFilter;
        }

        public void setDeleteDateFilter(Date deleteDateFilter) {
            this.deleteDateFilter = deleteDateFilter;
        }

        public ProgressDialog getProgressForm() {
            return progressForm;
        }
    }

    /**
     * Performs one mail deletion by rerunning the mail checker's process with the delete date
     * filter set to the entry's sent date.
     */
    private class MailDeleterTask extends AsyncTask<XMLReadInfo, Void, Boolean> {
        MailXMLChecker mailXMLChecker = null;

        public MailDeleterTask(MailXMLChecker mailXMLChecker) {super(); this.mailXMLChecker = mailXMLChecker;}

        /**
         * Only info[0] is used. The previous filter is saved and restored so that later reads
         * parse normally again; if getDateTime throws, the filter is left unchanged and the result
         * is false.
         */
        @Override
        protected Boolean doInBackground(XMLReadInfo... info) {
            boolean result = true;
            try {
                Date filter = mailXMLChecker.getDeleteDateFilter();
                mailXMLChecker.setDeleteDateFilter(info[0].getReadInfo().getDateTime());
                // process() gives null when the mailbox could not be read, so nothing was deleted
                result = mailXMLChecker.process(mailXMLChecker.XMLCallback) != null;
                mailXMLChecker.setDeleteDateFilter(filter);
            }
            catch (InvalidObjectException ex) {
                ex.printStackTrace();
                result = false;
            }

            return result;
        }

        /**
         * Both completion and cancellation close the checker's delete dialog when one exists.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            ProgressDialog progressDialog = mailXMLChecker.getProgressForm();
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            ProgressDialog progressDialog = mailXMLChecker.getProgressForm();
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }
}
