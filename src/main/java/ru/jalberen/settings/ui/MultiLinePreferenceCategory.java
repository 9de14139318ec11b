/*
 * Preference category whose header row, after normal binding, is passed to
 * MultiLinePreferenceUtils so its texts wrap over several lines rather than being cut.
 */
package ru.jalberen.settings.ui;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

public class MultiLinePreferenceCategory extends PreferenceCategory {
    public MultiLinePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        MultiLinePreferenceUtils.makeMultiline(view);
    }
}
