package ru.jalberen.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;

/**
 * A static holder for export and mail settings, kept in the default SharedPreferences. Getters
 * reload from storage. Most setters update the field and write only their own key at once. The
 * receiver-based values (email to, LAN, HTTP) are not stored here but taken from the selected
 * entry in ReceiversListSettings.
 */
public class SendSettings {

    /**
     * Режим отправки данных
     */
    /**
     * Вариант отправки: по почте
     */
    public static final int EXPORT_TYPE_EMAIL = 0;
    /**
     * Вариант отправки: в локальную папку
     */
    public static final int EXPORT_TYPE_LAN = 1;
    /**
     * Вариант отправки: на сервис
     */
    public static final int EXPORT_TYPE_HTTP = 2;

    /**
     * Типы HTTP-сервиса
     */
    public static final int HTTP_TYPE_ATES = 0;
    public static final int HTTP_TYPE_ALTON = 1;
    private static final int HTTPType = 0;

    /**
     * Варианты версии обменного сервиса
     */
    public static final int SERVICE_VERSION_0 = 0;
    public static final int SERVICE_VERSION_1 = 1;

    /**
     * Максимальное количество дней ожидания запросов.
     */
    private static final int REQUESTS_MAX_WAIT_DAYS = 7;

    /**
     * Якоря настроек планшета.
     */
    /**
     * Способ отправки.
     */
    public static final String PREF_EXPORT_TYPE = "pref_export_type";
    /**
     * Версия сервиса обмена.
     */
    public static final String PREF_SERVICE_TYPE = "pref_send_service_version";
    /**
     * Отправлять аудио приема по audioPatient
     */
    public static final String PREF_EXPORT_AUDIO = "pref_export_audio";
    /**
     * Письмо Тема.
     */
    public static final String PREF_EXPORT_EMAIL_SUBJECT = "pref_export_email_subject";
    /**
     * Письмо От кого.
     */
    public static final String PREF_EXPORT_EMAIL_FROM = "pref_export_email_from";
    /**
     * Письмо Кому.
     */
    public static final String PREF_EXPORT_EMAIL_TO = "pref_export_email_to";
    /**
     * Учетная запись (логин) для смтп.
     */
    public static final String PREF_EXPORT_EMAIL_USER = "pref_export_email_user";
    /**
     * Пароль
     */
    public static final String PREF_EXPORT_EMAIL_PASSWORD = "pref_export_email_password";
    /**
     * Хост для SMTP.
     */
    public static final String PREF_EXPORT_EMAIL_HOST = "pref_export_email_host";
    /**
     * Подключаться к серверу почты по SSL
     */
    public static final String PREF_EXPORT_EMAIL_SMTP_SSL = "pref_export_email_ssl";
    /**
     * STARTTLS
     */
    public static final String PREF_EXPORT_EMAIL_SMTP_STARTTLS = "pref_export_email_starttls";
    /**
     * Порт для SMTP.
     */
    public static final String PREF_EXPORT_EMAIL_PORT = "pref_export_email_port";
    /**
     * POP3
     */
    public static final String PREF_EXPORT_EMAIL_POP_SSL = "pref_export_pop_ssl";
    /**
     * POP3 STARTTLS
     */
    public static final String PREF_EXPORT_EMAIL_POP_STARTTLS = "pref_export_pop_starttls";
    /**
     * PREF_PREF_EXPORT_EMAIL_OUTSERVER
     */
    public static final String PREF_PREF_EXPORT_EMAIL_OUTSERVER = "pref_pref_export_email_outserver";
    /**
     * IMAP
     */
    public static final String PREF_EXPORT_EMAIL_IMAP = "pref_export_email_imap";
    /**
     * POP3 хост
     */
    public static final String PREF_EXPORT_EMAIL_POP_HOST = "pref_export_email_pop_host";
    /**
     * POP3 порт
     */
    public static final String PREF_EXPORT_EMAIL_POP_PORT = "pref_export_email_pop_port";

    /**
     * HTTP-сервер
     */
    public static final String PREF_EXPORT_HTTP_URL = "pref_export_http_url";
    /**
     * HTTP-сервер: логин
     */
    public static final String PREF_EXPORT_HTTP_USER = "pref_export_http_user";
    /**
     * HTTP-сервер: пароль
     */
    public static final String PREF_EXPORT_HTTP_PASSWORD = "pref_export_http_password";
    /**
     * Папка для записи ECG файлов.
     */
    public static final String PREF_EXPORT_LAN_DIR = "pref_export_lan_dir";
    /**
     * Локальная папка для отправки pdf.
     */
    public static final String PREF_EXPORT_PRINT_PDF_LAN_DIR = "pref_export_print_pdf_lan_dir";

    /**
     * Локальная сеть: домен
     */
    public static final String PREF_EXPORT_LAN_DOMAIN = "pref_export_lan_domain";
    /**
     * Локальная сеть: логин
     */
    public static final String PREF_EXPORT_LAN_USER = "pref_export_lan_user";
    /**
     * Локальная сеть: пароль
     */
    public static final String PREF_EXPORT_LAN_PASSWORD = "pref_export_lan_password";
    /**
     * PDF on.
     */
    public static final String PREF_EXPORT_PDF_ON = "pref_export_pdf_on";
    /**
     * e-mail AtesPDF.
     */
    public static final String PREF_EXPORT_PDF_SERVER_EMAIL = "pref_export_pdf_server_email";
    /**
     * Отправлять PDF получателям 1.
     */
    public static final String PREF_EXPORT_PDF_EMAIL1 = "pref_export_pdf_to1";
    /**
     * Отправлять PDF получателям 2.
     */
    public static final String PREF_EXPORT_PDF_EMAIL2 = "pref_export_pdf_to2";
    /**
     * Отправка PDF при выходе с экрана.
     */
    public static final String PREF_EXPORT_PDF_AUTO_SEND_ON = "pref_display_auto_send_pdf";
    /**
     * Печатать параметры квантификации на сервере.
     */
    public static final String PREF_EXPORT_PDF_SERVER_PRINT_CFG_ON = "pref_export_pdf_server_print_params_on";
    /**
     * Печатать параметры квантификации и настройки на сервере.
     */
    public static final String PREF_EXPORT_PDF_SERVER_PRINT_BASELINE_ON = "pref_export_pdf_server_print_params_baseline_on";
    /**
     * Типы протоколов на печать на сервере.
     */
    public static final String PREF_EXPORT_PDF_SERVER_PRINT_TYPES = "pref_export_pdf_server_print_types";
    /**
     * Отправлять ссылку на последнего пациента по ecg.
     */
    public static final String PREF_EXPORT_PDF_SEND_URL = "pref_export_pdf_send_url";
    /**
     * Отправлять тело письма в текстовом или в html формате.
     */
    public static final String PREF_EXPORT_PDF_BODY_FORMAT = "pref_export_pdf_body_format";

