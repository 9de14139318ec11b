/*
 * Keeps the analysis options as static state, loaded from the default shared preferences the first
 * time any getter runs. Five values persist through read and save: the hr, acq hr and limb-lead
 * switches, plus the hr derivation and the pulse interval, the last two stored as strings. The
 * channel mask, single channel and schema live only in memory. getSchema reports the stored schema
 * unless a single channel or a mask has been chosen, in which case it reports user-defined.
 */
package ru.jalberen.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.application.ApplicationAtes;

public class DerivationSettings {
	
	public static final  String PREF_ANALYSE = "pref_analyse";
	public static final  String PREF_ANALYSE_HR_ON = "pref_hr_on";
	public static final  String PREF_ANALYSE_ACQ_HR_ON = "pref_acq_hr_on";
	public static final  String PREF_ANALYSE_LIMB_ON = "pref_acq_limb_on";
	public static final  String PREF_EXPORT = "pref_export";
	public static final  String PREF_ANALYSE_HR_DRVS = "pref_hr_drvs";
	public static final  String PREF_ANALYSE_HR_INTERVAL = "pref_hr_interval";

	public static final int CFG_DRV_SCHEME_USER_DEF = 0;
	public static final int CFG_DRV_SCHEME_ALL_DERIV = 1;
	public static final int CFG_DRV_SCHEME_LIMB_DERIV = 2;
	public static final int CFG_DRV_SCHEME_CHEST_DERIV = 3;

	
	/**
	 * Set once per process. After the first load, the getters no longer read preferences, so
	 * changes made to them outside this class are not seen.
	 */
	private static boolean read = false;

	/**
	 * A zero mask together with singleChannel -1 means no hand-picked channels, which is the state
	 * getSchema treats as a preset.
	 */
	private static int channelsMask = 0x00;
	private static int singleChannel;
	private static int singleHRDerivation;
	private static boolean acqHrOn;
	private static boolean hrOn = true;
	private static boolean limbLeadOn = true;
	private static int pulseInterval = 4;

	private static int schema = CFG_DRV_SCHEME_ALL_DERIV;
	
	static{
		singleChannel = -1;
	}
	
public static void read() {
	// The flag is set before the getters below run as defaults; without it, each getter's update
	// would call read again and recurse without end.
	read = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		setHrOn(prefs.getBoolean(PREF_ANALYSE_HR_ON, isHrOn()));
		setAcqHrOn(prefs.getBoolean(PREF_ANALYSE_ACQ_HR_ON, isAcqHrOn()));
		setLimbLeadOn(prefs.getBoolean(PREF_ANALYSE_LIMB_ON, isLimbLeadOn()));
		// The stored string is parsed with Integer.parseInt, so a non-numeric value throws
		// NumberFormatException.
		setSingleHRDerivation(Integer.parseInt(prefs.getString(PREF_ANALYSE_HR_DRVS, String.valueOf(getSingleHRDerivation()))));	
		setPulseInterval(Integer.parseInt(prefs.getString(PREF_ANALYSE_HR_INTERVAL, String.valueOf(getPulseInterval()))));	
	}

	public static void save() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PREF_ANALYSE_HR_ON, isHrOn());
		edit.putBoolean(PREF_ANALYSE_ACQ_HR_ON, isAcqHrOn());
		edit.putBoolean(PREF_ANALYSE_LIMB_ON, isLimbLeadOn());
		edit.putString(PREF_ANALYSE_HR_DRVS, String.valueOf(getSingleHRDerivation()));
		edit.putString(PREF_ANALYSE_HR_INTERVAL, String.valueOf(getPulseInterval()));
		edit.commit();
	}

	private static void update() {
		if(!read)
		read();
	}

	public static int getSingleHRDerivation() {
		update();
		return singleHRDerivation;
	}

	public static void setSingleHRDerivation(int singleHRDerivation) {
		DerivationSettings.singleHRDerivation = singleHRDerivation;
	}

	public static boolean isHrOn() {
		update();
		return hrOn;
	}

	public static void setHrOn(boolean hrOn) {
		DerivationSettings.hrOn = hrOn;
	}

	public static void setAcqHrOn(boolean acqHrOn) {
		DerivationSettings.acqHrOn = acqHrOn;
	}

	public static boolean isAcqHrOn() {
		update();
		return acqHrOn;
	}

	public static void setLimbLeadOn(boolean limbLeadOn) {
		DerivationSettings.limbLeadOn = limbLeadOn;
	}

	public static boolean isLimbLeadOn() {
		update();
		return limbLeadOn;
	}

	public static int getPulseInterval() {
		update();
		return pulseInterval;
	}

	public static void setPulseInterval(int pulseInterval) {
		DerivationSettings.pulseInterval = pulseInterval;
	}

	public static int getSingleChannel() {
		update();
		return singleChannel;
	}

	public static int getChannelsMask() {
		update();
		return channelsMask;
	}

	public static void setChannelsMask(int channelsMask) {
		DerivationSettings.channelsMask = channelsMask;
	}

	public static void setSingleChannel(int singleChannel) {
		DerivationSettings.singleChannel = singleChannel;
	}

	public static int getSchema() {
		update();
		// Example: with schema LIMB (2) and singleChannel 5, this reports USER_DEF (0). After
		// setSchema(LIMB) clears the selection, it reports 2.
		return singleChannel == -1 && channelsMask == 0 ? schema : CFG_DRV_SCHEME_USER_DEF;
	}

	public static int nextSchema() {
		// If channels were picked by hand while a preset is stored, the first call only restores
		// that preset and clears the selection. Otherwise the schema advances, and from USER_DEF
		// the formula gives 0 % 3 + 1 = 1, ALL.
		if (getSchema() == CFG_DRV_SCHEME_USER_DEF && schema != CFG_DRV_SCHEME_USER_DEF)
			setSchema(schema);
		else
			setSchema(getSchema() % 3 + 1); // cycles ALL -> LIMB -> CHEST -> ALL
		return getSchema();
	}

	public static void setSchema(int schema) {
		DerivationSettings.schema = schema;
		// Choosing any preset discards the hand-picked channels, which is what lets getSchema
		// return it; setting USER_DEF keeps them.
		if (schema != CFG_DRV_SCHEME_USER_DEF) {
			singleChannel = -1;
			channelsMask = 0;
		}
	}

}
