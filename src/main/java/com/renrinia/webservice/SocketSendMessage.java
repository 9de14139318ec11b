/*
 * Maps one sendMessage element holding a single required Examine element with its ExamInfo;
 * unknown children are skipped on read.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "sendMessage", strict = false)
public class SocketSendMessage {
    @Element(name = "Examine")
    private ExamInfo examInfo;

    public SocketSendMessage() {
    }

    public ExamInfo getExamInfo() {
        return examInfo;
    }

    public void setExamInfo(ExamInfo examInfo) {
        this.examInfo = examInfo;
    }
}
