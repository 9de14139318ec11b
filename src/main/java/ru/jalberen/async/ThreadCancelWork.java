/*
 * Cancel callback; AsyncThread passes true from doBackgroundJob and false from its foreground
 * handler.
 */
package ru.jalberen.async;

public interface ThreadCancelWork {

    void onCancel(boolean onBackgroundCaller);
}
