/*
 * Wraps the examine_comment layout, a LinearLayout holding a spinner and an auto-complete text
 * field. Each inflate overload inflates detached, optionally attaches, and delegates to bind. bind
 * checks for the spinner and then the text field, and throws with the resource name of the first
 * one missing.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class ExamineCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner examineCommentSpinner;

  @NonNull
  public final AutoCompleteTextView examineCommentText;

  private ExamineCommentBinding(@NonNull LinearLayout rootView, @NonNull Spinner examineCommentSpinner,
      @NonNull AutoCompleteTextView examineCommentText) {
    this.rootView = rootView;
    this.examineCommentSpinner = examineCommentSpinner;
    this.examineCommentText = examineCommentText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExamineCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExamineCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so inflation can build matching layout parameters; attachment is done
    // separately and requires a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.examine_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExamineCommentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so the label break leaves the ID of the view that was not
    // found. For example, if the spinner exists but examineCommentText does not, the message names
    // examineCommentText.
    missingId: {
      id = R.id.examineCommentSpinner;
      Spinner examineCommentSpinner = ViewBindings.findChildViewById(rootView, id);
      if (examineCommentSpinner == null) {
        break missingId;
      }

      id = R.id.examineCommentText;
      // A view with this ID that is not an AutoCompleteTextView would fail with ClassCastException
      // here instead of the missing-view exception.
      AutoCompleteTextView examineCommentText = ViewBindings.findChildViewById(rootView, id);
      if (examineCommentText == null) {
        break missingId;
      }

      // Reached only with both children found; the root must be a LinearLayout for the cast to
      // succeed.
      return new ExamineCommentBinding((LinearLayout) rootView, examineCommentSpinner,
          examineCommentText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
