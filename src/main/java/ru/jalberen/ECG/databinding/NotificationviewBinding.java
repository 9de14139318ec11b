/*
 * Binds the two text views of the notificationview layout, lbltext and ntext, under a
 * RelativeLayout root. inflate creates the tree, and bind looks up both ids in that order. bind
 * throws a NullPointerException naming the first absent id; otherwise it wraps both with the root.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class NotificationviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lbltext;

  @NonNull
  public final TextView ntext;

  /**
   * Private, so instances come only from bind after both lookups succeed.
   */
  private NotificationviewBinding(@NonNull RelativeLayout rootView, @NonNull TextView lbltext,
      @NonNull TextView ntext) {
    this.rootView = rootView;
    this.lbltext = lbltext;
    this.ntext = ntext;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true requires a non-null parent, since addView is called on it.
   */
  @NonNull
  public static NotificationviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notificationview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationviewBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.lbltext;
      TextView lbltext = ViewBindings.findChildViewById(rootView, id);
      if (lbltext == null) {
        break missingId;
      }

      id = R.id.ntext;
      TextView ntext = ViewBindings.findChildViewById(rootView, id);
      if (ntext == null) {
        break missingId;
      }

      // The root is cast only after both lookups, so a wrong root type shows up as
      // ClassCastException only when both children were found.
      return new NotificationviewBinding((RelativeLayout) rootView, lbltext, ntext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
