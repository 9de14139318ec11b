/*
 * Hosts a PatientCard dialog for one patient and turns the user's choice into this activity's
 * result. The caller starts it for result with the patient id and flags as intent extras, and
 * onStart shows the card. The activity returns itself from getOnOKCancelClick, so dialogs that
 * query it report to OKCancelClicked. The card calls OKOtherClicked for a new ECG. Either handler
 * sets the result, and dismissal finishes the activity.
 */
package ru.jalberen.db.ui.patient;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.ui.OnDismissEventListener;
import ru.jalberen.db.ui.OnOKCancelClick;

public class PatientEditActivity extends AppCompatActivity implements IFragmentResultListener, OnOKCancelClick, OnDismissEventListener {



    /**
     * The request code is passed to startActivityForResult and also stored as an extra, so the
     * card is built with the same code.
     */
    public static void startNewInstance(Activity context, long patID, int requestCode, boolean hasNewECG, boolean singlePatientMode) {
        Intent intent = new Intent(context, PatientEditActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("patID", patID);
        intent.putExtra("hasNewECGElements", hasNewECG);
        intent.putExtra("singlePatientMode", singlePatientMode);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * onStart runs each time the activity becomes visible, and the fragment manager restores the
     * card after recreation, so the tag check prevents a second copy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The card is shown from onStart unless one is already present.
        if (getSupportFragmentManager().findFragmentByTag("PATIENT_CARD_EDIT") == null) {
            showEditDialog();
        }
    }

    private void showEditDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // -1 when the caller passed no patient id.
        long patID = getIntent().getLongExtra("patID", -1);
        boolean hasNewECG = getIntent().getBooleanExtra("hasNewECGElements", false);
        PatientCard dialogFragment = PatientCard.newInstance(getRequestCode(), patID, null, false, hasNewECG, isSinglePatientMode());
        dialogFragment.show(fm, "PATIENT_CARD_EDIT");
    }

    private int getRequestCode() {
        return getIntent().getIntExtra("requestCode", 0);
    }

    private boolean isSinglePatientMode() {
        return getIntent().getBooleanExtra("singlePatientMode", false);
    }


    @Override
    public void OKCancelClicked(boolean cancel) {
        if (cancel) {
            setResult(RESULT_CANCELED);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("PATIENT_CARD_EDIT");
            // If the tagged fragment is missing or not a PatientCard, the id sent back is -1.
            McPatient patient = (fragment instanceof PatientCard) ?
                    ((PatientCard) fragment).getPatient() : null;

            Intent ret = new Intent();
            // The result is a one-element array under selectedPatients; patient 42 gives {42}.
            ret.putExtra("selectedPatients", new long[]{patient != null ? patient.getID() : -1});
            setResult(RESULT_OK, ret);
        }
    }

    @Override
    public void OKOtherClicked(int key, Object data) {
        // data is the patient id that PatientCard passes with "New ECG".
        long newECG = (Long) data;

        Intent ret = new Intent();
        ret.putExtra("selectedPatients", new long[]{newECG});
        // RESULT_NEW_ECG keeps this outcome apart from RESULT_OK (-1) and RESULT_CANCELED (0).
        setResult(PatientCard.RESULT_NEW_ECG, ret);
    }

    @Override
    public void OnDismissEvent(Object source) {
        // Closing the card ends the activity, and the caller receives whatever result a click
        // handler set before.
        finish();
    }


    @Override
    public OnOKCancelClick getOnOKCancelClick(int dialogID) {
        // Every dialog id gets this activity as its callback.
        return this;
    }
}
