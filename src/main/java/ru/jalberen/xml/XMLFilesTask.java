/*
 * Runs a Callable on an AsyncThread, reports to a callback and cancels the given progress dialog
 * when done. The job's result is stored in a field and passed on by the completion handler; a job
 * that throws yields null. On normal completion the callback fires before the dialog closes; on
 * cancellation the dialog closes first and the callback gets null.
 */
package ru.jalberen.xml;

import android.app.ProgressDialog;

import java.util.concurrent.Callable;

import ru.jalberen.async.AsyncThread;
import ru.jalberen.utils.Logging;

public class XMLFilesTask<ResultType> {
    private AsyncThread backgroundWorker;
    private XMLFilesTaskCallback<ResultType> callback;
    private ResultType result = null;
    private ProgressDialog mProgressDialog;
    private IXMLChecker checker = null;

    protected void onPostExecute(ResultType aResult) {
        if (callback != null) {
            callback.onPostExecute(aResult);
        }
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    protected void onCancelled() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
        if (callback != null) {
            callback.onPostExecute(null);
        }
    }

    public XMLFilesTask(Callable<ResultType> job,
                        XMLFilesTaskCallback<ResultType> callback, ProgressDialog pd) {
        this.callback = callback;
        mProgressDialog = pd;
        backgroundWorker = new AsyncThread(
                arg -> {
                    try {
                        result = job.call();
                    } catch (Exception e) {
                        result = null;
                    }
                },
                arg -> onPostExecute(result),
                arg -> {
                    // A false flag from the worker is treated as cancellation.
                    if (!arg) {
                        onCancelled();
                    }
                });
    }

    public void execute(Object params) {
        backgroundWorker.startJob(params);
    }


    /**
     * Drops the worker after cancelling, so a later stop does nothing.
     */
    public void cancel() {
        backgroundWorker.cancelJob(null);
        backgroundWorker = null;
        Logging.e("XMLFilesTask", "cancel()");
    }

    public void stop() {
        if (backgroundWorker != null) {
            backgroundWorker.stopJob();
        }
    }
}
