/*
 * Keeps a process-wide set of attached USB devices, keyed as uppercase four-digit hex "VID:PID"
 * and fed by add and remove from outside. It also keeps a persisted flag recording that a listed
 * thermal printer has been seen. The first isPresent query runs one FTDI_Usb discovery with an
 * empty filter before answering.
 */
package ru.jalberen.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.settings.ProgramSettings;

public class USBDevices {
	
	private static Map<String, String> usbDevices = new HashMap<String, String>();
    private static boolean inited = false;

    public static void clear() {
		usbDevices.clear();
	}
	
	public static void add(String vId, String pId) {
		usbDevices.put(vId + ":" + pId, pId);
	}

	public static void add(int vId, int pId) {
		// Example: add(0x1AD4, 0x000C) stores the key "1AD4:000C". Callers of the string overloads
		// must pass the same uppercase, zero-padded form, or lookups miss.
		String vid = String.format("%04X", vId);
		String pid = String.format("%04X", pId);
		if (ThermoPrinters.isThermoPrinter(vId, pId))
			printerConnected(true);
		add(vid, pid);
	}
	
	public static void remove(String vId, String pId) {
		usbDevices.remove(vId + ":" + pId);
	}
	
	public static void remove(int vId, int pId) {
		remove(String.format("%04X", vId),String.format("%04X", pId));
	}
	
	public static boolean isPresent(int vId, int pId) {
		return isPresent(String.format("%04X", vId),String.format("%04X", pId));
	}
	
	public static boolean isPresent(String vId, String pId) {
		if (!inited) {
			// inited is set even below API level 12, where UsbManager does not exist, so discovery
			// is attempted at most once per process.
			if (Build.VERSION.SDK_INT >= 12) {
			    FTDI_Usb usb = FTDI_Usb.getInstance();
		    	if (usb != null)
		    		usb.doDiscovery("", null, null);
			}
			inited = true;
		}
		return usbDevices.containsKey(vId + ":" + pId);
	}
	
	public static boolean isUSBPresent(Context context) {
		return (Build.VERSION.SDK_INT >= 12) && ((UsbManager) context.getSystemService(Context.USB_SERVICE)) != null;
	}
	
	private static final String PREF_USB_PRINTER_WAS_CONNECTED = "USB_Printer_Was_Connected";
	
	public static boolean isThermoPrinterWasConnected() {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// This file only ever writes true, so once set the flag stays on here; a printer present
		// right now also sets it.
		boolean result = ProgramSettings.fullVersion() && 
		   (preferences.getBoolean(PREF_USB_PRINTER_WAS_CONNECTED, false) || ThermoPrinters.isPresentPrinter(null)); 
		if (result)
			printerConnected(true);
		return result;
	}
	
		
	protected static void printerConnected(boolean connected) {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putBoolean(PREF_USB_PRINTER_WAS_CONNECTED, connected);
		prefsEditor.commit();
	}
}