    /**
     * Показывать в сообщении об ошибке отправки подробную информацию
     */
    public static final String PREF_SHOW_DETAIL_INFO = "pref_send_show_detail_error";

    /**
     * Данные в настройках.
     */
    /**
     * Режим отправки данных
     */
    private static int exportType = EXPORT_TYPE_EMAIL;
    /**
     * Версия сервиса.
     */
    private static int serviceType = SERVICE_VERSION_1;
    /**
     * Email - Subject.
     */
    private static String subject = "MobileECG",
            /**
             * Email - From.
             */
            emailFrom = "",
            /**
             * SMTP login.
             */
            login = "",
            /**
             * SMTP password.
             */
            password = "",
            /**
             * SMTP host.
             */
            host = "",
            /**
             * SMTP port.
             */
            port = "465",
            /**
             * POP host.
             */
            popHost = "",
            /**
             * POP port.
             */
            popPort = "995";
    /**
     * e-mail текста pdf поля.
     */
    private static String PDFEmail1 = "", PDFEmail2 = "";
    /**
     * body email
     */
    private static String body = "body from Android",
            /**
             * charset с которым отправляется сообщение.
             */
            charset = "windows-1251",
            /**
             * Формат тела текста письма
             */
    bodyFormat = "TEXT";
    /**
     * true = IMAP, false = POP3.
     */
    private static boolean imap = false;
    /**
     * SMTP SSL.
     */
    private static boolean SSLEnabled = true;
    /**
     * SMTP STARTTLS.
     */
    private static boolean startTLSEnabled = true;
    /**
     * POP3 SSL.
     */
    private static boolean popSSLEnabled = true;
    /**
     * POP3 STARTTLS.
     */
    private static boolean popStartTLSEnabled = true;
    /**
     * Отправлять аудио приема.
     */
    private static boolean audioPatient = false;
    /**
     * Локальная папка для отправки pdf.
     */
    private static String PDFPrintDirectoryLAN = "";
    /**
     * True, if на сервере печатаются локальные настройки.
     */
    private static boolean srvPrintLocalParamsOn = false;
    /**
     * True, if на сервере печатаются настройки программы..
     */
    private static boolean srvPrintParamsBLOn = false;
    /**
     * True, можно получить информацию о печати с помощью ссылки.
     */
    private static boolean sendECGURL = false;
    /**
     * e-mail сервера pdf.
     */
    private static String PDFServerEmail = "pdfserver@ecg-service.example";
    /**
     * Отправлять PDF при выходе.
     */
    private static boolean PDFAutoSend = false;
    /**
     * Отправлять PDF или нет.
     */
    private static boolean sendPDFOn = false;
    /**
     * Флаг нам говорит, что идет чтение данных.
     */
    private static boolean reading = false;
    /**
     * Флаг идет запись данных.
     */
    private static boolean concurrent = false;

    /**
     * Read all settings.
     */
    public static void read() {
        // While saveLocal is writing, concurrent is true and read returns at once. The getters
        // that saveLocal calls go through update into this method, so without this check they
        // would reload the stored value and overwrite the field that the setter has just changed,
        // before it reaches preferences.
        if (concurrent) {
            return;
        }
        // While reading is true, every setter called below returns from saveLocal without writing,
        // so loading never writes back to preferences. Every getter used as a default skips update
        // and returns the in-memory field, which stops read from recursing into itself.
        reading = true;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());

        // Export and service types are stored as strings, not ints, so they are parsed here. A
        // stored value such as "2" becomes EXPORT_TYPE_HTTP. A non-numeric value throws
        // NumberFormatException.
        setExportType(Integer.valueOf(sharedPrefs.getString(PREF_EXPORT_TYPE, String.valueOf(getExportType()))));
        setServiceType(Integer.valueOf(sharedPrefs.getString(PREF_SERVICE_TYPE,
                String.valueOf(getServiceType()))));
        setPDFPrintDirectoryLAN(sharedPrefs.getString(PREF_EXPORT_PRINT_PDF_LAN_DIR, getPDFPrintDirectoryLAN()));

        // The outgoing-server choice is kept as a string, "1" for IMAP and anything else parsed to
        // another integer for POP3. A value that is not a decimal integer makes Integer.valueOf
        // throw NumberFormatException.
        setImap(Integer.valueOf(sharedPrefs.getString(PREF_PREF_EXPORT_EMAIL_OUTSERVER,
                isImap() ? "1" : "0")) == 1);
        setSubject(sharedPrefs.getString(PREF_EXPORT_EMAIL_SUBJECT, getSubject()));
        setEmailFrom(sharedPrefs.getString(PREF_EXPORT_EMAIL_FROM, getEmailFrom()));
        setLogin(sharedPrefs.getString(PREF_EXPORT_EMAIL_USER, getLogin()));
        setPassword(sharedPrefs.getString(PREF_EXPORT_EMAIL_PASSWORD, getPassword()));
        setHost(sharedPrefs.getString(PREF_EXPORT_EMAIL_HOST, getHost()));

