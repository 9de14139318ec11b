/*
 * Maps the sendMessageResponse element, whose required SendMessage child is parsed as a Result
 * with a code and a description.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "sendMessageResponse", strict = false)
public class SendMessageResponse {

    @Element(name = "SendMessage")
    Result messages;

    public SendMessageResponse() {
    }

    public Result getMessages() {
        return messages;
    }

    public void setMessages(Result messages) {
        this.messages = messages;
    }
}
