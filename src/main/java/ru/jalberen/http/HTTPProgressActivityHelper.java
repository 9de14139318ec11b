/*
 * Runs one multipart or form POST at a time for an Activity, shows a progress dialog while the
 * request is in flight, and reports the outcome through OnHTTPResult. doRequest flattens key/value
 * lists into HTTPParam entries, starts InetRequest.runAsync and keeps the returned call. The
 * Retrofit callback sends every outcome to handleResult, which deletes temporary files if asked,
 * dismisses the dialog and notifies the listener. onCreate and onDestroy are meant to be called
 * from the matching Activity lifecycle methods, so the dialog and the call follow the Activity.
 */
package ru.jalberen.http;

import android.app.Activity;
import android.app.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.jalberen.ECG.R;

public class HTTPProgressActivityHelper {
    private final Activity context;
    private final OnHTTPResult onResult;
    /**
     * Call returned by runAsync. It is null before the first request or when building the call
     * failed, and handleResult does not clear it, so onDestroy can still cancel it afterwards.
     */
    private Call<ResponseBody> caller = null;
    private ProgressDialog dialog;
    /**
     * Copied from doRequest so handleResult knows whether, and which, files to remove once the
     * request ends.
     */
    private boolean deleteFile = false;
    private ArrayList<String> fileParams = new ArrayList<>();

    public HTTPProgressActivityHelper(final Activity context, OnHTTPResult onResult) {
        this.context = context;
        this.onResult = onResult;
    }

    /**
     * Shows a new dialog with the fixed registration title and text, but only while both a dialog
     * reference and a call are held. That means only between doRequest and handleResult, since
     * handleResult sets dialog to null.
     */
    public void onCreate() {
        if (dialog != null && caller != null) {
            dialog = ProgressDialog.show(
                    context,
                    context.getResources().getString(R.string.pref_server_registration_title),
                    context.getResources().getString(R.string.pref_server_registration));
        }
    }

    // text - параметры в виде <key, value>
    // files - параметры в виде <key, filepath>
    public void doRequest(final String url, final boolean deleteFiles, final ArrayList<String> text, final ArrayList<String> files, final int dialogHeaderId, final int dialogBodyId) {
        deleteFile = deleteFiles;
        fileParams = files;
        if (context != null) {
            dialog = ProgressDialog.show(
                    context,
                    context.getResources().getString(dialogHeaderId),
                    context.getResources().getString(dialogBodyId));
        }

        ArrayList<HTTPParam> params = new ArrayList<>();

        if (text != null) {
            // The list is flat: an even index holds the key and the next index its value, so an
            // odd-length list throws IndexOutOfBoundsException on its last key. Type 0 marks a
            // string parameter and type 1 a file, as InetRequest reads them.
            for (int i = 0; i < text.size(); i += 2) {
                params.add(new HTTPParam(0, text.get(i), text.get(i + 1)));
            }
        }

        if (files != null) {
            for (int i = 0; i < files.size(); i += 2) {
                params.add(new HTTPParam(1, files.get(i), new File(files.get(i + 1))));
            }
        }

        InetRequest inetRequest = new InetRequest(url, params);
        caller = inetRequest.runAsync(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any status other than 200 is reported as an error carrying the HTTP reason
                // phrase, and a failure while reading the body is an error too.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    handleResult(response.message(), true);
                } else {
                    try {
                        handleResult(response.body().string(), false);
                    } catch (IOException e) {
                        handleResult(e.getLocalizedMessage(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                handleResult(t.getLocalizedMessage(), true);
            }
        });
    }

    public void handleResult(String responseBody, boolean error) {
        // Only odd indexes hold file paths, and files that no longer exist are skipped.
        if (deleteFile && fileParams != null) {
            for (int i = 0; i < fileParams.size(); i += 2) {
                final File tempfile = new File(fileParams.get(i + 1));
                if (tempfile.exists()) {
                    tempfile.delete();
                }
            }
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // A null body is also reported as an error, so the listener sees error=false only together
        // with non-null text.
        if (null != responseBody && !error) {
            onResult.onResponse(responseBody, false);
        } else {
            onResult.onResponse(responseBody, true);
        }
    }

    /**
     * The dialog is dismissed before the call is canceled so it does not outlive the Activity.
     */
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (caller != null) {
            caller.cancel();
        }
    }

}
