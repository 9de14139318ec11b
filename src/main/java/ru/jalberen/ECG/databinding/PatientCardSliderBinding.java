/*
 * Binds patient_card_slider, whose FrameLayout root holds two included patient card layouts. bind
 * finds each include by id and wraps it with PatientCardBinding.bind, so any exception from either
 * card's own binding propagates out of this call. The root is stored twice, as rootView and
 * patientCardRoot.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class PatientCardSliderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Both card fields use the same binding type, so their inner fields carry identical names and
   * differ only in which include they wrap.
   */
  @NonNull
  public final PatientCardBinding patientCard1;

  @NonNull
  public final PatientCardBinding patientCard2;

  @NonNull
  public final FrameLayout patientCardRoot;

  /**
   * Private; only bind constructs instances, after both includes are found and bound.
   */
  private PatientCardSliderBinding(@NonNull FrameLayout rootView,
      @NonNull PatientCardBinding patientCard1, @NonNull PatientCardBinding patientCard2,
      @NonNull FrameLayout patientCardRoot) {
    this.rootView = rootView;
    this.patientCard1 = patientCard1;
    this.patientCard2 = patientCard2;
    this.patientCardRoot = patientCardRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PatientCardSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PatientCardSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.patient_card_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatientCardSliderBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.patient_card1;
      View patientCard1 = ViewBindings.findChildViewById(rootView, id);
      if (patientCard1 == null) {
        break missingId;
      }
      // Card one is fully bound before patient_card2 is looked up, so a missing view inside card
      // one is raised even when card two is also absent.
      PatientCardBinding binding_patientCard1 = PatientCardBinding.bind(patientCard1);

      id = R.id.patient_card2;
      View patientCard2 = ViewBindings.findChildViewById(rootView, id);
      if (patientCard2 == null) {
        break missingId;
      }
      PatientCardBinding binding_patientCard2 = PatientCardBinding.bind(patientCard2);

      // Taken by cast because findChildViewById searches only below the root; this runs after both
      // cards are bound.
      FrameLayout patientCardRoot = (FrameLayout) rootView;

      return new PatientCardSliderBinding((FrameLayout) rootView, binding_patientCard1,
          binding_patientCard2, patientCardRoot);
    }
    // The message names the include id, patient_card1 or patient_card2, whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
