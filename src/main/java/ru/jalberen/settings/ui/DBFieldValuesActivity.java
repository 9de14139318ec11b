/*
 * Activity that only shows the db_field_values layout when created; it keeps no state and handles
 * no events.
 */
package ru.jalberen.settings.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.jalberen.ECG.R;

public class DBFieldValuesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.db_field_values);
    }
}
