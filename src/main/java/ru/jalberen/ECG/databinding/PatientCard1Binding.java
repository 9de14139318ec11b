/*
 * Binds the patient card form of patient_card1: last, first and middle name and code edit fields
 * with their labels, a sex radio group with male and female buttons, a birthdate picker, and OK
 * and Cancel buttons, all under a ScrollView root. inflate builds the tree, and bind resolves
 * sixteen child ids in a fixed order and takes the root itself as patientCardRoot. The first id
 * that resolves to null stops the chain and is thrown as a NullPointerException with its resource
 * name. As a result, every instance bind returns has all seventeen public view fields set.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class PatientCard1Binding implements ViewBinding {
  /**
   * Holds the same ScrollView object as patientCardRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button patientCardButtonCardCancel;

  @NonNull
  public final Button patientCardButtonCardOK;

  @NonNull
  public final DatePicker patientCardDatepickerBirthdate;

  @NonNull
  public final EditText patientCardEdittextCode;

  @NonNull
  public final EditText patientCardEdittextFirstname;

  @NonNull
  public final EditText patientCardEdittextLastname;

  @NonNull
  public final EditText patientCardEdittextMiddlename;

  /**
   * The male and female buttons are looked up from the root, not from this group, so bind finds
   * them anywhere below the root.
   */
  @NonNull
  public final RadioGroup patientCardRadioSex;

  @NonNull
  public final RadioButton patientCardRadioSexFemale;

  @NonNull
  public final RadioButton patientCardRadioSexMale;

  /**
   * Same object as rootView, exposed as a public field; it is never looked up by id.
   */
  @NonNull
  public final ScrollView patientCardRoot;

  @NonNull
  public final TextView patientCardTextviewBirthdate;

  @NonNull
  public final TextView patientCardTextviewCode;

  @NonNull
  public final TextView patientCardTextviewFirstname;

  @NonNull
  public final TextView patientCardTextviewLastname;

  @NonNull
  public final TextView patientCardTextviewMiddlename;

  @NonNull
  public final TextView patientCardTextviewSex;

  /**
   * Private, so bind is the only caller, and it passes a value for every parameter only after all
   * sixteen null checks pass.
   */
  private PatientCard1Binding(@NonNull ScrollView rootView,
      @NonNull Button patientCardButtonCardCancel, @NonNull Button patientCardButtonCardOK,
      @NonNull DatePicker patientCardDatepickerBirthdate, @NonNull EditText patientCardEdittextCode,
      @NonNull EditText patientCardEdittextFirstname,
      @NonNull EditText patientCardEdittextLastname,
      @NonNull EditText patientCardEdittextMiddlename, @NonNull RadioGroup patientCardRadioSex,
      @NonNull RadioButton patientCardRadioSexFemale, @NonNull RadioButton patientCardRadioSexMale,
      @NonNull ScrollView patientCardRoot, @NonNull TextView patientCardTextviewBirthdate,
      @NonNull TextView patientCardTextviewCode, @NonNull TextView patientCardTextviewFirstname,
      @NonNull TextView patientCardTextviewLastname,
      @NonNull TextView patientCardTextviewMiddlename, @NonNull TextView patientCardTextviewSex) {
    this.rootView = rootView;
    this.patientCardButtonCardCancel = patientCardButtonCardCancel;
    this.patientCardButtonCardOK = patientCardButtonCardOK;
    this.patientCardDatepickerBirthdate = patientCardDatepickerBirthdate;
    this.patientCardEdittextCode = patientCardEdittextCode;
    this.patientCardEdittextFirstname = patientCardEdittextFirstname;
    this.patientCardEdittextLastname = patientCardEdittextLastname;
    this.patientCardEdittextMiddlename = patientCardEdittextMiddlename;
    this.patientCardRadioSex = patientCardRadioSex;
    this.patientCardRadioSexFemale = patientCardRadioSexFemale;
    this.patientCardRadioSexMale = patientCardRadioSexMale;
    this.patientCardRoot = patientCardRoot;
    this.patientCardTextviewBirthdate = patientCardTextviewBirthdate;
    this.patientCardTextviewCode = patientCardTextviewCode;
    this.patientCardTextviewFirstname = patientCardTextviewFirstname;
    this.patientCardTextviewLastname = patientCardTextviewLastname;
    this.patientCardTextviewMiddlename = patientCardTextviewMiddlename;
    this.patientCardTextviewSex = patientCardTextviewSex;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent is used, so the ScrollView is not attached and gets no layout params from a
   * container.
   */
  @NonNull
  public static PatientCard1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent true requires a non-null parent, because addView is called on it after
   * inflating with attachToRoot false.
   */
  @NonNull
  public static PatientCard1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.patient_card1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the ScrollView root of patient_card1; each lookup searches below that root, so the
   * order of checks only affects which id is reported when several are missing.
   */
  @NonNull
  public static PatientCard1Binding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.patient_card_buttonCardCancel;
      Button patientCardButtonCardCancel = ViewBindings.findChildViewById(rootView, id);
      if (patientCardButtonCardCancel == null) {
        break missingId;
      }

      id = R.id.patient_card_buttonCardOK;
      Button patientCardButtonCardOK = ViewBindings.findChildViewById(rootView, id);
      if (patientCardButtonCardOK == null) {
        break missingId;
      }

      id = R.id.patient_card_datepicker_birthdate;
      DatePicker patientCardDatepickerBirthdate = ViewBindings.findChildViewById(rootView, id);
      if (patientCardDatepickerBirthdate == null) {
        break missingId;
      }

      id = R.id.patient_card_edittext_code;
      EditText patientCardEdittextCode = ViewBindings.findChildViewById(rootView, id);
      if (patientCardEdittextCode == null) {
        break missingId;
      }

      id = R.id.patient_card_edittext_firstname;
      EditText patientCardEdittextFirstname = ViewBindings.findChildViewById(rootView, id);
      if (patientCardEdittextFirstname == null) {
        break missingId;
      }

      id = R.id.patient_card_edittext_lastname;
      EditText patientCardEdittextLastname = ViewBindings.findChildViewById(rootView, id);
      if (patientCardEdittextLastname == null) {
        break missingId;
      }

      id = R.id.patient_card_edittext_middlename;
      EditText patientCardEdittextMiddlename = ViewBindings.findChildViewById(rootView, id);
      if (patientCardEdittextMiddlename == null) {
        break missingId;
      }

      id = R.id.patient_card_radio_sex;
      RadioGroup patientCardRadioSex = ViewBindings.findChildViewById(rootView, id);
      if (patientCardRadioSex == null) {
        break missingId;
      }

      id = R.id.patient_card_radio_sex_female;
      RadioButton patientCardRadioSexFemale = ViewBindings.findChildViewById(rootView, id);
      if (patientCardRadioSexFemale == null) {
        break missingId;
      }

      id = R.id.patient_card_radio_sex_male;
      RadioButton patientCardRadioSexMale = ViewBindings.findChildViewById(rootView, id);
      if (patientCardRadioSexMale == null) {
        break missingId;
      }

      // findChildViewById never matches the root itself, so the root is cast instead of searched;
      // because the cast sits after the radio lookups, a non-ScrollView root throws
      // ClassCastException only once the first ten ids have all resolved.
      ScrollView patientCardRoot = (ScrollView) rootView;

      id = R.id.patient_card_textview_birthdate;
      TextView patientCardTextviewBirthdate = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewBirthdate == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_code;
      TextView patientCardTextviewCode = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewCode == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_firstname;
      TextView patientCardTextviewFirstname = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewFirstname == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_lastname;
      TextView patientCardTextviewLastname = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewLastname == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_middlename;
      TextView patientCardTextviewMiddlename = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewMiddlename == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_sex;
      TextView patientCardTextviewSex = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewSex == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order exactly; the first cast repeats the
      // earlier one on the same root object.
      return new PatientCard1Binding((ScrollView) rootView, patientCardButtonCardCancel,
          patientCardButtonCardOK, patientCardDatepickerBirthdate, patientCardEdittextCode,
          patientCardEdittextFirstname, patientCardEdittextLastname, patientCardEdittextMiddlename,
          patientCardRadioSex, patientCardRadioSexFemale, patientCardRadioSexMale,
          patientCardRoot, patientCardTextviewBirthdate, patientCardTextviewCode,
          patientCardTextviewFirstname, patientCardTextviewLastname, patientCardTextviewMiddlename,
          patientCardTextviewSex);
    }
    // For example, a missing birthdate picker yields "Missing required view with ID:
    // ru.jalberen.ECG:id/patient_card_datepicker_birthdate".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
