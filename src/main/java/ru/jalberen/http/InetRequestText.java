/*
 * Retrofit service with two POST variants: form-encoded fields, or multipart with separate maps of
 * text parts and file parts, each taking an absolute or relative URL per call.
 */
package ru.jalberen.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface InetRequestText {

    @FormUrlEncoded
    @POST
    Call<ResponseBody> getResponse(@Url String url, @FieldMap Map<String, String> fieldMap);

    @Multipart
    @POST
    Call<ResponseBody> getResponse(@Url String url,  @PartMap Map<String, RequestBody> stringMap, @PartMap Map<String, RequestBody> fileMap);

}
