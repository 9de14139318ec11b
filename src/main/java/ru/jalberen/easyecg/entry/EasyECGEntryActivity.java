/*
 * Acts as a launch entry point: copies patient data from its own incoming intent into a new intent
 * for EasyECGActivity, starts that activity and closes itself at once.
 */
package ru.jalberen.easyecg.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.jalberen.ECG.R;
import ru.jalberen.main.EasyECGActivity;

public class EasyECGEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_ecg);
        openMainActivity();
        // Calling finish() right after starting the main screen keeps this activity off the back
        // stack.
        finish();
    }
    public void openMainActivity()
    {
        Intent intent = new Intent(this,EasyECGActivity.class);
        // CLEAR_TOP clears any activities stacked above an existing EasyECGActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intentCurrent = getIntent();
        // An absent PATIENTS gives -1, which means a single patient whose extras carry no suffix;
        // the value, -1 included, is forwarded unchanged.
        int nPatients = intentCurrent.getIntExtra("PATIENTS", -1);
        intent.putExtra("PATIENTS", nPatients);
        boolean bList = nPatients != -1;
        // With a list, keys get a 1-based suffix: for PATIENTS = 2 the loop reads PATIENT_CODE_N1
        // and then PATIENT_CODE_N2. Without a list it runs once with plain keys. PATIENTS = 0
        // copies no patient fields.
        for (int i = 0; i < (bList?nPatients:1); i++)
        {
            String postfix = "";
            if (bList)
                postfix = "_N" + String.valueOf(i+1);
            intent.putExtra("PATIENT_CODE" + postfix, intentCurrent.getStringExtra("PATIENT_CODE" + postfix));
            intent.putExtra("PATIENT_LNAME" + postfix, intentCurrent.getStringExtra("PATIENT_LNAME" + postfix));
            intent.putExtra("PATIENT_MNAME" + postfix, intentCurrent.getStringExtra("PATIENT_MNAME" + postfix));
            intent.putExtra("PATIENT_FNAME" + postfix, intentCurrent.getStringExtra("PATIENT_FNAME" + postfix));
            // Missing values are forwarded as defaults: false, sex and birth date parts -1, and
            // null strings.
            intent.putExtra("START_MONITOR" + postfix, intentCurrent.getBooleanExtra("START_MONITOR" + postfix, false));
            intent.putExtra("PATIENT_SEX" + postfix, intentCurrent.getIntExtra("PATIENT_SEX" + postfix, -1));
            intent.putExtra("PATIENT_BIRTH_DATE_DAY" + postfix, intentCurrent.getIntExtra("PATIENT_BIRTH_DATE_DAY" + postfix, -1));
            intent.putExtra("PATIENT_BIRTH_DATE_MONTH" + postfix, intentCurrent.getIntExtra("PATIENT_BIRTH_DATE_MONTH" + postfix, -1));
            intent.putExtra("PATIENT_BIRTH_DATE_YEAR" + postfix, intentCurrent.getIntExtra("PATIENT_BIRTH_DATE_YEAR" + postfix, -1));
            intent.putExtra("PATIENT_COMMENT" + postfix, intentCurrent.getStringExtra("PATIENT_COMMENT" + postfix));
        }
        startActivity(intent);
    }
}
