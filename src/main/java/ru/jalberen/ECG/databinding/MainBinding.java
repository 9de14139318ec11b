/*
 * Binds the main layout: a ConstraintLayout root with six buttons, an AppBarLayout and an included
 * toolbar. inflate builds the tree from R.layout.main and passes it to bind, which looks the
 * children up by id in order and stops at the first one missing. The toolbar is held as a nested
 * ToolbarBinding built from its own root view, so its inner views are reached through that object
 * rather than through fields here. patientCardRoot is not a separate child: bind fills it with the
 * root view itself.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import ru.jalberen.ECG.R;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonDeviceTest;

  @NonNull
  public final Button buttonExamsList;

  @NonNull
  public final Button buttonSettings;

  @NonNull
  public final Button buttonShowLastExam;

  @NonNull
  public final Button buttonShowLastExamSpace;

  @NonNull
  public final Button buttonShowNewExam;

  @NonNull
  public final ConstraintLayout patientCardRoot;

  /**
   * This field is a binding, not a view. It wraps the view found under R.id.toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AppBarLayout toolbarRoot;

  private MainBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonDeviceTest,
      @NonNull Button buttonExamsList, @NonNull Button buttonSettings,
      @NonNull Button buttonShowLastExam, @NonNull Button buttonShowLastExamSpace,
      @NonNull Button buttonShowNewExam, @NonNull ConstraintLayout patientCardRoot,
      @NonNull ToolbarBinding toolbar, @NonNull AppBarLayout toolbarRoot) {
    this.rootView = rootView;
    this.buttonDeviceTest = buttonDeviceTest;
    this.buttonExamsList = buttonExamsList;
    this.buttonSettings = buttonSettings;
    this.buttonShowLastExam = buttonShowLastExam;
    this.buttonShowLastExamSpace = buttonShowLastExamSpace;
    this.buttonShowNewExam = buttonShowNewExam;
    this.patientCardRoot = patientCardRoot;
    this.toolbar = toolbar;
    this.toolbarRoot = toolbarRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to addView below. It happens only when attachToParent is true, and then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.buttonDeviceTest;
      Button buttonDeviceTest = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeviceTest == null) {
        break missingId;
      }

      id = R.id.buttonExamsList;
      Button buttonExamsList = ViewBindings.findChildViewById(rootView, id);
      if (buttonExamsList == null) {
        break missingId;
      }

      id = R.id.buttonSettings;
      Button buttonSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonSettings == null) {
        break missingId;
      }

      id = R.id.buttonShowLastExam;
      Button buttonShowLastExam = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowLastExam == null) {
        break missingId;
      }

      id = R.id.buttonShowLastExamSpace;
      Button buttonShowLastExamSpace = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowLastExamSpace == null) {
        break missingId;
      }

      id = R.id.buttonShowNewExam;
      Button buttonShowNewExam = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowNewExam == null) {
        break missingId;
      }

      // The root is cast here, after the six button lookups. A missing button is therefore
      // reported before a non-ConstraintLayout root fails with ClassCastException. The same object
      // is later passed again as rootView.
      ConstraintLayout patientCardRoot = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view is found as a plain View and handed to ToolbarBinding.bind. Anything that
      // call throws is not caught here and leaves bind at once.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // toolbar_root is looked up after the toolbar, so if both are absent the message names the
      // toolbar id.
      id = R.id.toolbar_root;
      AppBarLayout toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }

      return new MainBinding((ConstraintLayout) rootView, buttonDeviceTest, buttonExamsList,
          buttonSettings, buttonShowLastExam, buttonShowLastExamSpace, buttonShowNewExam,
          patientCardRoot, binding_toolbar, toolbarRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
