/*
 * Lists the kinds of binary payload, each with a text code that toString returns, so code that
 * prints toString emits values such as ecg/zip rather than constant names.
 */
package com.renrinia.webservice;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "Type")
public enum DataType {
    Undefined("other"),
    ECG_ZIP("ecg/zip"),
    TXT_ZIP("txt/zip"),
    PDF_ZIP("pdf/zip"),
    TXT_INTERPRETATION("txt/interpretation"),
    TXT_DELIVERY("txt/delivery"),
    EEG_ZIP("eeg/zip"),
    JPG_ZIP("jpg/zip"),
    ;

    private String type;

    @Override
    public String toString() {
        return type;
    }

    private DataType(String type) {
        this.type = type;
    }

    /**
     * Compares codes, not constants. It returns true only for the five zip codes, and false for
     * Undefined, TXT_INTERPRETATION and TXT_DELIVERY.
     */
    @Transient
    public boolean isZipType() {
        return type.compareTo(ECG_ZIP.type) == 0
                || type.compareTo(TXT_ZIP.type) == 0
                || type.compareTo(PDF_ZIP.type) == 0
                || type.compareTo(EEG_ZIP.type) == 0
                || type.compareTo(JPG_ZIP.type) == 0;
    }
}
