/*
 * Static helpers used across the app. They create random numeric names for new exam and export
 * files that do not yet exist, and delete an exam's file, database row and audio notes. They also
 * cover Cyrillic-to-Latin transliteration, calendar fields, null-terminated windows-1251 bytes,
 * zip archiving with progress callbacks, and small preference and dialog helpers. No mutable state
 * is kept, so the methods can be called in any order; naming and deletion rely on McExamine paths
 * and the AcqSettings storage directory.
 */
package ru.jalberen.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.settings.AcqSettings;

public class Common {
	/**
	 * Print logo types that getLogoResID tells apart.
	 */
	private final static int PRINT_LOGO_BW = 0;
	private final static int PRINT_LOGO_COLOR = 1;
	private final static int PRINT_LOGO_THERMO = 2;

	/**
	 * New exam files go in the configured storage directory with the ".1" extension.
	 */
	public static String getUniqFileName(McExamine exam) {
		return getUniqFileName(AcqSettings.getStoragePath(), ".1", exam);
	}

	public static String getExportFileName(McExamine exam) {
		return getExportFileName(exam, ".ecg");
	}

	/**
	 * The name is unique within the directory that holds the exam's own file, found through its
	 * canonical path. An IOException there is printed and null is returned, which callers must
	 * check.
	 */
	public static String getExportFileName(McExamine exam, String ext) {

		String filename = null;

		try {
			filename = getUniqFileName(exam.getFullFile().getCanonicalFile().getParent(), ext, exam);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return filename;
	}


	//transliteration
	public static String transliterate(String message){
		// latin replacements for the cyrillic letters from U+0410 to U+042B and from U+0430 to U+044B
		final String[] abcLatin =new String[] {"A","B","V","G","D","E","Zh","Z",   "I",   "I","K","L","M","N","O","P","R","S","T","U","F","Kh","TS","Ch","Sh","Shch","","Y",   "a","b","v","g","d","e","zh","z","i","i","k","l","m","n","o","p","r","s","t","u","f","kh","ts","ch","sh","shch","","y"};
		String abcCyrillic="";
		ArrayList<String> rmsg = new ArrayList<String>();
		String latMessage="";

		// Builds a 56-character lookup string from the two code point ranges, so a letter's index
		// in it is also the index of its replacement in abcLatin. Two replacements are empty, so
		// those letters are dropped, and characters outside both ranges are copied unchanged.
		for (int i=1040; i<=1067; i++) {
			abcCyrillic += (char)i;
		}
		for (int i=1072; i<=1099; i++) {
			abcCyrillic += (char)i;
		}
		Collections.addAll(rmsg, abcLatin);

		for (int i=0; i<message.length();i++) {
			char symbol = message.charAt(i);
			int symbol_pos = abcCyrillic.indexOf(symbol);

			if (symbol_pos > -1) {
				latMessage +=rmsg.get(symbol_pos);
			} else latMessage+=String.valueOf(symbol);
		}
		return latMessage;
	}

	public static String getUniqFileName(String dir, String ext, McExamine exam) {
		return getIntUniqFileName(dir, ext, exam);
	}

	/**
	 * Draws numbers from 1 to 1610612735 and retries until dir holds no file with that number plus
	 * ext; the exam argument does not affect the name. For example, 12345 with ".ecg" gives
	 * "12345.ecg".
	 */
	public static String getIntUniqFileName(String dir, String ext, McExamine exam) {
		String fileName;
		Random rand = new Random();

		do
		{
			int rand_n = rand.nextInt(1610612735) + 1;
			fileName = String.valueOf(rand_n) + ext;
		}
		while (new File(dir, fileName).exists()); // генерим новое имя, пока такой файл существует


		// getName on a File built from dir and fileName gives back just fileName, so callers get a
		// bare name, not a path.
		return (new File(dir, fileName)).getName();
	}

	@SuppressLint("NewApi")
	public static long[] getCheckedItemIds(ListView list) {

		long[] checkedIds = null;

		// API level 8 and later return the ids directly; older levels scan every row and collect
		// the ids of checked positions.
		if (Build.VERSION.SDK_INT >= 8) {

			checkedIds = list.getCheckedItemIds();

		} else {

			ArrayList<Long> ids = new ArrayList<Long>();

			for (int pos = 0; pos < list.getCount(); pos++)
				if (list.isItemChecked(pos)){
					long inid = list.getItemIdAtPosition(pos);
					ids.add(inid);
				}

			checkedIds = new long[ids.size()];
			for (int i=0; i<checkedIds.length; i++) 
				checkedIds[i] = ids.get(i);
		}

		return checkedIds;
	}

	public static boolean deleteExam(Activity act, long id) {

		boolean result = true;
		// An exam that cannot be read counts as already deleted.
		McExamine e = Database.readExam(act, id);

		if (e == null)
			return true;


		// удалить файл
		File fullFile = e.getFullFile();
		if (fullFile.exists())
			result = fullFile.delete();

		// удалить запись базы данных
		result = result && Database.deleteExam(act, id);

		// Audio notes are removed only after both earlier deletions succeed; a failure there is
		// printed but does not change the result.
		if (result) {
			try {
				ExportAtes.deleteExamAudioFiles(e);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		return result;
	}

	public static int getDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Calendar.MONTH is zero-based, so January gives 0.
	 */
	public static int getMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH);
	}

	public static int getHour(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMin(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}

	public static int getSec(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.SECOND);
	}

	public static int getMSec(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MILLISECOND);
	}

