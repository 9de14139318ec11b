/*
 * Binds the prompt_edit layout, whose root is itself an EditText with nothing to look up below it,
 * so the only public field is the root under a second name.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.jalberen.ECG.R;

public final class PromptEditBinding implements ViewBinding {
    @NonNull
    private final EditText rootView;

    /**
     * Same object as rootView; bind assigns both from the given view.
     */
    @NonNull
    public final EditText promptEdittext;

    private PromptEditBinding(@NonNull EditText rootView, @NonNull EditText promptEdittext) {
        this.rootView = rootView;
        this.promptEdittext = promptEdittext;
    }

    @Override
    @NonNull
    public EditText getRoot() {
        return rootView;
    }

    @NonNull
    public static PromptEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PromptEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so parent supplies only layout parameters. With
        // attachToParent true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.prompt_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PromptEditBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at run time, so this check stops a null view here with the
        // message rootView instead of letting the cast pass null into both fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        EditText promptEdittext = (EditText) rootView;

        return new PromptEditBinding((EditText) rootView, promptEdittext);
    }
}
