/*
 * Holds the results of one interpretation: three text blocks, a traffic-light colour, and measured
 * parameters keyed by the PT_ ids in separate int and float maps. Parameter lookups read those
 * maps, and getBaseParametersString formats selected float parameters into three fixed-width text
 * lines. Through getIntStr, those lines print "--" for a zero value, or for an axis whose matching
 * duration is absent or not positive. A static id-to-text table, shared by every instance, is
 * loaded from two parallel resource arrays and reloaded when the default locale's language
 * changes; getResourceString reads from it.
 */
package ru.jalberen.interpretation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;

public class InterpretationStrings {
	private String RhythmStrings = "";
	private String DescriptionStrings = "";
	private String DiagnosisStrings = "";
	
	private Map<Integer, Integer> intValues = new HashMap<Integer, Integer>();
	private Map<Integer, Float> floatValues = new HashMap<Integer, Float>();
	/**
	 * Starts as green; setTrafficLight stores any int without checking it against the three HT_
	 * values.
	 */
	private int TrafficColor = HT_INT_CB_OP_HR_GREEN;
	public static final int PT_UNKNOWN = 0;
	public static final int PT_PQ_INT = 1;
	public static final int PT_P_AXE = 2;
	public static final int PT_P_DUR = 3;
	public static final int PT_QRS_AXE = 4;
	public static final int PT_QRS_DUR = 5;
	public static final int PT_QT_INT = 6;
	public static final int PT_QTc_INT = 7;
	public static final int PT_T_AXE = 8;
	public static final int PT_BBQ = 9;
	public static final int PT_EES = 10;
	public static final int PT_P_ST = 11;
	public static final int PT_P_FI = 12;
	public static final int PT_QRS_ST = 13;
	public static final int PT_QRS_FI = 14;
	public static final int PT_R_PEAK = 15;
	public static final int PT_T_ST = 16;
	public static final int PT_T_FI = 17;
	
	public static final int HT_INT_CB_OP_HR_GREEN = 0;
	public static final int HT_INT_CB_OP_HR_YELLOW = 1;
	public static final int HT_INT_CB_OP_HR_RED = 2;
	
	public static final String EMPTY_VALUE_STR = "--";
	
	/**
	 * Shared by all instances, so close() on any instance empties it for the others until the next
	 * init call rebuilds it.
	 */
	private static Map<Integer, String> stringsPairs = null;
	/**
	 * Captured when the class loads; init compares it with the current default language to decide
	 * whether to reload.
	 */
	private static String currLang = Locale.getDefault().getISO3Language();
	
	public InterpretationStrings()
	{
		init();
	}
	
	public void close()
	{
		stringsPairs = null;
	}
	
	public static void init()
	{
		String loc = Locale.getDefault().getISO3Language();
		
		// Rebuilds when the table was never loaded or was cleared by close(), or when the language
		// differs from the one used for the last load.
		if (stringsPairs == null || loc.compareTo(currLang) != 0)
		{
			stringsPairs = new TreeMap<Integer, String>();
			int[] intString = ApplicationAtes.getAppContext().getResources().getIntArray(R.array.interpretation_indexes);
			String[] strings = ApplicationAtes.getAppContext().getResources().getStringArray(R.array.interpretation_strings);
			// The two resource arrays are paired by position, so the strings array must be at
			// least as long as the index array. If an index repeats, the later string replaces the
			// earlier one.
			for(int i=0;i<intString.length; i++)
				stringsPairs.put(intString[i], strings[i]);		
			currLang = loc;
		}
	}
	
	public String getRhythmStrings() {
		return RhythmStrings;
	}
	public void setRhythmStrings(String rhythmStrings) {
		RhythmStrings = rhythmStrings;
	}
	public String getDescriptionStrings() {
		return DescriptionStrings;
	}
	public void setDescriptionStrings(String descriptionStrings) {
		DescriptionStrings = descriptionStrings;
	}
	public String getDiagnosisStrings() {
		return DiagnosisStrings;
	}
	public void setDiagnosisStrings(String diagnosisStrings) {
		DiagnosisStrings = diagnosisStrings;
	}
	
	public void setBaseFloatParameters(float value, int vid)
	{
		floatValues.put(Integer.valueOf(vid), Float.valueOf(value));
	}
	
	public float getBaseFloatParameters(int vid)
	{
		// Unboxing a missing entry throws NullPointerException, so callers must set the id first
		// or use getBaseFloatParametersAsInt.
		return floatValues.get(Integer.valueOf(vid)).floatValue();
	}
	
	public int getBaseFloatParametersAsInt(int vid, int analyseTime)
	{ 
		// Rounds by adding 0.5 and truncating toward zero: 419.6 gives 420, but -12.7 gives -12.
		// An id that was never set returns analyseTime.
		return (int)(floatValues.get(Integer.valueOf(vid))==null?
				analyseTime:(floatValues.get(Integer.valueOf(vid)).floatValue()+0.5));
	}
	
