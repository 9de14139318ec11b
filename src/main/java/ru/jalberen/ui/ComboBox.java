/*
 * Builds a compound text field whose behaviour depends on whether a string list is set. The
 * constructor reads the title, hint, initial text and list resource from XML attributes, inflates
 * the combobox layout into itself and passes the list to setValueList. With a non-empty list,
 * typing is disabled, and a tap on the text field or the root layout calls showSelectDlg. That
 * method builds a new dialog holding an edit text and a single-choice list, and only an item click
 * or OK writes back to the main field. The saved key listener lets setValueList switch typing back
 * on when the list is cleared.
 */
package ru.jalberen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.jalberen.ECG.R;

/**
 * ComboBox: combination of an input edit and a select list.
 * <ul>
 * <li>NO SELECTLIST SPECIFIED: the edit text is editable as usual.</li>
 * <li>WITH SELECTLIST SPECIFIED: the edit text takes no key input and a click
 * opens a dialog with an edit text and a single choice list.</li>
 * </ul>
 */
public class ComboBox extends LinearLayout {
    private Button btnView = null;
    private EditText mTextView;
    private LinearLayout mRoot;
    /**
     * The text field's original key listener, kept so setValueList can restore typing after a list
     * has set it to null.
     */
    private KeyListener keyListener;
    /**
     * Views of the currently open dialog, replaced on every showSelectDlg call and read by that
     * dialog's listeners.
     */
    private EditText editText;
    private ListView listView;
    private String[] selectList = null;

    private String title = "";
    private String hint = "";

    public ComboBox(final Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ComboBox);

        // 0 means the comboList attribute is absent, which leaves selectList null and the field
        // editable.
        int getSelectList = ta.getResourceId(R.styleable.ComboBox_comboList, 0);
        // setHint runs before mTextView is inflated, so its null check skips the view here;
        // mTextView.setHint(getHint()) below applies the hint later.
        setTitle(ta.getString(R.styleable.ComboBox_comboTitle));
        setHint(ta.getString(R.styleable.ComboBox_comboHint));
        String value = ta.getString(R.styleable.ComboBox_comboText);
        ta.recycle();
        if (getSelectList != 0) {
            selectList = getResources().getStringArray(getSelectList);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.combobox, this, true);
        mTextView = (EditText) view.findViewById(R.id.combobox_textView);
        mTextView.setHint(getHint());
        // Captured before setValueList can set the key listener to null; without it there would be
        // nothing to restore.
        keyListener = mTextView.getKeyListener();
        mRoot = (LinearLayout) view.findViewById(R.id.combobox_root);
        // A missing comboText attribute shows "Choose..." as the value, and getValue then returns
        // that string too.
        setValue(value == null ? "Choose..." : value);
        // Must run after inflation because it configures mTextView and mRoot.
        setValueList(selectList);
    }

    public ComboBox(final Context context) {
        this(context, null);
    }

    private AlertDialog selectDialog = null;

    private void showSelectDlg() {
        // getContext() must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.combobox_select, (ViewGroup) null, false);
        editText = (EditText) view.findViewById(R.id.combobox_editText);
        listView = (ListView) view.findViewById(R.id.combobox_listView);
        ArrayAdapter<String> adapter = null;
        btnView = null;
        // Without a list no adapter is made, and the dialog shows only the edit text.
        if (null != getValueList()) {
            adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, getValueList());
        }
        if (null != adapter) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View item, int position, long l) {
                    TextView clickedView = (TextView) item;
                    editText.setText(clickedView.getText());
                    // btnView was set to null when this dialog was built, so an item click also
                    // commits the picked text to the main field and closes the dialog.
                    if (null != btnView) return;
                    mTextView.setText(editText.getText());
                    // selectDialog is assigned before show(), so it is non-null by the time an
                    // item can be clicked.
                    selectDialog.dismiss();
                    requestFocus();
                    selectDialog = null;
                }
            });
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (null != btnView) {
                btnView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTextView.setText(editText.getText());
                        selectDialog.dismiss();
                        requestFocus();
                        selectDialog = null;
                    }
                });
            }
            listView.setAdapter(adapter);
        }
        // The dialog's edit text starts with the current value, so pressing OK without changes
        // writes the same value back.
        editText.setText(getValue());
        editText.setHint(getHint());
        if (null != adapter) {
            // Checks and scrolls to the first item equal to the current value. For example, with
            // items {A, B, C} and value B, position 1 is checked; with no match nothing is
            // checked.
            for (int i = 0; i < adapter.getCount(); i++) {
                String item = adapter.getItem(i);

                if (item.compareTo(getValue()) == 0) {
                    listView.setSelection(i);
                    listView.setItemChecked(i, true);
                    break;
                }
            }
        }
        // AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setTitle(getTitle());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Commits whatever is in the dialog's edit text, so typed text that is not in the
                // list is also accepted.
                mTextView.setText(editText.getText());
                dialogInterface.dismiss();
                requestFocus();
                selectDialog = null;
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel leaves the main field unchanged.
                dialogInterface.dismiss();
                requestFocus();
                selectDialog = null;
            }
        });

        // Kept in a field so the list and button listeners can dismiss this dialog.
        selectDialog = builder.create();
        selectDialog.show();
    }

    public String getValue() {
        return mTextView.getText().toString();
    }

    public void setValue(String value) {
        mTextView.setText(value);
    }

    public String[] getValueList() {
        return selectList;
    }

    public void setValueList(String[] selectList) {
        this.selectList = selectList;
        // An empty array counts like null: mode stays false and the field stays typeable.
        boolean mode = null != selectList && selectList.length > 0;
        mTextView.setCursorVisible(!mode);
        mTextView.setClickable(!mode);
        if (!mode) {
            mTextView.setOnClickListener(null);
            mTextView.setKeyListener(keyListener);
            mRoot.setOnClickListener(null);
        } else {
            mTextView.setKeyListener(null);
            // Both the text field and the surrounding root open the dialog, so a tap on either
            // part of the control works.
            mTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectDlg();
                }
            });
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectDlg();
                }
            });
        }
    }

    /**
     * Only stored here; the dialog reads it when it is built, so a change shows on the next open.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setHint(String hintGet) {
        this.hint = hintGet;
        if (null != mTextView) {
            mTextView.setHint(hintGet);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }
}
