/*
 * Wraps the combobox_select layout. Inflation produces a LinearLayout tree; bind then finds the
 * edit text and list view by ID and stores them, with the root, in final fields. Both inflate
 * overloads end in bind, so every path checks the required views in the same order. Any path that
 * finds a view missing fails with that view's ID name.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class ComboboxSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText comboboxEditText;

  @NonNull
  public final ListView comboboxListView;

  /**
   * Same object as rootView, because bind passes the root in both positions.
   */
  @NonNull
  public final LinearLayout comboboxRoot;

  private ComboboxSelectBinding(@NonNull LinearLayout rootView,
      @NonNull EditText comboboxEditText, @NonNull ListView comboboxListView,
      @NonNull LinearLayout comboboxRoot) {
    this.rootView = rootView;
    this.comboboxEditText = comboboxEditText;
    this.comboboxListView = comboboxListView;
    this.comboboxRoot = comboboxRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComboboxSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComboboxSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when asked to attach, so parent only supplies layout
    // parameters. The view is added by hand on the next line, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.combobox_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComboboxSelectBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves behind the ID of the
    // first missing view. For example, if the edit text exists but the list view does not, the
    // message ends with the combobox_listView entry name.
    missingId: {
      id = R.id.combobox_editText;
      EditText comboboxEditText = ViewBindings.findChildViewById(rootView, id);
      if (comboboxEditText == null) {
        break missingId;
      }

      id = R.id.combobox_listView;
      ListView comboboxListView = ViewBindings.findChildViewById(rootView, id);
      if (comboboxListView == null) {
        break missingId;
      }

      LinearLayout comboboxRoot = (LinearLayout) rootView;

      return new ComboboxSelectBinding((LinearLayout) rootView, comboboxEditText,
          comboboxListView, comboboxRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
