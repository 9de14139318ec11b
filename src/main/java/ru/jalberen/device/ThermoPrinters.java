/*
 * Recognises a thermal printer attached either over USB, by matching the parallel VIDS/PIDS tables
 * against USBDevices, or over Bluetooth, by the address kept in default shared preferences and
 * that device's name prefix. The USB check always runs first, and both paths report nothing unless
 * ProgramSettings says this is the full version. getInstance turns the detected printer into the
 * matching ThermoPrinter singleton. isThermoPrinter and isMajorClass let discovery code classify
 * USB ids and Bluetooth devices.
 */
package ru.jalberen.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.settings.ProgramSettings;

public class ThermoPrinters {
	/**
	 * VIDS[i] and PIDS[i] together describe one printer, and that index also selects the driver in
	 * getInstance, so both arrays must keep the same length and order.
	 */
	public static final int [] VIDS = {0x0619, 0x1AD4, 0x19DB};
	public static final int [] PIDS = {0x0115, 0x000C, 0x0265};
	// from paired devices name
	public static final String BT_DEVICE_NAME_APS = "APS EPM";
	public static final String BT_DEVICE_NAME_MTP = "MTP";
	public static final String BT_DEVICE_NAME_DPU_D3 = "SII DPU-D3";
	public static final String [] BT_DEVICE_NAMES = { BT_DEVICE_NAME_APS, BT_DEVICE_NAME_MTP, BT_DEVICE_NAME_DPU_D3};
	public static final int BT_MAJOR_CLASS_MPT_III_1 = 0x600;
	public static final int BT_MAJOR_CLASS_MPT_III = 0x1F00;
	private static final int TPT_BT_DPUD3 = 4; // SII DPU-D3
	private static final int TPT_BT_MPTIII = 3; // MPT-III
	private static final int TPT_BT_APS = 5; // APS EPM
	public static final int [] BT_MAJOR_CLASS = {BT_MAJOR_CLASS_MPT_III, BT_MAJOR_CLASS_MPT_III_1};
	// preferences
	public static final String PREF_DEVICE_SELECT_BT_SCREEN = "pref_device_select_bt_thermo_screen";
	public static final String PREF_SELECT_BT_THERMO_ADDRESS = "bt_thermo_printer_address";
         
	/**
	 * Gives 0 instead of an id when no table entry is attached over USB or the build is not the
	 * full version.
	 */
	public static int getPresentPID() {
		int index = getPresentThermoPrinterIndex();
		return (index == -1) ? 0 : PIDS[index];
	}
	
	public static int getPresentVID() {
		int index = getPresentThermoPrinterIndex();
		return (index == -1) ? 0 : VIDS[index];
	}
	
	public static ThermoPrinter getInstance() {
		int id = getPresentThermoPrinterIndex();
		// USB wins: the Bluetooth printer is used only when no table entry is attached over USB,
		// so here isPresentPrinter(null) can be true only through its Bluetooth branch.
		if (id == -1 && isPresentPrinter(null)) {
			return getBTInstance();
		}
		// Index 1 gives APS and index 2 gives GeBE; index 0, and every other value including -1,
		// gives DPU203.
		return id == 1 ? ThermoPrinterAPS.getInstance() : (id == 2 ? ThermoPrinterGeBE.getInstance() : ThermoPrinterDPU203.getInstance());
	}
	
	private static int getBTType() {
		if (ProgramSettings.BTThermoEnabled()) {
			String name = BluetoothDevices.getName(getBTPrinterAddress());
			if (BluetoothDevices.isPresent(getBTPrinterAddress(), name)) {
				if (name.indexOf(BT_DEVICE_NAME_DPU_D3) == 0) 
					return TPT_BT_DPUD3; // SII DPU-D3
				else if (name.indexOf(BT_DEVICE_NAME_APS) == 0) 
					return TPT_BT_APS; // APS EPM
				else
					return TPT_BT_MPTIII;
			}
		}
		return 0;
	}
	
	private static ThermoPrinter getBTInstance() {
		if (ProgramSettings.BTThermoEnabled()) {
			String name = BluetoothDevices.getName(getBTPrinterAddress());
			if (BluetoothDevices.isPresent(getBTPrinterAddress(), name)) {
				// Names are matched by prefix, so any name that starts with neither the DPU-D3 nor
				// the APS name gets the MPT driver, whether or not it starts with MTP.
				if (name.indexOf(BT_DEVICE_NAME_DPU_D3) == 0) 
					return ThermoPrinterBTDPUD3.getInstance(); // SII DPU-D3
				else if (name.indexOf(BT_DEVICE_NAME_APS) == 0) 
					return ThermoPrinterBTAPS.getInstance(); // APS EPM
				else
					return ThermoPrinterMPT.getInstance();
			}
		}
		return null;
	}
	
	/**
	 * The context argument is never read, which is why the callers here pass null.
	 */
	public static boolean isPresentPrinter(Context context) {
		if (!ProgramSettings.fullVersion())
			return false;
		if (getPresentThermoPrinterIndex() != -1)
			return true;
		if (ProgramSettings.BTThermoEnabled()) {
			String name = BluetoothDevices.getName(getBTPrinterAddress());
			return BluetoothDevices.isPresent(getBTPrinterAddress(), name);
		}
		return false;
	}
	
	public static String getBTPrinterAddress() {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		String address = preferences.getString(PREF_SELECT_BT_THERMO_ADDRESS, BluetoothDevices.getAnyAddress()); 
		// An empty stored address, or one whose name lookup returns null, is replaced by whatever
		// getAnyAddress gives, but the preference itself is left unchanged.
		if (address == null || address.length() == 0 || BluetoothDevices.getName(address) == null) {
			address = BluetoothDevices.getAnyAddress();
		}
		return address;
	}
	
	public static void setBTPrinterAddress(String address) {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putString(PREF_SELECT_BT_THERMO_ADDRESS, address);
		prefsEditor.commit();
	}
	      
	private static int getPresentThermoPrinterIndex() {
		if (!ProgramSettings.fullVersion())
			return -1;
		// Scans in table order and returns the first attached entry, so when two listed printers
		// are plugged in, the lower index wins.
		for (int i = 0; i < VIDS.length; i++) {
			if (USBDevices.isPresent(VIDS[i], PIDS[i]))
				return i;
		}
		return -1;
	}
	
	public static boolean isThermoPrinter(int vId, int pId) {
		for (int i = 0; i < VIDS.length; i++) {
			if (vId == VIDS[i] && pId == PIDS[i])
				return true;
		}
		return false;
	}
	
	public static boolean isMajorClass(String devName, int btClassMajor) {
		for (int i = 0; i < BT_MAJOR_CLASS.length; i++) {
			if (btClassMajor == BT_MAJOR_CLASS[i])
				return true;
		}
		for (int i = 0; i < BT_DEVICE_NAMES.length; i++) {
			// This is a prefix match again: "MTP-II" is accepted, but "My MTP" is not.
			if (devName.indexOf(BT_DEVICE_NAMES[i]) == 0)
				return true;
		}
		return false;
	}
}
