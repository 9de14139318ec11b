/*
 * Walks a view tree depth-first and lets every TextView reached wrap over several lines with no
 * ellipsis; the multi-line preference classes call it after binding so long titles and summaries
 * show in full.
 */
package ru.jalberen.settings.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MultiLinePreferenceUtils {
    public static void makeMultiline(View view) {

        if(view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for(int i = 0 ; i < vg.getChildCount() ; i ++) {
                View child = vg.getChildAt(i);
                makeMultiline(child);
            }
        }
        else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setSingleLine(false);
            tv.setEllipsize(null);
        }
    }
}
