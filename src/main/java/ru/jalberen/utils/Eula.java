/*
 * Shows the license text from a raw resource in a dialog until the user accepts it. Acceptance is
 * stored in a preferences file named after the app's versionCode, so each new versionCode asks
 * again. Accepting stores the flag and reports accepted; refusing or cancelling reports refused
 * and finishes the calling activity. When acceptance is already stored, showEula reports accepted
 * at once without showing a dialog.
 */
package ru.jalberen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;

public class Eula {

	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
	private static final String EULA_PREFIX = "eula_";


	/**
	 * Shows the EULA unless it has already been accepted
	 */
	public static void showEula(Activity activity, final OnEulaResult onEulaResult) {

		if (!isAccepted()) {			
		
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Cancelling, such as with the back button, goes through the cancel listener below and
			// counts as a refusal.
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					accept(onEulaResult);
				}
			});
			builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					refuse(activity, onEulaResult);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					refuse(activity, onEulaResult);
				}
			});		
			builder.setMessage(readFile(activity, R.raw.eula));
			
			builder.create().show();      
			
		} else if (onEulaResult != null) 
		    	onEulaResult.accepted();
			    
	}

		
	private static void accept(OnEulaResult onEulaResult) {
	
		// The flag is stored before the callback, so code run from accepted() already sees
		// isAccepted() return true.
		Eula.setAccepted();
		if (onEulaResult != null) {
			onEulaResult.accepted();
		}
	}

	private static void refuse(Activity activity, OnEulaResult onEulaResult) {
		
		if (onEulaResult != null) {
			onEulaResult.refused();
		}
		// The refused callback runs before the activity is finished.
		activity.finish();
	}

	/**
	 * Reads the raw resource line by line and ends every line with '\n'. An IOException gives an
	 * empty message, and the reader is closed in both cases.
	 */
	private static CharSequence readFile(Activity activity, int id)
	{

		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(id)));
			String line;
			StringBuilder builder = new StringBuilder();
			while ((line = in.readLine()) != null) {
				builder.append(line);
				builder.append('\n');
			}
			return builder;
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}

	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try
			{
				stream.close();
			} catch (IOException e)
			{
			}
		}
	}

	/**
	 * Returns null after printing the error when the package is not found.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		return pi;
	}

	/**
	 * isAccepted reads, and setAccepted writes, the same per-version preferences file and key, so
	 * both must build the file name the same way.
	 */
	public static boolean isAccepted() {

		final  Context context = ApplicationAtes.getAppContext();
		PackageInfo versionInfo = getPackageInfo(context);
		final SharedPreferences preferences = context.getSharedPreferences(EULA_PREFIX + versionInfo.versionCode, Activity.MODE_PRIVATE);

		return preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false);
		
		
	}

	
	public static void setAccepted() {

		final  Context context = ApplicationAtes.getAppContext();
		PackageInfo versionInfo = getPackageInfo(context);
		final SharedPreferences preferences = context.getSharedPreferences(EULA_PREFIX + versionInfo.versionCode, Activity.MODE_PRIVATE);

        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
		
		
	}
}
