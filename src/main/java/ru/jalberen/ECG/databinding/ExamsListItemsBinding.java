/*
 * Binds one row of the exams_list_items layout, keeping the LinearLayout root, a checked text view
 * and two text views. inflate builds the tree from R.layout.exams_list_items and passes it to
 * bind; bind alone is enough for a view inflated elsewhere. The PatientListLayout field is not
 * looked up by id. It is the root view itself, so it and getRoot return the same object.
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

public final class ExamsListItemsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout PatientListLayout;

  @NonNull
  public final CheckedTextView examListDate;

  @NonNull
  public final TextView examListName;

  @NonNull
  public final TextView examListNumber;

  private ExamsListItemsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout PatientListLayout, @NonNull CheckedTextView examListDate,
      @NonNull TextView examListName, @NonNull TextView examListNumber) {
    this.rootView = rootView;
    this.PatientListLayout = PatientListLayout;
    this.examListDate = examListDate;
    this.examListName = examListName;
    this.examListNumber = examListNumber;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExamsListItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExamsListItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens below, and attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.exams_list_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExamsListItemsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    LinearLayout PatientListLayout = (LinearLayout) rootView;
    // The root is cast above before any lookup. A root of another type therefore fails with
    // ClassCastException before any missing id can be reported.
    int id;
    // The order of lookups fixes which id is reported. With exam_list_date present and both later
    // views absent, the message names exam_list_name.
    missingId: {
      id = R.id.exam_list_date;
      CheckedTextView examListDate = ViewBindings.findChildViewById(rootView, id);
      if (examListDate == null) {
        break missingId;
      }

      id = R.id.exam_list_name;
      TextView examListName = ViewBindings.findChildViewById(rootView, id);
      if (examListName == null) {
        break missingId;
      }

      id = R.id.exam_list_number;
      TextView examListNumber = ViewBindings.findChildViewById(rootView, id);
      if (examListNumber == null) {
        break missingId;
      }

      // rootView and PatientListLayout are passed as the same object, once cast for each
      // parameter.
      return new ExamsListItemsBinding((LinearLayout) rootView, PatientListLayout, examListDate,
          examListName, examListNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
