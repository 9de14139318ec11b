package ru.jalberen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import ru.jalberen.ECG.BuildConfig;
import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.device.SigDeviceHi;

/**
 * Настройки программы: редакция, артикул, регистрация на сервере, режим одного пациента.
 * Values live in the default SharedPreferences and are read there on every call; only the
 * secret mode is kept in memory.
 */
public class ProgramSettings {

    /**
     * Ключи настроек программы.
     */
    public static final String PREF_PROGRAM_ID = "pref_program_id";
    public static final String PREF_PROGRAM_DEVICE_SERIAL_ID = "pref_program_device_serial_id";
    /**
     * Адрес сервера регистрации. Runs and tests point it at 127.0.0.1.
     */
    public static final String PREF_PROGRAM_REG_URL = "pref_program_reg_url";
    public static final String PREF_PROGRAM_REG_STATUS = "pref_program_reg_status";
    public static final String PREF_PROGRAM_REG_SERVER_NAME = "pref_program_reg_server_name";
    public static final String PREF_PROGRAM_FCM_TOKEN = "pref_program_fcm_token";
    public static final String PREF_PROGRAM_FCM_INSTANCE_ID = "pref_program_fcm_instance_id";
    public static final String PREF_PROGRAM_SINGLE_PATIENT_MODE = "pref_program_single_patient_mode";
    public static final String PREF_PROGRAM_SINGLE_PATIENT_ID = "pref_program_single_patient_id";
    public static final String PREF_PROGRAM_PATIENT_CONFIDENTIAL_MODE = "pref_program_patient_confidential_mode";
    public static final String PREF_PROGRAM_CONFIDENTIAL_SEND_MODE = "pref_program_confidential_send_mode";
    public static final String PREF_PROGRAM_PERSONAL_SETTINGS_OK = "pref_program_personal_settings_ok";
    /**
     * Регистрация устройства: к ключам добавляется тип устройства.
     */
    private static final String PREF_DEVICE_REGISTERED = "pref_device_registered_";
    private static final String PREF_DEVICE_REGISTER_ID = "pref_device_register_id_";

    /**
     * The registration server address when none is set. The code names no address of its own, so
     * this is a reserved placeholder name.
     */
    private static final String DEF_REG_URL = "https://ecg-service.example/register";
    private static final String DEVELOPER_URL = "https://ecg-service.example";

    /**
     * Заголовки настроек нужно перестроить (секретный режим изменился).
     */
    public static boolean updateNeed = false;
    /**
     * Секретный режим: only in memory, cleared on entering and leaving the settings.
     */
    private static boolean secretMode = false;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    /**
     * Nothing is cached apart from the secret mode, so there is nothing to reload.
     */
    public static void read() {
    }

    /**
     * Полная версия: the "pro" build flavour.
     */
    public static boolean fullVersion() {
        return "pro".equals(BuildConfig.FLAVOR);
    }

    /**
     * Упрощенная (персональная) версия.
     */
    public static boolean isShortMode() {
        return !fullVersion();
    }

    public static boolean isMictoVersion() {
        return "micto".equals(BuildConfig.FLAVOR);
    }

    public static boolean isSecretMode() {
        return secretMode;
    }

    public static void setSecretMode(boolean mode) {
        secretMode = mode;
    }

    /**
     * No billing is provided, so the billing page stays hidden and nothing is bought.
     */
    public static boolean billingEnabled() {
        return false;
    }

    /**
     * Sending is activated by a successful registration on the server (setRegStatus).
     */
    public static boolean isSendActivated() {
        return prefs().getBoolean(PREF_PROGRAM_REG_STATUS, false);
    }

    public static void setRegStatus(boolean registered) {
        putBoolean(PREF_PROGRAM_REG_STATUS, registered);
    }

    public static boolean BTThermoEnabled() {
        return true;
    }

    /**
     * The device registration check is always in force.
     */
    public static boolean deviceRegisterEnabled() {
        return true;
    }

    public static int getAppIcon() {
        return R.drawable.ic_launcher;
    }

    public static int getAppTitle() {
        return fullVersion() ? R.string.app_name : R.string.app_name_lite;
    }

    public static String getDeveloperURL() {
        return DEVELOPER_URL;
    }

    /**
     * Артикул (серийный номер) программы; "" when none.
     */
    public static String getProgramID() {
        return prefs().getString(PREF_PROGRAM_ID, "");
    }

    public static void setProgramID(String id) {
        putString(PREF_PROGRAM_ID, id);
    }

    public static String getProgramDeviceID() {
        return prefs().getString(PREF_PROGRAM_DEVICE_SERIAL_ID, "");
    }

