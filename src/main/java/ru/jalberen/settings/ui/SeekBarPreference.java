/*
 * A dialog preference that lets the user pick an integer between a minimum and a maximum with a
 * seek bar and optional step buttons. It shows the value divided by an output coefficient,
 * followed by a unit suffix. The constructor reads XML attributes, and onCreateDialogView builds
 * the layout. The bar's progress is the stored value minus mMin. showDialog takes over the OK
 * button, so onClick saves mMin plus the bar progress, notifies the change listener and closes the
 * dialog itself.
 */
package ru.jalberen.settings.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import ru.jalberen.ECG.R;

public class SeekBarPreference extends DialogPreference implements OnSeekBarChangeListener, OnClickListener {

	/**
	 * Namespace for the standard android: attributes; atesns below is the app namespace that
	 * supplies min, outputCoeff and the button attributes.
	 */
	private static final String androidns = "http://schemas.android.com/apk/res/android";
	private static final String atesns = "http://schemas.android.com/apk/res-auto";

	private SeekBar mSeekBar;
	private TextView mSplashText, mValueText, mUpButton, mDownButton;
	private Context mContext;

	private String mDialogMessage, mSuffix;
	/**
	 * nCoef divides the value only for display: with nCoef 10 a stored 25 is shown as 2.5, and 1
	 * shows the integer unchanged.
	 */
	private int mDefault, mMin, mMax, nCoef;
	
	private boolean mHasUpButton;
	private boolean mHasDownButton;
	private final int mUpButtonDrawable;
	private final int mDownButtonDrawable;

	/**
	 * The real value, from mMin to mMax; the seek bar holds mValue minus mMin because its range
	 * starts at zero.
	 */
	private int mValue;

	public SeekBarPreference(Context context, AttributeSet attrs) { 
		super(context,attrs); 
		mContext = context;

		// A resource reference wins over a literal string; with neither, the message stays null
		// and no text is set later.
		int nRes = attrs.getAttributeResourceValue(androidns, "dialogMessage", 0);
		if (nRes == 0) 
			mDialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
		else 
			mDialogMessage = mContext.getString(nRes);
		
		
		nRes = attrs.getAttributeResourceValue(androidns, "text", 0);
		if (nRes == 0) 
			mSuffix = attrs.getAttributeValue(androidns, "text");
		else 
			mSuffix = mContext.getString(nRes);

		mDefault = attrs.getAttributeIntValue(androidns, "defaultValue", 0); 
		mMin = attrs.getAttributeIntValue(atesns, "min", 0);
		mMax = attrs.getAttributeIntValue(androidns, "max", 100);
		nCoef = attrs.getAttributeIntValue(atesns, "outputCoeff", 1);
		
		mHasUpButton = attrs.getAttributeBooleanValue(atesns,"showUpButton", false);
		mHasDownButton = attrs.getAttributeBooleanValue(atesns, "showDownButton", false);
		mUpButtonDrawable = attrs.getAttributeResourceValue(atesns, "upButtonDrawable", R.drawable.ic_plus);
		mDownButtonDrawable = attrs.getAttributeResourceValue(atesns, "downButtonDrawable", R.drawable.ic_minus);

		// Uses the saved value if there is one, otherwise the XML default.
		if (shouldPersist()) mValue = getPersistedInt(mDefault); 
		else mValue = mDefault;
	} 

	@Override 
	protected View onCreateDialogView() { 
		LinearLayout.LayoutParams params; 
		LinearLayout layout = new LinearLayout(mContext); 
		layout.setOrientation(LinearLayout.VERTICAL); 
		layout.setPadding(6,6,6,6); 

		mSplashText = new TextView(mContext); 
		mSplashText.setPadding(30, 10, 30, 10);
		if (mDialogMessage != null) 
			mSplashText.setText(mDialogMessage); 

		layout.addView(mSplashText); 

		mValueText = new TextView(mContext); 
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL); 
		mValueText.setTextSize(32); 

		// Either button puts the value text in a horizontal row between the down and up buttons,
		// where weight 1 gives it the spare width.
		boolean hasButtons = mHasUpButton || mHasDownButton;

		LinearLayout linFaerButtons = null;
		if (hasButtons)
		{
			linFaerButtons = new LinearLayout(mContext); 
			linFaerButtons.setOrientation(LinearLayout.HORIZONTAL);
			linFaerButtons.setGravity(Gravity.CENTER);
		}
		
		if (mHasDownButton)
		{
			mDownButton = new Button(mContext);
			mDownButton.setGravity(Gravity.CENTER_VERTICAL);
			mDownButton.setOnClickListener(this);
			mDownButton.setBackgroundColor(Color.TRANSPARENT);
			mDownButton.setCompoundDrawablesWithIntrinsicBounds( mContext.getResources().getDrawable(mDownButtonDrawable), null, null, null); 

			LinearLayout.LayoutParams downButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linFaerButtons.addView(mDownButton, downButtonParams);
		}
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
		if (hasButtons)
		{
			params.weight = 1.0f;
			linFaerButtons.addView(mValueText, params);
		}
		else
			layout.addView(mValueText, params);
		
