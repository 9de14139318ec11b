/*
 * Mutable holder for one snapshot of monitoring state: record and acquisition times in seconds,
 * and whether recording or acquisition was cancelled. The no-argument constructor leaves both
 * times at zero and the flag false.
 */
package ru.jalberen.display.ates;

public class MonitorInfo {
    private double recordTime = 0;      // Record time in secs
    private double acqTime = 0;         // Acq. time in secs
    private boolean cancelled = false;      // Is record/acq cancelled

    public MonitorInfo() {
    }

    /**
     * Stores the three values as given, without checks.
     */
    public MonitorInfo(double recordTime, double acqTime, boolean cancelled) {
        this.recordTime = recordTime;
        this.acqTime = acqTime;
        this.cancelled = cancelled;
    }

    public double getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(double recordTime) {
        this.recordTime = recordTime;
    }

    public double getAcqTime() {
        return acqTime;
    }

    public void setAcqTime(double acqTime) {
        this.acqTime = acqTime;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
