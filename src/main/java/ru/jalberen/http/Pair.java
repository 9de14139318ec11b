package ru.jalberen.http;

/**
 * One key and its text value read from a JSON reply (HTTPUtils.parseJSON).
 */
public class Pair {
    private final String key;
    private final String value;

    public Pair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValueString() {
        return value;
    }
}
