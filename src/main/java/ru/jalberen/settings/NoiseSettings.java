/*
 * Keeps noise-measurement limits (absolute and deviation limits, two power-line levels and an
 * enabled flag) in static fields mirrored to the application's default SharedPreferences. The five
 * cached getters first call update, which reloads all five values through read. Setters clamp or
 * filter their input and save that key through saveLocal. The reading and concurrent flags stop
 * these two paths from feeding each other. The three threshold getters at the end skip this cache:
 * they read, clamp and repair their own keys directly.
 */
package ru.jalberen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.application.ApplicationAtes;

public class NoiseSettings {
	// ----- Constants
	public static final String PREF_NOISE_MAX_ABS_VALUE = "pref_noise_max_abs_value";
	public static final String PREF_NOISE_MAX_DEV_VALUE = "pref_noise_max_dev_value";
	public static final String PREF_NOISE_POWERLINE_STRONG = "pref_noise_powerline_strong";
	public static final String PREF_NOISE_POWERLINE_LIGHT = "pref_noise_powerline_light";

	public static final int MC_ND_DISABLED = -1;
	public static final int MC_ND_QUAL_NORMAL = 0;			
	public static final int MC_ND_QUAL_NOISED = 1;
	public static final int MC_ND_QUAL_HIGH_NOISED = 2;
	public static final int MC_ND_QUAL_EL_BREAKAGE = 3;
	
	private static final int NOISE_HP_ABS_THRESHOLD_DEF_VALUE = 500;
	private static final int NOISE_HP_BURST_THRESHOLD_DEF = 15;

	private static final String PREF_NOISE_HP_ABS_VALUE_THRESHOLD = "pref_display_noise_abs_threshold";
	private static final String PREF_NOISE_HP_BURST_THRESHOLD = "pref_display_noise_burst_threshold";
	
	private static final String PREF_NOISE_HP_MEMORY = "pref_display_noise_memory";

	private static int HTM_MAX_SIGNAL_RNG = 8;
	private static int HTM_MAX_SIGNAL_VAL = 15;
	private static double HTM_ND_NOIZE_LEVEL1 = 0.03;
	private static double HTM_ND_NOIZE_LEVEL2 = 0.2;

	public static final String PREF_DEVICE_SOFT_NOISE_MEASURER_ENABLED = "pref_device_software_noise_measurer_enabled";

	// ----- State
	private static int MaxAbsValue = HTM_MAX_SIGNAL_VAL;
	private static int MaxDevValue = HTM_MAX_SIGNAL_RNG;
	/**
	 * Fractions are scaled by 1000 and truncated, so the strong level starts at 200; these seeds
	 * apply only until read finds stored values.
	 */
	private static int PowerLineStrong = (int) (HTM_ND_NOIZE_LEVEL2 * 1000.0);
	private static int PowerLineLight  = (int) (HTM_ND_NOIZE_LEVEL1 * 1000.0);
	private static boolean enabled;
	/**
	 * True only while read loads preferences; it makes saveLocal skip its writes and update skip
	 * nested reloads.
	 */
	private static boolean reading;
	/**
	 * True only while saveLocal(key) writes; it makes read return at once, so a getter called
	 * during the write returns the in-memory value.
	 */
	private static boolean concurrent;

	public static void read() {
		if (concurrent) return; 
		reading = true;
		Context ctx = ApplicationAtes.getAppContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// The default is the current in-memory value, so an absent key keeps it. The nested getter
		// does not recurse because reading is already true, and the setter's saveLocal returns
		// early, so loading never writes back.
		setMaxAbsValue(prefs.getInt(PREF_NOISE_MAX_ABS_VALUE, getMaxAbsValue()));
		setMaxDevValue(prefs.getInt(PREF_NOISE_MAX_DEV_VALUE, getMaxDevValue()));
		setPowerLineStrong(prefs.getInt(PREF_NOISE_POWERLINE_STRONG, getPowerLineStrong()));
		setPowerLineLight(prefs.getInt(PREF_NOISE_POWERLINE_LIGHT, getPowerLineLight()));
		setEnabled(prefs.getBoolean(PREF_DEVICE_SOFT_NOISE_MEASURER_ENABLED, isEnabled()));
		reading = false;
	}

	public static void save() {
		if (reading) return; 
		Context ctx = ApplicationAtes.getAppContext();
		SharedPreferences.Editor ed = PreferenceManager
				.getDefaultSharedPreferences(ctx).edit();
		ed.putInt(PREF_NOISE_MAX_ABS_VALUE, getMaxAbsValue());
		ed.putInt(PREF_NOISE_MAX_DEV_VALUE, getMaxDevValue());
		ed.putInt(PREF_NOISE_POWERLINE_STRONG, getPowerLineStrong());
		ed.putInt(PREF_NOISE_POWERLINE_LIGHT, getPowerLineLight());
		ed.putBoolean(PREF_DEVICE_SOFT_NOISE_MEASURER_ENABLED, isEnabled());
		ed.commit();
	}

