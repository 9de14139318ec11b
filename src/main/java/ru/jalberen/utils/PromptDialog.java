/*
 * Builds an AlertDialog that shows either an editable text field or a read-only scrollable text. A
 * subclass supplies onOkClicked, which receives the shown text when the positive button is
 * pressed. The first constructor inflates layouts and, in view mode, adds two tabs: one with the
 * text and one with a table of parameters filled from an adapter. The second constructor creates
 * plain views in code. viewMode is fixed in the constructor and decides whether input or label
 * exists; setText and onClick read it to pick the right view.
 */
package ru.jalberen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import ru.jalberen.ECG.R;
import ru.jalberen.graphics.Utils;

/**
 * This is a simple text prompt dialog.
 */
public abstract class PromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

	/**
	 * In edit mode only input is set, and in view mode only label is set.
	 */
	private EditText		input           = null;
	private TextView		label           = null;
	private TextView		label_header   = null;
    /**
     * Only the first constructor sets this; setText2 looks up its table cells in it.
     */
    private View            view            = null;
    private boolean         viewMode;
	private int             tag, title;
    private PromptBaseParamsAdapter   baseParamsAdapter       = null;

    /**
     * Caps the parameter table at 8 rows, matching the length of row_base_res.
     */
    private static final int    MAX_ROWS    = 8;
    /**
     * Cell ids are stored row by row, two per row, and setText2 reads them at index row*nCols+col.
     * With 2 columns, row 3 and column 1 give index 7, which is R.id.base_42, so the layout fits
     * at most 8 rows of 2 cells.
     */
    private int[]                       base_res    = { R.id.base_11, R.id.base_12,
                                                        R.id.base_21, R.id.base_22,
                                                        R.id.base_31, R.id.base_32,
                                                        R.id.base_41, R.id.base_42,
                                                        R.id.base_51, R.id.base_52,
                                                        R.id.base_61, R.id.base_62,
                                                        R.id.base_71, R.id.base_72,
                                                        R.id.base_81, R.id.base_82};

    private int[]                       row_base_res   = { R.id.row_base_1, R.id.row_base_2,
                                                        R.id.row_base_3, R.id.row_base_4,
                                                        R.id.row_base_5, R.id.row_base_6,
                                                        R.id.row_base_7, R.id.row_base_8};

    public PromptDialog(Activity contextMain, int title, int msg, String text, PromptBaseParamsAdapter adapter, boolean viewMode, int neutralTextId, int tag) {
		super(contextMain);

		this.title = title;
		this.tag = tag;

        setTitle( title );
        if (msg != 0 ) setMessage(msg);

		this.viewMode = viewMode;

		// Back presses and outside touches do not close the dialog, so one of its buttons has to.
		setCancelable(false);

        baseParamsAdapter = adapter;
        LayoutInflater contexInflater = contextMain.getLayoutInflater();

		if (!viewMode) {

            view = contexInflater.inflate(R.layout.prompt_edit, null);

            setView(view);

			input = view.findViewById(R.id.prompt_edittext);
			setView(input);
			setText(text);

            setNegativeButton(android.R.string.cancel, this);
            setPositiveButton(R.string.ok, this);

		} else {

            view = contexInflater.inflate(R.layout.prompt_view, null);
            setView(view);

            label = view.findViewById(R.id.prompt_textview);
			label.setTextAppearance(contextMain, android.R.style.TextAppearance);
			label.setVerticalScrollBarEnabled(true);
			label.setMovementMethod(ScrollingMovementMethod.getInstance());

			TabHost tab = view.findViewById(android.R.id.tabhost);
            tab.setup();

            // вкладка с текстовым представлением и описанием синдрома
            TabHost.TabSpec spec = tab.newTabSpec("tag1");
            spec.setContent(R.id.tab1);
            spec.setIndicator(contextMain.getString(R.string.prompt_interpretation));
            tab.addTab(spec);

            // вкладка с базовыми параметрами сердечного ритма
            spec = tab.newTabSpec("tag2");
            spec.setContent(R.id.tab2);
            spec.setIndicator(contextMain.getString(R.string.prompt_baseparams));
            tab.addTab(spec);

            tab.setCurrentTab(0);

            setText(text);
            if (adapter!=null) {
                setText2(adapter);
            } else {
                // без параметров вкладка с базовыми параметрами скрывается
                View baseParamsTab = tab.getTabWidget().getChildAt(1);
                baseParamsTab.setVisibility(View.GONE);
            }

            // View mode has only a close button; edit mode has OK and cancel.
            setPositiveButton(R.string.close, this);
		}

		if (neutralTextId != 0)
            setNeutralButton(neutralTextId, this);
	}

    /**
     * Without an adapter or inflated layout, view stays null in this variant.
     */
    public PromptDialog(Activity contextMain, int title, int msg, String text, boolean viewMode, int neutralTextId, int tag) {
        super(contextMain);

        this.title = title;
        this.tag = tag;

        setTitle( title );
        if (msg != 0 ) setMessage(msg);

        this.viewMode = viewMode;

        setCancelable(false);

        if (!viewMode) {
            input = new EditText(contextMain);
            setView(input);
            setView(input);
            setText(text);

            setNegativeButton(android.R.string.cancel, this);
            setPositiveButton(R.string.ok, this);

        } else {

            label = new TextView(contextMain);
            label.setTextAppearance(contextMain, android.R.style.TextAppearance);
            label.setVerticalScrollBarEnabled(true);
            label.setMovementMethod(ScrollingMovementMethod.getInstance());

            setView(label);

            setText(text);

            setPositiveButton(R.string.close, this);
        }

        if (neutralTextId != 0)
            setNeutralButton(neutralTextId, this);
    }

	/**
	 * Sets the text, then caps the visible lines to the value of Utils.getDisplayerHeight()
	 * divided by the text size, minus 6. For example, 1920 / 42 = 45.7, minus 6 = 39.7, which
	 * truncates to 39. A result of 0 or less leaves the line count uncapped.
	 */
	public void setText(String text) {
        if (viewMode) {
            label.setText( text );
            int nLines = (int) ( Utils.getDisplayerHeight()/label.getTextSize () - 6 );
            if  (nLines>0) label.setMaxLines(nLines) ;
		} else {
            input.setText( text );
            int nLines = (int) ( Utils.getDisplayerHeight()/input.getTextSize () - 6 );
            if  (nLines>0) input.setMaxLines(nLines) ;
		}
	}

    public void setText2(PromptBaseParamsAdapter adapter) {
        if (adapter==null) return;

        int nRows = adapter.getRows();
        int nCols = adapter.getCols();

        for (int row=0; row<nRows; row++) {
            for (int col=0; col<nCols; col++) {
                    // Each cell id comes from the flat base_res array; see the indexing note
                    // there.
                    TextView textView = view.findViewById(base_res[row * nCols + col]);
                    textView.setText(adapter.getText(row, col));
            }
        }

        // неиспользуемые строки таблицы скрываются
        for (int row=nRows; row<MAX_ROWS; row++) {
            View rowView = view.findViewById(row_base_res[row]);
            rowView.setVisibility(View.GONE);
        }
    }

	/**
	 * Replaces the standard title with a centered TextView in a fixed yellow color. The title
	 * field is a string resource id, so setText resolves it.
	 */
	public void setCustomTitle(){
            label_header = new TextView ( getContext() ) ;
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT ) ;
            label_header.setLayoutParams ( layoutParam ) ;
            label_header.setGravity ( Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL ) ;
            label_header.setTextAppearance ( getContext() , android.R.style.TextAppearance_DeviceDefault_DialogWindowTitle ) ;
            label_header.setTextColor( Color.parseColor("#FDD030" ));
            label_header.setText( title);
            label_header.setVisibility(View.VISIBLE);
            setCustomTitle( label_header );
    }

    /**
     * Works only after setCustomTitle has created label_header; before that the field is still
     * null.
     */
    public void setTitleColor(int color) {
        label_header.setTextColor( color );
        label_header.setText( title);
    }

	/**
	 * Subclasses can override this and onNeutralClicked to act before dismissing.
	 */
	public void onCancelClicked(DialogInterface dialog) {
        dialog.dismiss();
	}

    public void onNeutralClicked( DialogInterface dialog, String text) {
        dialog.dismiss();
    }

	public abstract boolean onOkClicked(String input);

	/**
	 * The positive button passes the current text, from the label in view mode or the field in
	 * edit mode, to onOkClicked, and calls dismiss only when that returns true. The neutral button
	 * passes the same text to onNeutralClicked. Any other button goes to onCancelClicked.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == AlertDialog.BUTTON_POSITIVE) {
			String res = "";
			if( viewMode ) {
				res = label.getText().toString();
			} else {
				res = input.getText().toString();
			}
			if( onOkClicked(res) ) dialog.dismiss();
		} else if (which == AlertDialog.BUTTON_NEUTRAL) {
            String text =  viewMode ? label.getText().toString() : input.getText().toString();
            onNeutralClicked(dialog, text);
        } else {
			onCancelClicked( dialog );
			return;
		}
	}

	protected boolean isViewMode() {
		return viewMode;
	}

	/**
	 * Caller-defined number that is stored and returned; nothing in this class reads it.
	 */
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
