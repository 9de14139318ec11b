/*
 * Declares the service's three SOAP calls as Retrofit methods. Each posts an XML request envelope
 * to the same RegistratorService path and gets back the matching reply envelope, so the calls
 * differ only in the envelope types they carry.
 */
package com.renrinia.webservice;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Retrofit interface of the RegistratorService endpoint, relative to the Registrator's service
 * URL.
 */
public interface IMessage {
    /**
     * The same two headers repeat on each call: the body goes out as text/xml and the reply is
     * asked for in UTF-8.
     */
    @Headers({
            "Content-Type: text/xml",
            "Accept-Charset: utf-8"
    })
    @POST("RegistratorService")
    Call<SendMessageResponseEnvelope> sendMessage(@Body SendMessageRequestEnvelope envelope);

    @Headers({
            "Content-Type: text/xml",
            "Accept-Charset: utf-8"
    })
    @POST("RegistratorService")
    Call<GetMessageResponseEnvelope> getMessage(@Body GetMessageRequestEnvelope envelope);

    @Headers({
            "Content-Type: text/xml",
            "Accept-Charset: utf-8"
    })
    @POST("RegistratorService")
    Call<DelMessageResponseEnvelope> deleteMessage(@Body DelMessageRequestEnvelope envelope);
}
