/*
 * Fills a device list preference with labels and values from string array resources, using the
 * personal device arrays only when a list is given and short mode is on.
 */
package ru.jalberen.settings.ui;

import android.content.Context;
import android.preference.ListPreference;

import java.util.ArrayList;

import ru.jalberen.ECG.R;
import ru.jalberen.settings.ProgramSettings;

public class SettingsUtils 
{
	public static void updateDeviceListItems(Context context, ListPreference lst)
	{
		String[] entries, values; 
		
    	// A null list takes the full arrays.
    	if ((lst == null) || !ProgramSettings.isShortMode())
    	{
    	    entries = context.getResources().getStringArray(R.array.pref_acq_devices_entries);
    	    values = context.getResources().getStringArray(R.array.pref_acq_devices_values);
    	}
    	else 
    	{
    	    entries = context.getResources().getStringArray(R.array.pref_personal_acq_devices_entries);
    	    values = context.getResources().getStringArray(R.array.pref_personal_acq_devices_values);
    	}
    	
    	ArrayList<CharSequence> e = new ArrayList<CharSequence>();
    	ArrayList<CharSequence> v = new ArrayList<CharSequence>();
    	
    	// Entries and values are read at the same index, so each values array must be at least as
    	// long as its entries array.
    	for(int i = 0; i < entries.length; i++)
    	{
    		e.add(entries[i]);
    		v.add(values[i]);
    	}
    	  	
    	// setEntries and setEntryValues need CharSequence arrays, so the lists are copied into
    	// arrays of the same length.
    	CharSequence[] entriesArr = new CharSequence[e.size()];
    	e.toArray(entriesArr);
    	lst.setEntries(entriesArr);
    	
    	CharSequence[] valuesArr = new CharSequence[v.size()];
    	v.toArray(valuesArr);
    	lst.setEntryValues(valuesArr);
    }
}
