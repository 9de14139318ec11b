/*
 * A print-type selection dialog whose OK handler stores the chosen set as the print types mask in
 * the print settings and returns true.
 */
package ru.jalberen.settings.ui;

import android.content.Context;
import android.content.DialogInterface;

import ru.jalberen.print.PrintConfiguration;
import ru.jalberen.settings.PrintSettings;

public class ServerPrintTypesDialog extends PrintConfiguration 
{
	public ServerPrintTypesDialog(Context context, int nSelected) 
	{
		super(context, nSelected, true);
	}

	@Override
	public boolean onOkClicked(DialogInterface dialog)
	{
		PrintSettings.setPrintTypesMask(getSelection());
		
		return true;
	}	
}
