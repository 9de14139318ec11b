/*
 * Wraps android.util.Log so that messages are written only while debug mode is on, and passes that
 * flag to native code. init takes the flag from the application, and setDebugMode switches logging
 * off on both sides.
 */
package ru.jalberen.utils;

import android.util.Log;

import ru.jalberen.application.ApplicationAtes;

public class Logging {

	 private static final String DEFAULT_TAG = "ru.jalberen.ECG";
	 private static boolean	   isDebugMode = false;			
	
		private static native void SetNativeDebugMode(boolean s);
		
		public static void init(){
			
			isDebugMode = ApplicationAtes.isDebugMode();
		    Logging.SetNativeDebugMode(isDebugMode);	
		}
		
		public static void setDebugMode(boolean  s){
			
			isDebugMode = false;
		    Logging.SetNativeDebugMode(false);
		} 
		
		  /**
		   * Every level method checks the same static flag, which starts false, so messages sent
		   * before init are dropped.
		   */
		  public static void d(String tag, String message){
			  
		      if (isDebugMode)
		        Log.d(tag, message);
		}
		  
		  public static void i(String tag, String message){
			  
		      if (isDebugMode)
		        Log.i(tag, message);
		}
		  
		  public static void v(String tag, String message){
			  
		      if (isDebugMode)
		        Log.v(tag, message);
		}
		  
		  public static void e(String tag, String message){
			  
		      if (isDebugMode)
		        Log.e(tag, message);
		}
		  
		  public static void e(String tag, String message, Throwable tr){ // здесь передается само исключение для его вывода в лог
			 
		      if (isDebugMode)
		        Log.e(tag, message, tr);
		}
		  
		  public static void w(String tag, String message){
			  
		      if (isDebugMode)
		        Log.w(tag, message);
		}
		  
}
