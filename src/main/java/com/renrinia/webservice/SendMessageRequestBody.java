/*
 * Places the request as the SOAP Body's ates:sendMessage child; the prefix is written as given and
 * is bound by the namespaces declared on the envelope.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Body", strict = false)
public class SendMessageRequestBody {

    @Element(name = "ates:sendMessage", required = true)
    SendMessageRequest request;

    public SendMessageRequestBody() {
    }

    public SendMessageRequest getRequest() {
        return request;
    }

    public void setRequest(SendMessageRequest request) {
        this.request = request;
    }
}
