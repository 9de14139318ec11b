/*
 * Maps the S:Body element of a SOAP reply, which holds the required sendMessageResponse; other
 * children are ignored because strict is false.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "S:Body", strict = false)
public class SendMessageResponseBody {
    @Element(name = "sendMessageResponse")
    SendMessageResponse response;

    public SendMessageResponseBody() {
    }

    public SendMessageResponse getResponse() {
        return response;
    }

    public void setResponse(SendMessageResponse response) {
        this.response = response;
    }

}
