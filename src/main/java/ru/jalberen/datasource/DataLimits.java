package ru.jalberen.datasource;

/**
 * Readable signal range and per-call record limit; the default constructor sets all three to zero.
 */
public class DataLimits {
    // Начало диапазона данных, доступного для чтения
    private long From;
    // Конец диапазона данных, доступного для чтения
    private long To;
    // Максимальное число записей, которое можно прочитать за 1 обращение к GetSignal
    private long MaxNmb;

    public DataLimits() {
        From = 0;
        To = 0;
        MaxNmb = 0;
    }

    public DataLimits(long from, long to, long maxNmb) {
        this.From = from;
        this.To = to;
        this.MaxNmb = maxNmb;
    }

    public long getFrom() {
        return From;
    }

    public void setFrom(long from) {
        From = from;
    }

    public long getTo() {
        return To;
    }

    public void setTo(long to) {
        To = to;
    }

    public long getMaxNmb() {
        return MaxNmb;
    }

    public void setMaxNmb(long maxNmb) {
        MaxNmb = maxNmb;
    }

}
