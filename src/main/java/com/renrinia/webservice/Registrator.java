/*
 * Sends SOAP-style XML requests to a web service through Retrofit and turns result codes into
 * localized text. Each of sendMessage, getMessage and deleteMessage builds a fresh IMessage proxy
 * with createService, runs the call synchronously, passes the outcome to the optional callback,
 * and returns whether a response object came back. createService plugs the Persister from
 * getPersister into Retrofit's XML converter and uses the URL given to the constructor as the
 * base. getDecription is a static helper that does not touch the network.
 */
package com.renrinia.webservice;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import ru.jalberen.ECG.R;

public class Registrator {
    /**
     * Base URL for every Retrofit instance built by createService; it is set only in the
     * constructor.
     */
    private String serviceURL;

    public Registrator(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    @Headers({
            "Content-Type: text/xml",
            "Accept-Charset: utf-8"
    })
    @POST("RegistratorService")
    public boolean sendMessage(@Body SendMessageRequestEnvelope envelope, Callback callback) {
        // call.execute() blocks the calling thread until the HTTP exchange finishes or a
        // one-minute timeout fires, so the callback runs on this same thread before the method
        // returns.
        try {
            IMessage service = createService();
            Call<SendMessageResponseEnvelope> call = service.sendMessage(envelope);
            Response<SendMessageResponseEnvelope> response = call.execute();
            if (response == null) {
                if (callback != null)
                    callback.onFailure(call, new Exception("Error during execute."));
                return false;
            } else {
                // Any non-null Response counts as success here, including HTTP error statuses, so
                // a callback that needs the outcome must check response.isSuccessful() and the
                // Result inside the body.
                if (callback != null)
                    callback.onResponse(call, response);
                return true;
            }
        } catch (Exception e) {
            // Errors from building the service, converting XML or network I/O all land here.
            e.printStackTrace();
            // The callback gets a null Call because the failure may happen before the call exists.
            if (callback != null)
                callback.onFailure(null, e);
            return false;
        }
    }

    @Headers({
            "Content-Type: text/xml",
            "Accept-Charset: utf-8"
    })
    @POST("RegistratorService")
    public boolean getMessage(@Body GetMessageRequestEnvelope envelope, Callback callback) {
        // Same flow as sendMessage, using the get envelope and response types.
        try {
            IMessage service = createService();
            Call<GetMessageResponseEnvelope> call = service.getMessage(envelope);

            Response<GetMessageResponseEnvelope> response = call.execute();

            if (response == null) {
                if (callback != null)
                    callback.onFailure(call, new Exception("Error during execute."));
                return false;
            } else {
                if (callback != null)
                    callback.onResponse(call, response);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(null, e);
            return false;
        }
    }

    @Headers({
            "Content-Type: text/xml",
            "Accept-Charset: utf-8"
    })
    @POST("RegistratorService")
    public boolean deleteMessage(@Body DelMessageRequestEnvelope envelope, Callback callback) {
        // Same flow as sendMessage, using the delete envelope and response types.
        try {
            IMessage service = createService();
            Call<DelMessageResponseEnvelope> call = service.deleteMessage(envelope);
            Response<DelMessageResponseEnvelope> response = call.execute();
            if (response == null) {
                if (callback != null)
                    callback.onFailure(call, new Exception("Error during execute."));
                return false;
            } else {
                if (callback != null)
                    callback.onResponse(call, response);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null)
                callback.onFailure(null, e);
            return false;
        }
    }

    /**
     * The Matcher picks a Transform for each field type; returning null leaves that type to the
     * Persister's own handling.
     */
    public static Persister getPersister(final String altBirthDateFormat) {
        return new Persister(new Matcher() {
            @Override
            public Transform match(Class type) throws Exception {
                if (type.isEnum()) {
                    // Checked first, so every enum type, ResponseValue.StateType included, goes
                    // through DataTypeTransform.
                    return new DataTypeTransform(type);
                } else if (type == AtesDateTime.class) {
                    return new AtesDateTimeTransfer("dd-MM-yyyy HH:mm:ss");
                } else if (type == AtesBirthDate.class) {
                    // Birth dates use the pattern yyyy-MM-ddZ plus the caller's alternative
                    // format; createService passes null for it.
                    return new AtesBirthDateTransfer("yyyy-MM-ddZ", altBirthDateFormat);
                } else if (type.isArray()) {
                    // Every array type, not only byte arrays, is routed to ByteArrayConverter.
                    return new ByteArrayConverter();
                } else
                    return null;
            }
        });
    }

    private String getServiceURL() {
        return serviceURL;
    }

    /**
     * Builds a new OkHttpClient and Retrofit on every call. Logging level is NONE, so request and
     * response XML are not written to the log. Connect, write and read each time out after one minute.
     */
    public IMessage createService() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        Persister persister = getPersister(null);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        // Retrofit.Builder.baseUrl throws IllegalArgumentException when the URL does not end with
        // '/', so the URL passed to the constructor needs a trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(SimpleXmlConverterFactory.create(persister))
                .baseUrl(getServiceURL())
                .client(okHttpClient)
                .build();
        return retrofit.create(IMessage.class);
    }

    /**
     * Reads only result.getCode() and ignores the Description text the server sent; for example,
     * code 7 (CODE_NOT_FOUND) yields R.string.soap_desc_code_not_found.
     */
    public static String getDecription(Context context, Result result) {
        int resource;
        // Codes with no branch, such as CODE_OK, CODE_GENERIC_ERROR or an unknown 42, all fall
        // through to R.string.ok.
        if (result.getCode() == Result.CODE_BAD_INPUT)
            resource = R.string.soap_desc_bad_input;
        else if (result.getCode() == Result.CODE_AUTHENTICATION_FAIL)
            resource = R.string.soap_desc_auth_fail;
        else if (result.getCode() == Result.CODE_ERROR_SAVING_ECG)
            resource = R.string.soap_desc_err_saving_ecg;
        else if (result.getCode() == Result.CODE_PAT_CODE_MISMATCH)
            resource = R.string.soap_desc_err_pat_code_mismatch;
        else if (result.getCode() == Result.CODE_ECG_DATE_MISMATCH)
            resource = R.string.soap_desc_err_exam_date_mismatch;
        else if (result.getCode() == Result.CODE_INTERNAL_SERVER_ERROR)
            resource = R.string.soap_desc_internal_server_error;
        else if (result.getCode() == Result.CODE_NOT_FOUND)
            resource = R.string.soap_desc_code_not_found;
        else if (result.getCode() == Result.CODE_NO_RECEIVERS)
            resource = R.string.soap_desc_no_receivers;
        else if (result.getCode() == Result.CODE_NO_SOME_RECEIVERS)
            resource = R.string.soap_desc_no_some_receivers;
        else
            resource = R.string.ok;
        return context.getResources().getString(resource);
    }
}
