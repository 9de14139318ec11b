/*
 * Response-side SOAP Body matched by its S: prefix, holding the required getMessageResponse
 * element. Extra children are ignored.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "S:Body", strict = false)
public class GetMessageResponseBody {
    @Element(name="getMessageResponse")
    GetMessageResponse response;

    public GetMessageResponse getResponse() {
        return response;
    }

    public void setResponse(GetMessageResponse response) {
        this.response = response;
    }
}