    public static void setProgramDeviceID(String id) {
        putString(PREF_PROGRAM_DEVICE_SERIAL_ID, id);
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Логин на сервере регистрации; never null.
     */
    public static String getRegServerName() {
        return prefs().getString(PREF_PROGRAM_REG_SERVER_NAME, "");
    }

    public static void setRegServerName(String name) {
        putString(PREF_PROGRAM_REG_SERVER_NAME, name);
    }

    public static String getProgramRegURL() {
        return prefs().getString(PREF_PROGRAM_REG_URL, DEF_REG_URL);
    }

    /**
     * Audio devices are registered on the same server.
     */
    public static String getAudioDeviceRegURL() {
        return getProgramRegURL();
    }

    /**
     * Токен, зарегистрированный на сервере; never null.
     */
    public static String getProgramFCMToken() {
        return prefs().getString(PREF_PROGRAM_FCM_TOKEN, "");
    }

    public static void setProgramFCMToken(String token) {
        putString(PREF_PROGRAM_FCM_TOKEN, token);
    }

    /**
     * Токен, полученный от сервиса оповещений.
     */
    public static String getFCMInstanceIdFromAPI() {
        return prefs().getString(PREF_PROGRAM_FCM_INSTANCE_ID, "");
    }

    public static void setFCMInstanceIdFromAPI(String token) {
        putString(PREF_PROGRAM_FCM_INSTANCE_ID, token);
    }

    public static boolean isSinglePatientMode() {
        return prefs().getBoolean(PREF_PROGRAM_SINGLE_PATIENT_MODE, false);
    }

    public static void setSinglePatientMode(boolean mode) {
        putBoolean(PREF_PROGRAM_SINGLE_PATIENT_MODE, mode);
    }

    /**
     * -1 means no single patient.
     */
    public static long getSinglePatientID() {
        return prefs().getLong(PREF_PROGRAM_SINGLE_PATIENT_ID, -1);
    }

    public static void setSinglePatientID(long id) {
        prefs().edit().putLong(PREF_PROGRAM_SINGLE_PATIENT_ID, id).commit();
    }

    /**
     * The stored single patient, or a new empty patient when there is none.
     */
    public static McPatient getSinglePatient(Context context) {
        long id = getSinglePatientID();
        McPatient patient = id == -1 ? null : Database.readPatient(context, id);
        return patient != null ? patient : new McPatient();
    }

    public static boolean isConfidentialPatientMode() {
        return prefs().getBoolean(PREF_PROGRAM_PATIENT_CONFIDENTIAL_MODE, false);
    }

    public static boolean isConfidentialSendMode() {
        return prefs().getBoolean(PREF_PROGRAM_CONFIDENTIAL_SEND_MODE, false);
    }

    /**
     * Registration of a device type; uuid is the code the user entered ("1234-5678").
     */
    public static boolean isDeviceRegistered(int devType) {
        return prefs().getBoolean(PREF_DEVICE_REGISTERED + devType, false);
    }

    public static void setDeviceRegistered(String uuid, int devType, boolean registered) {
        prefs().edit().putBoolean(PREF_DEVICE_REGISTERED + devType, registered)
                .putString(PREF_DEVICE_REGISTER_ID + devType, registered ? uuid : "").commit();
    }

    /**
     * Registration code of the current device type; "" when it is not registered.
     */
    public static String getDeviceRegisterID() {
        return prefs().getString(PREF_DEVICE_REGISTER_ID + SigDeviceHi.getDeviceType(), "");
    }

    /**
     * The device name the registration server knows the type by.
     */
    public static String getRegistrationDevice(int devType) {
        return SigDeviceHi.getDeviceDescription(devType);
    }

    /**
     * A program ID is made on first start, so registration on the server can be started.
     */
    public static void setDefaultSettings() {
        if (getProgramID().isEmpty())
            setProgramID(generateUniqueId());
        if (getProgramDeviceID().isEmpty())
            setProgramDeviceID(getProgramID());
    }

    public static void setDefaultFullSettings() {
        if (fullVersion())
            setDefaultSettings();
    }

    public static void setDefaultPersonalSettings() {
        setDefaultSettings();
        setSinglePatientMode(true);
    }

    /**
     * The confidential modes can be set only in the full version, where their checkboxes are.
     */
    public static void fixSettings() {
        if (!fullVersion())
            prefs().edit().putBoolean(PREF_PROGRAM_PATIENT_CONFIDENTIAL_MODE, false)
                    .putBoolean(PREF_PROGRAM_CONFIDENTIAL_SEND_MODE, false).commit();
    }

    public static boolean isAllPersonalSettingsOK() {
        return prefs().getBoolean(PREF_PROGRAM_PERSONAL_SETTINGS_OK, false);
    }

    public static void setAllPersonalSettingsOK() {
        putBoolean(PREF_PROGRAM_PERSONAL_SETTINGS_OK, true);
    }

    /**
     * The personal version needs its one patient to exist.
     */
    public static boolean checkPersonalSettings(Context context) {
        long id = getSinglePatientID();
        return id != -1 && Database.readPatient(context, id) != null;
    }
}
