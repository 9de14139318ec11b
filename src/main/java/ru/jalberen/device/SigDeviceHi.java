/*
 * Keeps the app's chosen acquisition device and its per-device settings in the default
 * SharedPreferences, and turns that choice into a device object, a connect screen, a channel bit
 * mask and small display helpers. Nearly every query goes through getDeviceType, which rereads the
 * stored type code on each call. It may swap USB types for the Bluetooth ATES type below API level
 * 12, and for the demo type it may copy a bundled recording to storage. Saved addresses and names
 * are reached through parallel if-else chains keyed by type code, so a new type has to appear in
 * each getter and setter chain, in getInstance and in deviceSelect. Channel masks combine a stored
 * mask index with six chest checkbox keys into bits, and getDeviceMask may overwrite that index
 * before reading it.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.settings.AcqSettings;
import ru.jalberen.settings.NoiseSettings;
import ru.jalberen.settings.ProgramSettings;

/**
 * All members are static; the persisted state lives in the default SharedPreferences of
 * ApplicationAtes.getAppContext() and in resource arrays, and REGISTER_DEVICES is the only table
 * held in a field.
 */
public class SigDeviceHi {

	/**
	 * The selected type code is stored under this key as a decimal string: setDeviceType writes it
	 * and getDeviceType parses it back.
	 */
	public static final String PREF_DISPLAY_ACQ_REAL_DEVICE_TYPE = "pref_real_device_type";

	/**
	 * Type codes are persisted and compared with parsed entries of pref_acq_devices_values, so
	 * they are not contiguous and must not be renumbered; DEMO (0) has no address key, no name key
	 * and no device object.
	 */
	public static final int SIG_DEVICE_TYPE_DEMO = 0;
	public static final int SIG_DEVICE_TYPE_BLUETOOTH = 1;
	public static final int SIG_DEVICE_TYPE_USB = 2;
	public static final int SIG_DEVICE_TYPE_ALTON_BT = 3;
	public static final int SIG_DEVICE_TYPE_ALTON_03_06_106_BT = 102;
	/**
	 * WAVE is the only type with a saved name but no saved address, and isOneChannelDevice always
	 * treats it as one-channel.
	 */
	public static final int SIG_DEVICE_TYPE_WAVE = 4;
	public static final int SIG_DEVICE_TYPE_AXION = 5;
	public static final int SIG_DEVICE_TYPE_AXION_BT = 101;
	public static final int SIG_DEVICE_TYPE_ALTON_USB = 7;
	public static final int SIG_DEVICE_TYPE_PS8EX = 10;
	public static final int SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB = 12;
	/**
	 * ATES_BT is also what getDeviceType returns in place of any USB type below API level 12.
	 */
	public static final int SIG_DEVICE_TYPE_ATES_BT = 100;
	public static final int SIG_DEVICE_TYPE_ATES_USB = 9;
	public static final int SIG_DEVICE_TYPE_ATES2_BT = 16;

	public static final int SIG_DEVICE_TYPE_MICTO = 11;
	public static final int SIG_DEVICE_TYPE_KADIMIN = 103;
	public static final int SIG_DEVICE_TYPE_LIVEECG = 14;
	/**
	 * getBatteryColor uses these as inclusive upper bounds: up to -1 is gray, 0 to 33 red, 34 to
	 * 66 amber and anything above 66 green.
	 */
	public static final int HTSD_BATTERY_LEVEL_RED = 33;
	public static final int HTSD_BATTERY_LEVEL_YELLOW = 66;
	public static final int HTSD_BATTERY_LEVEL_UNKNOWN = -1;

	/**
	 * Types for which isNeedRegistration returns true; DEMO, ATES_BT, ATES_USB and ATES2_BT are
	 * not listed, so those types never require registration.
	 */
	static int[] REGISTER_DEVICES = { SIG_DEVICE_TYPE_BLUETOOTH,
		SIG_DEVICE_TYPE_USB,
		SIG_DEVICE_TYPE_ALTON_BT,
		SIG_DEVICE_TYPE_ALTON_03_06_106_BT,
		SIG_DEVICE_TYPE_WAVE,
	    SIG_DEVICE_TYPE_AXION,
	    SIG_DEVICE_TYPE_ALTON_USB,
	    SIG_DEVICE_TYPE_PS8EX,
        SIG_DEVICE_TYPE_MICTO,
        SIG_DEVICE_TYPE_AXION_BT,
	    SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB,
	    SIG_DEVICE_TYPE_LIVEECG,
        SIG_DEVICE_TYPE_KADIMIN};


