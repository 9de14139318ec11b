package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply envelope. Elements are matched by local name, so the field is named "Body" whatever
 * prefix the reply uses; strict=false skips a Header.
 */
@Root(name = "S:Envelope", strict = false)
public class DelMessageResponseEnvelope {
    @Element(name = "Body", required = false)
    private DelMessageResponseBody body;

    public DelMessageResponseBody getBody() {
        return body;
    }
}
