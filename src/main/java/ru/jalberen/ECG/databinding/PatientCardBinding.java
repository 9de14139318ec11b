/*
 * Binds the views of the patient_card layout to typed final fields, so callers reach each widget
 * through a field instead of repeated lookups. Callers either use one of the two inflate methods,
 * which inflate the layout and pass its root to bind, or call bind directly on a view tree they
 * already have. bind looks up every required child by resource id in a fixed order. The first
 * lookup that returns null stops the search and raises a NullPointerException naming that id;
 * otherwise all found views go to the private constructor. The fields point into that single view
 * tree and are never reassigned.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;
import ru.jalberen.ui.ComboBox;

public final class PatientCardBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept as the ConstraintLayout that bind cast rootView to. getRoot
   * returns it, and patientCardRoot holds this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Button found under id buttonCardLoadNew. Like every public field here it is final and set once
   * by the constructor, so it keeps pointing at the same view for the life of this binding.
   */
  @NonNull
  public final Button buttonCardLoadNew;

  @NonNull
  public final Button buttonCardLoadNext;

  @NonNull
  public final Button buttonCardLoadPrev;

  @NonNull
  public final Button buttonNewECGL;

  /**
   * First of the five ComboBox fields whose ids run from exam_card_field1 to exam_card_field5. The
   * lookup only checks that a view with this id exists and can be assigned to ComboBox; it sets
   * nothing on it.
   */
  @NonNull
  public final ComboBox examCardField1;

  @NonNull
  public final ComboBox examCardField2;

  @NonNull
  public final ComboBox examCardField3;

  @NonNull
  public final ComboBox examCardField4;

  @NonNull
  public final ComboBox examCardField5;

  /**
   * Row found under exam_card_row_field1. It is held apart from examCardField1, and the binding
   * records no link between the two, however the layout nests them.
   */
  @NonNull
  public final TableRow examCardRowField1;

  @NonNull
  public final TableRow examCardRowField2;

  @NonNull
  public final TableRow examCardRowField3;

  @NonNull
  public final TableRow examCardRowField4;

  @NonNull
  public final TableRow examCardRowField5;

  /**
   * Row under exam_card_row_separator. It is required like every other view: bind fails if the
   * layout lacks it.
   */
  @NonNull
  public final TableRow examCardRowSeparator;

  /**
   * Text view under exam_card_textview_field1. The exam card ids form matching sets numbered 1 to
   * 5: a row, a combo box and a text view for each number.
   */
  @NonNull
  public final TextView examCardTextviewField1;

  @NonNull
  public final TextView examCardTextviewField2;

  @NonNull
  public final TextView examCardTextviewField3;

  @NonNull
  public final TextView examCardTextviewField4;

  @NonNull
  public final TextView examCardTextviewField5;

  /**
   * LinearLayout under patient_card_base_params. Only its reference is kept; its children are
   * reached through their own fields, not through this one.
   */
  @NonNull
  public final LinearLayout patientCardBaseParams;

  /**
   * TableLayout under patient_card_bottom_table. bind finds it by id like the views it contains
   * and records no parent link between them.
   */
  @NonNull
  public final TableLayout patientCardBottomTable;

  /**
   * Button under patient_card_buttonCardCancel. The id mixes underscores and camel case, so the
   * field name comes out as patientCardButtonCardCancel.
   */
  @NonNull
  public final Button patientCardButtonCardCancel;

  @NonNull
  public final Button patientCardButtonCardOK;

  @NonNull
  public final TableRow patientCardComment;

  @NonNull
  public final LinearLayout patientCardControls;

  /**
   * DatePicker under patient_card_datepicker_birthdate. Nothing in this class ties it to
   * patientCardEmptyDate or patientCardTextviewBirthdate, so any coupling between them lives in
   * the code that uses the binding.
   */
  @NonNull
  public final DatePicker patientCardDatepickerBirthdate;

  /**
   * EditText under patient_card_edittext_code. Its text is neither read nor set here; the binding
   * hands over the widget only.
   */
  @NonNull
  public final EditText patientCardEdittextCode;

  @NonNull
  public final EditText patientCardEdittextFirstname;

  @NonNull
  public final EditText patientCardEdittextLastname;

  @NonNull
  public final EditText patientCardEdittextMiddlename;

  @NonNull
  public final EditText patientCardEdittextNotes;

  /**
   * CheckBox under patient_card_empty_date. Like every other widget, its checked state is left
   * exactly as the layout defines it.
   */
  @NonNull
  public final CheckBox patientCardEmptyDate;

  /**
   * First of five patient card ComboBoxes. They share the numbers 1 to 5 with the exam card
   * ComboBoxes and their ids differ only by prefix, so swapping patientCardField3 and
   * examCardField3 by mistake still compiles.
   */
  @NonNull
  public final ComboBox patientCardField1;

  @NonNull
  public final ComboBox patientCardField2;

  @NonNull
  public final ComboBox patientCardField3;

  @NonNull
  public final ComboBox patientCardField4;

  @NonNull
  public final ComboBox patientCardField5;

  /**
   * LinearLayout under patient_card_new_elements. Like the other containers, it is required for
   * bind to succeed.
   */
  @NonNull
  public final LinearLayout patientCardNewElements;

  /**
   * RadioGroup under patient_card_radio_sex. The two radio buttons are looked up from the root,
   * not from inside this group, so each is also a field of its own.
   */
  @NonNull
  public final RadioGroup patientCardRadioSex;

  @NonNull
  public final RadioButton patientCardRadioSexFemale;

  @NonNull
  public final RadioButton patientCardRadioSexMale;

  /**
   * The same object as rootView. bind obtains it by casting the root rather than by an id lookup,
   * so it cannot be missing and never triggers the missing-id error.
   */
  @NonNull
  public final ConstraintLayout patientCardRoot;

  @NonNull
  public final TableRow patientCardRowField1;

  @NonNull
  public final TableRow patientCardRowField2;

  @NonNull
  public final TableRow patientCardRowField3;

  @NonNull
  public final TableRow patientCardRowField4;

  @NonNull
  public final TableRow patientCardRowField5;

  /**
   * Text view under patient_card_textview_birthdate. It is kept separate from the DatePicker with
   * the related id.
   */
  @NonNull
  public final TextView patientCardTextviewBirthdate;

  @NonNull
  public final TextView patientCardTextviewCode;

  @NonNull
  public final TextView patientCardTextviewField1;

  @NonNull
  public final TextView patientCardTextviewField2;

  @NonNull
  public final TextView patientCardTextviewField3;

  @NonNull
  public final TextView patientCardTextviewField4;

  @NonNull
  public final TextView patientCardTextviewField5;

  @NonNull
  public final TextView patientCardTextviewFirstname;

  @NonNull
  public final TextView patientCardTextviewLastname;

  @NonNull
  public final TextView patientCardTextviewMiddlename;

  /**
   * Text view under patient_card_textview_new_record. It is required like the rest, even if
   * callers only show it sometimes.
   */
  @NonNull
  public final TextView patientCardTextviewNewRecord;

  @NonNull
  public final TextView patientCardTextviewNotes;

  @NonNull
  public final TextView patientCardTextviewSex;

  /**
   * First of two TableLayouts whose ids differ only by the trailing 2; both must be present for
   * bind to succeed.
   */
  @NonNull
  public final TableLayout patientCardTopTable;

  @NonNull
  public final TableLayout patientCardTopTable2;

  /**
   * Only bind calls this, after every lookup has returned a view. The arguments follow the field
   * declaration order, and the first argument and patientCardRoot receive the same object.
   */
  private PatientCardBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCardLoadNew,
      @NonNull Button buttonCardLoadNext, @NonNull Button buttonCardLoadPrev,
      @NonNull Button buttonNewECGL, @NonNull ComboBox examCardField1,
      @NonNull ComboBox examCardField2, @NonNull ComboBox examCardField3,
      @NonNull ComboBox examCardField4, @NonNull ComboBox examCardField5,
      @NonNull TableRow examCardRowField1, @NonNull TableRow examCardRowField2,
      @NonNull TableRow examCardRowField3, @NonNull TableRow examCardRowField4,
      @NonNull TableRow examCardRowField5, @NonNull TableRow examCardRowSeparator,
      @NonNull TextView examCardTextviewField1, @NonNull TextView examCardTextviewField2,
      @NonNull TextView examCardTextviewField3, @NonNull TextView examCardTextviewField4,
      @NonNull TextView examCardTextviewField5, @NonNull LinearLayout patientCardBaseParams,
      @NonNull TableLayout patientCardBottomTable, @NonNull Button patientCardButtonCardCancel,
      @NonNull Button patientCardButtonCardOK, @NonNull TableRow patientCardComment,
      @NonNull LinearLayout patientCardControls, @NonNull DatePicker patientCardDatepickerBirthdate,
      @NonNull EditText patientCardEdittextCode, @NonNull EditText patientCardEdittextFirstname,
      @NonNull EditText patientCardEdittextLastname, @NonNull EditText patientCardEdittextMiddlename,
      @NonNull EditText patientCardEdittextNotes, @NonNull CheckBox patientCardEmptyDate,
      @NonNull ComboBox patientCardField1, @NonNull ComboBox patientCardField2,
      @NonNull ComboBox patientCardField3, @NonNull ComboBox patientCardField4,
      @NonNull ComboBox patientCardField5, @NonNull LinearLayout patientCardNewElements,
      @NonNull RadioGroup patientCardRadioSex, @NonNull RadioButton patientCardRadioSexFemale,
      @NonNull RadioButton patientCardRadioSexMale, @NonNull ConstraintLayout patientCardRoot,
      @NonNull TableRow patientCardRowField1, @NonNull TableRow patientCardRowField2,
      @NonNull TableRow patientCardRowField3, @NonNull TableRow patientCardRowField4,
      @NonNull TableRow patientCardRowField5, @NonNull TextView patientCardTextviewBirthdate,
      @NonNull TextView patientCardTextviewCode, @NonNull TextView patientCardTextviewField1,
      @NonNull TextView patientCardTextviewField2, @NonNull TextView patientCardTextviewField3,
      @NonNull TextView patientCardTextviewField4, @NonNull TextView patientCardTextviewField5,
      @NonNull TextView patientCardTextviewFirstname, @NonNull TextView patientCardTextviewLastname,
      @NonNull TextView patientCardTextviewMiddlename, @NonNull TextView patientCardTextviewNewRecord,
      @NonNull TextView patientCardTextviewNotes, @NonNull TextView patientCardTextviewSex,
      @NonNull TableLayout patientCardTopTable, @NonNull TableLayout patientCardTopTable2) {
    // Plain assignments with no checks. The @NonNull annotations are not enforced at run time;
    // non-null values are guaranteed only because bind returns early on any null.
    this.rootView = rootView;
    this.buttonCardLoadNew = buttonCardLoadNew;
    this.buttonCardLoadNext = buttonCardLoadNext;
    this.buttonCardLoadPrev = buttonCardLoadPrev;
    this.buttonNewECGL = buttonNewECGL;
    this.examCardField1 = examCardField1;
    this.examCardField2 = examCardField2;
    this.examCardField3 = examCardField3;
    this.examCardField4 = examCardField4;
    this.examCardField5 = examCardField5;
    this.examCardRowField1 = examCardRowField1;
    this.examCardRowField2 = examCardRowField2;
    this.examCardRowField3 = examCardRowField3;
    this.examCardRowField4 = examCardRowField4;
    this.examCardRowField5 = examCardRowField5;
    this.examCardRowSeparator = examCardRowSeparator;
    this.examCardTextviewField1 = examCardTextviewField1;
    this.examCardTextviewField2 = examCardTextviewField2;
    this.examCardTextviewField3 = examCardTextviewField3;
    this.examCardTextviewField4 = examCardTextviewField4;
    this.examCardTextviewField5 = examCardTextviewField5;
    this.patientCardBaseParams = patientCardBaseParams;
    this.patientCardBottomTable = patientCardBottomTable;
    this.patientCardButtonCardCancel = patientCardButtonCardCancel;
    this.patientCardButtonCardOK = patientCardButtonCardOK;
    this.patientCardComment = patientCardComment;
    this.patientCardControls = patientCardControls;
    this.patientCardDatepickerBirthdate = patientCardDatepickerBirthdate;
    this.patientCardEdittextCode = patientCardEdittextCode;
    this.patientCardEdittextFirstname = patientCardEdittextFirstname;
    this.patientCardEdittextLastname = patientCardEdittextLastname;
    this.patientCardEdittextMiddlename = patientCardEdittextMiddlename;
    this.patientCardEdittextNotes = patientCardEdittextNotes;
    this.patientCardEmptyDate = patientCardEmptyDate;
    this.patientCardField1 = patientCardField1;
    this.patientCardField2 = patientCardField2;
    this.patientCardField3 = patientCardField3;
    this.patientCardField4 = patientCardField4;
    this.patientCardField5 = patientCardField5;
    this.patientCardNewElements = patientCardNewElements;
    this.patientCardRadioSex = patientCardRadioSex;
    this.patientCardRadioSexFemale = patientCardRadioSexFemale;
    this.patientCardRadioSexMale = patientCardRadioSexMale;
    this.patientCardRoot = patientCardRoot;
    this.patientCardRowField1 = patientCardRowField1;
    this.patientCardRowField2 = patientCardRowField2;
    this.patientCardRowField3 = patientCardRowField3;
    this.patientCardRowField4 = patientCardRowField4;
    this.patientCardRowField5 = patientCardRowField5;
    this.patientCardTextviewBirthdate = patientCardTextviewBirthdate;
    this.patientCardTextviewCode = patientCardTextviewCode;
    this.patientCardTextviewField1 = patientCardTextviewField1;
    this.patientCardTextviewField2 = patientCardTextviewField2;
    this.patientCardTextviewField3 = patientCardTextviewField3;
    this.patientCardTextviewField4 = patientCardTextviewField4;
    this.patientCardTextviewField5 = patientCardTextviewField5;
    this.patientCardTextviewFirstname = patientCardTextviewFirstname;
    this.patientCardTextviewLastname = patientCardTextviewLastname;
    this.patientCardTextviewMiddlename = patientCardTextviewMiddlename;
    this.patientCardTextviewNewRecord = patientCardTextviewNewRecord;
    this.patientCardTextviewNotes = patientCardTextviewNotes;
    this.patientCardTextviewSex = patientCardTextviewSex;
    this.patientCardTopTable = patientCardTopTable;
    this.patientCardTopTable2 = patientCardTopTable2;
  }

  /**
   * Implements ViewBinding, so code that holds only a ViewBinding can still get the root without
   * knowing this class.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and leaves the result unattached. Layout attributes on the root that
   * depend on a parent therefore are not resolved into layout params.
   */
  @NonNull
  public static PatientCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false with a null parent keeps the attach branch in the three-argument form from
    // running, so that branch cannot hit a null parent from this path.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, or parent.addView throws a
   * NullPointerException. With a null parent and false, this behaves exactly like the one-argument
   * form.
   */
  @NonNull
  public static PatientCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. With true, inflate would return parent instead of
    // the new root, and bind would then search the wrong view. Passing parent still lets the
    // inflater build layout params that fit it.
    View root = inflater.inflate(R.layout.patient_card, parent, false);
    // Attaching by hand after inflation keeps root as the new view while still honouring the
    // caller's request to add it to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView. If a required view is missing, the exception is thrown
    // while the root is already a child of parent.
    return bind(root);
  }

  /**
   * Looks up every required child in a fixed order and throws at the first one missing. Example:
   * if both buttonCardLoadNext and exam_card_field3 are absent, the message names
   * buttonCardLoadNext, because it is checked second.
   */
  @NonNull
  public static PatientCardBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed; the error message at the end reads it.
    int id;
    // A labeled block stands in for a chain of nested ifs. Each break jumps past the return to the
    // error code below, so that code runs only when some lookup returned null.
    missingId: {
      id = R.id.buttonCardLoadNew;
      // findChildViewById is generic, so its result is assigned to the declared type without an
      // explicit cast here. A view with this id but of another type fails with a
      // ClassCastException at this point instead of the missing-id message.
      Button buttonCardLoadNew = ViewBindings.findChildViewById(rootView, id);
      if (buttonCardLoadNew == null) {
        break missingId;
      }

      id = R.id.buttonCardLoadNext;
      Button buttonCardLoadNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonCardLoadNext == null) {
        break missingId;
      }

      id = R.id.buttonCardLoadPrev;
      Button buttonCardLoadPrev = ViewBindings.findChildViewById(rootView, id);
      if (buttonCardLoadPrev == null) {
        break missingId;
      }

      id = R.id.buttonNewECGL;
      Button buttonNewECGL = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewECGL == null) {
        break missingId;
      }

      // Each exam card ComboBox is assigned to ComboBox here, so the view under each id must be a
      // ComboBox or subclass, or the assignment fails.
      id = R.id.exam_card_field1;
      ComboBox examCardField1 = ViewBindings.findChildViewById(rootView, id);
      if (examCardField1 == null) {
        break missingId;
      }

      id = R.id.exam_card_field2;
      ComboBox examCardField2 = ViewBindings.findChildViewById(rootView, id);
      if (examCardField2 == null) {
        break missingId;
      }

      id = R.id.exam_card_field3;
      ComboBox examCardField3 = ViewBindings.findChildViewById(rootView, id);
      if (examCardField3 == null) {
        break missingId;
      }

      id = R.id.exam_card_field4;
      ComboBox examCardField4 = ViewBindings.findChildViewById(rootView, id);
      if (examCardField4 == null) {
        break missingId;
      }

      id = R.id.exam_card_field5;
      ComboBox examCardField5 = ViewBindings.findChildViewById(rootView, id);
      if (examCardField5 == null) {
        break missingId;
      }

      // Exam card rows are checked after their combo boxes. The check order follows the ids
      // alphabetically, not the layout, so it decides which id a failure reports.
      id = R.id.exam_card_row_field1;
      TableRow examCardRowField1 = ViewBindings.findChildViewById(rootView, id);
      if (examCardRowField1 == null) {
        break missingId;
      }

      id = R.id.exam_card_row_field2;
      TableRow examCardRowField2 = ViewBindings.findChildViewById(rootView, id);
      if (examCardRowField2 == null) {
        break missingId;
      }

      id = R.id.exam_card_row_field3;
      TableRow examCardRowField3 = ViewBindings.findChildViewById(rootView, id);
      if (examCardRowField3 == null) {
        break missingId;
      }

      id = R.id.exam_card_row_field4;
      TableRow examCardRowField4 = ViewBindings.findChildViewById(rootView, id);
      if (examCardRowField4 == null) {
        break missingId;
      }

      id = R.id.exam_card_row_field5;
      TableRow examCardRowField5 = ViewBindings.findChildViewById(rootView, id);
      if (examCardRowField5 == null) {
        break missingId;
      }

      id = R.id.exam_card_row_separator;
      TableRow examCardRowSeparator = ViewBindings.findChildViewById(rootView, id);
      if (examCardRowSeparator == null) {
        break missingId;
      }

      // Last group of exam card views. Once it passes, all the exam card ids checked so far exist
      // under the root.
      id = R.id.exam_card_textview_field1;
      TextView examCardTextviewField1 = ViewBindings.findChildViewById(rootView, id);
      if (examCardTextviewField1 == null) {
        break missingId;
      }

      id = R.id.exam_card_textview_field2;
      TextView examCardTextviewField2 = ViewBindings.findChildViewById(rootView, id);
      if (examCardTextviewField2 == null) {
        break missingId;
      }

      id = R.id.exam_card_textview_field3;
      TextView examCardTextviewField3 = ViewBindings.findChildViewById(rootView, id);
      if (examCardTextviewField3 == null) {
        break missingId;
      }

      id = R.id.exam_card_textview_field4;
      TextView examCardTextviewField4 = ViewBindings.findChildViewById(rootView, id);
      if (examCardTextviewField4 == null) {
        break missingId;
      }

      id = R.id.exam_card_textview_field5;
      TextView examCardTextviewField5 = ViewBindings.findChildViewById(rootView, id);
      if (examCardTextviewField5 == null) {
        break missingId;
      }

      // Patient card lookups start here. Every id through patient_card_top_table2 must also be
      // found before the constructor runs.
      id = R.id.patient_card_base_params;
      LinearLayout patientCardBaseParams = ViewBindings.findChildViewById(rootView, id);
      if (patientCardBaseParams == null) {
        break missingId;
      }

      id = R.id.patient_card_bottom_table;
      TableLayout patientCardBottomTable = ViewBindings.findChildViewById(rootView, id);
      if (patientCardBottomTable == null) {
        break missingId;
      }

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

      id = R.id.patient_card_comment;
      TableRow patientCardComment = ViewBindings.findChildViewById(rootView, id);
      if (patientCardComment == null) {
        break missingId;
      }

      id = R.id.patient_card_controls;
      LinearLayout patientCardControls = ViewBindings.findChildViewById(rootView, id);
      if (patientCardControls == null) {
        break missingId;
      }

      // If the view under this id is a DatePicker subclass, the assignment still succeeds.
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

      id = R.id.patient_card_edittext_notes;
      EditText patientCardEdittextNotes = ViewBindings.findChildViewById(rootView, id);
      if (patientCardEdittextNotes == null) {
        break missingId;
      }

      // Like the other lookups, this only checks that the view exists; its initial checked state
      // is left untouched.
      id = R.id.patient_card_empty_date;
      CheckBox patientCardEmptyDate = ViewBindings.findChildViewById(rootView, id);
      if (patientCardEmptyDate == null) {
        break missingId;
      }

      // The patient card ComboBoxes are looked up separately from the exam card ones. A layout
      // that reuses an exam card id here would not be caught: only presence under this id is
      // checked.
      id = R.id.patient_card_field1;
      ComboBox patientCardField1 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardField1 == null) {
        break missingId;
      }

      id = R.id.patient_card_field2;
      ComboBox patientCardField2 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardField2 == null) {
        break missingId;
      }

      id = R.id.patient_card_field3;
      ComboBox patientCardField3 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardField3 == null) {
        break missingId;
      }

      id = R.id.patient_card_field4;
      ComboBox patientCardField4 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardField4 == null) {
        break missingId;
      }

      id = R.id.patient_card_field5;
      ComboBox patientCardField5 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardField5 == null) {
        break missingId;
      }

      id = R.id.patient_card_new_elements;
      LinearLayout patientCardNewElements = ViewBindings.findChildViewById(rootView, id);
      if (patientCardNewElements == null) {
        break missingId;
      }

      // The radio group is found before its buttons. Each button is then searched from the root,
      // so a button placed outside this group still binds.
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

      // Cast with no id lookup. It runs only after every earlier lookup has passed, so a root that
      // is not a ConstraintLayout fails here with a ClassCastException rather than the missing-id
      // error.
      ConstraintLayout patientCardRoot = (ConstraintLayout) rootView;

      // Lookups resume after the cast, in the same one-id-at-a-time pattern.
      id = R.id.patient_card_row_field1;
      TableRow patientCardRowField1 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardRowField1 == null) {
        break missingId;
      }

      id = R.id.patient_card_row_field2;
      TableRow patientCardRowField2 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardRowField2 == null) {
        break missingId;
      }

      id = R.id.patient_card_row_field3;
      TableRow patientCardRowField3 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardRowField3 == null) {
        break missingId;
      }

      id = R.id.patient_card_row_field4;
      TableRow patientCardRowField4 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardRowField4 == null) {
        break missingId;
      }

      id = R.id.patient_card_row_field5;
      TableRow patientCardRowField5 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardRowField5 == null) {
        break missingId;
      }

      // Required label lookups continue; any missing one still leaves id set to that label's id
      // for the message.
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

      id = R.id.patient_card_textview_field1;
      TextView patientCardTextviewField1 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewField1 == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_field2;
      TextView patientCardTextviewField2 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewField2 == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_field3;
      TextView patientCardTextviewField3 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewField3 == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_field4;
      TextView patientCardTextviewField4 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewField4 == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_field5;
      TextView patientCardTextviewField5 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewField5 == null) {
        break missingId;
      }

      // Name labels are checked in the order firstname, lastname, middlename, matching the order
      // of the fields.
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

      id = R.id.patient_card_textview_new_record;
      TextView patientCardTextviewNewRecord = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewNewRecord == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_notes;
      TextView patientCardTextviewNotes = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewNotes == null) {
        break missingId;
      }

      id = R.id.patient_card_textview_sex;
      TextView patientCardTextviewSex = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTextviewSex == null) {
        break missingId;
      }

      // The two table lookups are the last checks; if both pass, every required view exists and
      // control reaches the return.
      id = R.id.patient_card_top_table;
      TableLayout patientCardTopTable = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTopTable == null) {
        break missingId;
      }

      // Checked last, so a missing patient_card_top_table2 is reported only when every other view
      // is present.
      id = R.id.patient_card_top_table2;
      TableLayout patientCardTopTable2 = ViewBindings.findChildViewById(rootView, id);
      if (patientCardTopTable2 == null) {
        break missingId;
      }

      // rootView is cast again here; after the cast at patientCardRoot has succeeded, this one
      // always succeeds too, and both arguments refer to the same view.
      return new PatientCardBinding((ConstraintLayout) rootView, buttonCardLoadNew,
          buttonCardLoadNext, buttonCardLoadPrev, buttonNewECGL, examCardField1, examCardField2,
          examCardField3, examCardField4, examCardField5, examCardRowField1, examCardRowField2,
          examCardRowField3, examCardRowField4, examCardRowField5, examCardRowSeparator,
          examCardTextviewField1, examCardTextviewField2, examCardTextviewField3,
          examCardTextviewField4, examCardTextviewField5, patientCardBaseParams,
          patientCardBottomTable, patientCardButtonCardCancel, patientCardButtonCardOK,
          patientCardComment, patientCardControls, patientCardDatepickerBirthdate,
          patientCardEdittextCode, patientCardEdittextFirstname, patientCardEdittextLastname,
          patientCardEdittextMiddlename, patientCardEdittextNotes, patientCardEmptyDate,
          patientCardField1, patientCardField2, patientCardField3, patientCardField4,
          patientCardField5, patientCardNewElements, patientCardRadioSex, patientCardRadioSexFemale,
          patientCardRadioSexMale, patientCardRoot, patientCardRowField1, patientCardRowField2,
          patientCardRowField3, patientCardRowField4, patientCardRowField5,
          patientCardTextviewBirthdate, patientCardTextviewCode, patientCardTextviewField1,
          patientCardTextviewField2, patientCardTextviewField3, patientCardTextviewField4,
          patientCardTextviewField5, patientCardTextviewFirstname, patientCardTextviewLastname,
          patientCardTextviewMiddlename, patientCardTextviewNewRecord, patientCardTextviewNotes,
          patientCardTextviewSex, patientCardTopTable, patientCardTopTable2);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name in
    // package:type/entry form, so the message names the view instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws an unchecked NullPointerException, so callers of bind and inflate need no throws
    // clause, and a layout missing any required view fails here, at bind time, rather than when a
    // field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
