/*
 * Supplies a host's OK/Cancel callback to a dialog, chosen by the dialog's numeric id.
 */
package ru.jalberen.db.ui.patient;

import ru.jalberen.db.ui.OnOKCancelClick;

public interface IFragmentResultListener {
    public OnOKCancelClick getOnOKCancelClick(int dialogID);
}
