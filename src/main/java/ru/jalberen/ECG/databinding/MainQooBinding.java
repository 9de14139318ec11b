/*
 * Holds typed references to the views of the main_qoo layout, so callers avoid repeated id
 * lookups. Both inflate overloads build the view tree and pass it to bind. bind finds each
 * required child by id in a fixed order and wraps the included toolbar in its own ToolbarBinding
 * before it calls the private constructor. The first lookup that returns null stops binding with a
 * NullPointerException naming that id, so every instance bind returns has all its child views set.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class MainQooBinding implements ViewBinding {
  /**
   * Holds the same view object as patientCardRoot; bind passes the root under both names.
   */
  @NonNull
  private final LinearLayout rootView;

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
  public final LinearLayout layoutNewExam;

  @NonNull
  public final TableLayout layoutSettings1;

  @NonNull
  public final LinearLayout patientCardRoot;

  /**
   * Nested binding for the included toolbar, built from the view found under R.id.toolbar instead
   * of being stored as a plain view.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so bind is the only way to build an instance, and only after every lookup has
   * succeeded.
   */
  private MainQooBinding(@NonNull LinearLayout rootView, @NonNull Button buttonExamsList,
      @NonNull Button buttonSettings, @NonNull Button buttonShowLastExam,
      @NonNull Button buttonShowLastExamSpace, @NonNull Button buttonShowNewExam,
      @NonNull LinearLayout layoutNewExam, @NonNull TableLayout layoutSettings1,
      @NonNull LinearLayout patientCardRoot, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.buttonExamsList = buttonExamsList;
    this.buttonSettings = buttonSettings;
    this.buttonShowLastExam = buttonShowLastExam;
    this.buttonShowLastExamSpace = buttonShowLastExamSpace;
    this.buttonShowNewExam = buttonShowNewExam;
    this.layoutNewExam = layoutNewExam;
    this.layoutSettings1 = layoutSettings1;
    this.patientCardRoot = patientCardRoot;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static MainQooBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so that parent can still supply layout params, then attaches
   * by hand only when asked; passing true requires a non-null parent, since addView is called on
   * it.
   */
  @NonNull
  public static MainQooBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_qoo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects rootView to be the LinearLayout inflated from main_qoo; the children are searched
   * below that root, and the casts throw ClassCastException for any other root type.
   */
  @NonNull
  public static MainQooBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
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

      id = R.id.layoutNewExam;
      LinearLayout layoutNewExam = ViewBindings.findChildViewById(rootView, id);
      if (layoutNewExam == null) {
        break missingId;
      }

      id = R.id.layoutSettings1;
      TableLayout layoutSettings1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettings1 == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, never the root itself, so this
      // field is obtained by casting rootView instead of by lookup.
      LinearLayout patientCardRoot = (LinearLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The included toolbar is located before being wrapped, so a missing include is reported
      // here under R.id.toolbar and not from inside ToolbarBinding.bind.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new MainQooBinding((LinearLayout) rootView, buttonExamsList, buttonSettings,
          buttonShowLastExam, buttonShowLastExamSpace, buttonShowNewExam, layoutNewExam,
          layoutSettings1, patientCardRoot, binding_toolbar);
    }
    // id still holds the value from the last assignment before the break; getResourceName turns it
    // into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