	/**
	 * Linear search of REGISTER_DEVICES, and any code not listed, including undefined ones, gives
	 * false. Example: 14 (LIVEECG) is found and gives true, 9 (ATES_USB) is not and gives false.
	 */
	public static boolean isNeedRegistration(int type) {
		boolean result = false;
		for (int i = 0; i < REGISTER_DEVICES.length; i++) {
			if (REGISTER_DEVICES[i] == type) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Picks the colour of the first threshold the level does not exceed. Example: 50 is above 33
	 * but not above 66, so the amber rgb(203, 150, 50) is returned; 80 gives green rgb(0, 128, 64)
	 * and -5 gives gray.
	 */
	public static int getBatteryColor(int batteryLevel) {
		int result = Color.GRAY;
		if (batteryLevel <= HTSD_BATTERY_LEVEL_UNKNOWN) {
			result = Color.GRAY;
		} else
			if (batteryLevel <= HTSD_BATTERY_LEVEL_RED) {
				result = Color.rgb(255, 0, 0);
			} else
				if (batteryLevel <= HTSD_BATTERY_LEVEL_YELLOW) {
					result = Color.rgb(203, 150, 50);
				} else {
					result = Color.rgb(0, 128, 64);
				}

		return result;
	}

	/**
	 * Текущее устройство требует регистрации
	 */
	public static boolean isNeedRegistrationCurrent() {
		// Rereads the stored type on each call, including the below-API-12 substitution that
		// getDeviceType applies.
		return isNeedRegistration(getDeviceType());
	}

	/**
	 * Инверсия сигнала определяется битом 2 восьмого символа регистрационного номера
	 */
	public static boolean isRevertSignal() {
		String registerId = ProgramSettings.getDeviceRegisterID();
		// Only a nine-character ID is considered; null or any other length gives false. The eighth
		// character (index 7) is parsed as a decimal number, and true means its bit of value 4 is
		// clear: a '3' (binary 011) gives true, a '5' (binary 101) gives false. A non-digit there
		// makes parseInt throw NumberFormatException, which this method does not catch.
		return registerId != null && registerId.length() == 9
				&& (Integer.parseInt(registerId.substring(7, 8)) & 4) == 0;
	}

	public static void setDeviceType(int type) {

		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = sharedPref.edit();
		// Stored as a string because getDeviceType reads the key with getString and parses it;
		// commit writes synchronously, so the next getDeviceType call already sees the new type.
		editor.putString(PREF_DISPLAY_ACQ_REAL_DEVICE_TYPE, String.valueOf(type));
		editor.commit();
	}

	/**
	 * Per-type keys for the saved display name and address of a device; each getter and setter
	 * chain below maps a type code to one of them, WAVE has only a name key and DEMO has none.
	 */
	private static final String PREF_DEVICE_SELECT_USB_NAME = "pref_device_select_usb_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_WAVE_NAME = "pref_device_select_wave_name";//$NON-NLS-1$

	private static final String PREF_DEVICE_SELECT_USB_ADDRESS = "pref_device_select_usb";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_BT_ADDRESS = "pref_device_select_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_BT_NAME = "pref_device_select_bt_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ALTON_BT_ADDRESS = "pref_device_select_alton_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ALTON_03_06_103_BT_NAME = "pref_device_select_alton_03_06_103_bt_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ALTON_03_06_106_BT_ADDRESS = "pref_device_select_alton_03_06_106_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ALTON_BT_NAME = "pref_device_select_alton_bt_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_AXION_BT_NAME = "pref_device_select_axion_bt_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_AXION_ADDRESS = "pref_device_select_axion";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_AXION_NAME = "pref_device_select_axion_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_AXION_BT_ADDRESS = "pref_device_select_axion_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ALTON_USB_NAME = "pref_device_select_alton_usb_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ALTON_USB_ADDRESS = "pref_device_select_alton_usb";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_AXION_36_04_USB_NAME = "pref_device_select_axion_36_04_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_AXION_36_04_USB_ADDRESS = "pref_device_select_axion_36_04";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ATES_BT_ADDRESS = "pref_device_select_ates_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_LIVEECG_BT_ADDRESS = "pref_device_select_liveecg_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ATES2_BT_ADDRESS = "pref_device_select_ates2_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ATES_BT_NAME = "pref_device_select_ates_bt_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_LIVEECG_BT_NAME = "pref_device_select_liveecg_bt_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ATES2_BT_NAME = "pref_device_select_ates2_bt_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ATES_USB_NAME = "pref_device_select_ates_usb_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_ATES_USB_ADDRESS = "pref_device_select_ates_usb";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_PS8EX_BT_ADDRESS = "pref_device_select_ps8ex_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_PS8EX_BT_NAME = "pref_device_select_ps8ex_bt_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_MICTO_BT_ADDRESS = "pref_device_select_micto_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_MICTO_BT_NAME = "pref_device_select_micto_bt_name";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_KADIMIN_BT_ADDRESS = "pref_device_select_kadimin_bt";//$NON-NLS-1$
	private static final String PREF_DEVICE_SELECT_KADIMIN_BT_NAME = "pref_device_select_kadimin_bt_name";//$NON-NLS-1$

	public static final String PREF_DEVICE_CHEST_MASK = "pref_mask_chest_drvs";
	public static final String PREF_DEVICE_MASK = "pref_device_mask";

	/**
	 * Mask index values stored under PREF_DEVICE_MASK; getDeviceMask maps them to channel bits and
	 * also accepts 255 as meaning every channel.
	 */
	public static final int DEV_MASK_ALL = 0;
	public static final int DEV_MASK_STD = 1;
	public static final int DEV_MASK_STD_AND_CHEST_PART = 2;

	/**
	 * Возвращаем код выбранного устройства
	 */
	public static int getDeviceType() {
		// Nothing is cached: each call reads preferences and resources again, so a setDeviceType
		// takes effect at the very next call.
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// When the key has never been saved, the fallback is the last entry of
		// pref_acq_devices_entries, parsed as a number.
		String[] values = context.getResources().getStringArray(R.array.pref_acq_devices_entries);
		int result = SIG_DEVICE_TYPE_ATES_USB;

		// If the stored or fallback string is not a number the NumberFormatException is swallowed
		// and the type stays ATES_USB (9), the initial value above.
		try {
			result = Integer.valueOf(sharedPref.getString(PREF_DISPLAY_ACQ_REAL_DEVICE_TYPE, String.valueOf(values[values.length - 1])));
		} catch (NumberFormatException e) {
		}

		/*
		 * конкретное устройство для старых платформ
		 */
		boolean isNeedFixDevice = result == SIG_DEVICE_TYPE_USB ||
				result == SIG_DEVICE_TYPE_ATES_USB ||
				result == SIG_DEVICE_TYPE_ALTON_USB ||
				result == SIG_DEVICE_TYPE_AXION ||
                result == SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB;
		// Below API level 12 the USB-connected types USB, ATES_USB, ALTON_USB, AXION and
		// AXION_EKZT_3_6_04_USB are replaced by ATES_BT (100). The stored preference is not
		// changed, so the same substitution is made on every call, and on such platforms
		// getInstance and deviceSelect never see a USB type.
		if (isNeedFixDevice) {
			if (Build.VERSION.SDK_INT < 12) {
				result = SIG_DEVICE_TYPE_ATES_BT;
			}
		}

		// With DEMO selected, every call checks for demo.ecg under the storage path and copies the
		// bundled recording when it is absent; the full version copies R.raw.demo and any other
		// version R.raw.demo_1. The boolean result of the copy is ignored here.
		if (result == SigDeviceHi.SIG_DEVICE_TYPE_DEMO) {
			File testDemo = new File(AcqSettings.getStoragePath(), "demo.ecg");
			if (!testDemo.exists()) {
				copyDemoFile(context, context.getResources().openRawResource(ProgramSettings.fullVersion() ? R.raw.demo : R.raw.demo_1));
			}
		}
		return result;
	}

	/**
	 * Returns true only when the whole stream was written and the output was closed. I/O errors
	 * are printed and reported as false. The input stream is closed on every path.
	 */
	public static boolean copyDemoFile(Context context, InputStream in) {
		boolean result = false;
		FileOutputStream fOut = null;
		try {
			// openFileOutput accepts only a bare file name, so getName() keeps just "demo.ecg" and
			// the file is created in the app's private files area; MODE_PRIVATE replaces any
			// existing content.
			fOut = context.openFileOutput(new File(AcqSettings.getStoragePath(), "demo.ecg").getName(), Context.MODE_PRIVATE);
			byte[] buf = new byte[10240];
			int len;
			// Copies in 10240-byte chunks and stops when read returns -1 at the end of the stream;
			// a read returning 0 would also end the loop.
			while ((len = in.read(buf, 0, buf.length)) > 0) {
				fOut.write(buf, 0, len);
			}
			// Closing inside the try means an IOException thrown by close leaves result false; the
			// second close in the finally block then has no effect on the already closed stream.
			fOut.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Покупные устройства
	 * 
	 * @param typeRemote
	 */
	public static String getDeviceDescription(int typeRemote) {
		String result = "";//$NON-NLS-1$
		Context context = ApplicationAtes.getAppContext();
		String[] devBill = context.getResources().getStringArray(R.array.pref_billing_devices_entries);
		String[] devBillValues = context.getResources().getStringArray(R.array.pref_acq_devices_values);
		// Walks pref_billing_devices_entries and reads pref_acq_devices_values at the same index,
		// so the two arrays must be parallel and the values array at least as long. The first
		// entry whose parsed value equals typeRemote is returned, and no match gives an empty
		// string.
		for (int i = 0; i < devBill.length; i++) {
			if (typeRemote == Integer.parseInt(devBillValues[i])) {
				result = devBill[i];
				break;
			}
		}

		return result;
	}

	/**
	 * По текущему коду определяем адрес
	 */
	public static String getCurrentDeviceAddress() {
		// Combines getDeviceType, with its API-level substitution, and the per-type address lookup
		// below.
		return getRealDeviceAddress(getDeviceType());
	}

	/**
	 * адрес определенного устройства
	 * 
	 * @param typeRemote
	 */
	public static String getRealDeviceAddress(int typeRemote) {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		String result = ""; //$NON-NLS-1$

		// Reads the address key for the given type; WAVE, DEMO and any undefined code have no key
		// and give an empty string, as does a type whose address was never saved.
		if (typeRemote == SIG_DEVICE_TYPE_USB) {
			result = sharedPref.getString(PREF_DEVICE_SELECT_USB_ADDRESS, "");//$NON-NLS-1$
		} else
			if (typeRemote == SIG_DEVICE_TYPE_ATES_USB) {
				result = sharedPref.getString(PREF_DEVICE_SELECT_ATES_USB_ADDRESS, "");//$NON-NLS-1$
			} else
				if (typeRemote == SIG_DEVICE_TYPE_ALTON_USB) {
					result = sharedPref.getString(PREF_DEVICE_SELECT_ALTON_USB_ADDRESS, "");//$NON-NLS-1$
				} else
					if (typeRemote == SIG_DEVICE_TYPE_BLUETOOTH) {
						result = sharedPref.getString(PREF_DEVICE_SELECT_BT_ADDRESS, "");//$NON-NLS-1$
					} else
						if (typeRemote == SIG_DEVICE_TYPE_ATES_BT) {
							result = sharedPref.getString(PREF_DEVICE_SELECT_ATES_BT_ADDRESS, "");//$NON-NLS-1$
						} else
							if (typeRemote == SIG_DEVICE_TYPE_ATES2_BT) {
								result = sharedPref.getString(PREF_DEVICE_SELECT_ATES2_BT_ADDRESS, "");//$NON-NLS-1$
							} else
								if (typeRemote == SIG_DEVICE_TYPE_MICTO) {
									result = sharedPref.getString(PREF_DEVICE_SELECT_MICTO_BT_ADDRESS, "");//$NON-NLS-1$
								} else if (typeRemote == SIG_DEVICE_TYPE_KADIMIN) {
									result = sharedPref.getString(PREF_DEVICE_SELECT_KADIMIN_BT_ADDRESS, "");//$NON-NLS-1$
								} else
									if (typeRemote == SIG_DEVICE_TYPE_LIVEECG) {
										result = sharedPref.getString(PREF_DEVICE_SELECT_LIVEECG_BT_ADDRESS, "");//$NON-NLS-1$
									} else
										if (typeRemote == SIG_DEVICE_TYPE_ALTON_BT) {
											result = sharedPref.getString(PREF_DEVICE_SELECT_ALTON_BT_ADDRESS, "");//$NON-NLS-1$
										} else
											if (typeRemote == SIG_DEVICE_TYPE_ALTON_03_06_106_BT) {
												result = sharedPref.getString(PREF_DEVICE_SELECT_ALTON_03_06_106_BT_ADDRESS, "");//$NON-NLS-1$
											} else
												if (typeRemote == SIG_DEVICE_TYPE_AXION_BT) {
													result = sharedPref.getString(PREF_DEVICE_SELECT_AXION_BT_ADDRESS, "");//$NON-NLS-1$
												} else
													if (typeRemote == SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB) {
														result = sharedPref.getString(PREF_DEVICE_SELECT_AXION_36_04_USB_ADDRESS, "");//$NON-NLS-1$
													} else
														if (typeRemote == SIG_DEVICE_TYPE_PS8EX) {
															result = sharedPref.getString(PREF_DEVICE_SELECT_PS8EX_BT_ADDRESS, "");//$NON-NLS-1$
														} else
																if (typeRemote == SIG_DEVICE_TYPE_AXION) {
															result = sharedPref.getString(PREF_DEVICE_SELECT_AXION_ADDRESS, "");//$NON-NLS-1$
														}

		return result;
	}

	/**
	 * сохраняем адрес устройства для переданного кода
	 * 
	 * @param typeRemote
	 * @param addrValue
	 */
	public static void setRealDeviceAddress(int typeRemote, String addrValue) {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// Each branch writes one key with a synchronous commit, and the keys match those read by
		// getRealDeviceAddress, so a saved address reads back unchanged. A type with no address
		// key, such as WAVE or DEMO, writes nothing and signals nothing to the caller.
		if (typeRemote == SIG_DEVICE_TYPE_USB) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(PREF_DEVICE_SELECT_USB_ADDRESS, addrValue);
			editor.commit();
		} else
			if (typeRemote == SIG_DEVICE_TYPE_ATES_USB) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(PREF_DEVICE_SELECT_ATES_USB_ADDRESS, addrValue);
				editor.commit();
			} else
				if (typeRemote == SIG_DEVICE_TYPE_ATES_BT) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(PREF_DEVICE_SELECT_ATES_BT_ADDRESS, addrValue);
					editor.commit();
				} else
					if (typeRemote == SIG_DEVICE_TYPE_ATES2_BT) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString(PREF_DEVICE_SELECT_ATES2_BT_ADDRESS, addrValue);
						editor.commit();
					} else
						if (typeRemote == SIG_DEVICE_TYPE_MICTO) {
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString(PREF_DEVICE_SELECT_MICTO_BT_ADDRESS, addrValue);
							editor.commit();
						} else if (typeRemote == SIG_DEVICE_TYPE_KADIMIN) {
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString(PREF_DEVICE_SELECT_KADIMIN_BT_ADDRESS, addrValue);
							editor.commit();
						} else if (typeRemote == SIG_DEVICE_TYPE_LIVEECG) {
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString(PREF_DEVICE_SELECT_LIVEECG_BT_ADDRESS, addrValue);
							editor.commit();
						} else
							if (typeRemote == SIG_DEVICE_TYPE_ALTON_USB) {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putString(PREF_DEVICE_SELECT_ALTON_USB_ADDRESS, addrValue);
								editor.commit();
							} else
								if (typeRemote == SIG_DEVICE_TYPE_AXION_BT) {
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString(PREF_DEVICE_SELECT_AXION_BT_ADDRESS, addrValue);
									editor.commit();
								} else
									if (typeRemote == SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB) {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString(PREF_DEVICE_SELECT_AXION_36_04_USB_ADDRESS, addrValue);
										editor.commit();
									} else
										if (typeRemote == SIG_DEVICE_TYPE_BLUETOOTH) {
											SharedPreferences.Editor editor = sharedPref.edit();
											editor.putString(PREF_DEVICE_SELECT_BT_ADDRESS, addrValue);
											editor.commit();
										} else
											if (typeRemote == SIG_DEVICE_TYPE_ALTON_BT) {
												SharedPreferences.Editor editor = sharedPref.edit();
												editor.putString(PREF_DEVICE_SELECT_ALTON_BT_ADDRESS, addrValue);
												editor.commit();
											} else
												if (typeRemote == SIG_DEVICE_TYPE_ALTON_03_06_106_BT) {
													SharedPreferences.Editor editor = sharedPref.edit();
													editor.putString(PREF_DEVICE_SELECT_ALTON_03_06_106_BT_ADDRESS, addrValue);
													editor.commit();
												} else
													if (typeRemote == SIG_DEVICE_TYPE_PS8EX) {
														SharedPreferences.Editor editor = sharedPref.edit();
														editor.putString(PREF_DEVICE_SELECT_PS8EX_BT_ADDRESS, addrValue);
														editor.commit();
													} else
															if (typeRemote == SIG_DEVICE_TYPE_AXION) {
														SharedPreferences.Editor editor = sharedPref.edit();
														editor.putString(PREF_DEVICE_SELECT_AXION_ADDRESS, addrValue);
														editor.commit();
													}
	}

