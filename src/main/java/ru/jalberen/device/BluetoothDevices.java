package ru.jalberen.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Known Bluetooth thermal printers, address to name: the paired devices that ThermoPrinters.isMajorClass
 * accepts, plus those picked in settings.
 */
public class BluetoothDevices {

	private static Map<String, String> btDevices = new LinkedHashMap<String, String>();

	public static void add(String address, String name) {
		if (address != null && name != null)
			btDevices.put(address, name);
	}

	/**
	 * Returns null for an unknown address.
	 */
	public static String getName(String address) {
		update();
		return btDevices.get(address);
	}

	public static boolean isPresent(String address, String name) {
		return name != null && name.equals(getName(address));
	}

	/**
	 * The first known printer address, or "" when none is known.
	 */
	public static String getAnyAddress() {
		update();
		return btDevices.isEmpty() ? "" : btDevices.keySet().iterator().next();
	}

	public static boolean isBTPresent() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	private static void update() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return;
		try {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				BluetoothClass btClass = device.getBluetoothClass();
				String name = device.getName();
				if (name != null && ThermoPrinters.isMajorClass(name, btClass == null ? 0 : btClass.getMajorDeviceClass()))
					add(device.getAddress(), name);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
