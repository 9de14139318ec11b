/*
 * Shows the patient list in a single-fragment layout.
 */
package ru.jalberen.db.ui.patient;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.jalberen.ECG.R;

/**
 * Hosts PatientListFragment, which sets this activity's result ("selectedPatients") and finishes
 * it.
 */
public class PatientListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // The fragment is added only on a first start; after recreation the fragment manager
        // restores it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, PatientListFragment.newInstance(), PatientListFragment.TAG)
                    .commit();
        }
    }
}
