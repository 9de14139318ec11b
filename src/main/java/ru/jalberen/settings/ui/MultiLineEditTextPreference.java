/*
 * Text-entry preference that wraps its row text like the other multi-line preferences and, when
 * the XML sets minValue or maxValue in the res-auto namespace, accepts only integer input that is
 * in those bounds or could still reach them. A bound left out reads as -1, and the filter treats
 * -1 as no limit on that side.
 */
package ru.jalberen.settings.ui;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;

public class MultiLineEditTextPreference extends EditTextPreference {
    private static final String androidns="http://schemas.android.com/apk/res-auto";
    public MultiLineEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A bound written as -1 cannot be told apart from a missing one; with both missing no
        // filter is installed.
        int minValue = attrs.getAttributeIntValue(androidns, "minValue", -1);
        int maxValue = attrs.getAttributeIntValue(androidns, "maxValue", -1);
        if (minValue != -1 || maxValue != -1) {
            getEditText().setFilters(new InputFilter[]{new InputFilterMinMax(minValue, maxValue)});
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        MultiLinePreferenceUtils.makeMultiline(view);
    }
    private class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min1, int max1) {
            min = min1;
            max = max1;
        }

        /**
         * Throws NumberFormatException when either string is not an integer.
         */
        public InputFilterMinMax(String min1, String max1) {
            min = Integer.parseInt(min1);
            max = Integer.parseInt(max1);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The edit is tested as the existing text with the new chunk put in place of the
                // replaced span, e.g. "1" then typing "5" gives 15.
                String candidate = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                // An edit that empties the field is always kept.
                if (candidate.length() == 0)
                    return null;
                int input = Integer.parseInt(candidate);
                if (isInRange(min, max, input) || canGrowIntoRange(input))
                    return null;
            } catch (NumberFormatException nfe) { }
            // Returning "" drops the edit, which also happens for text that fails to parse as an
            // int.
            return "";
        }

        /**
         * Tells whether appending digits could still land in range: for k extra digits the
         * reachable span is c*10^k to c*10^k+10^k-1. With min 50, max 200 and c 3, span 30..39 is
         * below 50, then 300..399 starts above 200, so false; c 1 gives 100..199, so true. long
         * keeps the products from overflowing.
         */
        private boolean canGrowIntoRange(int c) {
            if (min == -1 || c < 0)
                return false;
            for (long p = 10; (long) c * p <= Integer.MAX_VALUE; p *= 10) {
                long lo = (long) c * p, hi = lo + p - 1;
                if (hi >= min)
                    return max == -1 || lo <= max;
            }
            return false;
        }

        private boolean isInRange(int a, int b, int c) {
            // -1 removes the check on that side, so with both -1 every value passes.
            return a == -1 && b == -1 ? true
                :   a == -1 ? c <= b
                    :   b == -1 ? c >= a : c >= a && c <= b;
        }
    }
}
