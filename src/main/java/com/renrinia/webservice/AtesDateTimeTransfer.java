/*
 * Converts AtesDateTime to and from text for Simple XML, using one SimpleDateFormat pattern in
 * both directions so that written text reads back.
 */
package com.renrinia.webservice;

import java.text.SimpleDateFormat;

import org.simpleframework.xml.transform.Transform;

public class AtesDateTimeTransfer implements Transform<AtesDateTime> {
    private SimpleDateFormat dateFormat;

    /**
     * The default pattern puts the day before the month and uses a 24-hour clock.
     */
    public AtesDateTimeTransfer() {
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    }

    public AtesDateTimeTransfer(String format) {
        this.dateFormat = new SimpleDateFormat(format);
    }

    @Override
    public String write(AtesDateTime value) throws Exception {
        return this.dateFormat.format(value);
    }

    @Override
    public AtesDateTime read(String value) throws Exception {
        // Text that does not match the pattern throws, and there is no fallback.
        return new AtesDateTime(this.dateFormat.parse(value));
    }

}
