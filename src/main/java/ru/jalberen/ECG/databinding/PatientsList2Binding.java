/*
 * Binds patients_list2: a floating action button, a RecyclerView item list, a loading progress bar
 * and an app bar with an included toolbar, all under a ConstraintLayout root. inflate builds the
 * tree and passes it to bind. bind looks up five ids in order, wraps the toolbar view with
 * ToolbarBinding.bind, and throws a NullPointerException naming the first id that is absent.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.jalberen.ECG.R;

public final class PatientsList2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton buttonDBPatientList;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final ProgressBar patientLoadingProgress;

  /**
   * Nested binding for the toolbar include; the surrounding AppBarLayout is a separate field
   * filled by its own lookup.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Found from the root, not through the toolbar binding, so bind only needs it to be somewhere
   * below the root.
   */
  @NonNull
  public final AppBarLayout toolbarRoot;

  /**
   * Private, so instances come only from bind with every lookup satisfied.
   */
  private PatientsList2Binding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton buttonDBPatientList, @NonNull RecyclerView itemList,
      @NonNull ProgressBar patientLoadingProgress, @NonNull ToolbarBinding toolbar,
      @NonNull AppBarLayout toolbarRoot) {
    this.rootView = rootView;
    this.buttonDBPatientList = buttonDBPatientList;
    this.itemList = itemList;
    this.patientLoadingProgress = patientLoadingProgress;
    this.toolbar = toolbar;
    this.toolbarRoot = toolbarRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PatientsList2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true requires a non-null parent, because addView is called on it.
   */
  @NonNull
  public static PatientsList2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.patients_list2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatientsList2Binding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.buttonDBPatientList;
      FloatingActionButton buttonDBPatientList = ViewBindings.findChildViewById(rootView, id);
      if (buttonDBPatientList == null) {
        break missingId;
      }

      id = R.id.item_list;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.patient_loading_progress;
      ProgressBar patientLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (patientLoadingProgress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is bound before toolbar_root is checked, so an exception from the toolbar's
      // own binding surfaces even when the app bar is missing too.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.toolbar_root;
      AppBarLayout toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a wrong root type is reported as
      // ClassCastException at this point.
      return new PatientsList2Binding((ConstraintLayout) rootView, buttonDBPatientList, itemList,
          patientLoadingProgress, binding_toolbar, toolbarRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
