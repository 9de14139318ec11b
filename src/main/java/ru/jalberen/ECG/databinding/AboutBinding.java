/*
 * Gives typed access to the views of the about layout: inflate builds the view tree detached,
 * optionally adds it to a parent, and passes it to bind. bind looks up each required child by id
 * and wraps them in a holder with final fields. The toolbar child is wrapped by ToolbarBinding
 * only after its view is found, and any missing child stops construction with an exception naming
 * its id.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class AboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutDesc;

  @NonNull
  public final ImageView aboutImage;

  @NonNull
  public final TextView aboutPolicy;

  @NonNull
  public final TextView aboutVersion;

  /**
   * Nested binding for the included toolbar, built from the toolbar view found in bind rather than
   * held as a raw View.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private AboutBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutDesc,
      @NonNull ImageView aboutImage, @NonNull TextView aboutPolicy, @NonNull TextView aboutVersion,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.aboutDesc = aboutDesc;
    this.aboutImage = aboutImage;
    this.aboutPolicy = aboutPolicy;
    this.aboutVersion = aboutVersion;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached and adding the view by hand returns the layout root itself; parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id set.
    int id;
    // Lookups run in a fixed order, so only the first missing view is reported: if about_desc is
    // found but about_image is not, id stays at R.id.about_image and later ids are never checked.
    missingId: {
      id = R.id.about_desc;
      TextView aboutDesc = ViewBindings.findChildViewById(rootView, id);
      if (aboutDesc == null) {
        break missingId;
      }

      id = R.id.about_image;
      ImageView aboutImage = ViewBindings.findChildViewById(rootView, id);
      if (aboutImage == null) {
        break missingId;
      }

      id = R.id.about_policy;
      TextView aboutPolicy = ViewBindings.findChildViewById(rootView, id);
      if (aboutPolicy == null) {
        break missingId;
      }

      id = R.id.about_version;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new AboutBinding((LinearLayout) rootView, aboutDesc, aboutImage, aboutPolicy,
          aboutVersion, binding_toolbar);
    }
    // Reached only by a break; getResourceName turns the saved numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
