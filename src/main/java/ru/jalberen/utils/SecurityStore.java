/*
 * Reads and writes strings by key in a SecurePreferences store chosen by the store name and key.
 * Each call opens a new SecurePreferences on the application context, so every call works with
 * that store independently. The int variants store numbers as decimal strings and parse them back
 * when reading.
 */
package ru.jalberen.utils;

import android.content.Context;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.settings.SecurePreferences;

public class SecurityStore {
    public static String readSecurity(String keyword, String secureStore, String secureKey) {

        Context context = ApplicationAtes.getAppContext();
        SecurePreferences  prefs = new SecurePreferences(context, secureStore, secureKey, true);
        return prefs.getString(keyword);
    }

    public static void writeSecurity(String keyword, String data, String secureStore, String secureKey) {

        Context context = ApplicationAtes.getAppContext();
        SecurePreferences  prefs = new SecurePreferences(context, secureStore, secureKey, true);
        prefs.put(keyword, data);
    }

    /**
     * Integer.valueOf throws NumberFormatException when the stored text is not a decimal integer.
     */
    public static int readSecurityInt(String keyword, String secureStore, String secureKey) {
        return Integer.valueOf(
                readSecurity(keyword, secureStore, secureKey)
        );
    }

    public static void writeSecurityInt(String keyword, int data, String secureStore, String secureKey) {
        writeSecurity(keyword, String.valueOf(data), secureStore, secureKey);
    }
}
