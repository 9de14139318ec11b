/*
 * Binds one row of the exams_list_items2 layout. inflate turns R.layout.exams_list_items2 into a
 * view tree, and bind pulls out the checked text view and two text views by id, storing them with
 * the RelativeLayout root. bind can also be called on a row view that already exists, so an
 * existing row can be bound without inflating it again.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class ExamsListItems2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckedTextView listCheckBox;

  @NonNull
  public final TextView patListCode;

  @NonNull
  public final TextView patListName;

  private ExamsListItems2Binding(@NonNull RelativeLayout rootView,
      @NonNull CheckedTextView listCheckBox, @NonNull TextView patListCode,
      @NonNull TextView patListName) {
    this.rootView = rootView;
    this.listCheckBox = listCheckBox;
    this.patListCode = patListCode;
    this.patListName = patListName;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExamsListItems2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExamsListItems2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees the parent only for layout params. The row is attached by addView below,
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.exams_list_items2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExamsListItems2Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run in a fixed order and stop at the first miss. If pat_list_code and pat_list_name
    // are both absent, the message names pat_list_code and pat_list_name is never searched.
    missingId: {
      id = R.id.list_checkBox;
      CheckedTextView listCheckBox = ViewBindings.findChildViewById(rootView, id);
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

      // The cast assumes the root is a RelativeLayout. Any other root type fails here with
      // ClassCastException, after all three lookups have succeeded.
      return new ExamsListItems2Binding((RelativeLayout) rootView, listCheckBox, patListCode,
          patListName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
