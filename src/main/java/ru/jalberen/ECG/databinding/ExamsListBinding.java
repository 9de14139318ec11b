/*
 * Wraps the exams_list layout. inflate builds the view tree from R.layout.exams_list and hands it
 * to bind, which looks up the button and the list by id and keeps them, with the root, in final
 * fields. The list is found under the platform id android.R.id.list rather than an app id, so the
 * layout must use that id for bind to succeed.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class ExamsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonDBExamList;

  @NonNull
  public final ListView list;

  private ExamsListBinding(@NonNull LinearLayout rootView, @NonNull Button buttonDBExamList,
      @NonNull ListView list) {
    this.rootView = rootView;
    this.buttonDBExamList = buttonDBExamList;
    this.list = list;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExamsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExamsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand keeps the parent's layout params while attaching
    // only on request. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.exams_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExamsListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.buttonDBExamList;
      Button buttonDBExamList = ViewBindings.findChildViewById(rootView, id);
      if (buttonDBExamList == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new ExamsListBinding((LinearLayout) rootView, buttonDBExamList, list);
    }
    // For the list, id is android.R.id.list, so the message names it under the android package, as
    // android:id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
