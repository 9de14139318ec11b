/*
 * Callback that receives the result object when something is dismissed.
 */
package ru.jalberen.db.ui;

public interface OnDismissEventListener {
    void OnDismissEvent(Object result);
}