	/**
	 * Returns the saved name of whichever type getDeviceType reports now, so after the
	 * below-API-12 substitution it is the ATES_BT name.
	 */
	public static String getCurrentDeviceFullName() {
		return getRealDeviceFullName(getDeviceType());
	}

	/**
	 * возвращаем имя устройства
	 * 
	 * @param realType
	 */
	public static String getRealDeviceNameOnly(int realType) {
		String address = getRealDeviceAddress(realType);
		String name = getRealDeviceFullName(realType);
		// replaceAll treats the address as a regular expression and removes every match from the
		// saved name before trimming. Example: name "Monitor DEV-1" with address "DEV-1" becomes
		// "Monitor"; an empty address matches the empty string everywhere and leaves the name
		// unchanged apart from trimming.
		return name.replaceAll(address, "").trim();
	}

	public static String getRealDeviceFullName(int typeRemote) {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		String result = ""; //$NON-NLS-1$

		// Reads the name key for the type; DEMO and undefined codes give an empty string. The
		// ALTON_03_06_106_BT branch reads the same key its setter writes, so a saved name reads
		// back unchanged.
		if (typeRemote == SIG_DEVICE_TYPE_WAVE) {
			result = sharedPref.getString(PREF_DEVICE_SELECT_WAVE_NAME, "");//$NON-NLS-1$
		} else
			if (typeRemote == SIG_DEVICE_TYPE_USB) {
				result = sharedPref.getString(PREF_DEVICE_SELECT_USB_NAME, "");//$NON-NLS-1$
			} else
				if (typeRemote == SIG_DEVICE_TYPE_ATES_USB) {
					result = sharedPref.getString(PREF_DEVICE_SELECT_ATES_USB_NAME, "");//$NON-NLS-1$
				} else
					if (typeRemote == SIG_DEVICE_TYPE_ALTON_USB) {
						result = sharedPref.getString(PREF_DEVICE_SELECT_ALTON_USB_NAME, "");//$NON-NLS-1$
					} else
						if (typeRemote == SIG_DEVICE_TYPE_BLUETOOTH) {
							result = sharedPref.getString(PREF_DEVICE_SELECT_BT_NAME, "");//$NON-NLS-1$
						} else
							if (typeRemote == SIG_DEVICE_TYPE_ATES_BT) {
								result = sharedPref.getString(PREF_DEVICE_SELECT_ATES_BT_NAME, "");//$NON-NLS-1$
							} else
								if (typeRemote == SIG_DEVICE_TYPE_ATES2_BT) {
									result = sharedPref.getString(PREF_DEVICE_SELECT_ATES2_BT_NAME, "");//$NON-NLS-1$
								} else
									if (typeRemote == SIG_DEVICE_TYPE_AXION_BT) {
										result = sharedPref.getString(PREF_DEVICE_SELECT_AXION_BT_NAME, "");//$NON-NLS-1$
									} else
										if (typeRemote == SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB) {
											result = sharedPref.getString(PREF_DEVICE_SELECT_AXION_36_04_USB_NAME, "");//$NON-NLS-1$
										} else if (typeRemote == SIG_DEVICE_TYPE_MICTO) {
											result = sharedPref.getString(PREF_DEVICE_SELECT_MICTO_BT_NAME, "");//$NON-NLS-1$
										} else if (typeRemote == SIG_DEVICE_TYPE_KADIMIN) {
											result = sharedPref.getString(PREF_DEVICE_SELECT_KADIMIN_BT_NAME, "");//$NON-NLS-1$
										} else if (typeRemote == SIG_DEVICE_TYPE_LIVEECG) {
											result = sharedPref.getString(PREF_DEVICE_SELECT_LIVEECG_BT_NAME, "");//$NON-NLS-1$
										} else
											if (typeRemote == SIG_DEVICE_TYPE_ALTON_BT) {
												result = sharedPref.getString(PREF_DEVICE_SELECT_ALTON_BT_NAME, "");//$NON-NLS-1$
											} else
												if (typeRemote == SIG_DEVICE_TYPE_ALTON_03_06_106_BT) {
													result = sharedPref.getString(PREF_DEVICE_SELECT_ALTON_03_06_103_BT_NAME, "");//$NON-NLS-1$
												} else
													if (typeRemote == SIG_DEVICE_TYPE_PS8EX) {
														result = sharedPref.getString(PREF_DEVICE_SELECT_PS8EX_BT_NAME, "");//$NON-NLS-1$
													} else
															if (typeRemote == SIG_DEVICE_TYPE_AXION) {
														result = sharedPref.getString(PREF_DEVICE_SELECT_AXION_NAME, "");//$NON-NLS-1$
													}

		return result;
	}

