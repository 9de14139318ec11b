package ru.jalberen.http;

/**
 * One request parameter for InetRequest. Type 0 is a text field (String value), 1 a file part
 * (java.io.File value) and 2 a number (Integer value).
 */
public class HTTPParam {
    private final int type;
    private final String key;
    private final Object value;

    public HTTPParam(int type, String key, Object value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
