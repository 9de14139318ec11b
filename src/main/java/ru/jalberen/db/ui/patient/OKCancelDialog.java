/*
 * A delete-confirmation dialog that reports the user's answer in one of two modes fixed at
 * creation. In callback mode, onAttach asks a host that implements IFragmentResultListener for an
 * OnOKCancelClick, and the buttons call it. In activity-result mode, the buttons instead call
 * onActivityResult on the target fragment with its request code and the activity's intent.
 */
package ru.jalberen.db.ui.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.jalberen.ECG.R;
import ru.jalberen.db.ui.OnOKCancelClick;

public class OKCancelDialog extends DialogFragment {
    private OnOKCancelClick clickBack = null;

    /**
     * Id and mode go into the arguments Bundle so they persist with the fragment; getDialogID and
     * isActivityResultMode read them back, so setArguments must happen before attach.
     */
    public static OKCancelDialog newInstance(int dialogID, boolean useActivityResult) {
        Bundle args = new Bundle();
        args.putInt("dialogID", dialogID);
        args.putBoolean("useActivityResult", useActivityResult);

        OKCancelDialog dialog = new OKCancelDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // In activity-result mode clickBack is not touched here, so the buttons fall through to
        // the target fragment.
        if (!isActivityResultMode()) {
            if (context instanceof IFragmentResultListener) {
                clickBack = ((IFragmentResultListener)(context)).getOnOKCancelClick(getDialogID());
            } else {
                clickBack = null;
            }
        }
    }

    private int getDialogID() {
        return getArguments().getInt("dialogID");
    }

    private boolean isActivityResultMode() {
        return getArguments().getBoolean("useActivityResult");
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(R.string.sure_delete);
        // "No" means cancel: the callback gets true, and the target fragment gets RESULT_CANCELED.
        alert.setNegativeButton(android.R.string.no, (dialog, which) -> {
            // The callback wins when present; in callback mode with a host that is not a listener,
            // neither branch runs and the click only closes the dialog.
            if (clickBack != null) {
                clickBack.OKCancelClicked(true);
            } else {
                if (isActivityResultMode()) {
                    // Precondition: a target fragment must be set before the dialog is shown in
                    // this mode.
                    getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_CANCELED,getActivity().getIntent());
                }
            }
            dialog.dismiss();
        });
        // "Yes" means confirm: the callback gets false, and the target fragment gets RESULT_OK.
        alert.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            if (clickBack != null) {
                clickBack.OKCancelClicked(false);
            } else {
                if (isActivityResultMode()) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,getActivity().getIntent());
                }
            }
        });
        return alert.create();
    }
}
