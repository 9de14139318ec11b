/*
 * Mutable holder for a record time and an acquisition time in seconds. Both stay zero unless set
 * through the two-value constructor or the setters; unlike MonitorInfo, it has no cancelled flag.
 */
package ru.jalberen.display.ates;

public class MonitorTimes {
    private double RecordTime = 0;      // Record time in secs
    private double AcqTime = 0;         // Acq. time in secs

    public MonitorTimes() {
    }

    public MonitorTimes(double recordTime, double aacqTime) {
        this.RecordTime = recordTime;
        this.AcqTime = aacqTime;
    }

    public double getRecordTime() {
        return RecordTime;
    }

    public void setRecordTime(double recordTime) {
        this.RecordTime = recordTime;
    }

    public double getAcqTime() {
        return AcqTime;
    }

    public void setAcqTime(double aacqTime) {
        this.AcqTime = aacqTime;
    }

}
