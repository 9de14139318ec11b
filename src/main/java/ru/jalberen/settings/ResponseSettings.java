/*
 * Holds three response options in static fields backed by default shared preferences: a check
 * timer interval, a delivery-response flag and an interpretation-response flag. Every getter first
 * reloads all three from preferences, and every setter writes all three back. A reading flag stops
 * the recursion this would cause: during read, setters skip saving and getters skip reloading.
 * Both flags are reported true only while ProgramSettings says sending is activated.
 */
package ru.jalberen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.application.ApplicationAtes;

public class ResponseSettings {
    private static final String PREF_RESPONSE_TIMER_INTERVAL = "pref_response_timer_interval";
    private static final String PREF_RESPONSE_DELIVERY = "pref_response_delivery";
    private static final String PREF_RESPONSE_INTERPRETATION = "pref_response_interpretation";

    private static final int DEFAULT_CHECK_TIMER_INTERVAL = 10;

    private static int CheckTimerInterval = DEFAULT_CHECK_TIMER_INTERVAL;
    private static boolean DeliveryResponseNeed = false;
    private static boolean InterpretationResponseNeed = false;


    /**
     * This flag is reset in finally, so a failed load does not block later loads and saves.
     */
    private static boolean reading = false;
    public static void read() {
        reading = true;
        try {
        Context context = ApplicationAtes.getAppContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // The interval is stored as a string. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException, which reaches the caller. The default is the cached value, which
        // starts at 10.
        setCheckTimerInterval(
                Integer.valueOf(sharedPref.getString(PREF_RESPONSE_TIMER_INTERVAL, String.valueOf(getCheckTimerInterval()))));

        // The default comes through isDeliveryResponseNeed, which is combined with the activation
        // check. If the key is absent and sending is not activated, the cached flag becomes false.
        // The interpretation flag below works the same way.
        setDeliveryResponseNeed(
                sharedPref.getBoolean(PREF_RESPONSE_DELIVERY, isDeliveryResponseNeed()));

        setInterpretationResponseNeed(
                sharedPref.getBoolean(PREF_RESPONSE_INTERPRETATION, isInterpretationResponseNeed()));

        } finally {
            reading = false;
        }
    }

    public static void save() {
        // save is called by every setter and is skipped during read, so loading never writes back
        // a half-loaded set of values.
        if (reading)
            return;

        Context context = ApplicationAtes.getAppContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(PREF_RESPONSE_TIMER_INTERVAL, String.valueOf(CheckTimerInterval));
        editor.putBoolean(PREF_RESPONSE_DELIVERY, DeliveryResponseNeed);
        editor.putBoolean(PREF_RESPONSE_INTERPRETATION, InterpretationResponseNeed);

        editor.commit();
    }

    private static void update() {
        if (!reading)
            read();
    }

    public static boolean isDeliveryResponseNeed() {
        update();
        // The stored flag stays as set; only the reported value depends on whether sending is
        // activated.
        return DeliveryResponseNeed && ProgramSettings.isSendActivated();
    }

    public static void setDeliveryResponseNeed(boolean deliveryResponseNeed) {
        DeliveryResponseNeed = deliveryResponseNeed;
        save();
    }

    public static boolean isInterpretationResponseNeed() {
        update();
        return InterpretationResponseNeed && ProgramSettings.isSendActivated();
    }

    public static void setInterpretationResponseNeed(boolean interpretationResponseNeed) {
        InterpretationResponseNeed = interpretationResponseNeed;
        save();
    }

    public static int getCheckTimerInterval() {
        update();
        return CheckTimerInterval;
    }

    /**
     * The interval is counted in minutes: 10 gives 10 * 60 * 1000 = 600000 ms.
     */
    public static int getCheckTimerIntervalMillis() {
        update();
        return CheckTimerInterval * 60 * 1000;
    }

    public static void setCheckTimerInterval(int checkTimerInterval) {
        CheckTimerInterval = checkTimerInterval;
        save();
    }
}