	public void setTrafficLight(int color)
	{
		TrafficColor = color;
	}
	
	public int getTrafficLight()
	{
		return TrafficColor;
	}
	
	public void setBaseIntParameters(int value, int vid)
	{
		intValues.put(Integer.valueOf(vid), Integer.valueOf(value));
	}
	
	public int getBaseIntParameters(int vid)
	{
		// Throws NullPointerException for an id never set.
		return intValues.get(Integer.valueOf(vid)).intValue();
	}
	
	public float getBaseParameter(int vid)
	{
		// The int map is checked first, so an id present in both maps reports its int value; an
		// unknown id yields 0.
		if (intValues != null && intValues.containsKey(Integer.valueOf(vid)))
			return intValues.get(Integer.valueOf(vid)).floatValue();
		if (floatValues != null && floatValues.containsKey(Integer.valueOf(vid)))
			return floatValues.get(Integer.valueOf(vid)).floatValue();
		return 0;
	}
	
	public String getBaseParameterStr(int vid)
	{
		int value = 0;
		if (intValues != null && intValues.containsKey(Integer.valueOf(vid)))
			value = intValues.get(Integer.valueOf(vid));
		else if (floatValues != null && floatValues.containsKey(Integer.valueOf(vid)))
			value = (int) (float) floatValues.get(Integer.valueOf(vid));
		
		return getIntStr(value, vid);
	}
	
	public String getBaseParametersString()
	{
		String separ = System.getProperty("line.separator");
		// Values come only from the float map with a default of 0, so parameters stored through
		// setBaseIntParameters do not appear here.
		String line1 = String.format("%-6s %4s %-6s %-6s %4s %-6s %-6s %4s %-3s", 
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_QRS),
				getIntStr(getBaseFloatParametersAsInt(PT_QRS_DUR,0), PT_QRS_DUR), 
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_MS), 
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_QT),
				getIntStr(getBaseFloatParametersAsInt(PT_QT_INT,0), PT_QT_INT),
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_MS),
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_P_AXE),
				getIntStr(getBaseFloatParametersAsInt(PT_P_AXE,0), PT_P_AXE),
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_DEGREE)
			);
		String line2 = String.format("%-9s %4s %-6s %-6s %4s %-6s %-6s %4s %-3s", 
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_P),
				getIntStr(getBaseFloatParametersAsInt(PT_P_DUR,0), PT_P_DUR), 
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_MS), 
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_Q_TC),
				getIntStr(getBaseFloatParametersAsInt(PT_QTc_INT,0), PT_QTc_INT),
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_MS),
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_QRS_AXE),
				getIntStr(getBaseFloatParametersAsInt(PT_QRS_AXE,0), PT_QRS_AXE),
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_DEGREE)
				);
		// This line has only PQ and the T axis; the three empty arguments, with the wider %14s,
		// keep the T-axis column aligned with the axis columns above.
		String line3 = String.format("%-8s %4s %-6s %-6s %14s %-6s %-6s %4s %-3s", 
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_PQ),
				getIntStr(getBaseFloatParametersAsInt(PT_PQ_INT,0), PT_PQ_INT), 
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_MS), 
				"",
				"",
				"",
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_MEAS_T_AXE),
				getIntStr(getBaseFloatParametersAsInt(PT_T_AXE,0), PT_T_AXE),
				ApplicationAtes.getAppContext().getResources().getString(R.string.STR_DEGREE)
				);
		
		return line1 + separ + line2 + separ + line3;
	}
	
	private String getIntStr(int value, int type)
	{
		// An axis of 0 degrees is a valid reading, so validity is judged by the related duration:
		// P axis by P duration, T axis by QT interval, and QRS axis by QRS duration.
		if (type == PT_QRS_AXE || type == PT_P_AXE || type == PT_T_AXE)
		{
			int testValue = PT_UNKNOWN;
			if (type == PT_P_AXE) testValue = PT_P_DUR;
			if (type == PT_T_AXE) testValue = PT_QT_INT;
			if (type == PT_QRS_AXE) testValue = PT_QRS_DUR;
			if (floatValues.get(Integer.valueOf(testValue)) != null && getBaseFloatParameters(testValue) > 0)
				return String.format("%4d", value);
			return String.format("%4s", EMPTY_VALUE_STR);
		}
		
		// For non-axis types, zero means not measured.
		if (value == 0)
			return String.format("%4s", EMPTY_VALUE_STR);
		return String.format("%4d", value);
	}
	
	public static String getResourceString(int id)
	{
		// Makes sure the table is loaded and matches the current language; an unknown id returns
		// an empty string.
		init();
		String result = stringsPairs.get(Integer.valueOf(id));
		return (result != null)?result:"";
	}
}
