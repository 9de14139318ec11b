/*
 * Callback for OK or cancel choices and for other actions given a code and parameter.
 */
package ru.jalberen.db.ui;

public interface OnOKCancelClick {
    void OKCancelClicked(boolean canceled);
    void OKOtherClicked(int actionCode, Object param);
}
