/*
 * Keeps the display, acquisition and print options in static fields and mirrors them in the
 * application's default SharedPreferences. The first getter that calls update() triggers read().
 * read() passes each stored value, or the current field value when the key is missing, through its
 * setter, and the reading flag stops those setters from writing back. After loading, each setter
 * updates its field and calls saveLocal with its key, which commits that preference alone, while
 * save() writes all of them in one commit. Sensitivity and speed live in four-slot arrays whose
 * slot is chosen from the auto-filters flag and DerivationSettings.getSchema(). Print-part flags,
 * new-patient order and the socket options skip the cached fields and go to preferences on every
 * call.
 */
package ru.jalberen.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;

// Хранение настроек экрана
public class ControlPanelSettings
{
	/**
	 * Bit flags for printout parts; getPrinterSelections ORs them into one mask.
	 */
	public static final int PRN_PART_I_aVF = 0x01;
	public static final int PRN_PART_V1_V6 = 0x02;
	public static final int PRN_PART_COMPLEXES = 0x04;
	public static final int PRN_PART_TEXT = 0x08;

	/**
	 * PRINT_SIGNAL_ALL is 0x03, PRINT_INTERPREATAION_ALL is 0x0C and PRINT_ALL is 0x0F, so a mask
	 * with every part set equals PRINT_ALL.
	 */
	public static final int PRINT_SIGNAL_ALL = PRN_PART_I_aVF | PRN_PART_V1_V6;
	public static final int PRINT_INTERPREATAION_ALL = PRN_PART_TEXT | PRN_PART_COMPLEXES;
	public static final int PRINT_ALL = PRINT_SIGNAL_ALL | PRINT_INTERPREATAION_ALL;

	/**
	 * Print schema codes, compared against the stored PREF_PRINT_SCHEMA string and returned by
	 * getPrintSelectionsSchema; setPrintSchema treats every code other than PRINT_SCHEMA_CUSTOM,
	 * including an unlisted 2, as a preset.
	 */
	public static final int PRINT_SCHEMA_ALL = 0;
	public static final int PRINT_SCHEMA_SIGNAL = 1;
	public static final int PRINT_SCHEMA_CUSTOM = 3;

	public static final String PREF_ACQ_AUTO_CATEGORY = "pref_display_auto_filters_category";
	public static final String PREF_DISPLAY_FILTERS_NOTCH = "pref_display_filters_notch";
	public static final String PREF_DISPLAY_FILTERS_LP = "pref_display_filters_lp";
	public static final String PREF_DISPLAY_FILTERS_HP = "pref_display_filters_hp";
	/**
	 * PREF_DISPLAY_SPEED and PREF_DISPLAY_SENS are prefixes: a slot index from 0 to 3 is appended,
	 * giving four stored entries each.
	 */
	public static final String PREF_DISPLAY_SPEED = "pref_display_speed";
	public static final String PREF_DISPLAY_SENS = "pref_display_sens";
	public static final String PREF_ACQ_AUTO_RECORD = "pref_display_auto_record";
	public static final String PREF_ACQ_AUTO_RECORD_HR = "pref_display_auto_record_hr";

	public static final String PREF_ACQ_SEND_ON = "pref_display_send_on";
	public static final String PREF_ACQ_AUTO_SEND = "pref_display_auto_send";
	public static final String PREF_ACQ_AUTO_PRINT = "pref_display_auto_print";
	public static final String PREF_DISPLAY_AUTO_FILTER = "pref_display_auto_filter";
	public static final String PREF_ACQ_DURATION = "pref_acq_duration";
	public static final String PREF_ACQ_AUTO_START_ENABLED = "pref_display_auto_start_enabled";

