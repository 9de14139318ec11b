/*
 * Pairs a parsed patient with its source: a share file path for LAN reads or a sent date for mail
 * reads, which is later used to delete it.
 */
package ru.jalberen.xml;

import ru.jalberen.db.mc_object.McPatient;

public class XMLReadInfo {
    /**
     * Fields start as empty objects, so the getters return non-null values unless set to null.
     */
    private McPatient patient = new McPatient();
    private UtlProperty readInfo = new UtlProperty();

    public XMLReadInfo() {
        super();
    }

    public XMLReadInfo(McPatient patient, UtlProperty readInfo) {
        super();
        this.patient = patient;
        this.readInfo = readInfo;
    }

    public McPatient getPatient() {
        return patient;
    }

    public void setPatient(McPatient patient) {
        this.patient = patient;
    }

    public UtlProperty getReadInfo() {
        return readInfo;
    }

    public void setReadInfo(UtlProperty readInfo) {
        this.readInfo = readInfo;
    }
}
