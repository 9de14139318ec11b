/*
 * Binds the views of the print_types layout, a ScrollView holding six ToggleButtons, to typed
 * final fields. inflate always ends in bind. bind takes the root itself as printTypesScreenMain,
 * then looks up the six buttons in a fixed order. If any button is absent, the object is never
 * built and a NullPointerException names the first one missing, so a caller that gets an instance
 * can use every field without null checks.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class PrintTypesBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    /**
     * The same object as rootView, since bind assigns both from one cast of the given view.
     */
    @NonNull
    public final ScrollView printTypesScreenMain;

    /**
     * The six ToggleButton fields only reference views; their checked state lives in the views
     * themselves and is not copied into this class.
     */
    @NonNull
    public final ToggleButton prnSelectedEcg12;

    @NonNull
    public final ToggleButton prnSelectedEcg3333;

    @NonNull
    public final ToggleButton prnSelectedEcg66;

    @NonNull
    public final ToggleButton prnSelectedEcgComplexes;

    @NonNull
    public final ToggleButton prnSelectedEcgInterpretation;

    @NonNull
    public final ToggleButton prnSelectedTableComplexes;

    /**
     * Private, so instances come only from bind once all six buttons are found.
     */
    private PrintTypesBinding(@NonNull ScrollView rootView,
            @NonNull ScrollView printTypesScreenMain, @NonNull ToggleButton prnSelectedEcg12,
            @NonNull ToggleButton prnSelectedEcg3333, @NonNull ToggleButton prnSelectedEcg66,
            @NonNull ToggleButton prnSelectedEcgComplexes,
            @NonNull ToggleButton prnSelectedEcgInterpretation,
            @NonNull ToggleButton prnSelectedTableComplexes) {
        this.rootView = rootView;
        this.printTypesScreenMain = printTypesScreenMain;
        this.prnSelectedEcg12 = prnSelectedEcg12;
        this.prnSelectedEcg3333 = prnSelectedEcg3333;
        this.prnSelectedEcg66 = prnSelectedEcg66;
        this.prnSelectedEcgComplexes = prnSelectedEcgComplexes;
        this.prnSelectedEcgInterpretation = prnSelectedEcgInterpretation;
        this.prnSelectedTableComplexes = prnSelectedTableComplexes;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and no attaching; the result stays detached until a caller adds
     * getRoot to a container.
     */
    @NonNull
    public static PrintTypesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrintTypesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here even when attachToParent is true, so addView below is the
        // single place the view joins parent. A null parent with attachToParent true throws from
        // addView.
        View root = inflater.inflate(R.layout.print_types, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrintTypesBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // Taken by casting, since findChildViewById looks only below the root. A root that is
            // some other ViewGroup type throws ClassCastException before any lookup.
            ScrollView printTypesScreenMain = (ScrollView) rootView;

            // id is updated before each lookup so that a break leaves it naming the absent button.
            // If prn_selected_ecg66 is missing, prn_selected_ecg12 and prn_selected_ecg3333 were
            // already found, the later three are never looked up, and the message names
            // prn_selected_ecg66.
            id = R.id.prn_selected_ecg12;
            ToggleButton prnSelectedEcg12 = ViewBindings.findChildViewById(rootView, id);
            if (prnSelectedEcg12 == null) {
                break missingId;
            }

            id = R.id.prn_selected_ecg3333;
            ToggleButton prnSelectedEcg3333 = ViewBindings.findChildViewById(rootView, id);
            if (prnSelectedEcg3333 == null) {
                break missingId;
            }

            id = R.id.prn_selected_ecg66;
            ToggleButton prnSelectedEcg66 = ViewBindings.findChildViewById(rootView, id);
            if (prnSelectedEcg66 == null) {
                break missingId;
            }

            id = R.id.prn_selected_ecg_complexes;
            ToggleButton prnSelectedEcgComplexes = ViewBindings.findChildViewById(rootView, id);
            if (prnSelectedEcgComplexes == null) {
                break missingId;
            }

            id = R.id.prn_selected_ecg_interpretation;
            ToggleButton prnSelectedEcgInterpretation = ViewBindings.findChildViewById(rootView, id);
            if (prnSelectedEcgInterpretation == null) {
                break missingId;
            }

            id = R.id.prn_selected_table_complexes;
            ToggleButton prnSelectedTableComplexes = ViewBindings.findChildViewById(rootView, id);
            if (prnSelectedTableComplexes == null) {
                break missingId;
            }

            return new PrintTypesBinding((ScrollView) rootView, printTypesScreenMain,
                    prnSelectedEcg12, prnSelectedEcg3333, prnSelectedEcg66, prnSelectedEcgComplexes,
                    prnSelectedEcgInterpretation, prnSelectedTableComplexes);
        }
        // Only a break reaches here; the numeric id is turned into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
