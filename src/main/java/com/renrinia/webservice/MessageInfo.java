/*
 * Filter carried inside GetMessageRequest: an optional exam time and optional Type entries, each
 * one a DataType.
 */
package com.renrinia.webservice;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MessageInfo")
public class MessageInfo {


    @Element(name="ExamDateTime",required = false)
    private AtesDateTime examDatetime;

    /**
     * Inline list of sibling Type elements. It is null until setType or addType is called, and it
     * is omitted on write while null.
     */
    @ElementList(entry = "Type", inline = true, name = "Type", required = false)
    private List<DataType> type;

    public List<DataType> getType() {
        return type;
    }

    public AtesDateTime getExamDatetime() {

        return examDatetime;
    }

    public void setType(List<DataType> type) {
        this.type = type;
    }

    /**
     * Creates the list on the first add, so callers need not call setType first. For example,
     * addType(ECG_ZIP) then addType(PDF_ZIP) yields two Type elements, and duplicates are kept.
     */
    public void addType(DataType type){
        if(this.type == null)
            this.type = new ArrayList<>();
        this.type.add(type);
    }

    public void setExamDatetime(AtesDateTime examDatetime) {
        this.examDatetime = examDatetime;
    }
}
