/*
 * Wraps the exams_list2 layout, whose root is a ConstraintLayout holding a floating action button,
 * a list view, a search box and icon, an included toolbar, and an app bar. bind looks up six
 * children in order and stops at the first missing one. The toolbar view is wrapped in a nested
 * ToolbarBinding, while the app bar is kept as a plain view. The binding exposes all of them as
 * final fields.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.jalberen.ECG.R;

public final class ExamsList2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabDBExamList;

  @NonNull
  public final ListView list;

  @NonNull
  public final EditText searchBox;

  @NonNull
  public final ImageView searchImg;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AppBarLayout toolbarRoot;

  private ExamsList2Binding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabDBExamList, @NonNull ListView list,
      @NonNull EditText searchBox, @NonNull ImageView searchImg, @NonNull ToolbarBinding toolbar,
      @NonNull AppBarLayout toolbarRoot) {
    this.rootView = rootView;
    this.fabDBExamList = fabDBExamList;
    this.list = list;
    this.searchBox = searchBox;
    this.searchImg = searchImg;
    this.toolbar = toolbar;
    this.toolbarRoot = toolbarRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExamsList2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExamsList2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; the parent only provides layout parameters, and the following addView
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.exams_list2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExamsList2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fabDBExamList;
      FloatingActionButton fabDBExamList = ViewBindings.findChildViewById(rootView, id);
      if (fabDBExamList == null) {
        break missingId;
      }

      // This lookup uses the platform's list ID rather than an app ID, so a missing list is
      // reported under the android package name.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.searchBox;
      EditText searchBox = ViewBindings.findChildViewById(rootView, id);
      if (searchBox == null) {
        break missingId;
      }

      id = R.id.searchImg;
      ImageView searchImg = ViewBindings.findChildViewById(rootView, id);
      if (searchImg == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View and then handed to ToolbarBinding.bind. The nested binding is
      // what gets stored, while the separate toolbar_root lookup keeps the app bar itself.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.toolbar_root;
      AppBarLayout toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ExamsList2Binding((ConstraintLayout) rootView, fabDBExamList, list, searchBox,
          searchImg, binding_toolbar, toolbarRoot);
    }
    // The ID held at the break, from whichever lookup failed first, becomes the resource name
    // shown in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
