/*
 * Wraps the displayer_layout layout, a LinearLayout holding a DisplayerView and an included
 * toolbar. bind finds the DisplayerView directly. It finds the toolbar's view by ID and turns it
 * into a nested ToolbarBinding, so callers reach toolbar views through that object.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;
import ru.jalberen.display.ates.DisplayerView;

public final class DisplayerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DisplayerView displayer;

  @NonNull
  public final ToolbarBinding toolbar;

  private DisplayerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull DisplayerView displayer, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.displayer = displayer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached with the parent used only for layout parameters; the explicit addView
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.displayer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.displayer;
      DisplayerView displayer = ViewBindings.findChildViewById(rootView, id);
      if (displayer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View because it is passed on to ToolbarBinding.bind. The binding it
      // returns, not the view, is what this class stores.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the toolbar view is confirmed non-null, so a missing toolbar is reported
      // here by ID rather than inside the nested bind.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Reached after both lookups succeed; the root must be a LinearLayout or the cast throws
      // ClassCastException.
      return new DisplayerLayoutBinding((LinearLayout) rootView, displayer, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