	public static final String PREF_PRINT_CATEGORY = "pref_print";
	public static final String PREF_PRINT_LEN = "pref_print_length";
	public static final String PREF_PRINT_SCHEMA = "pref_print_options";
	public static final String PREF_PRINT_SIGNAL = "pref_print_signal";
	public static final String PREF_PRINT_CUSTOM_SIGNAL = "pref_print_custom_signal";
	public static final String PREF_PRINT_COMPLEXES = "pref_print_complexes";
	public static final String PREF_PRINT_CUSTOM_COMPLEXES = "pref_print_custom_complexes";
	public static final String PREF_PRINT_INTERPRETATION = "pref_print_interpretation";
	public static final String PREF_PRINT_CUSTOM_INTERPRETATION = "pref_print_custom_interpretation";
	public static final String PREF_PRINT_INTERPRETATION_NO_DOCTOR = "pref_print_auto_interpretation_ifno_doctor";
	public static final String PREF_SEND_CATEGORY = "pref_send_analyse";
	public static final String PREF_SEND_SCREEN = "pref_send_analyse_screen";
	public static final String PREF_PRINT_SCREEN = "pref_print_screen";
	public static final String PREF_PRINT_SCREEN_FILTERS = "pref_print_screen_filter";
	public static final String PREF_PRINT_SENS = "pref_print_sens";
	public static final String PREF_PRINT_SPEED = "pref_print_speed";
    /**
     * Keys used only by the direct preference accessors further down, not by the cached fields.
     */
    private static final String PREF_NEW_PATIENT_SORT_MODE = "pref_patient_list_new_patients_mode";
	private static final String PREF_REMOTE_REGISTRATION_PORT = "pref_remote_socket_port";
	public static final String PREF_REMOTE_REGISTRATION_ENABLED = "pref_remote_socket_enabled";
	public static final String PREF_REMOTE_REGISTRATION_SCREEN = "pref_remote_socket_screen";
	public static final String PREF_RESPONSE_PUSH_ENABLED = "pref_response_push_enabled";
    /**
     * Used when no port string is stored; the port is kept as a string and parsed on each
     * getSocketPort call.
     */
    public static final int DEF_SOCKET_PORT = 30222;
    private static final boolean DEF_SOCKET_ENABLED = false;

	/**
	 * Tolerance for matching a double against the values parsed from the resource arrays.
	 */
	private static final double EPSILON = 0.000001;
	/**
	 * Index 0 serves the full version and index 1 the other, so the default duration is 10 or 30.
	 */
	private static int[] defaultDuration = { 10, 30 };
	private static boolean[] defaultPrintScreenFilters = { false, false };

	/**
	 * Loads every cached setting once; reading stays true throughout, so the setters' saveLocal
	 * calls skip writing each loaded value straight back.
	 */
	public static void read()
	{
		// While saveLocal() is running, this loads nothing and leaves read unset, so a later
		// access loads the settings. A value a setter has just assigned is therefore not replaced
		// by the stored one.
		if (concurrent)
			return;
		// read is set before the loading so that the getters called below, which run update(),
		// do not re-enter read().
		read = true;
		reading = true;
		// fullVersion selects the defaults for duration and print-screen filters, which are not
		// taken from the fields.
		boolean fullVersion = ProgramSettings.fullVersion();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		setAutoFilters(sp.getBoolean(PREF_DISPLAY_AUTO_FILTER, isAutoFilters()));
		// Loads all four sensitivity and speed slots from keys such as PREF_DISPLAY_SENS + "2".
		for (int i = 0; i <=3; i++)
		{
			String v1 = sp.getString(PREF_DISPLAY_SENS + String.valueOf(i), String.valueOf(getAutoSens(i)));
			try
			{
				setAutoSens(Double.valueOf(v1), i);
			}
			catch(NumberFormatException e)
			{
				// An empty string, which save writes for a value missing from the resource list,
				// fails to parse, so the slot takes slot 0's value; for i = 0 this leaves slot 0
				// unchanged.
				setAutoSens(autoSens[0], i);
			}

			String v2 = sp.getString(PREF_DISPLAY_SPEED + String.valueOf(i), String.valueOf(getAutoSpeed(i)));
			try
			{
				setAutoSpeed(Double.valueOf(v2), i);
			}
			catch(NumberFormatException e)
			{
				setAutoSpeed(autoSpeed[0], i);
			}
		}
		// The grid flag is never stored; every load turns it back on.
		setGrid(true);
		setAutoRecord(sp.getBoolean(PREF_ACQ_AUTO_RECORD, isAutoRecord()));
		setAutoRecordHr(sp.getBoolean(PREF_ACQ_AUTO_RECORD_HR, isAutoRecordHr()));
		setSendOn(sp.getBoolean(PREF_ACQ_SEND_ON, isSendOn()));
        setFCMPushEnabled(sp.getBoolean(PREF_RESPONSE_PUSH_ENABLED, isFCMPushEnabled()));
		setAutoSend(sp.getBoolean(PREF_ACQ_AUTO_SEND, isAutoSend()));
		setAutoPrint(sp.getBoolean(PREF_ACQ_AUTO_PRINT, isAutoPrint()));
		setAutoInterpretationPrint(sp.getBoolean(PREF_PRINT_INTERPRETATION_NO_DOCTOR, isAutoInterpretationPrint()));
		// Unlike the other booleans, the default comes from getDefaultPrintScreenFilters, not from
		// the field.
		setPrintScreenFilters(sp.getBoolean(PREF_PRINT_SCREEN_FILTERS, getDefaultPrintScreenFilters(fullVersion)));
		try
		{
			// printScreenFilters is already loaded here, so the default is the screen sensitivity
			// when that flag is set, and the printSens field otherwise.
			setPrintSens(Double.valueOf(sp.getString(PREF_PRINT_SENS, String.valueOf(getPrintSens()))));
		}
		catch(NumberFormatException e)
		{
			// An empty or unparsable stored string keeps the current value.
		}
		try
		{
			setPrintSpeed(Double.valueOf(sp.getString(PREF_PRINT_SPEED, String.valueOf(getPrintSpeed()))));
		}
		catch(NumberFormatException e)
		{
		}
		// save writes the length as a decimal string; a stored value that is not an integer throws
		// NumberFormatException out of read().
		setPrintLengthMm(Integer.valueOf(sp.getString(PREF_PRINT_LEN, String.valueOf(getPrintLengthMm()))));
		setAutoStartEnabled(sp.getBoolean(PREF_ACQ_AUTO_START_ENABLED, isAutoStartEnabled()));
		setNotchOn(sp.getBoolean(PREF_DISPLAY_FILTERS_NOTCH, isNotchOn()));
		setLPOn(sp.getBoolean(PREF_DISPLAY_FILTERS_LP, isLPOn()));
		setHPOn(sp.getBoolean(PREF_DISPLAY_FILTERS_HP, isHPOn()));
		// With no stored duration this becomes 10 for the full version and 30 otherwise, whatever
		// the field held.
		setDuration(Integer.valueOf(sp.getString(PREF_ACQ_DURATION, String.valueOf(getDefaultDuration(fullVersion)))));
		reading = false;
	}