		if (mHasUpButton)
		{
			mUpButton = new Button(mContext);
			mUpButton.setGravity(Gravity.CENTER_VERTICAL);
			mUpButton.setOnClickListener(this);
			mUpButton.setBackgroundColor(Color.TRANSPARENT);
			mUpButton.setCompoundDrawablesWithIntrinsicBounds( null, null, mContext.getResources().getDrawable(mUpButtonDrawable), null); 
			
			LinearLayout.LayoutParams upButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linFaerButtons.addView(mUpButton, upButtonParams);
		}
		
		if (hasButtons)
		{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			params.weight = 1.0f;
			layout.addView(linFaerButtons, params); 
		}

		mSeekBar = new SeekBar(mContext); 
		mSeekBar.setOnSeekBarChangeListener(this); 
		layout.addView(mSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Reloads the stored value each time the dialog view is built, so a value saved earlier is
		// shown.
		if (shouldPersist()) mValue = getPersistedInt(mDefault); 

		mSeekBar.setMax(mMax - mMin); 
		mSeekBar.setProgress(mValue); 
		
		return layout; 
	} 

	@Override 
	protected void onBindDialogView(View v) { 
		super.onBindDialogView(v); 
		// The bar range runs from 0 to mMax - mMin: with min 10 and max 50 the bar is 0..40, and a
		// value of 25 sits at progress 15.
		mSeekBar.setMax(mMax - mMin); 
		mSeekBar.setProgress(mValue - mMin);
	} 

	@Override 
	protected void onSetInitialValue(boolean restore, Object defaultValue) { 
		super.onSetInitialValue(restore, defaultValue); 
		if (restore) 
			mValue = shouldPersist() ? getPersistedInt(mDefault) : 0; 
		else 
			mValue = (Integer)defaultValue; 
	} 

	public void onStartTrackingTouch(SeekBar seek) {} 
	public void onStopTrackingTouch(SeekBar seek) {} 

	/**
	 * Maps bar progress back to the value and shows it: min 10, coef 10 and progress 15 give (15 +
	 * 10) / 10 = 2.5, shown as "2.5", a space and the suffix.
	 */
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) { 
		
		String t;
		if (nCoef != 1)
			t = String.valueOf(((double)value + mMin) / nCoef);
		else
			t = String.valueOf(value + mMin); 
		
		mValueText.setText(mSuffix == null ? t : t.concat(" " + mSuffix));
	} 

	/**
	 * Only updates the field; onBindDialogView applies it to the bar range the next time the
	 * dialog is bound.
	 */
	public void setMax(int max) { mMax = max; } 
	public int getMax() { return mMax; }

	/**
	 * Takes a real value, not a bar position; the bar is moved only while the dialog view exists.
	 */
	public void setProgress(int progress) {
		
		mValue = progress;
		if (mSeekBar != null) mSeekBar.setProgress(progress - mMin);
	}
	
	public int getProgress() { return mValue; }
	
	public String getUnit() { return mSuffix; }
	
	/**
	 * Formats the stored value the same way as the dialog text, e.g. 25 with coef 10 gives "2.5",
	 * plus a space and the suffix when one is set.
	 */
	public CharSequence getText()
	{
		int val = getProgress();
		String t;
		if (nCoef != 1)
			t = String.valueOf((double)val / nCoef);
		else
			t = String.valueOf(val);
		return t + (mSuffix == null ? "" : " " + mSuffix);
	}
	
	/**
	 * super must run first so the dialog exists; replacing the OK listener keeps the dialog open
	 * until onClick saves and dismisses it.
	 */
	@Override
	public void showDialog(Bundle state) {
		
		super.showDialog(state);
		((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
	}

	/**
	 * The step buttons move the bar by one; SeekBar clamps progress to its range, and the
	 * resulting onProgressChanged refreshes the value text.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == mUpButton)
		{
			mSeekBar.setProgress(mSeekBar.getProgress() + 1);
		}
		else if (v == mDownButton)
		{
			mSeekBar.setProgress(mSeekBar.getProgress() - 1);
		}
		else // Кнопка ОК
		{
			if (shouldPersist())
			{
				// Converts the bar position back to a value: progress 15 with min 10 stores 25.
				// When persistence is off, the choice is not kept.
				mValue = mMin + mSeekBar.getProgress();
				persistInt(mValue); 
				callChangeListener(mValue); 
			}
			
			Dialog parentDialog = getDialog();
			parentDialog.dismiss();
		}
	}
}
