/*
 * Binds the inputbox2 layout: a LinearLayout root holding five numbered sets of views, each a
 * label, a radio button, a table row and an edit text, plus one radio group. inflate builds the
 * tree from R.layout.inputbox2 and hands it to bind, which finds all 21 child views by id and
 * fails on the first one missing. The numbered views are separate fields rather than arrays, so
 * code that handles them by number has to name each field. bind checks only that each id resolves,
 * not how the views nest.
 */
package ru.jalberen.ECG.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalberen.ECG.R;

public final class Inputbox2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView prefText1Label;

  @NonNull
  public final TextView prefText2Label;

  @NonNull
  public final TextView prefText3Label;

  @NonNull
  public final TextView prefText4Label;

  /**
   * The labels and other views carry the numbers 1 to 5 only in their ids. bind matches them by
   * id, not by their position in the layout.
   */
  @NonNull
  public final TextView prefText5Label;

  @NonNull
  public final RadioButton radio1;

  @NonNull
  public final RadioButton radio2;

  @NonNull
  public final RadioButton radio3;

  @NonNull
  public final RadioButton radio4;

  @NonNull
  public final RadioButton radio5;

  /**
   * This is the only group-level view. It is looked up by its own id, separately from the five
   * radio buttons.
   */
  @NonNull
  public final RadioGroup radioGroupType;

  /**
   * Holding each TableRow gives callers a handle on the whole row, for instance to change its
   * visibility together with the views inside it.
   */
  @NonNull
  public final TableRow receiversRow1;

  @NonNull
  public final TableRow receiversRow2;

  @NonNull
  public final TableRow receiversRow3;

  @NonNull
  public final TableRow receiversRow4;

  @NonNull
  public final TableRow receiversRow5;

  /**
   * The edit texts are bound separately from their rows. Nothing here checks that receiversValueN
   * sits inside receiversRowN.
   */
  @NonNull
  public final EditText receiversValue1;

  @NonNull
  public final EditText receiversValue2;

  @NonNull
  public final EditText receiversValue3;

  @NonNull
  public final EditText receiversValue4;

  @NonNull
  public final EditText receiversValue5;

  /**
   * The parameter order matches the field order and the order in which bind looks views up. Adding
   * a view means changing the fields, the constructor and the bind call together.
   */
  private Inputbox2Binding(@NonNull LinearLayout rootView, @NonNull TextView prefText1Label,
      @NonNull TextView prefText2Label, @NonNull TextView prefText3Label,
      @NonNull TextView prefText4Label, @NonNull TextView prefText5Label,
      @NonNull RadioButton radio1, @NonNull RadioButton radio2, @NonNull RadioButton radio3,
      @NonNull RadioButton radio4, @NonNull RadioButton radio5, @NonNull RadioGroup radioGroupType,
      @NonNull TableRow receiversRow1, @NonNull TableRow receiversRow2,
      @NonNull TableRow receiversRow3, @NonNull TableRow receiversRow4,
      @NonNull TableRow receiversRow5, @NonNull EditText receiversValue1,
      @NonNull EditText receiversValue2, @NonNull EditText receiversValue3,
      @NonNull EditText receiversValue4, @NonNull EditText receiversValue5) {
    this.rootView = rootView;
    this.prefText1Label = prefText1Label;
    this.prefText2Label = prefText2Label;
    this.prefText3Label = prefText3Label;
    this.prefText4Label = prefText4Label;
    this.prefText5Label = prefText5Label;
    this.radio1 = radio1;
    this.radio2 = radio2;
    this.radio3 = radio3;
    this.radio4 = radio4;
    this.radio5 = radio5;
    this.radioGroupType = radioGroupType;
    this.receiversRow1 = receiversRow1;
    this.receiversRow2 = receiversRow2;
    this.receiversRow3 = receiversRow3;
    this.receiversRow4 = receiversRow4;
    this.receiversRow5 = receiversRow5;
    this.receiversValue1 = receiversValue1;
    this.receiversValue2 = receiversValue2;
    this.receiversValue3 = receiversValue3;
    this.receiversValue4 = receiversValue4;
    this.receiversValue5 = receiversValue5;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Inputbox2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Inputbox2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. The view is added to the parent below only when
    // attachToParent is true, and the parent must then be non-null.
    View root = inflater.inflate(R.layout.inputbox2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Inputbox2Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    // The 21 lookups run through the labels, the radio buttons, the group, the rows and then the
    // edit texts. The first miss ends the block. For example, with all labels present but radio3
    // absent, id holds R.id.radio3 and no later view is searched.
    missingId: {
      id = R.id.pref_text1_label;
      TextView prefText1Label = ViewBindings.findChildViewById(rootView, id);
      if (prefText1Label == null) {
        break missingId;
      }

      id = R.id.pref_text2_label;
      TextView prefText2Label = ViewBindings.findChildViewById(rootView, id);
      if (prefText2Label == null) {
        break missingId;
      }

      id = R.id.pref_text3_label;
      TextView prefText3Label = ViewBindings.findChildViewById(rootView, id);
      if (prefText3Label == null) {
        break missingId;
      }

      id = R.id.pref_text4_label;
      TextView prefText4Label = ViewBindings.findChildViewById(rootView, id);
      if (prefText4Label == null) {
        break missingId;
      }

      id = R.id.pref_text5_label;
      TextView prefText5Label = ViewBindings.findChildViewById(rootView, id);
      if (prefText5Label == null) {
        break missingId;
      }

      id = R.id.radio1;
      RadioButton radio1 = ViewBindings.findChildViewById(rootView, id);
      if (radio1 == null) {
        break missingId;
      }

      id = R.id.radio2;
      RadioButton radio2 = ViewBindings.findChildViewById(rootView, id);
      if (radio2 == null) {
        break missingId;
      }

      id = R.id.radio3;
      RadioButton radio3 = ViewBindings.findChildViewById(rootView, id);
      if (radio3 == null) {
        break missingId;
      }

      id = R.id.radio4;
      RadioButton radio4 = ViewBindings.findChildViewById(rootView, id);
      if (radio4 == null) {
        break missingId;
      }

      id = R.id.radio5;
      RadioButton radio5 = ViewBindings.findChildViewById(rootView, id);
      if (radio5 == null) {
        break missingId;
      }

      // The group is looked up after all five radio buttons, so a missing radio button is reported
      // even when the group is missing too.
      id = R.id.radioGroupType;
      RadioGroup radioGroupType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupType == null) {
        break missingId;
      }

      id = R.id.receivers_row1;
      TableRow receiversRow1 = ViewBindings.findChildViewById(rootView, id);
      if (receiversRow1 == null) {
        break missingId;
      }

      id = R.id.receivers_row2;
      TableRow receiversRow2 = ViewBindings.findChildViewById(rootView, id);
      if (receiversRow2 == null) {
        break missingId;
      }

      id = R.id.receivers_row3;
      TableRow receiversRow3 = ViewBindings.findChildViewById(rootView, id);
      if (receiversRow3 == null) {
        break missingId;
      }

      id = R.id.receivers_row4;
      TableRow receiversRow4 = ViewBindings.findChildViewById(rootView, id);
      if (receiversRow4 == null) {
        break missingId;
      }

      id = R.id.receivers_row5;
      TableRow receiversRow5 = ViewBindings.findChildViewById(rootView, id);
      if (receiversRow5 == null) {
        break missingId;
      }

      id = R.id.receivers_value1;
      EditText receiversValue1 = ViewBindings.findChildViewById(rootView, id);
      if (receiversValue1 == null) {
        break missingId;
      }

      id = R.id.receivers_value2;
      EditText receiversValue2 = ViewBindings.findChildViewById(rootView, id);
      if (receiversValue2 == null) {
        break missingId;
      }

      id = R.id.receivers_value3;
      EditText receiversValue3 = ViewBindings.findChildViewById(rootView, id);
      if (receiversValue3 == null) {
        break missingId;
      }

      id = R.id.receivers_value4;
      EditText receiversValue4 = ViewBindings.findChildViewById(rootView, id);
      if (receiversValue4 == null) {
        break missingId;
      }

      id = R.id.receivers_value5;
      EditText receiversValue5 = ViewBindings.findChildViewById(rootView, id);
      if (receiversValue5 == null) {
        break missingId;
      }

      // This line is reached only when all 21 lookups succeed. The cast then requires the inflated
      // root to be a LinearLayout, or ClassCastException is thrown.
      return new Inputbox2Binding((LinearLayout) rootView, prefText1Label, prefText2Label,
          prefText3Label, prefText4Label, prefText5Label, radio1, radio2, radio3, radio4, radio5,
          radioGroupType, receiversRow1, receiversRow2, receiversRow3, receiversRow4, receiversRow5,
          receiversValue1, receiversValue2, receiversValue3, receiversValue4, receiversValue5);
    }
    // getResourceName gives the full package:type/entry form, so the message names the missing
    // view with its package and id type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
