/*
 * Retrofit interface whose notify method POSTs a NotifyInfo body and expects a Result back.
 * NotifyInfo bundles exam time, sender, patient data and a comment. How the body and response
 * become XML depends on the converter configured on the Retrofit instance.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Notification {
    @Root(name = "NotifyInfo")
    public static class NotifyInfo {
        public NotifyInfo() {
        }

        public AtesDateTime getExamDatetime() {
            return this.examDatetime;
        }

        public void setPatientInfo(PatientInfo patientInfo) {
            this.patientInfo = patientInfo;
        }

        public PatientInfo getPatientInfo() {
            return this.patientInfo;
        }

        public void setExamDatetime(AtesDateTime value) {
            this.examDatetime = value;
        }

        public RemoteUser getSender() {
            return this.sender;
        }

        public void setSender(RemoteUser value) {
            this.sender = value;
        }

        public void setComment(String value) {
            this.comment = value;
        }

        public String getComment() {
            return this.comment;
        }

        /**
         * Unnamed, so the element takes the field name examDatetime.
         */
        @Element(required = true)
        private AtesDateTime examDatetime;
        /**
         * Has no annotation, so Simple XML does not serialize it and setComment does not change
         * the written XML.
         */
        private String comment;
        /**
         * Required by default, so writing with a null sender fails.
         */
        @Element(name = "Sender")
        private RemoteUser sender;

        /**
         * Starts as an empty PatientInfo, so the required element has an object to write even if
         * setPatientInfo is never called.
         */
        @Element(name = "PatientInfo", required = true)
        private PatientInfo patientInfo = new PatientInfo();
    }

    /**
     * The leading slash resolves the path from the base URL's host and drops any path segments in
     * the base URL.
     */
    @POST("/xml")
    Call<Result> notify(@Body NotifyInfo info);
}
