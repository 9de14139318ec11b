/*
 * Holds one response about an exam: IDs, patient name, code, sex, birth date, referral, doctor,
 * comment, interpretation and date strings. HTTPAtesSoapChecker fills it, ContentParser returns it
 * for LAN files, and the delivery callback reads it. Most members are plain getters and setters;
 * getBirthDate, getSexAsInt and getReferralID convert the stored strings or supply defaults.
 */
package ru.jalberen.response_delivery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;

public class McResponseExamInfo {
    private long ID;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public long getSourceID() {
        return SourceID;
    }

    public void setSourceID(long sourceID) {
        SourceID = sourceID;
    }

    private long SourceID;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    private String Code;

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    private String LastName;

    public String getMiddleName() {
        return MiddleName;
    }

    public void setMiddleName(String middleName) {
        MiddleName = middleName;
    }

    private String MiddleName;

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    private String FirstName;

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    private String Comment;

    public String getDoctor() {
        return Doctor;
    }

    public void setDoctor(String doctor) {
        Doctor = doctor;
    }

    private String Doctor;

    public String getInterpretation() {
        return Interpretation;
    }

    public void setInterpretation(String interpretation) {
        Interpretation = interpretation;
    }

    private String Interpretation;

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    private String From;

    public String getDateString() {
        return DateString;
    }

    public void setDateString(String dateString) {
        DateString = dateString;
    }

    private String DateString;

    public String getSerial() {
        return Serial;
    }

    public void setSerial(String serial) {
        Serial = serial;
    }

    private String Serial;

    public String getRequestID() {
        return RequestID;
    }

    public void setRequestID(String requestID) {
        RequestID = requestID;
    }

    private String RequestID;

    public String getBirthDateString() {
        return BirthDateString;
    }

    /**
     * Parses BirthDateString with the dd-MM-yyyy pattern that HTTPAtesSoapChecker writes. A null
     * or unparseable string gives new Date(0, 0, 1). By that deprecated constructor's
     * year-from-1900 and zero-based month rules, this is the first of January 1900 in local time,
     * so this method does not return null.
     */
    public Date getBirthDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        try {
            if (BirthDateString == null) {
                return new Date(0, 0, 1);
            }

            return sdf.parse(BirthDateString);

        } catch (ParseException ex){
            return new Date(0, 0, 1);
        }
    }

    public void setBirthDateString(String birthDateString) {
        BirthDateString = birthDateString;
    }

    private String BirthDateString;

    public String getSex() {
        return Sex;
    }

    /**
     * Maps the first character to 2 for female, 1 for male and 0 for null, empty or unmatched
     * text. Latin and Cyrillic letters are compared first; the response_female and response_male
     * resources are read only if those comparisons fail. For example, "Female" gives 2 and "м"
     * gives 1. Female is tested first, so a letter matching both gives 2.
     */
    public int getSexAsInt() {
        if(Sex == null || Sex.length() == 0){
            return 0;
        }

        char sym = Sex.charAt(0);

        if(sym == 'f' || sym == 'F' || sym == 'ж' || sym == 'Ж' || sym == ApplicationAtes.getAppContext().getResources().getText(R.string.response_female).charAt(0) ){
            return 2;
        }

        if(sym == 'm' || sym == 'M' || sym == 'м' || sym == 'М' || sym == ApplicationAtes.getAppContext().getResources().getText(R.string.response_male).charAt(0) ){
            return 1;
        }

        return 0;
    }

    public void setSex(String sex) {
        this.Sex = sex;
    }

    private String Sex;

    /**
     * Returns an empty string in place of null, so callers can use the value without a null check.
     */
    public String getReferralID() {
        return ReferralID == null ? "" : ReferralID;
    }

    public void setReferralID(String referralID) {
        ReferralID = referralID;
    }

    private String ReferralID;
}