        setPort(sharedPrefs.getString(PREF_EXPORT_EMAIL_PORT, getPort()));
        setPopHost(sharedPrefs.getString(PREF_EXPORT_EMAIL_POP_HOST, getPopHost()));
        setPopPort(sharedPrefs.getString(PREF_EXPORT_EMAIL_POP_PORT, getPopPort()));

        // The IMAP choice is stored under two keys. The "1"/"0" string key above is applied first
        // and becomes the default here, so a stored boolean under PREF_EXPORT_EMAIL_IMAP wins
        // whenever it is present. For example, string "1" with boolean false gives imap false.
        setImap(sharedPrefs.getBoolean(PREF_EXPORT_EMAIL_IMAP, isImap()));
        // This default is the constant false, not the current field. When the key is absent, every
        // read resets audioPatient to false, even if it was set to true in memory.
        setAudioPatientEnabled(sharedPrefs.getBoolean(PREF_EXPORT_AUDIO, false));

        setSSLEnabled(sharedPrefs.getBoolean(PREF_EXPORT_EMAIL_SMTP_SSL, isSSLEnabled()));
        setStartTLSEnabled(sharedPrefs.getBoolean(PREF_EXPORT_EMAIL_SMTP_STARTTLS, isStartTLSEnabled()));
        setPopSSLEnabled(sharedPrefs.getBoolean(PREF_EXPORT_EMAIL_POP_SSL, isPopSSLEnabled()));
        setPopStartTLSEnabled(sharedPrefs.getBoolean(PREF_EXPORT_EMAIL_POP_STARTTLS, isPopStartTLSEnabled()));
        setSendPDFOn(sharedPrefs.getBoolean(PREF_EXPORT_PDF_ON, isSendPDFOn()));
        setPDFAutoSend(sharedPrefs.getBoolean(PREF_EXPORT_PDF_AUTO_SEND_ON, isPDFAutoSend()));

        setSrvPrintLocalParamsOn(sharedPrefs.getBoolean(PREF_EXPORT_PDF_SERVER_PRINT_CFG_ON, isSrvPrintLocalParamsOn()));
        setSrvPrintParamsBLOn(sharedPrefs.getBoolean(PREF_EXPORT_PDF_SERVER_PRINT_BASELINE_ON, isSrvPrintParamsBLOn()));
        setSendECGURL(sharedPrefs.getBoolean(PREF_EXPORT_PDF_SEND_URL, isSendECGURL()));

        setPDFServerEmail(sharedPrefs.getString(PREF_EXPORT_PDF_SERVER_EMAIL, getPDFServerEmail()));
        setPDFEmail1(sharedPrefs.getString(PREF_EXPORT_PDF_EMAIL1, getPDFEmail1()));
        setPDFEmail2(sharedPrefs.getString(PREF_EXPORT_PDF_EMAIL2, getPDFEmail2()));
        setBodyFormat(sharedPrefs.getString(PREF_EXPORT_PDF_BODY_FORMAT, getBodyFormat()));