	/**
	 * month is zero-based, as Calendar.set expects, while the output is one-based: day 5 and month
	 * 0 print as "05/01/" followed by the year.
	 */
	public static String getDateStr(int day, int month, int year) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return sdf.format(calendar.getTime());
	}

	/**
	 * Appends a NUL terminator and encodes in windows-1251, giving a C-style byte string; returns
	 * null if that charset is unavailable.
	 */
	public static byte[] getStringBytes(String str) {

		try {
			byte[] bytes = (str + '\0').getBytes("windows-1251");
			return bytes;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Takes the text after the last dot. A name with no dot, or whose only dot is the first
	 * character, gives null; "a.b.c" gives "c" and "a." gives an empty string.
	 */
	public static String extractFileExtension(String fileName) {
		String fileExtension=null;
		int ind = fileName.lastIndexOf('.');
		if ((ind>0) && (ind<fileName.length()))
			fileExtension = fileName.substring(ind+1);
		return fileExtension;
	}

	/**
	 * Mirrors extractFileExtension: "a.b.c" gives "a.b", and a name with no dot or only a leading
	 * dot gives null.
	 */
	public static String extractFilename (String fileName) {
		String filename = null;
		int ind = fileName.lastIndexOf('.');
		if ((ind>0) && (ind<fileName.length()))
			filename = fileName.substring(0, ind);

		return filename;
	}

	/**
	 * files and entryNames are parallel lists: file i is stored under entry name i at best
	 * compression. Any IOException is reported through listener.onText and returns false, and the
	 * finally block closes whatever streams are still open.
	 */
	public static boolean   compressFiles (String zipName, ArrayList<String> files, ArrayList<String> entryNames, CompressProgress listener) {

		int BUFFER = 1024;
		byte data[] = new byte[BUFFER];


		FileInputStream fis = null;
		ZipOutputStream output = null;
		try {
			output = new ZipOutputStream(new FileOutputStream(zipName));
			output.setLevel(Deflater.BEST_COMPRESSION);

			// callback
			if (listener != null) listener.onProgress(0);

			for (int i=0; i<files.size(); i++) {

				//callback
				if (listener != null) listener.onProgress((int) (100.0/files.size())*i);

				fis = new FileInputStream(files.get(i));
				output.putNextEntry(new ZipEntry(entryNames.get(i)));
				int count;
				while ((count = fis.read(data)) > 0) {
					output.write(data, 0, count);
				}
				output.closeEntry();
				fis.close();

				//callback
				if (listener != null) listener.onProgress(0);
			}

			output.close();


		} catch (IOException e) {
			if (listener != null) listener.onText(e.getMessage(), true, 0, e.getLocalizedMessage());
			return false;
		} finally {
			try { if (fis != null) fis.close(); } catch (IOException e) { }
			try { if (output != null) output.close(); } catch (IOException e) { }
		}

		return true;
	}

	/**
	 * Shows the dialog at once and returns it; its OK button only dismisses it.
	 */
	public static AlertDialog showAlert(Context context, int titleResId, int msgResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResId);
		builder.setMessage(msgResId);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.show();
	}

	/**
	 * Both setting helpers use the app's default shared preferences, and commit writes
	 * synchronously.
	 */
	public static long readLongSetting(String field, long valDef) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		return settings.getLong(field, valDef);
	}
	public static void writeLongSetting(String field, long val) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(field, val);
		editor.commit();
	}

	/**
	 * Taking the absolute difference makes the argument order irrelevant, and toDays truncates, so
	 * a 36-hour gap gives 1.
	 */
	public static long daysBetween(Calendar calendarStart, Calendar calendarEnd) {
		long mills1 = calendarEnd.getTimeInMillis();
		long mills2 = calendarStart.getTimeInMillis();

		long diff = Math.abs(mills1 - mills2);

		return TimeUnit.MILLISECONDS.toDays(diff);
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so each
	 * of these gives defValue.
	 */
	public static int strToIntDef(String strNum, int defValue) {
		try {
			return Integer.parseInt(strNum);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * Thermo and colour types get their own drawables; any other value, including PRINT_LOGO_BW,
	 * gets the default logo.
	 */
	public static int getLogoResID (int printLogoType) {
		return (printLogoType == PRINT_LOGO_THERMO) ? R.drawable.brandlogo_thermo
				:
				(printLogoType == PRINT_LOGO_COLOR) ? R.drawable.brandlogo_color
						:
						R.drawable.brandlogo;
	}
}