	/**
	 * Stores the display name for the type. WAVE has a name key here although it has no address
	 * key.
	 */
	public static void setRealDeviceFullName(int typeRemote, String nameValue) {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// Same pattern as setRealDeviceAddress: one synchronous commit in the matching branch and
		// no write for DEMO or any undefined code.
		if (typeRemote == SIG_DEVICE_TYPE_USB) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(PREF_DEVICE_SELECT_USB_NAME, nameValue);
			editor.commit();
		} else
			if (typeRemote == SIG_DEVICE_TYPE_ATES_USB) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(PREF_DEVICE_SELECT_ATES_USB_NAME, nameValue);
				editor.commit();
			} else
				if (typeRemote == SIG_DEVICE_TYPE_ALTON_USB) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(PREF_DEVICE_SELECT_ALTON_USB_NAME, nameValue);
					editor.commit();
				} else
					if (typeRemote == SIG_DEVICE_TYPE_BLUETOOTH) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString(PREF_DEVICE_SELECT_BT_NAME, nameValue);
						editor.commit();
					} else
						if (typeRemote == SIG_DEVICE_TYPE_ATES_BT) {
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString(PREF_DEVICE_SELECT_ATES_BT_NAME, nameValue);
							editor.commit();
						} else
							if (typeRemote == SIG_DEVICE_TYPE_ATES2_BT) {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putString(PREF_DEVICE_SELECT_ATES2_BT_NAME, nameValue);
								editor.commit();
							} else if (typeRemote == SIG_DEVICE_TYPE_MICTO) {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putString(PREF_DEVICE_SELECT_MICTO_BT_NAME, nameValue);
								editor.commit();
							} else if (typeRemote == SIG_DEVICE_TYPE_KADIMIN) {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putString(PREF_DEVICE_SELECT_KADIMIN_BT_NAME, nameValue);
								editor.commit();
							} else if (typeRemote == SIG_DEVICE_TYPE_LIVEECG) {
								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putString(PREF_DEVICE_SELECT_LIVEECG_BT_NAME, nameValue);
								editor.commit();
							} else
								if (typeRemote == SIG_DEVICE_TYPE_WAVE) {
									SharedPreferences.Editor editor = sharedPref.edit();
									editor.putString(PREF_DEVICE_SELECT_WAVE_NAME, nameValue);
									editor.commit();
								} else
									if (typeRemote == SIG_DEVICE_TYPE_ALTON_BT) {
										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString(PREF_DEVICE_SELECT_ALTON_BT_NAME, nameValue);
										editor.commit();
									} else
										if (typeRemote == SIG_DEVICE_TYPE_ALTON_03_06_106_BT) {
											SharedPreferences.Editor editor = sharedPref.edit();
											editor.putString(PREF_DEVICE_SELECT_ALTON_03_06_103_BT_NAME, nameValue);
											editor.commit();
										} else
											if (typeRemote == SIG_DEVICE_TYPE_AXION_BT) {
												SharedPreferences.Editor editor = sharedPref.edit();
												editor.putString(PREF_DEVICE_SELECT_AXION_BT_NAME, nameValue);
												editor.commit();
											} else
												if (typeRemote == SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB) {
													SharedPreferences.Editor editor = sharedPref.edit();
													editor.putString(PREF_DEVICE_SELECT_AXION_36_04_USB_NAME, nameValue);
													editor.commit();
												} else
													if (typeRemote == SIG_DEVICE_TYPE_PS8EX) {
														SharedPreferences.Editor editor = sharedPref.edit();
														editor.putString(PREF_DEVICE_SELECT_PS8EX_BT_NAME, nameValue);
														editor.commit();
													} else
															if (typeRemote == SIG_DEVICE_TYPE_AXION) {
														SharedPreferences.Editor editor = sharedPref.edit();
														editor.putString(PREF_DEVICE_SELECT_AXION_NAME, nameValue);
														editor.commit();
													}
	}

	/**
	 * возвращает экземпляр устройства, с которым работаем
	 */
	public static SigDevice getInstance() {
		// A single getDeviceType call chooses the object. DEMO and undefined codes fall through to
		// null, so callers must handle a null device. AXION and AXION_EKZT_3_6_04_USB both yield
		// AxionUSBDevice, and below API level 12 the USB branches are unreachable.
		int deviceType = getDeviceType();

		if (deviceType == SIG_DEVICE_TYPE_WAVE)
			return WaveDevice.getInstance();
		else
			if (deviceType == SIG_DEVICE_TYPE_BLUETOOTH)
				return BluetoothHelper.getInstance();
			else
				if (deviceType == SIG_DEVICE_TYPE_ALTON_BT)
					return AltonBluetoothHelper.getInstance();
				else
					if (deviceType == SIG_DEVICE_TYPE_ALTON_03_06_106_BT)
						return KatzBluetoothHelper.getInstance();
					else
						if (deviceType == SIG_DEVICE_TYPE_AXION_BT)
							return AxionBluetoothHelper.getInstance();
						else
							if (deviceType == SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB)
								return AxionUSBDevice.getInstance();
							else
								if (deviceType == SIG_DEVICE_TYPE_ATES_BT)
									return AtesBluetoothHelper.getInstance();
								else
									if (deviceType == SIG_DEVICE_TYPE_ATES2_BT)
										return Ates2BluetoothHelper.getInstance();
									else
										if (deviceType == SIG_DEVICE_TYPE_MICTO)
											return MictoBluetoothHelper.getInstance();
										else if (deviceType == SIG_DEVICE_TYPE_KADIMIN)
											return KadiminBluetoothHelper.getInstance();
										else if (deviceType == SIG_DEVICE_TYPE_LIVEECG)
											return LiveECGBluetoothHelper.getInstance();
										else
											if (deviceType == SIG_DEVICE_TYPE_PS8EX)
												return NeurosoftBluetoothHelper.getInstance();
											else
												if (deviceType == SIG_DEVICE_TYPE_AXION)
													return AxionUSBDevice.getInstance();
												else
													if (deviceType == SIG_DEVICE_TYPE_USB)
														return EasyPocketUSBDevice.getInstance();
													else
														if (deviceType == SIG_DEVICE_TYPE_ALTON_USB)
															return FTDI_Usb.getInstance();
														else
															if (deviceType == SIG_DEVICE_TYPE_ATES_USB)
																return AtesUSBDevice.getInstance();

		return null;
	}

	/**
	 * Builds the connect screen for the current type and starts it for a result with
	 * resultCodeValue as the request code, so the caller's onActivityResult receives it. Bluetooth
	 * types open BluetoothConnectActivity with the saved address and name plus, depending on the
	 * type, a device_select_names array or a major_class value; USB types open USBConnectActivity
	 * and WAVE opens DeviceConnectingActivity.
	 */
	public static void deviceSelect(Activity a, int resultCodeValue) {

		Intent intent = null;

		int deviceType = SigDeviceHi.getDeviceType();
		if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH) {
			// The helper's instance is requested before its static values are read, and the
			// returned object is not kept.
			BluetoothHelper.getInstance();
			intent = new Intent(a, BluetoothConnectActivity.class);
			intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH));
			intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_BLUETOOTH));
			intent.putExtra("major_class", BluetoothHelper.getMajorClass());
		} else
			if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT) {
				AltonBluetoothHelper.getInstance();
				intent = new Intent(a, BluetoothConnectActivity.class);
				intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT));
				intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT));
				intent.putExtra("device_select_names", new String[] { SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT) });
				intent.putExtra("major_class", AltonBluetoothHelper.getMajorClass());
			} else
				if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_03_06_106_BT) {
					KatzBluetoothHelper.getInstance();
					intent = new Intent(a, BluetoothConnectActivity.class);
					intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_03_06_106_BT));
					intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_03_06_106_BT));
					intent.putExtra("device_select_names", new String[] { SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_03_06_106_BT) });
					intent.putExtra("device_select_names", AltonBluetoothHelper.BT_DEVICE_NAMES);
				} else
					if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT) {
						AtesBluetoothHelper.getInstance();
						intent = new Intent(a, BluetoothConnectActivity.class);
						intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT));
						intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ATES_BT));
						intent.putExtra("device_select_names", AtesBluetoothHelper.BT_DEVICE_NAMES);
					} else
						if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_ATES2_BT) {
							Ates2BluetoothHelper.getInstance();
							intent = new Intent(a, BluetoothConnectActivity.class);
							intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES2_BT));
							intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ATES2_BT));
							intent.putExtra("device_select_names", Ates2BluetoothHelper.BT_DEVICE_NAMES);
						} else
							if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_MICTO) {
								MictoBluetoothHelper.getInstance();
								intent = new Intent(a, BluetoothConnectActivity.class);
								intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_MICTO));
								intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_MICTO));
								intent.putExtra("device_select_names", MictoBluetoothHelper.BT_DEVICE_NAMES);
							} else if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_KADIMIN) {
								KadiminBluetoothHelper.getInstance();
								intent = new Intent(a, BluetoothConnectActivity.class);
								intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_KADIMIN));
								intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_KADIMIN));
								intent.putExtra("device_select_names", KadiminBluetoothHelper.BT_DEVICE_NAMES);
							} else if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_LIVEECG) {
								LiveECGBluetoothHelper.getInstance();
								intent = new Intent(a, BluetoothConnectActivity.class);
								intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_LIVEECG));
								intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_LIVEECG));
								intent.putExtra("device_select_names", LiveECGBluetoothHelper.BT_DEVICE_NAMES);
							} else
								if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_USB) {
									intent = new Intent(a, USBConnectActivity.class);
									intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_USB));
									intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_USB));
								} else
									if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB) {
										intent = new Intent(a, USBConnectActivity.class);
										intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB));
										intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB));
									} else
										if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_ALTON_USB) {
											intent = new Intent(a, USBConnectActivity.class);
											intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_USB));
											intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_ALTON_USB));
										} else
											if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_WAVE) {
												intent = new Intent(a, DeviceConnectingActivity.class);
												// WAVE has no address key, so device_address is
												// always an empty string here.
												intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_WAVE));
												intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_WAVE));
											} else if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_PS8EX) {
												NeurosoftBluetoothHelper.getInstance();
												intent = new Intent(a, BluetoothConnectActivity.class);
												intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_PS8EX));
												intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_PS8EX));
												intent.putExtra("device_select_names", NeurosoftBluetoothHelper.BT_DEVICE_NAMES);
											} else if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_AXION) {
												intent = new Intent(a, USBConnectActivity.class);
												intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_AXION));
												intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_AXION));
											} else if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_AXION_BT) {
												AxionBluetoothHelper.getInstance();
												intent = new Intent(a, BluetoothConnectActivity.class);
												intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_AXION_BT));
												intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_AXION_BT));
												intent.putExtra("major_class", AxionBluetoothHelper.getMajorClass());
											} else if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB) {
												intent = new Intent(a, USBConnectActivity.class);
												intent.putExtra("device_address", SigDeviceHi.getRealDeviceAddress(SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB));
												intent.putExtra("device_name", SigDeviceHi.getRealDeviceFullName(SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB));
											}

		// DEMO and undefined types build no intent, so nothing is started and the caller gets no
		// result.
		if (intent == null) {
			return;
		}

		// Every started screen receives min_gui_mode set to true.
		intent.putExtra("min_gui_mode", true);
		a.startActivityForResult(intent, resultCodeValue);
	}

	/**
	 * Маска каналов
	 */
	public static int getDeviceMask() {

		// Forces the stored mask index before reading it, overwriting the user's choice on each
		// call: one-channel setups (WAVE, or any type when the version is not full) get
		// DEV_MASK_ALL and LIVEECG gets DEV_MASK_STD. getDeviceType may run twice here, with its
		// demo-file check each time.
		if (isOneChannelDevice(SigDeviceHi.getDeviceType())) {
			setDeviceMaskIndex(SigDeviceHi.DEV_MASK_ALL);
		} else {
			if (isStdChannelDevice(SigDeviceHi.getDeviceType())) {
				setDeviceMaskIndex(SigDeviceHi.DEV_MASK_STD);
			}
		}

		int result = 0;
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// When the key has never been saved, the fallback is the first entry of
		// pref_display_mask_values.
		String[] values = context.getResources().getStringArray(R.array.pref_display_mask_values);

		int maskValue;
		try {
			maskValue = Integer.valueOf(sharedPref.getString(PREF_DEVICE_MASK, String.valueOf(values[0])));
		} catch (NumberFormatException e) {
			// On a non-numeric stored value the first configured entry is returned as parsed,
			// without the bit-mask mapping below.
			return Integer.valueOf(values[0]);
		}
		// DEV_MASK_ALL or 255 sets all eight low bits, DEV_MASK_STD gives bits 0 and 1 (value 3),
		// and any other index starts from 3 and adds one bit per checked chest key.
		if (maskValue == DEV_MASK_ALL || maskValue == 255) {
			result = 255;
		} else
			if (maskValue == DEV_MASK_STD) {
				result = 3;
			} else {
				result = 3;
				for (int i = 0; i < chestKeys.length; i++) {
					// Chest key i maps to bit i + 2, and 0 marks an unchecked key so the check
					// below skips it. Example: v1 and v3 checked give 3 | 1<<2 | 1<<4 = 23; all
					// six checked give 255.
					int chestIndex = sharedPref.getBoolean(chestKeys[i], false) ? i + 2 : 0;
					if (chestIndex >= 2) {
						result |= (1 << chestIndex);
					}
				}
			}

		return result;
	}

	public static String getSelectedChestMaskStr() {
		String result = "";
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String[] values = context.getResources().getStringArray(R.array.pref_chest_drvs_entries);

		boolean isFirst = true;
		// Joins the entries of pref_chest_drvs_entries at the indexes of checked keys, in key
		// order, separated by ", ", so that array needs at least six entries. Example: v2 and v5
		// checked give values[1] + ", " + values[4]; nothing checked gives an empty string.
		for (int i = 0; i < chestKeys.length; i++) {
			int chestIndex = sharedPref.getBoolean(chestKeys[i], false) ? i + 2 : 0;
			if (chestIndex >= 2) {
				result += (isFirst ? "" : ", ") + values[i];
				isFirst = false;
			}
		}

		return result;
	}

	public static boolean isChestSelected(int i) {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// i indexes chestKeys, so only 0 to 5 are valid; any other value throws
		// ArrayIndexOutOfBoundsException.
		return defaultSharedPreferences.getBoolean(chestKeys[i], false);
	}

	public static int getDeviceMaskIndex() {
		int result = 0;
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String[] values = context.getResources().getStringArray(R.array.pref_display_mask_values);

		try {
			// Returns the stored index as is, which may be 255; a non-numeric value leaves 0, the
			// same as DEV_MASK_ALL.
			result = Integer.valueOf(sharedPref.getString(PREF_DEVICE_MASK, String.valueOf(values[0])));
		} catch (NumberFormatException e) {
		}

		return result;
	}

	public static void setDeviceMaskIndex(int maskIndex) {
		Context context = ApplicationAtes.getAppContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = sharedPref.edit();
		// Stored as a string to match the getString reads in getDeviceMask and getDeviceMaskIndex;
		// commit is synchronous, so getDeviceMask reads back the index it has just forced.
		editor.putString(PREF_DEVICE_MASK, String.valueOf(maskIndex));
		editor.commit();
	}

	public static boolean isOneChannelDevice(int dt) {
		// Without the full version every type counts as one-channel, which getDeviceMask turns
		// into DEV_MASK_ALL.
		return dt == SigDeviceHi.SIG_DEVICE_TYPE_WAVE || !ProgramSettings.fullVersion();
	}

	public static boolean isDemoDevice(int dt) {
		return dt == SigDeviceHi.SIG_DEVICE_TYPE_DEMO;
	}

	public static boolean isStdChannelDevice(int dt) {
		// Only LIVEECG counts as standard-channel; getDeviceMask checks this after
		// isOneChannelDevice, so without the full version LIVEECG still gets DEV_MASK_ALL.
		return dt == SigDeviceHi.SIG_DEVICE_TYPE_LIVEECG;
	}


	/**
	 * Order matters: index i selects bit i + 2 in getDeviceMask and entry i of
	 * pref_chest_drvs_entries in getSelectedChestMaskStr.
	 */
	public static final String[] chestKeys = { "pref_mask_v1_on",
			"pref_mask_v2_on",
			"pref_mask_v3_on",
			"pref_mask_v4_on",
			"pref_mask_v5_on",
			"pref_mask_v6_on" };

	public static boolean isSoftNoiseEnabled() {
		// Delegates to NoiseSettings and does not depend on the device type.
		return NoiseSettings.isEnabled();
	}

	public static boolean isTestElectrodesEnabled() {
		// True only for ATES_USB, which getDeviceType never returns below API level 12.
		return getDeviceType() == SIG_DEVICE_TYPE_ATES_USB;
	}

	public static boolean isBluetoothDevice() {
		// True only for ATES_BT (100); other types with Bluetooth keys, such as ATES2_BT or MICTO,
		// give false.
		return getDeviceType() == SIG_DEVICE_TYPE_ATES_BT;
	}

}
