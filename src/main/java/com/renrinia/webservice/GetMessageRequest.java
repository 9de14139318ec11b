/*
 * Payload of a SOAP getMessage call: a required Sender, a MessageInfo filter and a Count. Reading
 * is lenient because strict is false.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "getMessage", strict = false)
public class GetMessageRequest {
    @Element(name="Sender",required = true)
    private RemoteUser sender;

    public RemoteUser getSender() {
        return sender;
    }

    public void setSender(RemoteUser sender) {
        this.sender = sender;
    }

    /**
     * Required by Simple XML's default, so writing with a null MessageInfo fails.
     */
    @Element(name="MessageInfo")
    private MessageInfo messageInfo;

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    /**
     * Primitive int, so an unset count is written as 0 instead of being left out.
     */
    @Element(name="Count")
    private int Count;
}
