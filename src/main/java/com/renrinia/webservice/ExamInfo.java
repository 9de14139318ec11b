/*
 * Carries one exam message: exam time, comment, interpretation and delivery responses, sender,
 * receivers, patient data, binary attachments and referral fields, plus ID and SourceID inherited
 * from Info. PatientInfo is the only required element. The attachment list and PatientInfo both
 * start non-null, so callers can add attachments or fill in patient data without creating them
 * first. doesContainType searches the attachments that addBinaryData appended or setBinaryData
 * installed.
 */
package com.renrinia.webservice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ExamInfo")
public class ExamInfo extends  Info {
    /**
     * With no name given, the element name comes from the field: Datetime.
     */
    @Element(required = false)
    private AtesDateTime Datetime;

    @Element(name = "Comment", required = false)
    private String Comment;

    @Element(name = "Interpretation", required = false)
    private ResponseValue Interpretation;

    @Element(name = "Delivery", required = false)
    private ResponseValue Delivery;

    @Element(name = "MessageID", required = false)
    private Integer MessageID;

    @Element(name = "Sender", required = false)
    private RemoteUser sender;

    /**
     * Inline list: each attachment is a sibling BinaryData element with no wrapper. It starts
     * empty, so addBinaryData works without setup.
     */
    @ElementList(entry = "BinaryData", inline = true, name = "BinaryData", required = false)
    private ArrayList<BinaryData> binaryData = new ArrayList<>();

    @Element(name = "PatientInfo", required = true)
    private PatientInfo patientInfo = new PatientInfo();

    /**
     * Also inline. It stays null until setReceiver is called, and a null list is omitted on write
     * because it is not required.
     */
    @ElementList(entry = "Receiver", inline = true, name = "Receiver", required = false)
    private List<RemoteUser> receiver;

    @Element(name = "DoExam", required = false)
    private Integer DoExam;

    @Element(name = "ReferralID", required = false)
    private String ReferralID;

    public AtesDateTime getDatetime() {
        return this.Datetime;
    }

    public void setPatientInfo(PatientInfo patientInfo) {
        this.patientInfo = patientInfo;
    }

    public PatientInfo getPatientInfo() {
        return this.patientInfo;
    }

    /**
     * The Comment1 accessors read and write the Comment element.
     */
    public String getComment1() {
        return this.Comment;
    }

    /**
     * Pass a non-null list, because addBinaryData and doesContainType dereference it directly.
     */
    public void setBinaryData(ArrayList<BinaryData> values) {
        this.binaryData = values;
    }

    /**
     * Appends to the live list and keeps duplicates.
     */
    public void addBinaryData(BinaryData values) {
        this.binaryData.add(values);
    }

    public ArrayList<BinaryData> getBinaryData() {
        return this.binaryData;
    }

    /**
     * Scans the attachments in order and stops at the first one whose type is the same constant.
     * For example, [PDF_ZIP, ECG_ZIP] with ECG_ZIP returns true on the second step, and an empty
     * list returns false.
     */
    public boolean doesContainType(DataType type) {
        Iterator iterator = this.binaryData.iterator();

        Object o;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            o = iterator.next();
        } while (((BinaryData)o).getType() != type);

        return true;
    }

    public void setInterpretation(ResponseValue val) {
        this.Interpretation = val;
    }

    public void setDelivery(ResponseValue val) {
        this.Delivery = val;
    }

    public void setComment1(String txt) {
        this.Comment = txt;
    }

    public void setDatetime(AtesDateTime dt) {
        this.Datetime = dt;
    }

    public ResponseValue getInterpretation() {
        return this.Interpretation;
    }

    public ResponseValue getDelivery() {
        return this.Delivery;
    }

    public RemoteUser getSender() {
        return sender;
    }

    public void setSender(RemoteUser sender) {
        this.sender = sender;
    }

    public void setMessageID(Integer msgID){this.MessageID =msgID;}

    public Integer getMessageID(){return this.MessageID;}

    public void setReceiver(List<RemoteUser> receiver) {
        this.receiver = receiver;
    }

    public List<RemoteUser> getReceiver() {
        return receiver;
    }

    public Integer getDoExam() {
        return DoExam;
    }

    public void setDoExam(Integer doExam) {
        DoExam = doExam;
    }

    public String getReferralID() {
        return ReferralID;
    }

    public void setReferralID(String referralID) {
        ReferralID = referralID;
    }
}
