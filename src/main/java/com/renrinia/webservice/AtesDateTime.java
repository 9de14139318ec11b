package com.renrinia.webservice;

import java.util.Date;

/**
 * Date and time of an exam or message. Written and read by AtesDateTimeTransfer
 * ("dd-MM-yyyy HH:mm:ss").
 */
public class AtesDateTime extends Date {
    public AtesDateTime(Date date) {
        super(date.getTime());
    }
}
