/*
 * Wraps the device test layout, whose LinearLayout root has no child views bound, so the binding
 * holds only that root; inflate builds the tree detached and passes it to bind.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.jalberen.ECG.R;

public final class ActivityDeviceTestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivityDeviceTestBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached by hand after inflating detached, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_device_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceTestBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check and the cast below are the only ways bind can
    // fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityDeviceTestBinding((LinearLayout) rootView);
  }
}
