/*
 * Receives a job's result, or null after failure or cancellation.
 */
package ru.jalberen.xml;

public interface XMLFilesTaskCallback<ResultType> {
    void onPostExecute(ResultType result);
}
