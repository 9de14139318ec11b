/*
 * SOAP Body that places the getMessage payload under the ates-prefixed element name expected
 * inside the request envelope.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "soapenv:Body", strict = false)
public class GetMessageRequestBody {
    @Element(name="ates:getMessage",required = true)
    GetMessageRequest request;

    public GetMessageRequest getRequest() {
        return request;
    }

    public void setRequest(GetMessageRequest request) {
        this.request = request;
    }
}
