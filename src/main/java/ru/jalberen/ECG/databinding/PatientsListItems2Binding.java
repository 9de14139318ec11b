/*
 * Binds the views of the patients_list_items2 layout, rooted at a CardView, to typed final fields.
 * inflate always ends in bind, and a caller holding an already inflated view can call bind
 * directly. bind finds each required child under the root in a fixed order. It either builds the
 * object or throws, naming the first child it could not find.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class PatientsListItems2Binding implements ViewBinding {
    /**
     * Obtained in bind by casting the given view, so a root that is not a CardView throws
     * ClassCastException there.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final RadioButton listCheckBox;

    @NonNull
    public final TextView patListCode;

    @NonNull
    public final TextView patListName;

    @NonNull
    public final RelativeLayout patListRootEl;

    /**
     * Private, so every instance comes from bind after all four children were found.
     */
    private PatientsListItems2Binding(@NonNull CardView rootView, @NonNull RadioButton listCheckBox,
            @NonNull TextView patListCode, @NonNull TextView patListName,
            @NonNull RelativeLayout patListRootEl) {
        this.rootView = rootView;
        this.listCheckBox = listCheckBox;
        this.patListCode = patListCode;
        this.patListName = patListName;
        this.patListRootEl = patListRootEl;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach, so layout parameters declared on the root are
     * not applied until a caller adds getRoot to a container.
     */
    @NonNull
    public static PatientsListItems2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so the parent only supplies layout parameters, then adds
     * the view itself. parent must be non-null when attachToParent is true, or addView throws.
     */
    @NonNull
    public static PatientsListItems2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.patients_list_items2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PatientsListItems2Binding bind(@NonNull View rootView) {
        // Look up each required child; the first missing one is reported by its resource name.
        int id;
        // Each step sets id before its lookup, so a break leaves id naming the child that was
        // absent. For example, if pat_list_code is missing, list_checkBox has already been found
        // and the block exits with id equal to R.id.pat_list_code.
        missingId: {
            id = R.id.list_checkBox;
            RadioButton listCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (listCheckBox == null) {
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

            id = R.id.pat_list_root_el;
            RelativeLayout patListRootEl = ViewBindings.findChildViewById(rootView, id);
            if (patListRootEl == null) {
                break missingId;
            }

            return new PatientsListItems2Binding((CardView) rootView, listCheckBox, patListCode,
                    patListName, patListRootEl);
        }
        // Reached only by a break; getResourceName turns the numeric id into its full resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
