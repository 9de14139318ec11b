/*
 * Reads the deleteMessageResponse payload, whose required DeleteMessage element maps to
 * Result.ResultDeleteMessage. Other children are skipped because strict is false.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "deleteMessageResponse", strict = false)
public class DelMessageResponse {
    @Element(name = "DeleteMessage")
    Result.ResultDeleteMessage messages;

    public Result.ResultDeleteMessage getMessages() {
        return messages;
    }

    public void setMessages(Result.ResultDeleteMessage messages) {
        this.messages = messages;
    }
}
