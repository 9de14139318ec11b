/*
 * Payload of a SOAP deleteMessage call: a required Sender plus MessageID entries. Because strict
 * is false, reading skips unknown elements.
 */
package com.renrinia.webservice;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "deleteMessage", strict = false)
public class DelMessageRequest {
    @Element(name="Sender",required = true)
    RemoteUser sender;

    public RemoteUser getSender() {
        return sender;
    }

    public void setSender(RemoteUser sender) {
        this.sender = sender;
    }

    /**
     * Inline list: each id becomes its own MessageID element directly under deleteMessage, with no
     * wrapper element, so ids 4 and 9 give two sibling elements.
     */
    @ElementList(entry = "MessageID", inline = true, name = "MessageID")
    List<Integer> messageID;

    public List<Integer> getMessageID() {
        return messageID;
    }

    public void setMessageID(List<Integer> messageID) {
        this.messageID = messageID;
    }
}
