/*
 * Response-side SOAP Body matched by its S: prefix, holding the required deleteMessageResponse
 * element. Extra children are ignored.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "S:Body", strict = false)
public class DelMessageResponseBody {
    @Element(name="deleteMessageResponse")
    DelMessageResponse response;

    public DelMessageResponse getResponse() {
        return response;
    }

    public void setResponse(DelMessageResponse response) {
        this.response = response;
    }
}
