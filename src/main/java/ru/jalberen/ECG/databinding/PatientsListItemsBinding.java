/*
 * Binds the views of the patients_list_items layout, rooted at a LinearLayout, to typed final
 * fields. inflate always ends in bind. bind takes the root itself as PatientListLayout, then finds
 * three children in order and throws on the first one absent, so a returned instance has every
 * field set.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class PatientsListItemsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The same object as rootView: bind assigns both from one cast of the given view.
     */
    @NonNull
    public final LinearLayout PatientListLayout;

    @NonNull
    public final CheckedTextView patListBd;

    @NonNull
    public final TextView patListCode;

    @NonNull
    public final TextView patListName;

    private PatientsListItemsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout PatientListLayout, @NonNull CheckedTextView patListBd,
            @NonNull TextView patListCode, @NonNull TextView patListName) {
        this.rootView = rootView;
        this.PatientListLayout = PatientListLayout;
        this.patListBd = patListBd;
        this.patListCode = patListCode;
        this.patListName = patListName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, layout parameters declared on the root are not applied and nothing is
     * attached.
     */
    @NonNull
    public static PatientsListItemsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the parent supplies only layout parameters, then adds the view
     * itself. A null parent with attachToParent true makes addView throw.
     */
    @NonNull
    public static PatientsListItemsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.patients_list_items, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PatientsListItemsBinding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // The root is cast, not looked up, because findChildViewById searches only below the
            // root. A root of another type throws ClassCastException here, before any child
            // lookup.
            LinearLayout PatientListLayout = (LinearLayout) rootView;

            // Order sets which child is reported when several are absent: with both pat_list_bd
            // and pat_list_name missing, only pat_list_bd is named.
            id = R.id.pat_list_bd;
            CheckedTextView patListBd = ViewBindings.findChildViewById(rootView, id);
            if (patListBd == null) {
                break missingId;
            }

            id = R.id.pat_list_code;
            TextView patListCode = ViewBindings.findChildViewById(rootView, id);
            if (patListCode == null) {
                break missingId;
            }

            id = R.id.pat_list_name;
            TextView patListName = ViewBindings.findChildViewById(rootView, id);
            if (patListName == null) {
                break missingId;
            }

            return new PatientsListItemsBinding((LinearLayout) rootView, PatientListLayout,
                    patListBd, patListCode, patListName);
        }
        // Reached only by a break, with id holding the absent child's id, which getResourceName
        // converts for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
