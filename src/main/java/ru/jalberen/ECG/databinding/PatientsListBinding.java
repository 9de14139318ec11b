/*
 * Binds the patients_list layout: a button, a ListView and a delete button under a LinearLayout
 * root. inflate builds the tree and hands it to bind. bind looks up three ids in order and throws
 * a NullPointerException naming the first absent one.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class PatientsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDBPatientList;

  /**
   * Bound from the platform id android.R.id.list, not an app id, so the layout's list view must
   * carry that platform id.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final Button menuPatientListDelete;

  /**
   * Private; only bind creates instances, after all three lookups succeed.
   */
  private PatientsListBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonDBPatientList, @NonNull ListView list,
      @NonNull Button menuPatientListDelete) {
    this.rootView = rootView;
    this.buttonDBPatientList = buttonDBPatientList;
    this.list = list;
    this.menuPatientListDelete = menuPatientListDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PatientsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true requires a non-null parent, since addView is called on it.
   */
  @NonNull
  public static PatientsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.patients_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatientsListBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.buttonDBPatientList;
      Button buttonDBPatientList = ViewBindings.findChildViewById(rootView, id);
      if (buttonDBPatientList == null) {
        break missingId;
      }

      // If this view is missing, getResourceName reports the id under the android package, as
      // android:id/list, not under the app's package.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.menu_patient_list_delete;
      Button menuPatientListDelete = ViewBindings.findChildViewById(rootView, id);
      if (menuPatientListDelete == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a non-LinearLayout root fails here
      // with ClassCastException.
      return new PatientsListBinding((LinearLayout) rootView, buttonDBPatientList, list,
          menuPatientListDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