	public static int getDefaultDuration(boolean fullVersion)
	{
		return defaultDuration[fullVersion ? 0 : 1];
	}

	public static boolean getDefaultPrintScreenFilters(boolean fullVersion)
	{
		return defaultPrintScreenFilters[fullVersion ? 0 : 1];
	}

	/**
	 * Writes every cached setting in one commit and returns at once while read() is loading. Its
	 * getters run update(), so a direct call before any load first loads the stored values.
	 */
	public static void save()
	{
		if (reading)
			return;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_DISPLAY_AUTO_FILTER, isAutoFilters());
		editor.putBoolean(PREF_DISPLAY_FILTERS_NOTCH, isNotchOn());
		editor.putBoolean(PREF_DISPLAY_FILTERS_LP, isLPOn());
		editor.putBoolean(PREF_DISPLAY_FILTERS_HP, isHPOn());
		editor.putBoolean(PREF_ACQ_AUTO_RECORD, isAutoRecord());
		editor.putBoolean(PREF_ACQ_AUTO_RECORD_HR, isAutoRecordHr());
		// isAutoSend and isSendOn return the flag ANDed with ProgramSettings.isSendActivated(), so
		// false is written for them whenever sending is not activated.
		editor.putBoolean(PREF_ACQ_AUTO_SEND, isAutoSend());
		editor.putBoolean(PREF_ACQ_AUTO_PRINT, isAutoPrint());
		editor.putBoolean(PREF_PRINT_INTERPRETATION_NO_DOCTOR, isAutoInterpretationPrint());
		editor.putBoolean(PREF_ACQ_SEND_ON, isSendOn());
		editor.putBoolean(PREF_RESPONSE_PUSH_ENABLED, isFCMPushEnabled());
		editor.putBoolean(PREF_ACQ_AUTO_START_ENABLED, isAutoStartEnabled());
		editor.putBoolean(PREF_PRINT_SCREEN_FILTERS, isPrintScreenFilters());
		for (int i = 0; i <=3; i++)
		{
			// Speed and sensitivity are saved as the matching resource value string; a value with
			// no match in the list is saved as an empty string.
			editor.putString(PREF_DISPLAY_SPEED + String.valueOf(i), String.valueOf(getSpeedXMLSaveStr(autoSpeed[i])));
			editor.putString(PREF_DISPLAY_SENS + String.valueOf(i), String.valueOf(getSensXMLSaveStr(autoSens[i])));
		}
		editor.putString(PREF_ACQ_DURATION, String.valueOf(getDuration()));
		editor.putString(PREF_PRINT_SPEED, String.valueOf(getSpeedXMLSaveStr(getPrintSpeed())));
		editor.putString(PREF_PRINT_SENS, String.valueOf(getSensXMLSaveStr(getPrintSens())));
		editor.putString(PREF_PRINT_LEN, String.valueOf(getPrintLengthMm()));
		// commit writes synchronously before returning.
		editor.commit();
	}

	// Сохраняет одну настройку по ключу; при null сохраняются все
	private static void saveLocal(String key)
	{
		// While read() is loading, nothing is written, so loaded values are not saved back one at
		// a time.
		if (reading)
			return;
		// Covers both branches, including save(), so getters reached during the write find
		// concurrent set and read() returns without replacing the value a setter has just
		// assigned.
		concurrent = true;
		if (key == null)
			save();
		else
		{
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
			SharedPreferences.Editor editor = sp.edit();
			// A key not listed below reaches commit with no changes. For the speed and sensitivity
			// prefixes all four slots are written, since the setters do not say which slot
			// changed.
			if (key.equals(PREF_DISPLAY_AUTO_FILTER))
				editor.putBoolean(PREF_DISPLAY_AUTO_FILTER, isAutoFilters());
			else if (key.equals(PREF_DISPLAY_FILTERS_NOTCH))
				editor.putBoolean(PREF_DISPLAY_FILTERS_NOTCH, isNotchOn());
			else if (key.equals(PREF_DISPLAY_FILTERS_LP))
				editor.putBoolean(PREF_DISPLAY_FILTERS_LP, isLPOn());
			else if (key.equals(PREF_DISPLAY_FILTERS_HP))
				editor.putBoolean(PREF_DISPLAY_FILTERS_HP, isHPOn());
			else if (key.equals(PREF_ACQ_AUTO_RECORD))
				editor.putBoolean(PREF_ACQ_AUTO_RECORD, isAutoRecord());
			else if (key.equals(PREF_ACQ_AUTO_RECORD_HR))
				editor.putBoolean(PREF_ACQ_AUTO_RECORD_HR, isAutoRecordHr());
			else if (key.equals(PREF_ACQ_AUTO_SEND))
				editor.putBoolean(PREF_ACQ_AUTO_SEND, isAutoSend());
			else if (key.equals(PREF_ACQ_AUTO_PRINT))
				editor.putBoolean(PREF_ACQ_AUTO_PRINT, isAutoPrint());
			else if (key.equals(PREF_PRINT_INTERPRETATION_NO_DOCTOR))
				editor.putBoolean(PREF_PRINT_INTERPRETATION_NO_DOCTOR, isAutoInterpretationPrint());
			else if (key.equals(PREF_PRINT_SCREEN_FILTERS))
				editor.putBoolean(PREF_PRINT_SCREEN_FILTERS, isPrintScreenFilters());
			else if (key.equals(PREF_ACQ_SEND_ON))
				editor.putBoolean(key, isSendOn());
            else if (key.equals(PREF_RESPONSE_PUSH_ENABLED))
                editor.putBoolean(key, isFCMPushEnabled());
			else if (key.equals(PREF_ACQ_AUTO_START_ENABLED))
				editor.putBoolean(PREF_ACQ_AUTO_START_ENABLED, isAutoStartEnabled());
			else if (key.equals(PREF_ACQ_DURATION))
				editor.putString(PREF_ACQ_DURATION, String.valueOf(getDuration()));
			else if (key.equals(PREF_PRINT_LEN))
				editor.putString(PREF_PRINT_LEN, String.valueOf(getPrintLengthMm()));
			else if (key.equals(PREF_PRINT_SPEED))
				editor.putString(PREF_PRINT_SPEED, String.valueOf(getSpeedXMLSaveStr(getPrintSpeed())));
			else if (key.equals(PREF_PRINT_SENS))
				editor.putString(PREF_PRINT_SENS, String.valueOf(getSensXMLSaveStr(getPrintSens())));
			else if (key.equals(PREF_DISPLAY_SPEED))
			{
				for (int i = 0; i <= 3; i++)
					editor.putString(PREF_DISPLAY_SPEED + String.valueOf(i), String.valueOf(getSpeedXMLSaveStr(autoSpeed[i])));
			}
			else if (key.equals(PREF_DISPLAY_SENS))
			{
				for (int i = 0; i <= 3; i++)
					editor.putString(PREF_DISPLAY_SENS + String.valueOf(i), String.valueOf(getSensXMLSaveStr(autoSens[i])));
			}
			editor.commit();
		}
		concurrent = false;
	}

	/**
	 * Loads the settings on first use; once read is true this is only a flag check.
	 */
	private static void update()
	{
		if (!read)
			read();
	}

	public static boolean isAutoFilters()
	{
		update();
		return autoFilters;
	}

	public static void setAutoFilters(boolean value)
	{
		autoFilters = value;
		saveLocal(PREF_DISPLAY_AUTO_FILTER);
	}

	/**
	 * i must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static double getAutoSens(int i)
	{
		update();
		return autoSens[i];
	}

	/**
	 * The first entry of the unit array is the unit text that getSensStrNoUnit removes.
	 */
	public static CharSequence getSensUnitStr()
	{
		CharSequence[] items =  ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_display_auto_sens_unit);
		return items[0];
	}

	public static CharSequence getSpeedUnitStr()
	{
		CharSequence[] items =  ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_display_auto_speed_unit);
		return items[0];
	}

	/**
	 * Maps a speed to its stored string by finding the entry of the values resource within
	 * EPSILON. For example, 25.0000004 matches an entry that parses to 25, because the difference
	 * is below 0.000001. Both arrays are read from the same resource, so index i matches in each;
	 * no match gives an empty string.
	 */
	public static CharSequence getSpeedXMLSaveStr(double value)
	{
		CharSequence[] item_values = getSpeedItemsValueStr();
		double[] values = getSpeedItemsValue();
		for (int i = 0; i < values.length; i++)
		{
			if (Math.abs(values[i] - value) < EPSILON)
				return item_values[i];
		}
		return "";
	}

	/**
	 * Same lookup as getSpeedXMLSaveStr, over the sensitivity values array.
	 */
	public static CharSequence getSensXMLSaveStr(double value)
	{
		CharSequence[] item_values = getSensItemsValueStr();
		double[] values = getSensItemsValue();
		for (int i = 0; i < values.length; i++)
		{
			if (Math.abs(values[i] - value) < EPSILON)
				return item_values[i];
		}
		return "";
	}

	/**
	 * saveLocal writes all four sensitivity slots, not only slot i.
	 */
	public static void setAutoSens(double value, int i)
	{
			autoSens[i] = value;
			saveLocal(PREF_DISPLAY_SENS);
	}

	public static double getAutoSpeed(int i)
	{
		update();
		return autoSpeed[i];
	}

	public static void setAutoSpeed(double value, int i)
	{
		autoSpeed[i] = value;
		saveLocal(PREF_DISPLAY_SPEED);
	}

	public static boolean isNotchOn()
	{
		update();
		return notchOn;
	}

	public static void setNotchOn(boolean value)
	{
		notchOn = value;
		saveLocal(PREF_DISPLAY_FILTERS_NOTCH);
	}

	public static boolean isLPOn()
	{
		update();
		return LPOn;
	}

	public static void setLPOn(boolean value)
	{
		LPOn = value;
		saveLocal(PREF_DISPLAY_FILTERS_LP);
	}

	public static boolean isHPOn()
	{
		update();
		return HPOn;
	}

	public static void setHPOn(boolean value)
	{
		HPOn = value;
		saveLocal(PREF_DISPLAY_FILTERS_HP);
	}

	/**
	 * Held in memory only: no update() call and nothing saved.
	 */
	public static boolean isGrid()
	{
		return grid;
	}

	public static void setGrid(boolean value)
	{
		grid = value;
	}

	public static boolean isAutoRecord()
	{
		update();
		return autoRecord;
	}

	public static void setAutoRecord(boolean value)
	{
		autoRecord = value;
		saveLocal(PREF_ACQ_AUTO_RECORD);
	}

	public static boolean isAutoRecordHr()
	{
		update();
		return autoRecordHr;
	}

	public static void setAutoRecordHr(boolean value)
	{
		autoRecordHr = value;
		saveLocal(PREF_ACQ_AUTO_RECORD_HR);
	}

	/**
	 * The stored flag takes effect only while ProgramSettings.isSendActivated() is true.
	 */
	public static boolean isAutoSend()
	{
		update();
		return autoSend && ProgramSettings.isSendActivated();
	}

	public static boolean isAutoPrint()
	{
		update();
		return autoPrint;
	}

	public static boolean isAutoInterpretationPrint()
	{
		update();
		return autoInterpretationPrint;
	}

	/**
	 * The print getters use this to decide whether to follow the screen values.
	 */
	private static boolean isPrintScreenFilters()
	{
		update();
		return printScreenFilters;
	}

	public static void setSendOn(boolean value)
	{
		sendOn = value;
		saveLocal(PREF_ACQ_SEND_ON);
	}

	public static boolean isSendOn()
	{
		update();
		return sendOn && ProgramSettings.isSendActivated();
	}

    public static void setAutoSend(boolean value)
	{
		autoSend = value;
		saveLocal(PREF_ACQ_AUTO_SEND);
	}

    public static void setFCMPushEnabled(boolean value)
	{
        fcmPushEnabled = value;
		saveLocal(PREF_RESPONSE_PUSH_ENABLED);
	}

    public static boolean isFCMPushEnabled()
    {
        update();
        return fcmPushEnabled;
    }


    public static void setAutoPrint(boolean value)
	{
		autoPrint = value;
		saveLocal(PREF_ACQ_AUTO_PRINT);
	}

	public static void setAutoInterpretationPrint(boolean value)
	{
		autoInterpretationPrint = value;
		saveLocal(PREF_PRINT_INTERPRETATION_NO_DOCTOR);
	}

	public static void setPrintScreenFilters(boolean value)
	{
		printScreenFilters = value;
		saveLocal(PREF_PRINT_SCREEN_FILTERS);
	}

	public static boolean isAutoStartEnabled()
	{
		update();
		return autoStartEnabled;
	}

	public static void setAutoStartEnabled(boolean value)
	{
		autoStartEnabled = value;
		saveLocal(PREF_ACQ_AUTO_START_ENABLED);
	}

	public static int getDuration()
	{
		update();
		return duration;
	}

	public static void setDuration(int value)
	{
		duration = value;
		saveLocal(PREF_ACQ_DURATION);
	}


	/**
	 * Slot choice: with auto filters off, slot 0; with them on, schema 0 uses slot 3, schema 1
	 * uses slot 1, and any other schema uses slot 2. With the defaults and schema 0 this returns
	 * 1.0.
	 */
	public static double getSens()
	{
		int i = 0;
		update();
		if (isAutoFilters())
		{
			if (DerivationSettings.getSchema() == 0)    // Все 12
				i = 3;
			else if (DerivationSettings.getSchema() == 1)    // I-aVF
				i = 1;
			else                            // V1-V6
				i = 2;
		}
		return autoSens[i];
	}

	/**
	 * Uses the same slot choice as getSens, so under the same schema and auto-filters state
	 * getSens returns the value set here.
	 */
	public static void setSens(double value)
	{
		int i = 0;
		if (isAutoFilters())
		{
			if (DerivationSettings.getSchema() == 0)    // Все 12
				i = 3;
			else if (DerivationSettings.getSchema() == 1)    // I-aVF
				i = 1;
			else                            // V1-V6
				i = 2;
		}

		autoSens[i] = value;
		saveLocal(PREF_DISPLAY_SENS);
	}

	/**
	 * Same slot choice as getSens; with the defaults, schema 1 gives autoSpeed[1] = 25.0 and
	 * schema 0 gives 50.0.
	 */
	public static double getSpeed()
	{
		if (isAutoFilters())
		{
			if (DerivationSettings.getSchema() == 0)    // Все 12
				return getAutoSpeed(3);
			else if (DerivationSettings.getSchema() == 1)    // I-aVF
				return getAutoSpeed(1);
			else                            // V1-V6
				return getAutoSpeed(2);
		}
		update();
		return autoSpeed[0];
	}

	public static void setSpeed(double value)
	{
		int i = 0;
		if (isAutoFilters())
		{
			if (DerivationSettings.getSchema() == 0)    // Все 12
				i = 3;
			else if (DerivationSettings.getSchema() == 1)    // I-aVF
				i = 1;
			else                            // V1-V6
				i = 2;
		}
		autoSpeed[i] = value;
		saveLocal(PREF_DISPLAY_SPEED);
	}

	/**
	 * getSpeedStr pairs these display entries with the values array by index.
	 */
	public static CharSequence[] getSpeedItemsStr()
	{
		CharSequence[] items =  ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_display_auto_speed_entries);
		return items;
	}

	/**
	 * Parses the values resource again on every call; an entry that is not a number throws
	 * NumberFormatException.
	 */
	public static double[] getSpeedItemsValue()
	{
		String[] items =  ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_display_auto_speed_values);
		double[] items_doubles = new double[items.length];
		for (int i = 0; i < items.length; i++)
		{
			items_doubles[i] = Double.parseDouble(items[i]);
		}
		return items_doubles;
	}

	public static CharSequence[] getSensItemsStr()
	{
		CharSequence[] items =  ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_display_auto_sens_entries);
		return items;
	}

	public static double[] getSensItemsValue()
	{
		String[] items =  ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_display_auto_sens_values);
		double[] items_doubles = new double[items.length];
		for (int i = 0; i < items.length; i++)
		{
			items_doubles[i] = Double.parseDouble(items[i]);
		}
		return items_doubles;
	}

	public static String[] getSpeedItemsValueStr()
	{
		String[] items =  ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_display_auto_speed_values);
		return items;
	}

	public static String[] getSensItemsValueStr()
	{
		String[] items =  ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_display_auto_sens_values);
		return items;
	}

	/**
	 * position indexes the parsed values array and must be within its length.
	 */
	public static double getSpeedValue(int position)
	{
		return getSpeedItemsValue()[position];
	}

	public static double getSensValue(int position)
	{
		return getSensItemsValue()[position];
	}

	public static void setPrintSens(double value)
	{
		printSens = value;
		saveLocal(PREF_PRINT_SENS);
	}

	/**
	 * When printScreenFilters is set, the current screen sensitivity is returned and the stored
	 * printSens is ignored.
	 */
	public static double getPrintSens()
	{
		if (isPrintScreenFilters())   // Воспринять значения с экрана для печати
			return ControlPanelSettings.getSens();
		update();
		return printSens;
	}

	public static void setPrintLengthMm(int value)
	{
		printLengthMm = value;
		saveLocal(PREF_PRINT_LEN);
	}

	public static int getPrintLengthMm()
	{
		update();
		return printLengthMm;
	}

	public static void setPrintSpeed(double value)
	{
		printSpeed = value;
		saveLocal(PREF_PRINT_SPEED);
	}

	/**
	 * Follows the screen speed when printScreenFilters is set, as getPrintSens does for
	 * sensitivity.
	 */
	public static double getPrintSpeed()
	{
		if (isPrintScreenFilters())   // Воспринять значения с экрана для печати
			return ControlPanelSettings.getSpeed();
		update();
		return printSpeed;
	}

	/**
	 * Returns the display entry for a speed matched within EPSILON, or an empty string when none
	 * matches.
	 */
	public static CharSequence getSpeedStr(double value)
	{
		CharSequence[] items = getSpeedItemsStr();
		double[] values = getSpeedItemsValue();
		for (int i = 0; i < values.length; i++)
		{
			if (Math.abs(values[i] - value) < EPSILON)
				return items[i];
		}
		return "";
	}

	public static CharSequence getSensStr(double value)
	{
		CharSequence[] items = getSensItemsStr();
		double[] values = getSensItemsValue();
		for (int i = 0; i < values.length; i++)
		{
			if (Math.abs(values[i] - value) < EPSILON)
				return items[i];
		}
		return "";
	}

	/**
	 * Cuts the display text at the first occurrence of the unit text and trims it; text without
	 * the unit is returned whole.
	 */
	public static CharSequence getSensStrNoUnit(double value)
	{
		String v = getSensStr(value).toString();
		int index = v.indexOf(getSensUnitStr().toString());
		if (index != -1)
			return v.substring(0, index).trim();
		return v;
	}

	public static CharSequence getSpeedStrNoUnit(double value)
	{
		String v = getSpeedStr(value).toString();
		int index = v.indexOf(getSpeedUnitStr().toString());
		if (index != -1)
			return v.substring(0, index).trim();
		return v;
	}


	/**
	 * Builds the print mask from three stored flags; a flag never stored defaults to true for
	 * schemas 0 and 3 and to false for any other schema. For example, signal and text on with
	 * complexes off gives 0x03 | 0x08 = 0x0B.
	 */
	public static int getPrinterSelections()
	{
		update();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ApplicationAtes.getAppContext());

		// The schema is stored as a string, and a non-numeric value throws NumberFormatException.
		int schema = Integer.parseInt(sp.getString(PREF_PRINT_SCHEMA, "0"));
		// Значение по умолчанию для частей печати
		boolean default_value = (schema == PRINT_SCHEMA_CUSTOM || schema == PRINT_SCHEMA_ALL);
		int options = 0;
		if (sp.getBoolean(PREF_PRINT_SIGNAL, default_value))
			options |= PRINT_SIGNAL_ALL;
		if (sp.getBoolean(PREF_PRINT_COMPLEXES, default_value))
			options |= PRN_PART_COMPLEXES;
		if (sp.getBoolean(PREF_PRINT_INTERPRETATION, default_value))
			options |= PRN_PART_TEXT;
		return options;
	}

	/**
	 * Presets the three part flags for a schema code but does not store the code itself. ALL sets
	 * all three; SIGNAL sets signal and interpretation without complexes; any other non-custom
	 * code sets signal and complexes without interpretation. CUSTOM commits no change and keeps
	 * the existing flags.
	 */
	public static void setPrintSchema(int value)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor editor = sp.edit();
		if (value != PRINT_SCHEMA_CUSTOM)
		{
			editor.putBoolean(PREF_PRINT_SIGNAL, true);
			editor.putBoolean(PREF_PRINT_COMPLEXES, value != PRINT_SCHEMA_SIGNAL);
			editor.putBoolean(PREF_PRINT_INTERPRETATION, (value == PRINT_SCHEMA_ALL || value == PRINT_SCHEMA_SIGNAL));
		}
		editor.commit();
	}

	/**
	 * Read from preferences on each call; true when never set.
	 */
	public static boolean isNewPatientsOrder()
	{
		return PreferenceManager
				.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).getBoolean(
						ControlPanelSettings.PREF_NEW_PATIENT_SORT_MODE, true);
	}

	public static void setNewPatientsOrder(boolean value)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_NEW_PATIENT_SORT_MODE, value);
		editor.commit();
	}

	/**
	 * Parsed from the stored string on each call; a non-numeric string throws
	 * NumberFormatException.
	 */
	public static int getSocketPort()
	{
		return Integer.valueOf(PreferenceManager
				.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).getString(
						ControlPanelSettings.PREF_REMOTE_REGISTRATION_PORT, String.valueOf(DEF_SOCKET_PORT)));
	}

	public static void setSocketPort(int value)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREF_REMOTE_REGISTRATION_PORT, String.valueOf(value));
		editor.commit();
	}

	/**
	 * false until a value has been stored.
	 */
	public static boolean isSocketEnabled()
	{
		return PreferenceManager
				.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).getBoolean(
						ControlPanelSettings.PREF_REMOTE_REGISTRATION_ENABLED, DEF_SOCKET_ENABLED);
	}

	public static void setSocketEnabled(boolean value)
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_REMOTE_REGISTRATION_ENABLED, value);
		editor.commit();
	}

	/**
	 * Inverse of setPrintSchema for the two presets: all three parts give ALL, leads and text
	 * without complexes give SIGNAL, and every other combination is CUSTOM.
	 */
	public static int getPrintSelectionsSchema(boolean bLeads, boolean bComplex, boolean bText)
	{
		if (bLeads && bComplex && bText)
			return PRINT_SCHEMA_ALL;
		else if (bLeads && !bComplex && bText)
			return PRINT_SCHEMA_SIGNAL;
		else
			return PRINT_SCHEMA_CUSTOM;
	}

	/**
	 * Slot 0 is used when auto filters are off, and slots 1 to 3 are chosen by schema as in
	 * getSens; these literals apply only until read() loads stored values.
	 */
	private static double[] autoSpeed = new double[]{ 25.0, 25.0, 25.0, 50.0 };
	private static double[] autoSens = new double[]{ 4.0, 4.0, 2.0, 1.0 };

	private static boolean notchOn = false;
	private static boolean	LPOn = true;
	private static boolean	HPOn = true;
	private static boolean grid = true;
	private static boolean autoRecord = false;
	private static boolean autoRecordHr = false;
	private static boolean autoStartEnabled = true;

	private static boolean autoSend = false;
    private static boolean fcmPushEnabled = false;
    private static boolean sendOn = false;

	private static boolean autoPrint = false;
	private static boolean printScreenFilters = false;
	/**
	 * Used only while printScreenFilters is false.
	 */
	private static double printSpeed = 25;
	private static double printSens = 1;
	private static int printLengthMm = 50;
	private static boolean autoFilters = true;
	private static boolean autoInterpretationPrint = false;

	/**
	 * Built-in default; read() replaces it with the stored value or, when none is stored, with
	 * getDefaultDuration.
	 */
	private static int duration = 10;

	/**
	 * Set as soon as loading starts; update() loads only while it is false.
	 */
	private static boolean read = false;
	/**
	 * True while saveLocal writes; makes read() return early.
	 */
	private static boolean concurrent = false;
	/**
	 * True during read(); makes save and saveLocal skip writing.
	 */
	private static boolean reading = false;
}
