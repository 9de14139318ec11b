/*
 * Wraps the easy ECG layout, whose RelativeLayout root has no child views bound; inflate builds
 * the tree detached, optionally attaches it, and passes it to bind.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.jalberen.ECG.R;

public final class ActivityEasyEcgBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ActivityEasyEcgBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEasyEcgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEasyEcgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached lets the caller decide on attaching; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_easy_ecg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEasyEcgBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view is not a RelativeLayout.
    return new ActivityEasyEcgBinding((RelativeLayout) rootView);
  }
}
