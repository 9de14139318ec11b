/*
 * Reads and writes print options kept in the application's default SharedPreferences, with no
 * cached state. Each getter queries preferences on every call and substitutes a fallback when a
 * value is missing, unparsable or negative. Timeout, flush size, scale and colour mode are stored
 * as strings and parsed; highlight and the types mask are stored as ints. The mask feeds
 * getPrintTypesStrs, which turns its bits into localized labels, and the scale coefficient feeds
 * the fixed-size helpers.
 */
package ru.jalberen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;

public class PrintSettings {
	public static final String PREF_PRINT_SELECTED_TYPES_MASK = "pref_print_selected_types_mask"; 
	public static final String PREF_PRINT_GRID_BW_BRIGHTNESS  = "pref_print_grid_bw_brightness";	
	public static final String PREF_PRINT_GRID_COL_BRIGHTNESS = "pref_print_grid_col_brightness";	
	public static final String PREF_PRINT_A4_COLORS 		  = "pref_print_a4_colors";
	public static final String PREF_PRINT_A4_CATEGORY 		  = "pref_print_a4_cat";
	private static final String PREF_PRINT_A4_SCALE_COEFF     = "pref_print_scale_coeff";
	/**
	 * A scale coefficient equal to PRINT_A4_FIXED_COEF selects this fixed 1024x768 size in the
	 * helpers below.
	 */
	private static final int PRINT_A4_FIXED_WIDTH  = 1024;
	private static final int PRINT_A4_FIXED_HEIGHT = 768;
	private static final int PRINT_A4_FIXED_COEF   = 65536;

	private static final String PREF_PRINT_FLUSH_SIZE = "pref_print_flush_size";
	private static final String PREF_PRINT_TIMEOUT    = "pref_print_timeout";
	public static final int MC_SIGPRN_COLOR        = 0;
	public static final int MC_SIGPRN_MONOCHROME   = 1;
	public static final int MC_SIGPRN_GRAY         = 2;

	/**
	 * получить значение авто-подсветки сетки
	 * @param colorIdx  индекс цветности, 0 - color-, 1 - bw-
	 * @param defVal    значение по умолчанию
	 * @return			значение подсветки сетки
	 */
	public static int getGridHighlight(
			int colorIdx, 
			int defVal) {
		Context ctx = ApplicationAtes.getAppContext();
        SharedPreferences prefs = PreferenceManager
        		                          .getDefaultSharedPreferences(ctx);
        int result = defVal;
        try {
	        // Only index MC_SIGPRN_COLOR reads the colour key; any other index, including
	        // MC_SIGPRN_GRAY, reads the black-and-white key.
	        result = prefs.getInt(
	        		(colorIdx == MC_SIGPRN_COLOR) ? PREF_PRINT_GRID_COL_BRIGHTNESS : PREF_PRINT_GRID_BW_BRIGHTNESS,
	                defVal
	        );	        	
        }
        catch (Exception e) {
        }
        // A value stored under another type makes getInt throw, which leaves defVal in place; a
        // negative result, including a negative defVal, becomes 10.
        if (result < 0) result = 10;
        return result;
	}

	/**
	 *  получить задержку перед передачей данных на принтер
	 * @param printerName - имя принтера, если пустая строка, то определение типового значения невозможно
	 */
	public static int getPrintTimeout(String printerName) {
		Context ctx = ApplicationAtes.getAppContext();
        SharedPreferences prefs = PreferenceManager
        		                          .getDefaultSharedPreferences(ctx);
        int result = 1000;
        try {
            // Stored as a string; an absent key parses to 1000.
            result = Integer.valueOf(prefs.getString(PREF_PRINT_TIMEOUT, "1000")); 
        }
        catch (Exception e) {
        	// Unparsable text falls back to 500 for printers whose name begins with one specific
        	// model prefix, and to 1000 for any other name, including null.
        	result = ((printerName != null) && printerName.startsWith("APS EPM")) ? 500 : 1000;
        }
        // Negative values get the same name-based fallback; for example, "-5" gives 500 or 1000.
        if ((result < 0) && (printerName != null) && printerName.startsWith("APS EPM")) result = 500;
        if (result < 0)	result = 1000;
        return result;
	}

