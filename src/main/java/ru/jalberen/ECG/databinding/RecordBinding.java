/*
 * Binds the record layout: a LinearLayout root with six buttons and a TextProgressBar, with the
 * root also exposed as patientAudioCardRoot. inflate builds the layout detached and optionally
 * adds it to the parent before calling bind. bind looks up each child by id in declaration order
 * and casts the root itself. It returns a binding only when every lookup succeeds; otherwise the
 * id of the first missing view is reported by name in a NullPointerException.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;
import ru.jalberen.ui.TextProgressBar;

public final class RecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button beginBDBtn;

  @NonNull
  public final Button beginCommentBtn;

  @NonNull
  public final Button beginNameBtn;

  @NonNull
  public final Button beginSexBtn;

  @NonNull
  public final Button buttonCurrentRecord;

  @NonNull
  public final Button patientAudioButtonOK;

  /**
   * Same object as rootView; no child lookup is made for it.
   */
  @NonNull
  public final LinearLayout patientAudioCardRoot;

  /**
   * A custom view type from this program, so the layout must use that class for this id or the
   * typed assignment in bind fails at runtime.
   */
  @NonNull
  public final TextProgressBar recordProgressbar;

  private RecordBinding(@NonNull LinearLayout rootView, @NonNull Button beginBDBtn,
      @NonNull Button beginCommentBtn, @NonNull Button beginNameBtn, @NonNull Button beginSexBtn,
      @NonNull Button buttonCurrentRecord, @NonNull Button patientAudioButtonOK,
      @NonNull LinearLayout patientAudioCardRoot, @NonNull TextProgressBar recordProgressbar) {
    this.rootView = rootView;
    this.beginBDBtn = beginBDBtn;
    this.beginCommentBtn = beginCommentBtn;
    this.beginNameBtn = beginNameBtn;
    this.beginSexBtn = beginSexBtn;
    this.buttonCurrentRecord = buttonCurrentRecord;
    this.patientAudioButtonOK = patientAudioButtonOK;
    this.patientAudioCardRoot = patientAudioCardRoot;
    this.recordProgressbar = recordProgressbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the returned view the layout's root so bind can cast it. The addView
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so a break leaves it pointing at the missing view.
    int id;
    missingId: {
      id = R.id.beginBDBtn;
      Button beginBDBtn = ViewBindings.findChildViewById(rootView, id);
      if (beginBDBtn == null) {
        break missingId;
      }

      id = R.id.beginCommentBtn;
      Button beginCommentBtn = ViewBindings.findChildViewById(rootView, id);
      if (beginCommentBtn == null) {
        break missingId;
      }

      id = R.id.beginNameBtn;
      Button beginNameBtn = ViewBindings.findChildViewById(rootView, id);
      if (beginNameBtn == null) {
        break missingId;
      }

      id = R.id.beginSexBtn;
      Button beginSexBtn = ViewBindings.findChildViewById(rootView, id);
      if (beginSexBtn == null) {
        break missingId;
      }

      id = R.id.buttonCurrentRecord;
      Button buttonCurrentRecord = ViewBindings.findChildViewById(rootView, id);
      if (buttonCurrentRecord == null) {
        break missingId;
      }

      id = R.id.patient_audio_buttonOK;
      Button patientAudioButtonOK = ViewBindings.findChildViewById(rootView, id);
      if (patientAudioButtonOK == null) {
        break missingId;
      }

      // The root is cast, not searched, so this step cannot fail over a missing id. A root of
      // another type throws ClassCastException here.
      LinearLayout patientAudioCardRoot = (LinearLayout) rootView;

      id = R.id.record_progressbar;
      TextProgressBar recordProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (recordProgressbar == null) {
        break missingId;
      }

      // rootView and patientAudioCardRoot passed here are one and the same view.
      return new RecordBinding((LinearLayout) rootView, beginBDBtn, beginCommentBtn, beginNameBtn,
          beginSexBtn, buttonCurrentRecord, patientAudioButtonOK, patientAudioCardRoot,
          recordProgressbar);
    }
    // Reached only after a break, since every successful path returned above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
