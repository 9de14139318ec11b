/*
 * Models the Code and Description pair the web service returns, with subclasses that add a message
 * list for get requests and a count for delete requests. Codes are plain int constants. The int
 * constructor fills Description with fixed English text. The no-argument constructor, used when
 * reading XML, starts at OK and is then overwritten by the parsed values. isOK and isAlmostOK sort
 * codes for callers, and Registrator.getDecription maps the same codes to localized strings.
 */
package com.renrinia.webservice;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Result")
public class Result {
    public static final int CODE_GENERIC_ERROR = -1;
    public static final int CODE_OK = 0;
    public static final int CODE_BAD_INPUT = 1;
    public static final int CODE_AUTHENTICATION_FAIL = 2;
    public static final int CODE_ERROR_SAVING_ECG = 3;
    public static final int CODE_PAT_CODE_MISMATCH = 4;
    public static final int CODE_ECG_DATE_MISMATCH = 5;
    public static final int CODE_INTERNAL_SERVER_ERROR = 6;
    public static final int CODE_NOT_FOUND = 7;
    public static final int CODE_NO_RECEIVERS = 8;
    public static final int CODE_NO_SOME_RECEIVERS = 9;

    /**
     * Code and Description are required elements under Simple XML's default, so reading a Result
     * that lacks either one throws.
     */
    @Element(name = "Code")
    private int code;

    @Element(name = "Description")
    private String description;

    public Result() {
        code = CODE_OK;
        description = "OK";
    }

    /**
     * Keeps the given code even when it is unknown; for example, Result(42) has code 42 and the
     * generic error description.
     */
    public Result(int code) {
        this.code = code;
        switch (code) {
            case CODE_BAD_INPUT:
                description = "Bad parameters";
                break;
            case CODE_AUTHENTICATION_FAIL:
                description = "Wrong login or password";
                break;
            case CODE_ERROR_SAVING_ECG:
                description = "Error saving ECG to DB";
                break;
            case CODE_PAT_CODE_MISMATCH:
                description = "Patient not found OR patient code in xml doesn't match with patient code in ECG header";
                break;
            case CODE_ECG_DATE_MISMATCH:
                description = "ECG not found OR ECG date and time in xml doesn't match with ECG date and time in ECG header";
                break;
            case CODE_INTERNAL_SERVER_ERROR:
                description = "Internal server error";
                break;
            case CODE_NOT_FOUND:
                description = "Message with such ID was not found";
                break;
            case CODE_NO_RECEIVERS:
                description = "All of the receivers of the message were not found";
                break;
            case CODE_NO_SOME_RECEIVERS:
                description = "Some of the receivers of the message were not found";
                break;
            case CODE_OK:
                description = "OK";
                break;
            case CODE_GENERIC_ERROR:
            default:
                description = "Generic server error";
                break;

        }
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Changes only the code; description keeps its old text unless setDescription is also called.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isOK() {
        return code == CODE_OK;
    }

    /**
     * True for CODE_OK and CODE_NO_SOME_RECEIVERS (9); CODE_NO_RECEIVERS (8) is still false.
     */
    public boolean isAlmostOK() {
        return (isOK() || code == CODE_NO_SOME_RECEIVERS);
    }

    @Element(name = "Messages")
    public static class ResultGetMessage extends Result{

        /**
         * Inline, so each ExamInfo appears as a Message element directly inside the result with no
         * wrapper element.
         */
        @ElementList(name = "Message", entry = "Message", inline = true, required = false)
        private List<ExamInfo> data;

        /**
         * data starts null here, so callers of getData must handle null when no messages were set
         * or read.
         */
        public ResultGetMessage() {
            data = null;
        }

        public void setData(List<ExamInfo> data) {
            this.data = data;
        }

        public List<ExamInfo> getData() {
            return data;
        }

        /**
         * The description is filled from the code, as in Result(int).
         */
        public ResultGetMessage(int code, List<ExamInfo> data) {
            super(code);
            this.data = data;
        }
    }


    public static class ResultDeleteMessage extends Result{

        /**
         * Required, so a delete result without a Count element fails to parse.
         */
        @Element(name = "Count")
        private int count;


        public ResultDeleteMessage() {
            count = 0;
        }

        public ResultDeleteMessage(int code, int count) {
            super(code);
            this.count = count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

}
