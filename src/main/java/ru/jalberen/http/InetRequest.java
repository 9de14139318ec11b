/*
 * Builds and sends one POST request from a list of HTTPParam entries with Retrofit over OkHttp,
 * either blocking (run) or queued (runAsync). getResponseBodyCaller picks a form-encoded body when
 * every parameter is text and a multipart body when any file is present. It uses an
 * InetRequestText service whose base URL holds only scheme, host and port. run stores the outcome
 * in ResultMessage and, when a Handler was given, posts it under the result or error key; runAsync
 * leaves reporting to the caller's callback, which runs on the main looper.
 */
package ru.jalberen.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

import ru.jalberen.utils.Logging;

public class InetRequest {

    // Ключ сообщения при успешном завершении операции
    public static final String RESULT_MESSAGE = "message";
    // Ключ для сообщения
    public static final String RESULT_MESSAGE_ERROR = "error";

    private final String sURL;
    private final Handler handler;
    private final String resMessage;
    private final String errMessage;
    // результат выполнения запроса
    private String ResultMessage = "";
    //параметры запроса
    ArrayList<HTTPParam> params;

    public String getResultMessage() {
        return ResultMessage;
    }

    public String getResMessage() {
        return resMessage;
    }

    public String getErrMessage() {
        return errMessage;
    }

    /**
     * Without a Handler, only getResultMessage exposes the outcome of run.
     */
    public InetRequest(String url, ArrayList<HTTPParam> params) {
        this(url, null, params, RESULT_MESSAGE, RESULT_MESSAGE_ERROR);
    }

    public InetRequest(String _sURL,
                       Handler _handler, ArrayList<HTTPParam> _params) {
        this(_sURL, _handler, _params, RESULT_MESSAGE, RESULT_MESSAGE_ERROR);
    }

    public InetRequest(String _sURL, Handler _handler, ArrayList<HTTPParam> _params,
                       String _resMessage, String _errMessage) {
        sURL = _sURL;
        handler = _handler;
        params = _params;
        errMessage = _errMessage;
        resMessage = _resMessage;
    }


    /**
     * Blocks the calling thread until the reply arrives. It returns false for a non-200 status or
     * any thrown error. A 200 reply returns true, and so does a null response, after that case has
     * been reported under errMessage.
     */
    public boolean run() {
        try {
            Call<ResponseBody> caller = getResponseBodyCaller();
            retrofit2.Response<ResponseBody> rc = caller.execute();
            if (rc == null) {
                returnResult("ErrorNetwork:", errMessage);
            } else {
                if (rc.code() != HttpURLConnection.HTTP_OK) {
                    returnResult(rc.message(), errMessage);
                    return false;
                } else {
                    returnResult(rc.body().string(), resMessage);
                }
            }
        } catch (Throwable ex) {
            Logging.i("InetRequest", "Exception " + ex);
            returnResult(ex.getLocalizedMessage(), errMessage);
            return false;
        }
        return true;
    }

    /**
     * Returns the queued call so it can be canceled. If building the call throws, the callback's
     * onFailure runs at once on this thread with a null Call, and null is returned.
     */
    public Call<ResponseBody> runAsync(Callback<ResponseBody> res) {
        try {
            Call<ResponseBody> caller = getResponseBodyCaller();
            caller.enqueue(res);
            return caller;
        } catch (Throwable ex) {
            Logging.i("InetRequest", "Exception " + ex);
            if (res != null)
                res.onFailure(null, ex);
        }
        return null;
    }

    private Call<ResponseBody> getResponseBodyCaller() {
        Map<String, String> stringParams = new HashMap<>();
        Map<String, RequestBody> fileParams = null;
        for (int currentIdx = 0; currentIdx < this.params.size(); currentIdx++) {
            HTTPParam currentParam = params.get(currentIdx);
            String currentKey = currentParam.getKey();
            // Type 1 is a File, type 2 an Integer sent as its decimal text, and any other type a
            // String, so a value of the wrong class throws ClassCastException here. With duplicate
            // keys the last value wins, because both maps are HashMaps.
            switch (currentParam.getType()) {
                case 1:
                    if (fileParams == null)
                        fileParams = new HashMap<>();
                    // create RequestBody instance from file
                    File file = (File) currentParam.getValue();
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    fileParams.put(currentKey, requestFile);
                    break;
                case 2:
                    stringParams.put(currentKey, String.valueOf((Integer) currentParam.getValue()));
                    break;
                default:
                    stringParams.put(currentKey, (String) currentParam.getValue());
                    break;
            }
        }
        // For multipart, each text value becomes its own text/plain part; in the form case this
        // map stays empty and unused.
        Map<String, RequestBody> textParams = new HashMap<>();
        if (fileParams != null)
            for (Map.Entry<String, String> text : stringParams.entrySet())
                textParams.put(text.getKey(), RequestBody.create(MediaType.parse("text/plain"), text.getValue()));
        InetRequestText networkService = createNetworkService();
        // Multipart goes to the full URL, which @Url lets override the base. The form request
        // sends only the encoded path, resolved against the base URL, so a query string in sURL is
        // dropped in that case.
        return fileParams != null ? networkService.getResponse(getURL(), textParams, fileParams) : networkService.getResponse(HttpUrl.parse(getURL()).encodedPath(), stringParams);
    }

    public InetRequestText createNetworkService() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // request and response bodies may carry passwords, so they are not logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Connecting, writing and reading each time out after one minute.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
        int port = 0;
        String url = getURL();
        int new_port = HttpUrl.parse(url).port();
        if (new_port == HttpUrl.defaultPort(HttpUrl.parse(url).scheme())) {
            new_port = 0;
        }
        if (new_port != port) {
            port = new_port;
        }
        HttpUrl url2 = HttpUrl.parse(url);
        url = url2.scheme() + "://" + url2.host() + ((port != 0) ? ":" + port : "");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        return retrofit.create(InetRequestText.class);
    }

    /**
     * The Bundle holds a single string under resultID, so the receiver tells success from failure
     * by which key is present.
     */
    protected void returnResult(String res, String resultID) {
        ResultMessage = res;
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(resultID, res);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    private String getURL() {
        return HTTPUtils.getURLWithScheme(sURL, HTTPUtils.DEFAULT_HTTP_PROTOCOL);
    }
}
