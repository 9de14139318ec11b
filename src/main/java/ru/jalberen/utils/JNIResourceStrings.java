/*
 * Keeps a static map from numeric ids to localized strings, filled from two parallel resource
 * arrays, for lookup by id. The map is rebuilt when the default locale's ISO3 language differs
 * from the one it was built for, or after close() has cleared it. getResourceString calls init
 * first, so callers do not need to initialise it.
 */
package ru.jalberen.utils;

import android.content.res.Resources;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;

public class JNIResourceStrings {

	 private static String currLang = Locale.getDefault().getISO3Language();
	
	 private static Map<Integer, String> stringsPairs = null;
	 // JNI resource strings
	 private String ResourceStrings = "";
	 
	 public JNIResourceStrings() {
		
		 init();
	 }
	 
	 /**
	  * Answers from the language of the last build, or from the default language at class load if
	  * no build has happened yet.
	  */
	 public static String getXMLLanguage() {
		 
		 if (currLang.equals("rus")) 			
			    return "Russian";
			else 
			   if (currLang.equals("ita"))
					 return "Italian";
			
		 return "English";
	 }
	 
	 public void close(){
		 
			stringsPairs = null;
	 } 
	 
	 /** init
	  * 
	  */
	public static void init(){
		
          String lang = Locale.getDefault().getISO3Language();
          
          if ((stringsPairs != null) && (lang.compareTo(currLang) == 0))
        	  return;
        		  
          Resources res = ApplicationAtes.getAppContext().getResources();
          stringsPairs = new TreeMap<Integer, String> ();
 	      int[] id_strArry = res.getIntArray(R.array.jni_string_indexes);
 	      String[] strArry = res.getStringArray(R.array.jni_strings);
 	
 	      for(int i=0; i< id_strArry.length; i++ ) {
 		   stringsPairs.put(id_strArry[i], strArry[i]);
 	      }
 	      
 	      //set current
 	      currLang = lang;
             
	}
 	
	public String getResourceStrings() {
		return ResourceStrings;
	}

	public void setResourceStrings(String resourceStrings) {
		this.ResourceStrings = resourceStrings;
	}
	
	 public static String getResourceString(int resId) {
		 
		   init();	
 		   String ResourceString = stringsPairs.get(resId);
 		   
 	       // Returns a fresh copy, or an empty string for an unknown id.
 	       return (ResourceString == null) ?  new String("") : new String(ResourceString); 
 	 }
}
