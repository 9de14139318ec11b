/*
 * Binds the receivers_item layout: a RelativeLayout root holding a RadioButton and a TextView,
 * with the root also exposed as rcvListRootEl. The inflate methods create the layout and hand its
 * root to bind. bind looks each child up by id and stops at the first one missing, reporting it by
 * resource name in a NullPointerException.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class ReceiversItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioButton rcvCheckbox;

  /**
   * Same object as the root view, because bind casts the root instead of looking up a child.
   */
  @NonNull
  public final RelativeLayout rcvListRootEl;

  @NonNull
  public final TextView rcvText1;

  private ReceiversItemBinding(@NonNull RelativeLayout rootView, @NonNull RadioButton rcvCheckbox,
      @NonNull RelativeLayout rcvListRootEl, @NonNull TextView rcvText1) {
    this.rootView = rootView;
    this.rcvCheckbox = rcvCheckbox;
    this.rcvListRootEl = rcvListRootEl;
    this.rcvText1 = rcvText1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiversItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiversItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the call returns the layout's own root and not the parent.
    // When asked, the root is attached afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.receivers_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiversItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rcv_checkbox;
      RadioButton rcvCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (rcvCheckbox == null) {
        break missingId;
      }

      RelativeLayout rcvListRootEl = (RelativeLayout) rootView;

      id = R.id.rcv_text1;
      TextView rcvText1 = ViewBindings.findChildViewById(rootView, id);
      if (rcvText1 == null) {
        break missingId;
      }

      return new ReceiversItemBinding((RelativeLayout) rootView, rcvCheckbox, rcvListRootEl,
          rcvText1);
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
