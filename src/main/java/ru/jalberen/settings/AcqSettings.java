/*
 * Static helpers for acquisition state: the app's file storage path, whether the device type is
 * the demo type, the last patient, and the patient-card flag. The last two are persisted in the
 * default shared preferences.
 */
package ru.jalberen.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.device.SigDeviceHi;

public class AcqSettings {

	/**
	 * Cached copy of the stored patient ID; -1 stands for no patient, both in memory and in
	 * preferences.
	 */
	private static long lastPatientID = -1;
	private static final String PREF_ACQ_LAST_PATIENT_ID = "pref_acq_last_patient_id";
	private static final String PREF_PATIENT_CARD_BD = "pref_patient_card_bd";
	 
	public AcqSettings() {
		super();
		
	}
	
	public static String getStoragePath() {
		return ApplicationAtes.getAppContext().getFilesDir().toString();
	}

	public static boolean isDemo() {
		return SigDeviceHi.getDeviceType() == SigDeviceHi.SIG_DEVICE_TYPE_DEMO;
	}
	
	public static void setLastPatient1(McPatient patient){
		lastPatientID = patient != null ? patient.getID() : -1;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(PREF_ACQ_LAST_PATIENT_ID, lastPatientID);
		// commit writes synchronously, so a following getLastPatient1 sees the new ID.
		edit.commit();
	}

	public static McPatient getLastPatient1(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		// The cached value serves as the default, so before anything is stored it stays -1, and
		// null is returned without touching the database.
		lastPatientID = prefs.getLong(PREF_ACQ_LAST_PATIENT_ID, lastPatientID);
		if (lastPatientID == -1)
			return null;
		return Database.readPatient(ApplicationAtes.getAppContext(), lastPatientID);
	}
	
	public static void setPatientCardWithBD(boolean active){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PREF_PATIENT_CARD_BD, active);
		edit.commit();
	}
	
	public static boolean isPatientCardWithBD(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		// Defaults to true when the flag has never been saved.
		return prefs.getBoolean(PREF_PATIENT_CARD_BD, true);
	}

}
