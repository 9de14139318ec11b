/*
 * Receives the final text of a request and whether it failed.
 */
package ru.jalberen.http;

public interface OnHTTPResult {
    void onResponse(String response, boolean error);
}
