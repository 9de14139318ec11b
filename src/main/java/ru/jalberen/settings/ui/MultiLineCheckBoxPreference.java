/*
 * Check-box preference whose row, after normal binding, is passed to MultiLinePreferenceUtils so
 * its texts wrap over several lines instead of being cut to one.
 */
package ru.jalberen.settings.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class MultiLineCheckBoxPreference extends CheckBoxPreference {
    public MultiLineCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        MultiLinePreferenceUtils.makeMultiline(view);
    }
}
