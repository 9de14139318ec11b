/*
 * Wraps the db_field_values layout, a LinearLayout holding one edit text. Both inflate overloads
 * funnel into bind, which finds the edit text by ID and fails with the ID's resource name when it
 * is absent.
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

public final class DbFieldValuesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText valuesEdittext;

  @NonNull
  public final LinearLayout valuesRoot;

  private DbFieldValuesBinding(@NonNull LinearLayout rootView,
      @NonNull EditText valuesEdittext, @NonNull LinearLayout valuesRoot) {
    this.rootView = rootView;
    this.valuesEdittext = valuesEdittext;
    this.valuesRoot = valuesRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DbFieldValuesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DbFieldValuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only. Attaching happens separately below, so
    // passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.db_field_values, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DbFieldValuesBinding bind(@NonNull View rootView) {
    int id;
    // On break, id still holds R.id.values_edittext, the only ID this block can report, and
    // getResourceName turns it into the readable name used in the exception text.
    missingId: {
      id = R.id.values_edittext;
      EditText valuesEdittext = ViewBindings.findChildViewById(rootView, id);
      if (valuesEdittext == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout; valuesRoot and rootView then
      // refer to the same object.
      LinearLayout valuesRoot = (LinearLayout) rootView;

      return new DbFieldValuesBinding((LinearLayout) rootView, valuesEdittext, valuesRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
