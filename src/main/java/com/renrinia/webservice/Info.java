/*
 * Base for ExamInfo and PatientInfo that supplies optional ID and SourceID elements. The Integer
 * wrappers let a missing element stay null rather than becoming 0.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Info")
public class Info {
    @Element(name = "ID", required = false)
    private Integer ID;

    @Element(name = "SourceID", required = false)
    private Integer SourceID;

    public Info() {
    }

    public Integer getID() {
        return ID;
    }

    public Integer getSourceID() {
        return SourceID;
    }

    public void setID(Integer id) {
        this.ID = id;
    }

    public void setSourceID(Integer sourceid) {
        this.SourceID = sourceid;
    }
}
