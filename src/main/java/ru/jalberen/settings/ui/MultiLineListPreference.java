/*
 * List preference whose row, after normal binding, is passed to MultiLinePreferenceUtils so its
 * texts wrap over several lines rather than being cut.
 */
package ru.jalberen.settings.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class MultiLineListPreference extends ListPreference {
    public MultiLineListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        MultiLinePreferenceUtils.makeMultiline(view);
    }
}
