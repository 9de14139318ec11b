/*
 * Maps a Body element with an optional sendMessages child; when that child is absent, messages
 * keeps its default of null.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Body", strict = false)
public class SocketSendMessageBody {
    @Element(name = "sendMessages", required = false)
    private SocketSendMessages messages;

    public SocketSendMessageBody() {
    }

    public SocketSendMessages getMessages() {
        return messages;
    }

    public void setMessages(SocketSendMessages messages) {
        this.messages = messages;
    }
}
