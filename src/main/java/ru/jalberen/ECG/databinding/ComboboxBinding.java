/*
 * Wraps the combobox layout: the LinearLayout root doubles as comboboxRoot, and one EditText child
 * is looked up by id. inflate builds the tree detached, optionally attaches it, and hands it to
 * bind.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class ComboboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind takes it from the root instead of searching the children.
   */
  @NonNull
  public final LinearLayout comboboxRoot;

  @NonNull
  public final EditText comboboxTextView;

  private ComboboxBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout comboboxRoot,
      @NonNull EditText comboboxTextView) {
    this.rootView = rootView;
    this.comboboxRoot = comboboxRoot;
    this.comboboxTextView = comboboxTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComboboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComboboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached by hand after inflating detached, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.combobox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComboboxBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even when the text field exists.
    LinearLayout comboboxRoot = (LinearLayout) rootView;

    // On a missing view, breaks out with its id set.
    int id;
    missingId: {
      id = R.id.combobox_textView;
      EditText comboboxTextView = ViewBindings.findChildViewById(rootView, id);
      if (comboboxTextView == null) {
        break missingId;
      }

      return new ComboboxBinding((LinearLayout) rootView, comboboxRoot, comboboxTextView);
    }
    // Only combobox_textView can be missing, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
