/*
 * Patient record used by ExamInfo and NotifyInfo. It adds a required Code plus optional name
 * parts, sex, birth date and comment to Info's ID and SourceID. The name fields map to different
 * element names, such as LName to LastName, so a field can be renamed without changing the XML as
 * long as its name attribute stays.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PatientInfo")
public class PatientInfo  extends Info{
    /**
     * The only required field. Its element name comes from the field, Code, and writing with a
     * null code fails.
     */
    @Element(required = true)
    private String Code;

    @Element(name="LastName",required = false)
    private String LName;

    @Element(name="MiddleName",required = false)
    private String MName;

    @Element(name="FirstName",required = false)
    private String FName;

    /**
     * Free text; no set of allowed values is enforced here.
     */
    @Element(name="Sex",required = false)
    private String Sex;

    /**
     * Converted by whichever transform handles AtesBirthDate, such as AtesBirthDateTransfer with
     * its optional fallback pattern.
     */
    @Element(name="BirthDate",required = false)
    private AtesBirthDate BirthDate;

    /**
     * This patient-level Comment is separate from the Comment element on ExamInfo.
     */
    @Element(name="Comment",required = false)
    private String Comment;

    public String getCode() {
        return this.Code;
    }

    public String getLName() {
        return this.LName;
    }

    public String getMName() {
        return this.MName;
    }

    public String getFName() {
        return this.FName;
    }

    public String getSex() {
        return this.Sex;
    }

    public String getComment(){
        return this.Comment;
    }

    public AtesBirthDate getBirthDate() {
        return this.BirthDate;
    }

    public void setCode(String code) {
        this.Code =code;
    }

    public void setLName(String lname) {
        this.LName =lname;
    }

    public void setMName(String mname) {
        this.MName =mname;
    }

    public void setFName(String fname) {
        this.FName =fname;
    }

    public void setSex(String sex) {
        this.Sex =sex;
    }

    public void setBirthDate(AtesBirthDate bd) {
        this.BirthDate =bd;
    }

    public void setComment(String comment){
        this.Comment=comment;
    }
}
