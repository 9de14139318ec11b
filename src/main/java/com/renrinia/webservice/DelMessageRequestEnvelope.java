/*
 * Outermost SOAP envelope for a delete request. It declares the soapenv and ates namespace
 * prefixes that the nested body and request element names use.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@NamespaceList({
        @Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soapenv"),
        @Namespace(reference = "http://webservice.vendor.example/", prefix = "ates")
})
@Root(name = "soapenv:Envelope")
public class DelMessageRequestEnvelope {
    // Not required, so a null body is left out on write instead of failing.
    @Element(name="soapenv:Body",required = false)
    private DelMessageRequestBody body;

    public DelMessageRequestBody getBody() {
        return body;
    }

    public void setBody(DelMessageRequestBody body) {
        this.body = body;
    }
}
