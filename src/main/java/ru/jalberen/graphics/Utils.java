/*
 * Caches the screen size in pixels and a dots-per-inch value scaled per axis, read from the
 * default display on first use. setDisplayerHeight overrides the reported height and clears the
 * cache so the next read queries the display again. Also has small string, number and date
 * helpers.
 */
package ru.jalberen.graphics;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.settings.DisplaySettings;
import ru.jalberen.utils.Common;

public class Utils
{
	public static final int SM_CXSCREEN = 0;
	public static final int SM_CYSCREEN = 1;
	/**
	 * These fields hold 1 until the metrics are first read.
	 */
	private static float densityX = 1;
	private static float densityY = 1;
	private static int metricsX = 1;
	private static int metricsY = 1;
	private static boolean metricsRead;
	/**
	 * -1 means no override, and getDisplayerHeight then falls back to the screen height.
	 */
	private static int displayerHeight = -1;

	/**
	 * Does nothing once the metrics are read. Density is coefficient times dpi, so a 0.65
	 * coefficient at 200 xdpi gives 130. Two device models use fixed coefficients, and all others
	 * take it from DisplaySettings.
	 */
	public static void iniSystemMetrics(Context context)
	{
		if (!metricsRead) {
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			metricsX = metrics.widthPixels;
			metricsY = metrics.heightPixels;
			float coeff;
			if (Build.MODEL.equals("MT0739D")) {
				coeff = 0.65f;
			} else if (Build.MODEL.equals("Ginzzu GT-8110")) {
				coeff = 0.5f;
			} else {
				coeff = DisplaySettings.getDensityCoefficient();
			}
			densityX = coeff * metrics.xdpi;
			densityY = coeff * metrics.ydpi;
			metricsRead = true;
		}
	}

	public static int getSystemMetrics(int index)
	{
		if (!metricsRead) {
			iniSystemMetrics(ApplicationAtes.getAppContext());
		}
		// Any index other than SM_CYSCREEN returns the width.
		return index == SM_CYSCREEN ? metricsY : metricsX;
	}

	public static float getDensity(boolean horizontal)
	{
		if (!metricsRead) {
			iniSystemMetrics(ApplicationAtes.getAppContext());
		}
		return horizontal ? densityX : densityY;
	}

	public static void setDisplayerHeight(int nDisplayerHeight)
	{
		metricsRead = false;
		displayerHeight = nDisplayerHeight;
	}

	public static int getDisplayerHeight()
	{
		return displayerHeight == -1 ? getSystemMetrics(SM_CYSCREEN) : displayerHeight;
	}

	public static int strToIntDef(String s, int defVal)
	{
		return Common.strToIntDef(s, defVal);
	}

	/**
	 * Trims the text, then parses it with the given pattern in the default locale; a parse failure
	 * propagates.
	 */
	public static Date strToDate(String text, String sFormat) throws Exception
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(sFormat);
		text = text.trim();
		return dateFormat.parse(text);
	}

	/**
	 * Splits on LF or CRLF, and split drops trailing empty strings, so "a\r\nb\n" gives ["a",
	 * "b"].
	 */
	public static String[] strToList(String sLines)
	{
		return sLines.split("\\r?\\n");
	}

	/**
	 * Joins the non-blank lines with the platform separator. The counter i puts separators only
	 * between appended lines, so ["a", " ", "b"] becomes "a", separator, "b".
	 */
	public static String listToStr(String[] arrLines)
	{
		String sSeparator = System.getProperty("line.separator");
		int i = 0;
		StringBuilder b = new StringBuilder();
		for (String sLine : arrLines) {
			if (sLine.trim().length() == 0) {
				continue;
			}
			if (i++ != 0) {
				b.append(sSeparator);
			}
			b.append(sLine);
		}
		return b.toString();
	}
}
