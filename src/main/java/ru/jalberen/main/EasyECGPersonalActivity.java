/*
 * Runs the personal single-patient setup until ProgramSettings.checkPersonalSettings passes, then
 * hands over to the main activity. Accepting the licence agreement, closing the patient card and
 * returning from settings each trigger the next step through callbacks. A failed check after
 * settings reopens the patient card, so the cycle repeats until the check succeeds.
 */
package ru.jalberen.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.ui.OnOKCancelClick;
import ru.jalberen.db.ui.patient.IFragmentResultListener;
import ru.jalberen.db.ui.patient.PatientCard;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.ui.FragmentSettingsActivity;
import ru.jalberen.utils.Eula;
import ru.jalberen.utils.OnEulaResult;

public class EasyECGPersonalActivity extends AppCompatActivity implements OnOKCancelClick, OnEulaResult, IFragmentResultListener
{

    private static final int SETTINGS = 5;


    private static final int PATIENT_CARD_EDIT = 1;
    private McPatient patient = null;
    private PatientCard card = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A full version closes this activity without opening anything.
        if(ProgramSettings.fullVersion())
        {
            finish();
            return;
        }

        // Once the settings are confirmed, later launches go straight to the main activity in
        // single-patient mode.
        if (ProgramSettings.isAllPersonalSettingsOK())
        {
            ProgramSettings.setSinglePatientMode(true);

            startMainActivity();
            return;
        }

        ProgramSettings.setDefaultPersonalSettings();

        Eula.showEula(this, this);
    }

    private void startMainActivity()
    {
        EasyECGActivity.doOpen(this);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Until setup is confirmed, Home is consumed and does nothing.
            if (!ProgramSettings.isAllPersonalSettingsOK())
                return true;

            EasyECGActivity.doOpen(this);

            finish();
            return true;
        }
        else
            return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the settings request is handled here. resultCode and data are not read, and any
        // other request code reopens settings.
        if (requestCode == SETTINGS)
        {
            ProgramSettings.setSecretMode(false);

            if (ProgramSettings.checkPersonalSettings(this))
            {
                // The stored flag makes the check in onCreate skip this whole flow on later
                // launches.
                ProgramSettings.setAllPersonalSettingsOK();

                Intent intent = new Intent(this, EasyECGActivity.class);
                startActivity(intent);

                this.finish();
            }
            else {
                showPatientEditDialog();
                return;
            }
        }
        else
            showSettings();
    }

    private void showSettings()
    {
        ProgramSettings.setSecretMode(false);

        Intent intentSettings = new Intent(this, FragmentSettingsActivity.class);

        startActivityForResult(intentSettings, SETTINGS);
    }


    @Override
    public void OKOtherClicked(int id, Object obj)
    {

    }


    @Override
    public void OKCancelClicked(boolean canceled)
    {
        // When canceled is false and a patient is loaded, the edited patient replaces it and its ID
        // becomes the single patient. The settings screen opens in both cases.
        if (!canceled)
        {
            if(patient != null) {
                // Storing the ID lets showPatientEditDialog load this patient from the database
                // after a restart instead of creating a new one.
                patient = card.getPatient();
                ProgramSettings.setSinglePatientID(patient.getID());
            }
        }

        showSettings();
    }

    @Override
    public OnOKCancelClick getOnOKCancelClick(int id)
    {
        // Every id maps to this activity, so the card's result always arrives at OKCancelClicked.
        return this;
    }

    @Override
    public void accepted() {
        // Runs after the agreement is accepted. refused does nothing, which leaves this activity
        // open.
        if(ProgramSettings.checkPersonalSettings(this))
            showSettings();
        else
            showPatientEditDialog();
    }

    private void showPatientEditDialog() {
        FragmentManager fm = getSupportFragmentManager();

        // The patient is built once per activity instance, so reopening the card after a failed
        // check reuses the patient taken from the previous card.
        if (patient == null) {
            patient = new McPatient();

            // -1 means no patient is stored yet. In that case a new patient gets an auto code from
            // the database; otherwise the stored patient is read by its ID.
            if (ProgramSettings.getSinglePatientID() == -1)
                patient.setCode(Database.getPatientAutoCode(this));
            else
                patient = Database.readPatient(this, ProgramSettings.getSinglePatientID());
        }

        card = PatientCard.newInstance(PATIENT_CARD_EDIT, patient.getID(), null, false, false, false);

        card.show(fm, "PATIENT_CARD_NEW");
    }

    @Override
    public void refused() {

    }
}
