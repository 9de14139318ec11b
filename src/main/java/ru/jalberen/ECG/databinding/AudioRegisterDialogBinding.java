/*
 * Gives typed access to the audio register dialog's views: two text fields, cancel and login
 * buttons, and an inner LinearLayout. inflate builds the tree detached, optionally attaches it,
 * and hands it to bind, which looks up every child by id, so a binding exists only when all five
 * were found. A missing child ends construction with an exception naming it.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class AudioRegisterDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText audioRegUuid1;

  @NonNull
  public final EditText audioRegUuid2;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final LinearLayout linearLayout1;

  private AudioRegisterDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText audioRegUuid1, @NonNull EditText audioRegUuid2, @NonNull Button btnCancel,
      @NonNull Button btnLogin, @NonNull LinearLayout linearLayout1) {
    this.rootView = rootView;
    this.audioRegUuid1 = audioRegUuid1;
    this.audioRegUuid2 = audioRegUuid2;
    this.btnCancel = btnCancel;
    this.btnLogin = btnLogin;
    this.linearLayout1 = linearLayout1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioRegisterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioRegisterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached by hand after inflating detached, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.audio_register_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioRegisterDialogBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id set.
    int id;
    // Lookups run in declaration order and stop at the first null: with both text fields present
    // and btnCancel absent, id holds R.id.btnCancel when the block exits and btnLogin is never
    // searched.
    missingId: {
      id = R.id.audio_reg_uuid1;
      EditText audioRegUuid1 = ViewBindings.findChildViewById(rootView, id);
      if (audioRegUuid1 == null) {
        break missingId;
      }

      id = R.id.audio_reg_uuid2;
      EditText audioRegUuid2 = ViewBindings.findChildViewById(rootView, id);
      if (audioRegUuid2 == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException.
      return new AudioRegisterDialogBinding((LinearLayout) rootView, audioRegUuid1, audioRegUuid2,
          btnCancel, btnLogin, linearLayout1);
    }
    // Only reached via a break; the saved numeric id becomes its resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
