/*
 * Reads the getMessageResponse payload, whose required Messages element maps to
 * Result.ResultGetMessage. Unknown children are skipped.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "getMessageResponse", strict = false)
public class GetMessageResponse {
    @Element(name = "Messages")
    Result.ResultGetMessage messages;

    public Result.ResultGetMessage getMessages() {
        return messages;
    }

    public void setMessages(Result.ResultGetMessage messages) {
        this.messages = messages;
    }
}