	private static void saveLocal(String key) {
		if (reading) return; 
		// Without this flag, the getter below would call read, which would reload the old stored
		// value through the setter and overwrite the new one. For example, setMaxAbsValue(50)
		// would then persist the previously stored value instead of 50.
		concurrent = true;
		if (key == null) save();
		else {
			Context ctx = ApplicationAtes.getAppContext();
			SharedPreferences.Editor ed = PreferenceManager
					.getDefaultSharedPreferences(ctx).edit();
			if (key.equals(PREF_NOISE_MAX_ABS_VALUE)) {
				ed.putInt(key, getMaxAbsValue());
			} else if (key.equals(PREF_NOISE_MAX_DEV_VALUE)) {
				ed.putInt(key, getMaxDevValue());
			} else if (key.equals(PREF_NOISE_POWERLINE_STRONG)) {
				ed.putInt(key, getPowerLineStrong());
			} else if (key.equals(PREF_NOISE_POWERLINE_LIGHT)) {
				ed.putInt(key, getPowerLineLight());
			} else if (key.equals(PREF_DEVICE_SOFT_NOISE_MEASURER_ENABLED)) {
				ed.putBoolean(key, isEnabled());
			}

			ed.commit();
		}
		concurrent = false;
	}

	/**
	 * Writes one int key directly, without the reading or concurrent guards.
	 */
	private static void saveLocal(
			String key, 
			int value) {
		Context ctx = ApplicationAtes.getAppContext();
        SharedPreferences.Editor ed = PreferenceManager
        		                          .getDefaultSharedPreferences(ctx).edit();
        ed.putInt(key, value);
		ed.commit();
	}
	
	private static void update() {
		// Every cached get reloads all five preferences; during read it does nothing.
		if (!reading) read();
	}

	// -- public
	public static int getMaxAbsValue() {
		update();
		return MaxAbsValue;
	}

	public static void setMaxAbsValue(int maxAbsValue) {
		// Clamped to 1..100 before saving; for example, 0 becomes 1 and 250 becomes 100. The
		// power-line setters below clamp to 1..1000.
		MaxAbsValue = Math.min(100, Math.max(1, maxAbsValue));
		saveLocal(PREF_NOISE_MAX_ABS_VALUE);
	}

	public static int getMaxDevValue() {
		update();
		return MaxDevValue;
	}

	public static void setMaxDevValue(int maxDevValue) {
		MaxDevValue = Math.min(100, Math.max(1,  maxDevValue));
		saveLocal(PREF_NOISE_MAX_DEV_VALUE);
	}

	public static int getPowerLineStrong() {
		update();
		return PowerLineStrong;
	}

	public static void setPowerLineStrong(int powerLineStrong) {
		PowerLineStrong = Math.min(1000, Math.max(1, powerLineStrong));
		saveLocal(PREF_NOISE_POWERLINE_STRONG);
	}

	public static int getPowerLineLight() {
		update();
		return PowerLineLight;
	}

	public static void setPowerLineLight(int powerLineLight) {
		PowerLineLight = Math.min(1000, Math.max(1, powerLineLight));
		saveLocal(PREF_NOISE_POWERLINE_LIGHT);
	}

	public static void setEnabled(boolean flag) {
		// Outside the full version, the flag is forced off whatever the caller asks.
		if (! ru.jalberen.settings.ProgramSettings.fullVersion()) 
			flag = false;
		// Persists only on a change, so repeating the current value writes nothing.
		if (NoiseSettings.enabled != flag) {
			NoiseSettings.enabled = flag;
			saveLocal(PREF_DEVICE_SOFT_NOISE_MEASURER_ENABLED);
		}
	}
	
	public static boolean isEnabled() {
		boolean flag;
		update();
		// Forces the cached flag off without saving it, so the stored preference may still hold
		// true.
		if (! ru.jalberen.settings.ProgramSettings.fullVersion()) {
			flag = false;
			enabled = flag;
		}
		else flag = enabled;
		return flag;
	}

	public static int getAbsValueThreshold() {
		Context ctx = ApplicationAtes.getAppContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		int v = 0;
		int r = 100;
		try {
			v =
			        Integer.valueOf(
			                prefs.getInt(PREF_NOISE_HP_ABS_VALUE_THRESHOLD, NOISE_HP_ABS_THRESHOLD_DEF_VALUE)
			        );
			// Clamped to 50..500 and written back when it differs. For example, a stored 30
			// returns and stores 50; with nothing stored, the default 500 is returned and nothing
			// is written.
			r = Math.min(500, Math.max(50, v));
		}
		catch (NumberFormatException e) {
		}
		if (r != v) saveLocal(PREF_NOISE_HP_ABS_VALUE_THRESHOLD, r);
		return r;
	}
	
	public static int getBurstThreshold() {
		Context ctx = ApplicationAtes.getAppContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		int v = 0;
		int r = 15 ;
		try {
			v =
			        Integer.valueOf(
			                prefs.getInt(PREF_NOISE_HP_BURST_THRESHOLD, NOISE_HP_BURST_THRESHOLD_DEF)
			        );
			// Clamped to 0..40 with a default of 15; a stored 60 is returned and saved as 40.
			r = Math.min(40, Math.max(0, v));
		}
		catch (NumberFormatException e) {
		}
		if (r != v) saveLocal(PREF_NOISE_HP_BURST_THRESHOLD, r);
		return r;
	}

	public static int getMemoryMSecs() {
		Context ctx = ApplicationAtes.getAppContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		int v = 0;
		int r = 15 ;
		try {
			v =
			        Integer.valueOf(
			                prefs.getInt(PREF_NOISE_HP_MEMORY, NOISE_HP_BURST_THRESHOLD_DEF)
			        );
			r = Math.min(500, Math.max(10, v));
		}
		catch (NumberFormatException e) {
		}
		if (r != v) saveLocal(PREF_NOISE_HP_MEMORY, r);
		// The stored value is clamped to 10..500 and multiplied by 100. With an absent key the
		// default is 15, which yields 1500; a stored 5 is saved as 10 and yields 1000.
		return r * 100;
	}

}
