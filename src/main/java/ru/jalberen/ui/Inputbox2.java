/*
 * Builds an AlertDialog with up to five labelled text rows and an optional group of five radio
 * buttons. The constructor looks all of them up in the inputbox2 layout and stores them in
 * parallel arrays indexed 0 to MAX_ROWS-1. Callers set labels, values, password masking and radio
 * state by index, then create and show the dialog from this builder. The builder also handles the
 * button clicks: OK runs onOkClicked, hides the keyboard and reports to the OnOKCancelClick
 * listener, while Cancel reports and dismisses. Radio changes are forwarded to a separately set
 * listener, and getTypeButtonIndex turns a checked button id into its index.
 */
package ru.jalberen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.jalberen.ECG.R;
import ru.jalberen.db.ui.OnOKCancelClick;

/**
 * InputBox: edit string box with buttons "OK", "Cancel"
 * with optional events
 * for OK, Cancel clicks. Using for user input, etc..
 * Build on based of standard dialog AlertDialog
 */
public class Inputbox2 extends AlertDialog.Builder implements DialogInterface.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Size of every per-row array. Index arguments to the setters and getters must be
     * 0..MAX_ROWS-1, or an ArrayIndexOutOfBoundsException is thrown.
     */
    final static public int MAX_ROWS = 5;
    private final Activity context;
    private View view = null;
    private RadioGroup radioGroupTypes = null;
    private EditText[] editValues = new EditText[MAX_ROWS];
    private TextView[] textView = new TextView[MAX_ROWS];
    private RadioButton[] typeButtons = new RadioButton[MAX_ROWS];
    private OnOKCancelClick onClickListener = null;
    private RadioGroup.OnCheckedChangeListener onTypesClickListener = null;
    private View[] viewRows = new View[MAX_ROWS];

    public Inputbox2(Context context, String value1, String value2, String title, OnOKCancelClick inputClick) {
        super(context);
        // The context must be an Activity, because this cast throws otherwise, and
        // hideSoftKeyboard later needs it as one.
        this.context = (Activity) context;
        // Get the layout inflater
        onClickListener = inputClick;
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        view = inflater.inflate(R.layout.inputbox2, null);
        radioGroupTypes = (RadioGroup) view.findViewById(R.id.radioGroupType);

        typeButtons[0] = (RadioButton) view.findViewById(R.id.radio1);
        typeButtons[1] = (RadioButton) view.findViewById(R.id.radio2);
        typeButtons[2] = (RadioButton) view.findViewById(R.id.radio3);
        typeButtons[3] = (RadioButton) view.findViewById(R.id.radio4);
        typeButtons[4] = (RadioButton) view.findViewById(R.id.radio5);

        // The radio group starts hidden until setTypesVisibility(true) shows it. The builder
        // registers itself so that onCheckedChanged can forward changes to onTypesClickListener.
        radioGroupTypes.setVisibility(View.GONE);
        radioGroupTypes.setOnCheckedChangeListener(this);
        viewRows[0] = view.findViewById(R.id.receivers_row1);
        viewRows[1] = view.findViewById(R.id.receivers_row2);
        viewRows[2] = view.findViewById(R.id.receivers_row3);
        viewRows[3] = view.findViewById(R.id.receivers_row4);
        viewRows[4] = view.findViewById(R.id.receivers_row5);

        textView[0] = (TextView) view.findViewById(R.id.pref_text1_label);
        textView[1] = (TextView) view.findViewById(R.id.pref_text2_label);
        textView[2] = (TextView) view.findViewById(R.id.pref_text3_label);
        textView[3] = (TextView) view.findViewById(R.id.pref_text4_label);
        textView[4] = (TextView) view.findViewById(R.id.pref_text5_label);

        editValues[0] = (EditText) view.findViewById(R.id.receivers_value1);
        editValues[1] = (EditText) view.findViewById(R.id.receivers_value2);
        editValues[2] = (EditText) view.findViewById(R.id.receivers_value3);
        editValues[3] = (EditText) view.findViewById(R.id.receivers_value4);
        editValues[4] = (EditText) view.findViewById(R.id.receivers_value5);

        // The first two values are filled in without changing row visibility; setValue or setLabel
        // is what makes a row visible.
        editValues[0].setText(value1);
        editValues[1].setText(value2);

        setView(view);
        // Add action buttons
        setNegativeButton(android.R.string.cancel, this);
        setPositiveButton(R.string.ok, this);
        setTitle(title);
    }

    public void setValue(int index, String value, boolean password) {
        // Showing the row here means that setting a value is enough to reveal it.
        viewRows[index].setVisibility(View.VISIBLE);
        if (password) {
            // TYPE_TEXT_VARIATION_PASSWORD is a variation, so it is combined with TYPE_CLASS_TEXT,
            // the class it belongs to.
            editValues[index].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The transformation method masks the characters; null in the else branch shows
            // plain text again.
            editValues[index].setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editValues[index].setInputType(InputType.TYPE_CLASS_TEXT);
            editValues[index].setTransformationMethod(null);
        }

        editValues[index].setText(value);
    }

    public String getValue(int index) {
        return editValues[index].getText().toString();
    }

    public void setLabel(int index, String labelGet) {
        viewRows[index].setVisibility(View.VISIBLE);
        textView[index].setText(labelGet);
    }

    /**
     * Unlike setValue and setLabel, this also toggles the label and the edit text themselves, and
     * it can hide them.
     */
    public void setRowVisibility(int index, boolean rowVisibility) {
        viewRows[index].setVisibility(rowVisibility?View.VISIBLE:View.GONE);
        textView[index].setVisibility(rowVisibility?View.VISIBLE:View.GONE);
        editValues[index].setVisibility(rowVisibility?View.VISIBLE:View.GONE);
    }

    public String getLabel(int index) {
        return textView[index].getText().toString();
    }

    public void setTypesVisibility(boolean typesVisibility) {
        radioGroupTypes.setVisibility(typesVisibility? View.VISIBLE:View.GONE);
    }

    public void setTypesEnabled(boolean typesEnabled) {
        radioGroupTypes.setEnabled(typesEnabled);
    }

    public void setTypeEnabled(int index, boolean typeEnabled) {
        typeButtons[index].setEnabled(typeEnabled);
    }

    public void setTypeVisibility(int index, boolean typeVisibility) {
        typeButtons[index].setVisibility(typeVisibility? View.VISIBLE:View.GONE);
    }

    public void setTypeLabel(int index, String typeLabel) {
        typeButtons[index].setText(typeLabel);
    }

    public void setTypeChecked(int index, boolean checked) {
        typeButtons[index].setChecked(checked);
    }
    public boolean getTypeChecked(int index) {
        return typeButtons[index].isChecked();
    }

    /**
     * Hook for subclasses: returning false skips the keyboard hiding, the listener call and
     * dismiss() in onClick. This version always accepts.
     */
    public boolean onOkClicked(DialogInterface dialog) {
        return true;
    }

    public OnOKCancelClick getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnOKCancelClick event) {
        this.onClickListener = event;
    }

    public RadioGroup.OnCheckedChangeListener getOnTypesClickListener() {
        return onTypesClickListener;
    }

    public void setOnTypesClickListener(RadioGroup.OnCheckedChangeListener typesClickListener) {
        this.onTypesClickListener = typesClickListener;
    }
    /**
     * Called when a dialog button is clicked
     *
     * @param dialog
     * @param which
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // On the OK path the listener receives false from OKCancelClicked; onCancelClicked passes
        // true.
        if (which == DialogInterface.BUTTON_POSITIVE) {    //clicked OK

            if (onOkClicked(dialog)) {
                hideSoftKeyboard(context);
                if (onClickListener != null) onClickListener.OKCancelClicked(false);
                dialog.dismiss();
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            onNeutralClicked(dialog);    //clicked neutral
        } else
            onCancelClicked(dialog);    //clicked Cancel
    }

    /**
     * Asks the input method manager to hide the keyboard for the window of each visible edit text,
     * and skips hidden rows. All five array entries must be non-null, as the constructor sets
     * them.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        for (int i = 0; i < editValues.length; i++) {
            if (editValues[i].getVisibility()==View.VISIBLE)
                inputMethodManager.hideSoftInputFromWindow(editValues[i].getWindowToken(), 0);
        }
    }

    public void onCancelClicked(DialogInterface dialog) {
        // Here the listener runs before the keyboard is hidden, the reverse of the order on the OK
        // path.
        if (onClickListener != null) onClickListener.OKCancelClicked(true);
        hideSoftKeyboard(context);
        dialog.dismiss();
    }

    public void onNeutralClicked(DialogInterface dialog) {
        // -3 is the value of DialogInterface.BUTTON_NEUTRAL, and no text is passed along with it.
        if (onClickListener != null) onClickListener.OKOtherClicked(-3, null);
        hideSoftKeyboard(context);
        dialog.dismiss();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Forwards only when a listener is set; without one, a change only updates the radio
        // buttons' own state.
        if (null!=onTypesClickListener) onTypesClickListener.onCheckedChanged(group, checkedId);
    }

    /**
     * Maps a radio id to its array index; for example, R.id.radio3 gives 2. Any other id,
     * including -1 for a cleared group, gives -1.
     */
    public int getTypeButtonIndex(int checkedId) {
        return (checkedId == R.id.radio1) ? 0 : (checkedId == R.id.radio2) ? 1 : (checkedId == R.id.radio3) ? 2 :
                (checkedId == R.id.radio4) ? 3 : (checkedId == R.id.radio5) ? 4 : -1;
    }
}
