/*
 * Holds a batch of sendMessage entries written directly inside sendMessages, because the list is
 * inline and has no wrapper element. The field has no initial value, so it stays null until it is
 * set or filled by reading.
 */
package com.renrinia.webservice;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "sendMessages", strict = false)
public class SocketSendMessages {
    @ElementList(name = "sendMessage", entry = "sendMessage", inline = true, required = false)
    private List<SocketSendMessage> messages;

    public SocketSendMessages() {
    }

    public List<SocketSendMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<SocketSendMessage> messages) {
        this.messages = messages;
    }

}
