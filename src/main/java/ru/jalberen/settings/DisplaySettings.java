/*
 * Holds the display options (color scheme, scrolling mode, auto close and density coefficient) in
 * static fields mirrored to the default shared preferences. Every getter reloads all four values
 * through update and read, and every setter writes its own key back through saveLocal. Two flags
 * stop these from feeding each other. reading makes the setters skip saving while read runs.
 * concurrent makes read return at once while saveLocal is collecting values to store.
 */
package ru.jalberen.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.application.ApplicationAtes;

public class DisplaySettings {
	public static final String PREF_DISPLAY_CATEGORY = "pref_common_display";
	public static final String PREF_DISPLAY_COLOR_SCHEMA = "pref_display_color_schema";
	public static final String PREF_DISPLAY_AUTO_CLOSE = "pref_display_auto_close";
	public static final String PREF_DISPLAY_MONITORING_MODE = "pref_display_monitoring_mode";
	public static final String PREF_DISPLAY_DENSITY_COEF = "pref_display_density_coef";

	/**
	 * Default when nothing is stored: 2 if ProgramSettings.isMictoVersion() returns true,
	 * otherwise 0.
	 */
	private static int colorScheme = ProgramSettings.isMictoVersion() ? 2 : 0;
	private static boolean scrollingMode = true;
	private static boolean autoClose = false;
	private static int densityCoefficient = 100;

	private static boolean concurrent = false;
	private static boolean reading = false;

	private static boolean read = false;

	/**
	 * Returns early during saveLocal, because saveLocal's getters call update. The getters passed
	 * as defaults below see reading set and return their fields without reading again.
	 */
	public static void read() {
		if (concurrent)
			return;
		reading = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		setColorScheme(Integer.parseInt(prefs.getString(PREF_DISPLAY_COLOR_SCHEMA, String.valueOf(getColorScheme()))));
		setScrollingMode(prefs.getBoolean(PREF_DISPLAY_MONITORING_MODE, isScrollingMode()));
		setAutoClose(prefs.getBoolean(PREF_DISPLAY_AUTO_CLOSE, isAutoClose()));
		setDensityCoefficientLoc(prefs.getInt(PREF_DISPLAY_DENSITY_COEF, getDensityCoefficientLoc(true)));
		// Marks that a load has finished at least once; after that,
		// getDensityCoefficientLoc(false) skips reloading.
		read = true;
		reading = false;
	}

	public static void save() {
		if (reading)
			return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(PREF_DISPLAY_COLOR_SCHEMA, String.valueOf(getColorScheme()));
		edit.putBoolean(PREF_DISPLAY_AUTO_CLOSE, isAutoClose());
		edit.putBoolean(PREF_DISPLAY_MONITORING_MODE, isScrollingMode());
		edit.putInt(PREF_DISPLAY_DENSITY_COEF, getDensityCoefficientLoc(true));
		edit.commit();
	}

	private static void saveLocal(String key) {
		if (reading)
			return;
		concurrent = true;
		// A null key falls back to save, which stores all four values.
		if (key == null) {
			save();
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
			SharedPreferences.Editor edit = prefs.edit();
			// A key not listed here commits an empty edit.
			if (key.equals(PREF_DISPLAY_COLOR_SCHEMA))
				edit.putString(key, String.valueOf(getColorScheme()));
			else if (key.equals(PREF_DISPLAY_AUTO_CLOSE))
				edit.putBoolean(key, isAutoClose());
			else if (key.equals(PREF_DISPLAY_MONITORING_MODE))
				edit.putBoolean(key, isScrollingMode());
			else if (key.equals(PREF_DISPLAY_DENSITY_COEF))
				edit.putInt(key, getDensityCoefficientLoc(true));

			edit.commit();
		}
		concurrent = false;
	}

	private static void update() {
		if (!reading)
			read();
	}

	public static int getColorScheme() {
		update();
		return colorScheme;
	}

	public static void setColorScheme(int colorScheme) {
		DisplaySettings.colorScheme = colorScheme;
		saveLocal(PREF_DISPLAY_COLOR_SCHEMA);
	}

	public static boolean isAutoClose() {
		update();
		return autoClose;
	}

	public static void setAutoClose(boolean autoClose) {
		DisplaySettings.autoClose = autoClose;
		saveLocal(PREF_DISPLAY_AUTO_CLOSE);
	}

	public static boolean isScrollingMode() {
		update();
		return scrollingMode;
	}

	public static void setScrollingMode(boolean scrollingMode) {
		DisplaySettings.scrollingMode = scrollingMode;
		saveLocal(PREF_DISPLAY_MONITORING_MODE);
	}

	private static int getDensityCoefficientLoc(boolean force) {
		// force reloads on every call; without it, the value reloads only until the first read has
		// finished.
		if (!read || force) {
			update();
		}
		return densityCoefficient;
	}

	private static final float DENSITY_COEFFICIENT_MULT = 100.f;

	public static float getDensityCoefficient() {
		// The stored integer is in hundredths: 150 gives 1.5f, and the default 100 gives 1.0f.
		return (float) getDensityCoefficientLoc(false) / DENSITY_COEFFICIENT_MULT;
	}

	private static void setDensityCoefficientLoc(int coefficientLoc) {
		densityCoefficient = coefficientLoc;
		saveLocal(PREF_DISPLAY_DENSITY_COEF);
	}

}
