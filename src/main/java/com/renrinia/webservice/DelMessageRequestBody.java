/*
 * SOAP Body that places the deleteMessage payload under the ates-prefixed element name, whose
 * prefix is declared on DelMessageRequestEnvelope.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Body", strict = false)
public class DelMessageRequestBody {
    @Element(name="ates:deleteMessage",required = true)
    DelMessageRequest request;

    public DelMessageRequest getRequest() {
        return request;
    }

    public void setRequest(DelMessageRequest request) {
        this.request = request;
    }
}
