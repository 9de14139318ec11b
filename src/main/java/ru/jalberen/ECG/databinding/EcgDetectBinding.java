/*
 * Wraps the ecg_detect layout, a LinearLayout with cancel and OK buttons. Both inflate overloads
 * end in bind, which looks the buttons up by ID in a fixed order. It throws with the resource name
 * of the first button it cannot find.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class EcgDetectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button detectBtnCancel;

  @NonNull
  public final Button detectBtnOK;

  private EcgDetectBinding(@NonNull LinearLayout rootView, @NonNull Button detectBtnCancel,
      @NonNull Button detectBtnOK) {
    this.rootView = rootView;
    this.detectBtnCancel = detectBtnCancel;
    this.detectBtnOK = detectBtnOK;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EcgDetectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EcgDetectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; the check below adds the root to parent, which must then
    // be non-null.
    View root = inflater.inflate(R.layout.ecg_detect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EcgDetectBinding bind(@NonNull View rootView) {
    int id;
    // Cancel is searched first, so if both buttons are missing the message names detect_btnCancel;
    // if only OK is missing, id has moved on to R.id.detect_btnOK and that is reported.
    missingId: {
      id = R.id.detect_btnCancel;
      Button detectBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (detectBtnCancel == null) {
        break missingId;
      }

      id = R.id.detect_btnOK;
      Button detectBtnOK = ViewBindings.findChildViewById(rootView, id);
      if (detectBtnOK == null) {
        break missingId;
      }

      // The root cast is unchecked and throws ClassCastException when the root is not a
      // LinearLayout.
      return new EcgDetectBinding((LinearLayout) rootView, detectBtnCancel, detectBtnOK);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
