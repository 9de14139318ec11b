/*
 * Callback with one method for each outcome, accepted or refused.
 */
package ru.jalberen.utils;

@SuppressWarnings("EmptyMethod")
public interface OnEulaResult {
    void accepted();
    void refused();
}
