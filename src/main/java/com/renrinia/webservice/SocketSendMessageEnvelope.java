package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Envelope of a sendMessages request received on the socket server. Unprefixed Body, optional.
 */
@Root(name = "Envelope", strict = false)
public class SocketSendMessageEnvelope {
    @Element(name = "Body", required = false)
    private SocketSendMessageBody body;

    public SocketSendMessageEnvelope() {
    }

    public SocketSendMessageBody getBody() {
        return body;
    }
}
