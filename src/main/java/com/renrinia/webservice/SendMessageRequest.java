/*
 * Maps the sendMessage operation element, which carries one required Examine element holding the
 * ExamInfo to submit; unknown elements are skipped on read.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "sendMessage", strict = false)
public class SendMessageRequest {

    @Element(name = "Examine", required = true)
    private ExamInfo examine;

    public SendMessageRequest() {
    }

    public ExamInfo getExamine() {
        return examine;
    }

    public void setExamine(ExamInfo examine) {
        this.examine = examine;
    }
}
