package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * Declares the soapenv and ates prefixes on the root so the prefixed names in nested classes
 * resolve.
 */
@NamespaceList({
        @Namespace(prefix = "soapenv", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
        @Namespace(prefix = "ates", reference = "http://webservice.renrinia.com/")
})
@Root(name = "soapenv:Envelope")
public class GetMessageRequestEnvelope {
    @Element(name = "soapenv:Body", required = false)
    private GetMessageRequestBody body;

    public GetMessageRequestEnvelope() {
    }

    public void setBody(GetMessageRequestBody body) {
        this.body = body;
    }
}
