/*
 * Builds a dialog of toggle buttons, one per print layout, and converts between their checked
 * states and a RemotePrint type bitmask. The constructor inflates the layout and applies the
 * initial selection. show() then fetches the OK button, keeps it enabled only while the selection
 * is non-zero, and routes its clicks through onClick so that onOkClicked decides whether the
 * dialog closes. Every toggle change recomputes getSelection to refresh that enabled state.
 */
package ru.jalberen.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import ru.jalberen.ECG.R;

public class PrintConfiguration extends AlertDialog.Builder implements
		DialogInterface.OnClickListener,
		CompoundButton.OnCheckedChangeListener{
	
	private View view = null;
	
	private ToggleButton ecg12 = null;
	private ToggleButton ecg66 = null;
	private ToggleButton ecg3333 = null;
	private ToggleButton ecgComplexes = null;
	private ToggleButton ecgInterpretation = null;
	private ToggleButton ecgTableComplexes = null;
	
	private View okView = null;

	
	/**
	 * bRibbon shows or hides the table-of-complexes toggle. The context must be an Activity
	 * because of the cast below.
	 */
	public PrintConfiguration(Context context, int selection, boolean bRibbon){
		super(context);
		
		view = ((Activity)context).getLayoutInflater().inflate(R.layout.print_types, null);
		
		this.setView(view);
		
		ecg12 = view.findViewById(R.id.prn_selected_ecg12);
		ecg66 = view.findViewById(R.id.prn_selected_ecg66);
		ecg3333 = view.findViewById(R.id.prn_selected_ecg3333);
		ecgComplexes= view.findViewById(R.id.prn_selected_ecg_complexes);
		ecgInterpretation = view.findViewById(R.id.prn_selected_ecg_interpretation);
		ecgTableComplexes= view.findViewById(R.id.prn_selected_table_complexes);
		
		ecg12.setOnCheckedChangeListener(this);
		ecg66.setOnCheckedChangeListener(this);
		ecg3333.setOnCheckedChangeListener(this);
		ecgComplexes.setOnCheckedChangeListener(this);
		ecgInterpretation.setOnCheckedChangeListener(this);
		ecgTableComplexes.setOnCheckedChangeListener(this);
		
		ecgTableComplexes.setVisibility(bRibbon?View.VISIBLE:View.GONE);
		
		this.setNegativeButton(android.R.string.cancel, this);
		this.setPositiveButton(R.string.ok, this);
		
		// The listeners are already attached, but okView is still null at this point, so the OK
		// button state is first set in show().
		setSelection(selection);
	}
	
	@Override
	public AlertDialog show(){
		
		final AlertDialog dialog = super.show();
		
		// The positive button exists only after the dialog has been shown.
		okView = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		
		if (okView != null){
			
			okView.setEnabled(getSelection() != 0);
			// Replacing the button's own click listener stops the default auto-dismiss, so the
			// dialog closes only when onOkClicked returns true.
			okView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					PrintConfiguration.this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
				}
			});
			
		}
		return dialog;
	}
	
	/**
	 * For example, 34 (2|32) checks ecg12 and ecgComplexes and unchecks the others.
	 */
	public void setSelection(int selection){
		
		ecg12.setChecked((selection & RemotePrint.HTCP_TYPE_MASK_12) ==
RemotePrint.HTCP_TYPE_MASK_12);
		
		ecg66.setChecked((selection & RemotePrint.HTCP_TYPE_MASK_6_6) ==
RemotePrint.HTCP_TYPE_MASK_6_6);
		
		ecg3333.setChecked((selection & RemotePrint.HTCP_TYPE_MASK_3_3_3_3) == RemotePrint.HTCP_TYPE_MASK_3_3_3_3);
		ecgComplexes.setChecked((selection & RemotePrint.HTCP_TYPE_MASK_ALL) == RemotePrint.HTCP_TYPE_MASK_ALL);
		ecgInterpretation.setChecked((selection & RemotePrint.HTCP_TYPE_MASK_12_INT) == RemotePrint.HTCP_TYPE_MASK_12_INT);
		ecgTableComplexes.setChecked((selection & RemotePrint.HTCP_TYPE_MASK_MEAS) == RemotePrint.HTCP_TYPE_MASK_MEAS);		
		
		if (okView != null){
			
			okView.setEnabled(selection != 0);
			
		}
	}
	/**
	 * The bits are ORed together. A hidden table toggle still adds the MEAS bit if setSelection
	 * checked it.
	 */
	public int getSelection(){
		
		int mSelected = 0;
		
		if(ecg12.isChecked()) mSelected |= RemotePrint.HTCP_TYPE_MASK_12;
		if(ecg66.isChecked()) mSelected |= RemotePrint.HTCP_TYPE_MASK_6_6;
		if(ecg3333.isChecked()) mSelected |= RemotePrint.HTCP_TYPE_MASK_3_3_3_3;
		if(ecgComplexes.isChecked()) mSelected |= RemotePrint.HTCP_TYPE_MASK_ALL;
		if(ecgInterpretation.isChecked()) mSelected |=
RemotePrint.HTCP_TYPE_MASK_12_INT;
		if(ecgTableComplexes.isChecked()) mSelected |=
RemotePrint.HTCP_TYPE_MASK_MEAS;
		
		return mSelected;
	}
	
	/**
	 * Any button other than positive and neutral, including Cancel, goes to onCancelClicked.
	 */
	public void onClick(DialogInterface dialog, int which){
		if (which == AlertDialog.BUTTON_POSITIVE) {
			if (onOkClicked(dialog))
				dialog.dismiss();
		} else if (which == AlertDialog.BUTTON_NEUTRAL)
			onNeutralClicked(dialog);
		else
			onCancelClicked(dialog);
	}
	
	public void onCancelClicked(DialogInterface dialog){
		dialog.dismiss();
	}

	
	public void onNeutralClicked(DialogInterface dialog){
		dialog.dismiss();
	}
	
	/**
	 * Returning true lets OK close the dialog; a subclass can return false to keep it open.
	 */
	public boolean onOkClicked(DialogInterface dialog){
		
		return true;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean check){
		
		if (okView != null){
			
			okView.setEnabled(getSelection() != 0);			
		}
			
	}	
}