	/**
	 *  получить порцию передаваемых данных на принтер
	 * @param printerName - имя принтера, если пустая строка, то определение типового значения невозможно
	 */
	public static int getPrintFlushSize(String printerName) {
		Context ctx = ApplicationAtes.getAppContext();
        SharedPreferences prefs = PreferenceManager
        		                          .getDefaultSharedPreferences(ctx);
        int result = -1;
        try {
            result = Integer.valueOf(prefs.getString(PREF_PRINT_FLUSH_SIZE, "-1")); 
        }
        catch (Exception e) {
        }
        // The absent-key default "-1", and any negative or unparsable value, resolve to 64 on one
        // specific device model and to 0 elsewhere.
        if (result < 0)
        	result = ( android.os.Build.MODEL.equals("SM-T211") ) ? 64 : 0;
        return result;
	}

	public static int getPrintTypesMask() {
		int result;
		Context ctx = ApplicationAtes.getAppContext();
        SharedPreferences prefs = PreferenceManager
        		                          .getDefaultSharedPreferences(ctx);
        // complexes printout by default
        result = prefs.getInt(PREF_PRINT_SELECTED_TYPES_MASK, 32);
        // A stored 0 is treated like an absent key, so the returned mask is never 0.
        if (result == 0)
			result = 32;
        return result;
	}
	
	public static void setPrintTypesMask(int mask) {
		Context ctx = ApplicationAtes.getAppContext();
        SharedPreferences prefs = PreferenceManager
        		                          .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(PREF_PRINT_SELECTED_TYPES_MASK, mask);
        // commit writes synchronously; saving 0 reads back as 32.
        ed.commit();
	}

	public static int getScaleCoef() {
		int result = 2;
		Context ctx = ApplicationAtes.getAppContext();
        SharedPreferences prefs = PreferenceManager
        		                          .getDefaultSharedPreferences(ctx);
        try {
            result = Integer.valueOf(prefs.getString(PREF_PRINT_A4_SCALE_COEFF, "2")); 
        }
        catch (Exception e) {
        }
        // Unparsable text keeps the initial 2, and negative values also become 2; a value equal to
        // PRINT_A4_FIXED_COEF marks the fixed size.
        if (result < 0) result = 2;
		return result;
	}
	
	public static boolean isFixedScaleCoef(int coef) {
		return (coef == PRINT_A4_FIXED_COEF);
	}

	public static Point getFixedScaleSize(int coef) {
		// Returns (0, 0) for any coefficient other than the fixed one.
		return (isFixedScaleCoef(coef)) ? 
				new Point(PRINT_A4_FIXED_WIDTH, PRINT_A4_FIXED_HEIGHT) :
					new Point(0, 0);
	}

	public static int getFixedScaleHeight(int coef) {
		return (isFixedScaleCoef(coef)) ? PRINT_A4_FIXED_HEIGHT : 0;
	}

	public static int getPrinterColors() {
		Context ctx = ApplicationAtes.getAppContext();
        String[] arrayValues = ctx.getResources().
				getStringArray(R.array.pref_print_a4_options_values);			      

        SharedPreferences prefs = PreferenceManager
        		                          .getDefaultSharedPreferences(ctx);
        int result = -1;
        try {
            result = Integer.valueOf(prefs.getString(PREF_PRINT_A4_COLORS, "-1")); 
        }
        catch (Exception e) {
        }
        // Absent, negative or unparsable values fall back to the second entry of the
        // options-values resource array, parsed as an int.
        if (result < 0)
        	result = Integer.valueOf(arrayValues[1]);
        return result;		
	}
	
	public static ArrayList<String> getPrintTypesStrs() {
		ArrayList<String> strings = new ArrayList<String>();
		
		// Bits map to labels in the order 2, 4, 8, 32, 16, 128, so list order does not follow bit
		// order, and other bits add nothing. For example, mask 34 (2 | 32) yields the print_ecg12
		// label followed by the print_ecg_complexes label, and mask 1 yields an empty list.
		int types = getPrintTypesMask();
		if (types == 0) types = 2;
		
		if ( (types & 2) == 2)
			strings.add(ApplicationAtes.getAppContext().getResources().getString(R.string.print_ecg12));
		
		if ( (types & 4) == 4)
			strings.add(ApplicationAtes.getAppContext().getResources().getString(R.string.print_ecg66));
		
		if ( (types & 8) == 8)
			strings.add(ApplicationAtes.getAppContext().getResources().getString(R.string.print_ecg3333));
		
		if ( (types & 32) == 32)
			strings.add(ApplicationAtes.getAppContext().getResources().getString(R.string.print_ecg_complexes));
		
		if ( (types & 16) == 16)
			strings.add(ApplicationAtes.getAppContext().getResources().getString(R.string.print_table_complexes));
		
		if ( (types & 128) == 128)
			strings.add(ApplicationAtes.getAppContext().getResources().getString(R.string.print_ecg_interpretation));					
		
		return strings;
	}
}
