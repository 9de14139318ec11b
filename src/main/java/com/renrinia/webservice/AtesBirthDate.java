package com.renrinia.webservice;

import java.util.Calendar;
import java.util.Date;

/**
 * Patient birth date. Written and read by AtesBirthDateTransfer ("yyyy-MM-ddZ"). getDay gives
 * the day of the month, getMonth the month from 0 and getYear the full year, in the device time
 * zone.
 */
public class AtesBirthDate extends Date {
    public AtesBirthDate(Date date) {
        super(date.getTime());
    }

    private Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this);
        return cal;
    }

    @Override
    public int getDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getYear() {
        return getCalendar().get(Calendar.YEAR);
    }
}