        reading = false;
    }

    /**
     * Write all settings.
     */
    public static void save() {
        // Skipped while read is loading, so that settings being loaded are not written back
        // half-updated. This is the only method that writes both the string and the boolean IMAP
        // keys together.
        if (reading) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).edit();

        editor.putString(PREF_EXPORT_TYPE, String.valueOf(getExportType()));
        // Service and export types are written as strings, so that read can parse them with
        // Integer.valueOf.
        editor.putString(PREF_SERVICE_TYPE, String.valueOf(getServiceType()));
        editor.putString(PREF_EXPORT_PRINT_PDF_LAN_DIR, String.valueOf(getPDFPrintDirectoryLAN()));

        editor.putString(PREF_PREF_EXPORT_EMAIL_OUTSERVER, isImap() ? "1" : "0");
        editor.putString(PREF_EXPORT_EMAIL_SUBJECT, getSubject());
        editor.putString(PREF_EXPORT_EMAIL_FROM, getEmailFrom());
        editor.putString(PREF_EXPORT_EMAIL_USER, getLogin());
        editor.putString(PREF_EXPORT_EMAIL_PASSWORD, getPassword());
        editor.putString(PREF_EXPORT_EMAIL_HOST, getHost());

        editor.putString(PREF_EXPORT_EMAIL_PORT, getPort());
        editor.putString(PREF_EXPORT_EMAIL_POP_HOST, getPopHost());
        editor.putString(PREF_EXPORT_EMAIL_POP_PORT, getPopPort());

        editor.putBoolean(PREF_EXPORT_EMAIL_IMAP, isImap());
        editor.putBoolean(PREF_EXPORT_AUDIO, isAudioPatientEnabled());

        editor.putBoolean(PREF_EXPORT_EMAIL_SMTP_SSL, isSSLEnabled());
        editor.putBoolean(PREF_EXPORT_EMAIL_SMTP_STARTTLS, isStartTLSEnabled());
        editor.putBoolean(PREF_EXPORT_EMAIL_POP_SSL, isPopSSLEnabled());
        editor.putBoolean(PREF_EXPORT_EMAIL_POP_STARTTLS, isPopStartTLSEnabled());
        editor.putBoolean(PREF_EXPORT_PDF_ON, isSendPDFOn());
        editor.putBoolean(PREF_EXPORT_PDF_AUTO_SEND_ON, isPDFAutoSend());

        editor.putBoolean(PREF_EXPORT_PDF_SERVER_PRINT_CFG_ON, isSrvPrintLocalParamsOn());
        editor.putBoolean(PREF_EXPORT_PDF_SERVER_PRINT_BASELINE_ON, isSrvPrintParamsBLOn());
        editor.putBoolean(PREF_EXPORT_PDF_SEND_URL, isSendECGURL());

        editor.putString(PREF_EXPORT_PDF_SERVER_EMAIL, getPDFServerEmail());
        editor.putString(PREF_EXPORT_PDF_EMAIL1, getPDFEmail1());
        editor.putString(PREF_EXPORT_PDF_EMAIL2, getPDFEmail2());
        editor.putString(PREF_EXPORT_PDF_BODY_FORMAT, getBodyFormat());

        // commit writes to storage synchronously. This whole batch is applied as one edit.
        editor.commit();
    }

    /**
     * Запись одной переменной.
     *
     * @param variable - переменная, которая записывается
     */
    private static void saveLocal(String variable) {
        if (reading) {
            return;
        }
        // concurrent makes read return early for the whole write. The getters below therefore
        // return the values held in memory rather than re-reading the old stored ones.
        concurrent = true;
        // При null записываются все настройки.
        if (variable == null) {
            save();
        } else {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).edit();
            if (variable.equals(PREF_EXPORT_TYPE)) {
                editor.putString(variable, String.valueOf(getExportType()));
            } else if (variable.equals(PREF_SERVICE_TYPE)) {
                editor.putString(variable, String.valueOf(getServiceType()));
            } else if (variable.equals(PREF_EXPORT_PRINT_PDF_LAN_DIR)) {
                editor.putString(variable, String.valueOf(getPDFPrintDirectoryLAN()));
            } else if (variable.equals(PREF_PREF_EXPORT_EMAIL_OUTSERVER)) {
                // The string form of the IMAP choice, "1" or "0", mirrors what save writes under
                // the same key.
                editor.putString(PREF_PREF_EXPORT_EMAIL_OUTSERVER, isImap() ? "1" : "0");
            } else if (variable.equals(PREF_EXPORT_EMAIL_SUBJECT)) {
                editor.putString(PREF_EXPORT_EMAIL_SUBJECT, getSubject());
            } else if (variable.equals(PREF_EXPORT_EMAIL_FROM)) {
                editor.putString(PREF_EXPORT_EMAIL_FROM, getEmailFrom());
            } else if (variable.equals(PREF_EXPORT_EMAIL_USER)) {
                editor.putString(PREF_EXPORT_EMAIL_USER, getLogin());
            } else if (variable.equals(PREF_EXPORT_EMAIL_PASSWORD)) {
                editor.putString(PREF_EXPORT_EMAIL_PASSWORD, getPassword());
            } else if (variable.equals(PREF_EXPORT_EMAIL_HOST)) {
                editor.putString(PREF_EXPORT_EMAIL_HOST, getHost());
            } else if (variable.equals(PREF_EXPORT_EMAIL_PORT)) {
                editor.putString(PREF_EXPORT_EMAIL_PORT, getPort());
            } else if (variable.equals(PREF_EXPORT_EMAIL_POP_HOST)) {
                editor.putString(PREF_EXPORT_EMAIL_POP_HOST, getPopHost());
            } else if (variable.equals(PREF_EXPORT_EMAIL_POP_PORT)) {
                editor.putString(PREF_EXPORT_EMAIL_POP_PORT, getPopPort());
            } else if (variable.equals(PREF_EXPORT_EMAIL_IMAP)) {
                editor.putBoolean(PREF_EXPORT_EMAIL_IMAP, isImap());
            } else if (variable.equals(PREF_EXPORT_AUDIO)) {
                editor.putBoolean(PREF_EXPORT_AUDIO, isAudioPatientEnabled());
            } else if (variable.equals(PREF_EXPORT_PDF_ON)) {
                editor.putBoolean(PREF_EXPORT_PDF_ON, isSendPDFOn());
            } else if (variable.equals(PREF_EXPORT_PDF_SERVER_EMAIL)) {
                editor.putString(PREF_EXPORT_PDF_SERVER_EMAIL, getPDFServerEmail());
            } else if (variable.equals(PREF_EXPORT_PDF_EMAIL1)) {
                editor.putString(PREF_EXPORT_PDF_EMAIL1, getPDFEmail1());
            } else if (variable.equals(PREF_EXPORT_PDF_EMAIL2)) {
                editor.putString(PREF_EXPORT_PDF_EMAIL2, getPDFEmail2());
            } else if (variable.equals(PREF_EXPORT_PDF_AUTO_SEND_ON)) {
                editor.putBoolean(variable, isPDFAutoSend());
            } else if (variable.equals(PREF_EXPORT_PDF_SERVER_PRINT_CFG_ON)) {
                editor.putBoolean(variable, isSrvPrintLocalParamsOn());
            } else if (variable.equals(PREF_EXPORT_PDF_SERVER_PRINT_BASELINE_ON)) {
                editor.putBoolean(variable, isSrvPrintParamsBLOn());
            } else if (variable.equals(PREF_EXPORT_PDF_SEND_URL)) {
                editor.putBoolean(variable, isSendECGURL());
            } else if (variable.equals(PREF_EXPORT_EMAIL_SMTP_SSL)) {
                editor.putBoolean(PREF_EXPORT_EMAIL_SMTP_SSL, isSSLEnabled());
            } else if (variable.equals(PREF_EXPORT_EMAIL_SMTP_STARTTLS)) {
                editor.putBoolean(PREF_EXPORT_EMAIL_SMTP_STARTTLS, isStartTLSEnabled());
            } else if (variable.equals(PREF_EXPORT_EMAIL_POP_SSL)) {
                editor.putBoolean(PREF_EXPORT_EMAIL_POP_SSL, isPopSSLEnabled());
            } else if (variable.equals(PREF_EXPORT_EMAIL_POP_STARTTLS)) {
                editor.putBoolean(PREF_EXPORT_EMAIL_POP_STARTTLS, isPopStartTLSEnabled());
            } else if (variable.equals(PREF_EXPORT_PDF_BODY_FORMAT)) {
                editor.putString(variable, getBodyFormat());
            }
            // A key that matches none of the branches still reaches commit, with an empty set of
            // edits.
            editor.commit();
        }
        concurrent = false;
    }

    /**
     * Every getter that calls this reloads all settings from preferences on each call. The reading
     * check stops the recursion that would occur because read itself calls those getters.
     */
    private static void update() {
        if (!reading) {
            read();
        }
    }

    /**
     * Установить тип протокола.
     *
     * @param imap - тип протокола.
     */
    public static void setImap(boolean imap) {
        SendSettings.imap = imap;
        // Only the boolean IMAP key is written here. The "1"/"0" string key under
        // PREF_PREF_EXPORT_EMAIL_OUTSERVER is written only by save.
        saveLocal(PREF_EXPORT_EMAIL_IMAP);
    }

    /**
     * @return тип протокола.
     */
    public static boolean isImap() {
        update();
        return imap;
    }

    /**
     * @return использовать SSL для SMTP.
     */
    public static boolean isSSLEnabled() {
        update();
        return SSLEnabled;
    }

    /**
     * Установит SSL для SMTP.
     *
     * @param enabled использовать или нет.
     */
    public static void setSSLEnabled(boolean enabled) {
        SendSettings.SSLEnabled = enabled;
        saveLocal(PREF_EXPORT_EMAIL_SMTP_SSL);
    }

    /**
     * @return использовать STARTTLS для SMTP.
     */
    public static boolean isStartTLSEnabled() {
        update();
        return startTLSEnabled;
    }

    /**
     * Установит STARTTLS для SMTP.
     *
     * @param startTLSEnabled использовать или нет.
     */
    public static void setStartTLSEnabled(boolean startTLSEnabled) {
        SendSettings.startTLSEnabled = startTLSEnabled;
        saveLocal(PREF_EXPORT_EMAIL_SMTP_STARTTLS);
    }

    /**
     * @return использовать SSL для POP3.
     */
    public static boolean isPopSSLEnabled() {
        update();
        return popSSLEnabled;
    }

    /**
     * Установит SSL для POP3.
     *
     * @param popSSLEnabled использовать или нет.
     */
    public static void setPopSSLEnabled(boolean popSSLEnabled) {
        SendSettings.popSSLEnabled = popSSLEnabled;
        saveLocal(PREF_EXPORT_EMAIL_POP_SSL);
    }

    /**
     * @return использовать STARTTLS для POP3.
     */
    public static boolean isPopStartTLSEnabled() {
        update();
        return popStartTLSEnabled;
    }

    /**
     * Установит STARTTLS для POP3.
     *
     * @param popStartTLSEnabled использовать или нет.
     */
    public static void setPopStartTLSEnabled(boolean popStartTLSEnabled) {
        SendSettings.popStartTLSEnabled = popStartTLSEnabled;
        saveLocal(PREF_EXPORT_EMAIL_POP_STARTTLS);
    }

    /**
     * @return отправлять аудио приема.
     */
    public static boolean isAudioPatientEnabled() {
        update();
        return audioPatient;
    }

    /**
     * Установить отправлять аудио приема или нет.
     *
     * @param audioPatient - отправлять или нет.
     */
    public static void setAudioPatientEnabled(boolean audioPatient) {
        SendSettings.audioPatient = audioPatient;
        saveLocal(PREF_EXPORT_AUDIO);
    }

    /**
     * @return отправитель
     */
    public static String getEmailFrom() {
        update();
        return emailFrom;
    }

    /**
     * Установить email отправителя.
     *
     * @param e - отправитель
     */
    public static void setEmailFrom(String e) {
        emailFrom = e;
        saveLocal(PREF_EXPORT_EMAIL_FROM);
    }

    /**
     * @return SMTP хост.
     */
    public static String getHost() {
        update();
        return host;
    }

    /**
     * Установить SMTP хост.
     *
     * @param h - SMTP хост
     */
    public static void setHost(String h) {
        host = h;
        saveLocal(PREF_EXPORT_EMAIL_HOST);
    }

    /**
     * @return SMTP порт
     */
    public static String getPort() {
        update();
        return port;
    }

    /**
     * Установить SMTP порт.
     *
     * @param p SMTP порт
     */
    public static void setPort(String p) {
        port = p;
        saveLocal(PREF_EXPORT_EMAIL_PORT);
    }

    /**
     * @return тема письма
     */
    public static String getSubject() {
        update();
        return subject;
    }

    /**
     * Установить тему письма.
     *
     * @param s - тема письма
     */
    public static void setSubject(String s) {
        subject = s;
        saveLocal(PREF_EXPORT_EMAIL_SUBJECT);
    }

    /**
     * @return тело письма.
     */
    public static String getBody() {
        update();
        return body;
    }

    /**
     * Установить тело письма.
     *
     * @param b - тело письма.
     */
    public static void setBody(String b) {
        // The body is held in memory only. No key is written for it, and read never changes it, so
        // it returns to "body from Android" when the process restarts.
        body = b;
    }

    /**
     * @return кодировка письма.
     */
    public static String getCharset() {
        update();
        return charset;
    }

    /**
     * Установить кодировку письма.
     *
     * @param c кодировка письма
     */
    public static void setCharset(String c) {
        // The charset is kept in memory only, with no preference key, so it falls back to
        // "windows-1251" after a restart.
        charset = c;
    }

    /**
     * @return получатель письма.
     */
    public static String getEmailTo() {
        Receiver receiver = ReceiversListSettings.getSelectedReceiver();
        if (receiver == null) {
            return "";
        }
        // Index 1 of the selected receiver is returned whatever its type. The LAN and HTTP
        // credential getters return "" when the type does not match.
        return receiver.getValue(Receiver.EMAIL_VALUE_INDEX_EMAIL);
    }

    /**
     * @return адрес получателя из старых настроек.
     */
    public static String getOldEmailTo() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
        // This reads the older single-recipient key directly. The current recipient comes from the
        // selected receiver in getEmailTo.
        return sharedPrefs.getString(PREF_EXPORT_EMAIL_TO, "");
    }

    /**
     * Установить получателя письма.
     *
     * @param s - получатель письма.
     */
    public static void setEmailTo(String s) {
        // An empty address is ignored, and the current selection stays as it is. A null argument
        // throws NullPointerException from isEmpty.
        if (s.isEmpty()) {
            return;
        }
        Receivers receivers = ReceiversListSettings.getReceivers();
        int pos = ReceiversListSettings.hasAddress(receivers, s);
        if (pos >= 0) {
            receivers.select(pos);
        } else {
            receivers.add(EXPORT_TYPE_EMAIL, s, s, false);
            // A new entry is appended at the end, so its index is size() - 1. The address is
            // passed as both of the first two values. An existing entry found by hasAddress is
            // selected instead of being added again.
            receivers.select(receivers.size() - 1);
        }
        ReceiversListSettings.setReceivers(receivers);
    }

    /**
     * @return логин почтового ящика.
     */
    public static String getLogin() {
        update();
        return login;
    }

    /**
     * Установить логин почтового ящика.
     *
     * @param l - логин почтового ящика.
     */
    public static void setLogin(String l) {
        login = l;
        saveLocal(PREF_EXPORT_EMAIL_USER);
    }

    /**
     * @return пароль аккаунта почтового ящика.
     */
    public static String getPassword() {
        update();
        return password;
    }

    /**
     * Установить пароль аккаунта почтового ящика.
     *
     * @param p - пароль аккаунта почтового ящика.
     */
    public static void setPassword(String p) {
        password = p;
        saveLocal(PREF_EXPORT_EMAIL_PASSWORD);
    }

    /**
     * @return тип версии сервиса.
     */
    public static int getServiceType() {
        update();
        return serviceType;
    }

    /**
     * Установить тип версии сервиса обмена.
     *
     * @param sT - тип версии сервиса обмена.
     */
    public static void setServiceType(int sT) {
        serviceType = sT;
        saveLocal(PREF_SERVICE_TYPE);
    }

    /**
     * @return максимальное количество дней ожидания запросов.
     */
    public static int getRequestsWaitDays() {
        // A fixed value of 7 days. It is not kept in preferences.
        return REQUESTS_MAX_WAIT_DAYS;
    }

    /**
     * @return обозначение МИС отправителя.
     */
    public static String getSendMIS() {
        return "Ates";
    }

    /**
     * @return домен локальной сети.
     */
    public static String getLANDomain() {
        Receiver receiver = ReceiversListSettings.getSelectedReceiver();
        // LAN receivers hold the domain at index 2, the login at 3 and the password at 4. Any
        // other receiver type gives "".
        if (receiver == null || receiver.getType() != EXPORT_TYPE_LAN) {
            return "";
        }
        return receiver.getValue(Receiver.LAN_VALUE_INDEX_DOMAIN);
    }

    /**
     * @return логин аккаунта доступа в локальной сети.
     */
    public static String getLANLogin() {
        Receiver receiver = ReceiversListSettings.getSelectedReceiver();
        if (receiver == null || receiver.getType() != EXPORT_TYPE_LAN) {
            return "";
        }
        return receiver.getValue(Receiver.LAN_VALUE_INDEX_USER);
    }

    /**
     * @return пароль аккаунта доступа в локальной сети.
     */
    public static String getLANPassword() {
        Receiver receiver = ReceiversListSettings.getSelectedReceiver();
        if (receiver == null || receiver.getType() != EXPORT_TYPE_LAN) {
            return "";
        }
        return receiver.getValue(Receiver.LAN_VALUE_INDEX_PASSWORD);
    }

    /**
     * @return папка, куда сохраняются записи.
     */
    public static String getOldDirectoryLAN() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
        String s = sharedPrefs.getString(PREF_EXPORT_LAN_DIR, "");
        // This reads the older single-folder key straight from preferences, bypassing the cached
        // fields. The default "" becomes "/", and "share" becomes "share/".
        if (s != null && !s.endsWith("/")) {
            s = s + "/";
        }
        return s;
    }

    /**
     * @return папка, куда сохраняются записи.
     */
    public static String getDirectoryLAN() {
        Receiver receiver = ReceiversListSettings.getSelectedReceiver();
        String s;
        if (receiver == null) {
            s = "";
        } else {
            s = receiver.getValue(Receiver.LAN_VALUE_INDEX_FOLDER);
        }
        // An empty or missing address still gets a slash appended. No selected receiver gives "/",
        // and "share" gives "share/". A null from getValue is returned as null.
        if (s != null && !s.endsWith("/")) {
            s = s + "/";
        }
        return s;
    }

    /**
     * Установить папку, куда сохраняются записи.
     *
     * @param s - папка, куда сохраняются записи.
     */
    public static void setDirectoryLAN(String s) {
        Receivers receivers = ReceiversListSettings.getReceivers();
        // Unlike setEmailTo, an empty path is not skipped here and is looked up or added like any
        // other.
        int pos = ReceiversListSettings.hasAddress(receivers, s);
        if (pos >= 0) {
            receivers.select(pos);
        } else {
            receivers.add(EXPORT_TYPE_LAN, s, s, false);
            receivers.select(receivers.size() - 1);
        }
        ReceiversListSettings.setReceivers(receivers);
    }

    /**
     * @return локальная папка для отправки pdf.
     */
    public static String getPDFPrintDirectoryLAN() {
        update();
        if (PDFPrintDirectoryLAN == null) {
            PDFPrintDirectoryLAN = "";
        }
        // An empty path stays empty instead of becoming "/". Null is turned into "". A path such
        // as "pdf" is stored back into the field as "pdf/", but only in memory, not in
        // preferences.
        if (PDFPrintDirectoryLAN.length() != 0 && !PDFPrintDirectoryLAN.endsWith("/")) {
            PDFPrintDirectoryLAN = PDFPrintDirectoryLAN + "/";
        }
        return PDFPrintDirectoryLAN;
    }

    /**
     * Установить локальную папку для отправки pdf.
     *
     * @param dirPDF - локальная папка для отправки pdf.
     */
    public static void setPDFPrintDirectoryLAN(String dirPDF) {
        PDFPrintDirectoryLAN = dirPDF;
        saveLocal(PREF_EXPORT_PRINT_PDF_LAN_DIR);
    }

    /**
     * @return POP3 или IMAP хост.
     */
    public static String getPopHost() {
        update();
        return popHost;
    }

    /**
     * Установить POP3 или IMAP хост.
     *
     * @param h - POP3 или IMAP хост.
     */
    public static void setPopHost(String h) {
        popHost = h;
        saveLocal(PREF_EXPORT_EMAIL_POP_HOST);
    }

    /**
     * @return POP3 или IMAP порт.
     */
    public static String getPopPort() {
        update();
        return popPort;
    }

    /**
     * Установить POP3 или IMAP порт.
     *
     * @param p - POP3 или IMAP порт.
     */
    public static void setPopPort(String p) {
        popPort = p;
        saveLocal(PREF_EXPORT_EMAIL_POP_PORT);
    }

    /**
     * @return нужно отправлять PDF или нет.
     */
    public static boolean isSendPDFOn() {
        update();
        return sendPDFOn;
    }

    /**
     * Установить отправлять или нет PDF.
     *
     * @param isOn - отправлять или нет PDF.
     */
    public static void setSendPDFOn(boolean isOn) {
        sendPDFOn = isOn;
        saveLocal(PREF_EXPORT_PDF_ON);
    }

    /**
     * @return e-mail сервера AtesPDF.
     */
    public static String getPDFServerEmail() {
        update();
        // An empty or whitespace-only stored address, for example "  ", is replaced by the
        // built-in server address. Only this getter applies the fallback; the field itself keeps
        // the blank value.
        if (PDFServerEmail == null || PDFServerEmail.trim().length() == 0) {
            return "pdfserver@ecg-service.example";
        }
        return PDFServerEmail;
    }

    /**
     * Установить e-mail сервера.
     *
     * @param PDFServerEmail - e-mail сервера
     */
    public static void setPDFServerEmail(String PDFServerEmail) {
        SendSettings.PDFServerEmail = PDFServerEmail;
        saveLocal(PREF_EXPORT_PDF_SERVER_EMAIL);
    }

    /**
     * @return e-mail получателей протоколов.
     */
    public static String getPDFEmail1() {
        update();
        return PDFEmail1;
    }

    /**
     * Установить e-mail получателей протоколов.
     *
     * @param PDFEmail - e-mail получателей протоколов.
     */
    public static void setPDFEmail1(String PDFEmail) {
        SendSettings.PDFEmail1 = PDFEmail;
        saveLocal(PREF_EXPORT_PDF_EMAIL1);
    }

    /**
     * @return e-mail получателей протоколов.
     */
    public static String getPDFEmail2() {
        update();
        return PDFEmail2;
    }

    /**
     * Установить e-mail получателей протоколов.
     *
     * @param PDFEmail - e-mail получателей протоколов.
     */
    public static void setPDFEmail2(String PDFEmail) {
        SendSettings.PDFEmail2 = PDFEmail;
        saveLocal(PREF_EXPORT_PDF_EMAIL2);
    }

    /**
     * @return передача PDF при выходе на сервер.
     */
    public static boolean isPDFAutoSend() {
        update();
        return PDFAutoSend;
    }

    /**
     * Включить отправку PDF при выходе.
     *
     * @param PDFAutoSend - включить отправку PDF при выходе
     */
    public static void setPDFAutoSend(boolean PDFAutoSend) {
        SendSettings.PDFAutoSend = PDFAutoSend;
        saveLocal(PREF_EXPORT_PDF_AUTO_SEND_ON);
    }

    /**
     * @return печатать локальные настройки вместе с протоколом или нет.
     */
    public static boolean isSrvPrintLocalParamsOn() {
        update();
        return srvPrintLocalParamsOn;
    }

    /**
     * Установить необходимость печатать локальные настройки.
     *
     * @param srvPrintLocalParamsOn - необходимость печатать локальные настройки
     */
    public static void setSrvPrintLocalParamsOn(boolean srvPrintLocalParamsOn) {
        SendSettings.srvPrintLocalParamsOn = srvPrintLocalParamsOn;
        saveLocal(PREF_EXPORT_PDF_SERVER_PRINT_CFG_ON);
    }

    /**
     * @return печатать настройки программы вместе с протоколом или нет.
     */
    public static boolean isSrvPrintParamsBLOn() {
        update();
        return srvPrintParamsBLOn;
    }

    /**
     * Установить необходимость печатать настройки программы.
     *
     * @param srvPrintParamsBLOn - необходимость печатать настройки программы
     */
    public static void setSrvPrintParamsBLOn(boolean srvPrintParamsBLOn) {
        SendSettings.srvPrintParamsBLOn = srvPrintParamsBLOn;
        saveLocal(PREF_EXPORT_PDF_SERVER_PRINT_BASELINE_ON);
    }

    /**
     * Добавлять ссылку на запись, или нет.
     *
     * @return - добавлять ссылку на запись
     */
    public static boolean isSendECGURL() {
        update();
        return sendECGURL;
    }

    /**
     * Устанавливаем, добавлять ссылку на запись, или нет.
     *
     * @param sendECGURL - добавлять ссылку на запись
     */
    public static void setSendECGURL(boolean sendECGURL) {
        SendSettings.sendECGURL = sendECGURL;
        saveLocal(PREF_EXPORT_PDF_SEND_URL);
    }

    /**
     * Возвращает флаг подробности сообщения в случае ошибки отправки
     *
     * @return флаг подробности сообщения
     */
    public static boolean isShowDetailEnabled() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
        // This flag is not cached and not part of read or save. It is read from preferences on
        // every call.
        return sharedPrefs.getBoolean(PREF_SHOW_DETAIL_INFO, false);
    }

    /**
     * Присваивает значение флагу подробности сообщения в случае ошибки отправки
     *
     * @param detail флаг подробности сообщения
     */
    public static void setShowDetailEnabled(boolean detail) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext()).edit();
        // This is written on its own with commit. It does not pass through saveLocal, so the
        // reading and concurrent flags do not block it.
        editor.putBoolean(PREF_SHOW_DETAIL_INFO, detail);
        editor.commit();
    }

    /**
     * @return тип отправки.
     */
    public static int getExportType() {
        update();
        return exportType;
    }

    /**
     * Установить тип отправки.
     *
     * @param e - тип отправки
     */
    public static void setExportType(int e) {
        // The value is stored without checking it against the EXPORT_TYPE_* constants. read parses
        // it back with Integer.valueOf.
        SendSettings.exportType = e;
        saveLocal(PREF_EXPORT_TYPE);
    }

    /**
     * @return адрес HTTP-сервера (от старого протокола).
     */
    public static String getOldHTTPUrl() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
        // This reads the older HTTP URL key straight from preferences, with "" when the key is
        // absent.
        return sharedPrefs.getString(PREF_EXPORT_HTTP_URL, "");
    }

    /**
     * @return адрес HTTP-сервера.
     */
    public static String getHTTPUrl() {
        Receiver receiver = ReceiversListSettings.getSelectedReceiver();
        if (receiver == null) {
            return "";
        }
        // As with getEmailTo, index 1 of the selected receiver is returned without checking its
        // type.
        return receiver.getValue(Receiver.HTTP_VALUE_INDEX_URL);
    }

    /**
     * Установить адрес HTTP-сервера.
     *
     * @param serverUrl - адрес HTTP-сервера.
     */
    public static void setHTTPUrl(String serverUrl) {
        Receivers receivers = ReceiversListSettings.getReceivers();
        // A URL already known to hasAddress is selected again rather than added as a duplicate.
        // Otherwise a new HTTP receiver is appended and selected.
        int pos = ReceiversListSettings.hasAddress(receivers, serverUrl);
        if (pos >= 0) {
            receivers.select(pos);
        } else {
            receivers.add(EXPORT_TYPE_HTTP, serverUrl, serverUrl, false);
            receivers.select(receivers.size() - 1);
        }
        ReceiversListSettings.setReceivers(receivers);
    }

    /**
     * @return логин аккаунта доступа к HTTP-серверу.
     */
    public static String getHTTPLogin() {
        Receiver receiver = ReceiversListSettings.getSelectedReceiver();
        // HTTP receivers hold the login at index 2 and the password at 3. Index 1 is the server
        // address.
        if (receiver == null || receiver.getType() != EXPORT_TYPE_HTTP) {
            return "";
        }
        return receiver.getValue(Receiver.HTTP_VALUE_INDEX_USER);
    }

    /**
     * @return пароль аккаунта доступа к HTTP-серверу.
     */
    public static String getHTTPPassword() {
        Receiver receiver = ReceiversListSettings.getSelectedReceiver();
        if (receiver == null || receiver.getType() != EXPORT_TYPE_HTTP) {
            return "";
        }
        return receiver.getValue(Receiver.HTTP_VALUE_INDEX_PASSWORD);
    }

    /**
     * @return тип отправляемого тела письма.
     */
    public static String getBodyFormat() {
        update();
        return bodyFormat;
    }

    /**
     * Установить тип отправляемого тела письма.
     *
     * @param bF - тип отправляемого тела письма
     */
    public static void setBodyFormat(String bF) {
        bodyFormat = bF;
        saveLocal(PREF_EXPORT_PDF_BODY_FORMAT);
    }

    /**
     * @return строку из R с описанием типов экспорта.
     */
    public static String getExportTypeStr(int exportType) {
        String[] entries = ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_export_type_entries);
        String[] values = ApplicationAtes.getAppContext().getResources().getStringArray(R.array.pref_export_type_values);
        // The entries and values arrays are matched by index, so entries must be at least as long
        // as values. Each value must parse as an integer. An export type with no matching value
        // gives "".
        for (int i = 0; i < values.length; i++) {
            if (Integer.valueOf(values[i]) == exportType) {
                return entries[i];
            }
        }
        return "";
    }

    public static int getHTTPType() {
        // The stored HTTPType constant is not consulted.
        return HTTP_TYPE_ATES;
    }

    public static boolean hasReceiversOfType(int type) {
        Receivers receivers = ReceiversListSettings.getReceivers();
        // Проверим, нет ли типа в настройках.
        boolean has = (getExportType() == type);
        // The current export type counts as a match before any receiver is checked. This gives
        // true even with an empty receiver list. The loop stops at the first receiver of the
        // requested type.
        for (int i = 0; !has && i < receivers.size(); i++) {
            if (receivers.get(i).getType() == type) {
                has = true;
            }
        }
        return has;
    }

    public static boolean hasMailReceivers() {
        return hasReceiversOfType(EXPORT_TYPE_EMAIL);
    }

    public static boolean hasLANReceivers() {
        return hasReceiversOfType(EXPORT_TYPE_LAN);
    }

    public static boolean hasHTTPReceivers() {
        return hasReceiversOfType(EXPORT_TYPE_HTTP);
    }

    public static boolean isFCMPushNotificationEnabled() {
        // Push is on only when all of these hold: FCM push is enabled, there is an email receiver
        // or email is the export type, sending is on, and at least one delivery or interpretation
        // response is requested.
        return ControlPanelSettings.isFCMPushEnabled() && hasMailReceivers() && ControlPanelSettings.isSendOn()
                && (ResponseSettings.isDeliveryResponseNeed() || ResponseSettings.isInterpretationResponseNeed());
    }

    public static String getFCMForServerUpdate() {
        // The empty string stands for "no id to send to the server" whenever push is not enabled.
        if (!isFCMPushNotificationEnabled()) {
            return "";
        }
        return ProgramSettings.getFCMInstanceIdFromAPI();
    }

}
