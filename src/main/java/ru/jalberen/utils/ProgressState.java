/*
 * Callback that receives a new integer state each time it changes.
 */
package ru.jalberen.utils;

public interface ProgressState {
    void onProgressStateChange(int state);
}
