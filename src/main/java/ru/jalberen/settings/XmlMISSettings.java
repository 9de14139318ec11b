/*
 * Holds LAN-share, e-mail (SMTP plus POP or IMAP) and XML import settings in static fields and
 * mirrors them into the app's default SharedPreferences. Getters call update(), which runs read()
 * to reload every field from preferences. Setters assign a field and call saveLocal() to commit
 * just that key. Two static flags break the recursion between these paths: reading stops saves
 * while read() pushes loaded values through the setters, and concurrent stops reloads while
 * saveLocal() reads back the value it is writing. save() writes every persisted key in one commit.
 */
package ru.jalberen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.application.ApplicationAtes;

public class XmlMISSettings {

	/**
	 * Stored in preferences as a decimal string, not an int: read() parses it with
	 * Integer.valueOf, and save()/saveLocal() write it with String.valueOf.
	 */
	private static int exportType = 0;

	/**
	 * getDirectoryLAN() appends a trailing slash to this field in place, so after the first get it
	 * always ends with "/" unless it is null.
	 */
	private static String directoryLAN = "";
	private static String LANlogin = "";
	private static String LANpassword = "";
	private static String LANDomain = "";
	private static String PDFPrintDirectoryLAN = "";

	/**
	 * Backed by two keys, the boolean PREF_XML_MIS_EMAIL_IMAP and the "1"/"0" string
	 * PREF_PREF_XML_MIS_EMAIL_OUTSERVER; read() applies the boolean last, so it decides when both
	 * are stored.
	 */
	private static boolean imap = false;
	private static String emailFrom = "";
	private static String emailTo = "";
	private static String host = "";
	/**
	 * Ports are kept as strings. The defaults 465 and 995 are the standard ports for SMTP and POP3
	 * over SSL; they apply only when no value is stored yet.
	 */
	private static String port = "465";
	private static String login = "";
	private static String password = "";
	private static String subject = "MobileECG";
	/**
	 * body and charset have no preference key: read() never loads them and their setters never
	 * persist, so they keep their initializer or last set value for the life of the process.
	 */
	private static String body = "body from Android";
	private static String charset = "windows-1251";
	private static boolean SSLEnabled = true;
	private static boolean startTLSEnabled = true;

	private static String popHost = "";
	private static String popPort = "995";
	private static boolean popSSLEnabled = true;
	private static boolean popStartTLSEnabled = true;

	private static boolean xmlImportDeleteFile = true;
	private static boolean xmlImportShowList = true;

	private static boolean sendOn = false;

	/**
	 * These key strings are shared by read(), save() and saveLocal(); renaming one leaves values
	 * already stored under the old name unread.
	 */
	public static final String PREF_XML_MIS_ON = "pref_xml_mis_on";

	public static final String PREF_XML_MIS_TYPE = "pref_xml_mis_type";

	public static final String PREF_XML_MIS_TYPE_LAN_SCREEN = "pref_xml_mis_lan_screen";
	public static final String PREF_XML_MIS_TYPE_MAIL_SCREEN = "pref_xml_mis_type_mail_screen";

	public static final String PREF_XML_MIS_LAN_DIR = "pref_xml_mis_lan_dir";
	public static final String PREF_XML_MIS_LAN_DOMAIN = "pref_xml_mis_lan_domain";
	public static final String PREF_XML_MIS_LAN_USER = "pref_xml_mis_lan_user";
	public static final String PREF_XML_MIS_LAN_PASSWORD = "pref_xml_mis_lan_password";
	public static final String PREF_XML_MIS_PRINT_PDF_LAN_DIR = "pref_xml_mis_print_pdf_lan_dir";

	/**
	 * Holds the imap flag as "1" or "0". setImap() only commits the boolean key, so this string
	 * can go stale until save() runs; read() still ends with the boolean key, so the stale string
	 * does not win.
	 */
	public static final String PREF_PREF_XML_MIS_EMAIL_OUTSERVER = "pref_pref_xml_mis_email_outserver";
	public static final String PREF_XML_MIS_EMAIL_SUBJECT = "pref_xml_mis_email_subject";
	public static final String PREF_XML_MIS_EMAIL_TO = "pref_xml_mis_email_to";
	public static final String PREF_XML_MIS_EMAIL_FROM = "pref_xml_mis_email_from";
	public static final String PREF_XML_MIS_EMAIL_USER = "pref_xml_mis_email_user";
	public static final String PREF_XML_MIS_EMAIL_PASSWORD = "pref_xml_mis_email_password";
	public static final String PREF_XML_MIS_EMAIL_HOST = "pref_xml_mis_email_host";
	public static final String PREF_XML_MIS_EMAIL_PORT = "pref_xml_mis_email_port";
	public static final String PREF_XML_MIS_EMAIL_POP_HOST = "pref_xml_mis_email_pop_host";
	public static final String PREF_XML_MIS_EMAIL_POP_PORT = "pref_xml_mis_email_pop_port";
	public static final String PREF_XML_MIS_EMAIL_IMAP = "pref_xml_mis_email_imap";
	public static final String PREF_XML_MIS_EMAIL_SMTP_SSL = "pref_xml_mis_email_ssl";
	public static final String PREF_XML_MIS_EMAIL_SMTP_STARTTLS = "pref_xml_mis_email_starttls";
	public static final String PREF_XML_MIS_EMAIL_POP_SSL = "pref_xml_mis_pop_ssl";
	public static final String PREF_XML_MIS_EMAIL_POP_STARTTLS = "pref_xml_mis_pop_starttls";

	public static final String PREF_IMPORT_XML_DELETE_FILE = "pref_xml_mis_xml_import_delete_file";
	public static final String PREF_IMPORT_XML_SHOW_LIST = "pref_xml_mis_xml_import_show_list";

	/**
	 * Like the other accessors that call update(), this reloads all fields from preferences first,
	 * unless read() or saveLocal() is already running, so a value changed in preferences elsewhere
	 * shows up on the next call.
	 */
	public static boolean isImap() {
		update();
		return imap;
	}

	/**
	 * Like the other persisting setters, this assigns the field and then commits only its own key;
	 * inside read() saveLocal() returns at once, so loading does not write back.
	 */
	public static void setImap(boolean imap) {
		XmlMISSettings.imap = imap;
		saveLocal(PREF_XML_MIS_EMAIL_IMAP);
	}

	public static boolean isSSLEnabled() {
		update();
		return SSLEnabled;
	}

	public static void setSSLEnabled(boolean SSLEnabled) {
		XmlMISSettings.SSLEnabled = SSLEnabled;
		saveLocal(PREF_XML_MIS_EMAIL_SMTP_SSL);
	}

	public static boolean isStartTLSEnabled() {
		update();
		return startTLSEnabled;
	}

	public static void setStartTLSEnabled(boolean startTLSEnabled) {
		XmlMISSettings.startTLSEnabled = startTLSEnabled;
		saveLocal(PREF_XML_MIS_EMAIL_SMTP_STARTTLS);
	}

	public static boolean isPopSSLEnabled() {
		update();
		return popSSLEnabled;
	}

	public static void setPopSSLEnabled(boolean popSSLEnabled) {
		XmlMISSettings.popSSLEnabled = popSSLEnabled;
		saveLocal(PREF_XML_MIS_EMAIL_POP_SSL);
	}

	public static boolean isPopStartTLSEnabled() {
		update();
		return popStartTLSEnabled;
	}

	public static void setPopStartTLSEnabled(boolean popStartTLSEnabled) {
		XmlMISSettings.popStartTLSEnabled = popStartTLSEnabled;
		saveLocal(PREF_XML_MIS_EMAIL_POP_STARTTLS);
	}

	public static String getEmailFrom() {
		update();
		return emailFrom;
	}

	public static void setEmailFrom(String emailFrom) {
		XmlMISSettings.emailFrom = emailFrom;
		saveLocal(PREF_XML_MIS_EMAIL_FROM);
	}

	public static String getHost() {
		update();
		return host;
	}

	public static void setHost(String host) {
		XmlMISSettings.host = host;
		saveLocal(PREF_XML_MIS_EMAIL_HOST);
	}

	public static String getPort() {
		update();
		return port;
	}

	public static void setPort(String port) {
		XmlMISSettings.port = port;
		saveLocal(PREF_XML_MIS_EMAIL_PORT);
	}

	public static String getSubject() {
		update();
		return subject;
	}

	public static void setSubject(String subject) {
		XmlMISSettings.subject = subject;
		saveLocal(PREF_XML_MIS_EMAIL_SUBJECT);
	}

	public static String getBody() {
		update();
		return body;
	}

	/**
	 * Not persisted: there is no saveLocal() call, and update() never touches body, so the value
	 * survives reloads but not a process restart.
	 */
	public static void setBody(String body) {
		XmlMISSettings.body = body;
	}

	public static String getEmailTo() {
		update();
		return emailTo;
	}

	public static void setEmailTo(String emailTo) {
		XmlMISSettings.emailTo = emailTo;
		saveLocal(PREF_XML_MIS_EMAIL_TO);
	}

	public static String getLogin() {
		update();
		return login;
	}

	public static void setLogin(String login) {
		XmlMISSettings.login = login;
		saveLocal(PREF_XML_MIS_EMAIL_USER);
	}

	public static String getPassword() {
		update();
		return password;
	}

	public static void setPassword(String password) {
		XmlMISSettings.password = password;
		saveLocal(PREF_XML_MIS_EMAIL_PASSWORD);
	}

	public static String getLANDomain() {
		update();
		return LANDomain;
	}

	public static void setLANDomain(String lANDomain) {
		LANDomain = lANDomain;
		saveLocal(PREF_XML_MIS_LAN_DOMAIN);
	}

	public static String getLANLogin() {
		update();
		return LANlogin;
	}

	public static void setLANLogin(String lANlogin) {
		LANlogin = lANlogin;
		saveLocal(PREF_XML_MIS_LAN_USER);
	}

	public static String getLANPassword() {
		update();
		return LANpassword;
	}

	public static void setLANPassword(String lANpassword) {
		LANpassword = lANpassword;
		saveLocal(PREF_XML_MIS_LAN_PASSWORD);
	}

	public static String getCharset() {
		update();
		return charset;
	}

	/**
	 * Same as setBody(): kept in memory only, with no preference key.
	 */
	public static void setCharset(String charset) {
		XmlMISSettings.charset = charset;
	}

	public static int getExportType() {
		update();
		return exportType;
	}

	public static void setExportType(int exportType) {
		XmlMISSettings.exportType = exportType;
		saveLocal(PREF_XML_MIS_TYPE);
	}

	public static String getDirectoryLAN() {
		update();
		if ((directoryLAN != null) && (!directoryLAN.endsWith("/")))
			directoryLAN += "/";
		return directoryLAN;
	}

	public static void setDirectoryLAN(String directory) {
		directoryLAN = directory;
		saveLocal(PREF_XML_MIS_LAN_DIR);
	}

	/**
	 * Unlike getDirectoryLAN(), null becomes "" and an empty path stays empty, so callers can test
	 * length() to see whether a PDF directory is set; "x/pdf" becomes "x/pdf/".
	 */
	public static String getPDFPrintDirectoryLAN() {
		update();
		if (PDFPrintDirectoryLAN == null)
			PDFPrintDirectoryLAN = "";
		if ((PDFPrintDirectoryLAN.length() != 0)
				&& (!PDFPrintDirectoryLAN.endsWith("/")))
			PDFPrintDirectoryLAN += "/";
		return PDFPrintDirectoryLAN;
	}

	public static void setPDFPrintDirectoryLAN(String directory) {
		PDFPrintDirectoryLAN = directory;
		saveLocal(PREF_XML_MIS_PRINT_PDF_LAN_DIR);
	}

	/**
	 * Always returns null without calling update(); the same holds for getHTTPPassword().
	 */
	public static String getHTTPLogin() {
		return null;
	}

	public static String getHTTPPassword() {
		return null;
	}

	public static String getPopHost() {
		update();
		return popHost;
	}

	public static void setPopHost(String popHost) {
		XmlMISSettings.popHost = popHost;
		saveLocal(PREF_XML_MIS_EMAIL_POP_HOST);
	}

	public static String getPopPort() {
		update();
		return popPort;
	}

	public static void setPopPort(String popPort) {
		XmlMISSettings.popPort = popPort;
		saveLocal(PREF_XML_MIS_EMAIL_POP_PORT);
	}

	// Дополнительные настройки для Импорта XML

	public static boolean isXmlImportDeleteFile() {
		update();
		return xmlImportDeleteFile;
	}

	public static void setXmlImportDeleteFile(boolean xmlImportDeleteFile) {
		XmlMISSettings.xmlImportDeleteFile = xmlImportDeleteFile;
		saveLocal(PREF_IMPORT_XML_DELETE_FILE);
	}

	public static boolean isXmlImportShowList() {
		update();
		return xmlImportShowList;
	}

	public static void setXmlImportShowList(boolean xmlImportShowList) {
		XmlMISSettings.xmlImportShowList = xmlImportShowList;
		saveLocal(PREF_IMPORT_XML_SHOW_LIST);
	}

	public static void setSendOn(boolean sendOn) {
		XmlMISSettings.sendOn = sendOn;
		saveLocal(PREF_XML_MIS_ON);
	}

	public static boolean isSendOn() {
		update();
		return sendOn;
	}

	/**
	 * Loads every persisted key into the fields. Each default is the field's current value, so a
	 * missing key leaves the field as it was. Because reading is set, the getters used for
	 * defaults do not call read() again, and the setters do not write back.
	 */
	static public void read() {
		// saveLocal() sets concurrent while it reads back the value it just assigned; reloading
		// then would overwrite that new value with the old stored one before it is committed.
		if (concurrent) {
			return;
		}
		// Must be set before any getter or setter below: it keeps update() from recursing into
		// read() and makes saveLocal() and save() return without writing.
		reading = true;

		final Context context = ApplicationAtes.getAppContext();
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		setSendOn(preferences.getBoolean(
				XmlMISSettings.PREF_XML_MIS_ON, (XmlMISSettings.isSendOn())));

		// A stored value that is not an integer string makes Integer.valueOf throw
		// NumberFormatException, which leaves read() before reading is reset to false.
		setExportType(Integer.valueOf(preferences.getString(
				PREF_XML_MIS_TYPE,
				String.valueOf(XmlMISSettings.getExportType()))));

		// The default comes through getDirectoryLAN(), so when the key is absent the field still
		// gains its trailing slash.
		setDirectoryLAN(preferences.getString(
				PREF_XML_MIS_LAN_DIR, XmlMISSettings.getDirectoryLAN()));

		setLANDomain(preferences.getString(
				PREF_XML_MIS_LAN_DOMAIN, XmlMISSettings.getLANDomain()));

		setLANLogin(preferences.getString(
				PREF_XML_MIS_LAN_USER, XmlMISSettings.getLANLogin()));

		setLANPassword(preferences.getString(
				PREF_XML_MIS_LAN_PASSWORD, XmlMISSettings.getLANPassword()));

		setPDFPrintDirectoryLAN(preferences.getString(
				PREF_XML_MIS_PRINT_PDF_LAN_DIR, XmlMISSettings.getPDFPrintDirectoryLAN()));

		// Maps the string key to the flag: "1" gives true, any other integer such as "0" or "2"
		// gives false; a non-numeric value throws as above.
		setImap(Integer
				.valueOf(
						preferences
								.getString(
										PREF_PREF_XML_MIS_EMAIL_OUTSERVER,
										XmlMISSettings.isImap() ? "1" : "0"))
				.intValue() == 1);

		setSubject(preferences.getString(
				XmlMISSettings.PREF_XML_MIS_EMAIL_SUBJECT,
				(XmlMISSettings.getSubject())));
		setEmailTo(preferences.getString(
				XmlMISSettings.PREF_XML_MIS_EMAIL_TO,
				(XmlMISSettings.getEmailTo())));
		setEmailFrom(preferences.getString(
				XmlMISSettings.PREF_XML_MIS_EMAIL_FROM,
				(XmlMISSettings.getEmailFrom())));

		setLogin(preferences.getString(
				XmlMISSettings.PREF_XML_MIS_EMAIL_USER,
				(XmlMISSettings.getLogin())));
		setPassword(preferences.getString(
				XmlMISSettings.PREF_XML_MIS_EMAIL_PASSWORD,
				(XmlMISSettings.getPassword())));

		setHost(preferences.getString(
				XmlMISSettings.PREF_XML_MIS_EMAIL_HOST,
				(XmlMISSettings.getHost())));
		setPort(preferences.getString(
				XmlMISSettings.PREF_XML_MIS_EMAIL_PORT,
				(XmlMISSettings.getPort())));

		setPopHost(preferences.getString(
				XmlMISSettings.PREF_XML_MIS_EMAIL_POP_HOST,
				(XmlMISSettings.getPopHost())));
		setPopPort(preferences.getString(
				XmlMISSettings.PREF_XML_MIS_EMAIL_POP_PORT,
				(XmlMISSettings.getPopPort())));

		// Overrides the value set from the string key a few lines up whenever the boolean key is
		// stored.
		setImap(preferences.getBoolean(
				XmlMISSettings.PREF_XML_MIS_EMAIL_IMAP, (XmlMISSettings.isImap())));
		setSSLEnabled(preferences.getBoolean(
				XmlMISSettings.PREF_XML_MIS_EMAIL_SMTP_SSL, (XmlMISSettings.isSSLEnabled())));
		setStartTLSEnabled(preferences.getBoolean(
				XmlMISSettings.PREF_XML_MIS_EMAIL_SMTP_STARTTLS, (XmlMISSettings.isStartTLSEnabled())));

		setPopSSLEnabled(preferences.getBoolean(
				XmlMISSettings.PREF_XML_MIS_EMAIL_POP_SSL, (XmlMISSettings.isPopSSLEnabled())));
	    setPopStartTLSEnabled(preferences.getBoolean(
	    		XmlMISSettings.PREF_XML_MIS_EMAIL_POP_STARTTLS, (XmlMISSettings.isPopStartTLSEnabled())));


	    setXmlImportDeleteFile(preferences.getBoolean(
	    		XmlMISSettings.PREF_IMPORT_XML_DELETE_FILE, (XmlMISSettings.isXmlImportDeleteFile())));
	    setXmlImportShowList(preferences.getBoolean(
	    		XmlMISSettings.PREF_IMPORT_XML_SHOW_LIST, (XmlMISSettings.isXmlImportShowList())));

		// Cleared only on normal completion; from here getters reload again and setters persist
		// again.
		reading = false;
	}

	/**
	 * Writes all persisted keys in one editor and commit. Values come through the public getters,
	 * so unless concurrent is set each read passes through update() first. body and charset are
	 * not written.
	 */
	static public void save() {
		// Keeps read() from triggering a write of half-loaded fields through saveLocal(null).
		if (reading) {
			return;
		}
		final Context context = ApplicationAtes.getAppContext();
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(PREF_XML_MIS_ON, XmlMISSettings.isSendOn());
		editor.putString(PREF_XML_MIS_TYPE, String.valueOf(XmlMISSettings.getExportType()));
		// String.valueOf turns a null field into the text "null", which read() would later load
		// back as that literal string.
		editor.putString(PREF_XML_MIS_LAN_DIR, String.valueOf(XmlMISSettings.getDirectoryLAN()));
		editor.putString(PREF_XML_MIS_LAN_DOMAIN, String.valueOf(XmlMISSettings.getLANDomain()));
		editor.putString(PREF_XML_MIS_LAN_USER, String.valueOf(XmlMISSettings.getLANLogin()));
		editor.putString(PREF_XML_MIS_LAN_PASSWORD, String.valueOf(XmlMISSettings.getLANPassword()));
		editor.putString(PREF_XML_MIS_PRINT_PDF_LAN_DIR, String.valueOf(XmlMISSettings.getPDFPrintDirectoryLAN()));

		// Written alongside the boolean imap key below so both representations agree after a full
		// save.
		editor.putString(PREF_PREF_XML_MIS_EMAIL_OUTSERVER,
				XmlMISSettings.isImap() ? "1" : "0");
		editor.putString(PREF_XML_MIS_EMAIL_SUBJECT, XmlMISSettings.getSubject());
		editor.putString(PREF_XML_MIS_EMAIL_TO, XmlMISSettings.getEmailTo());
		editor.putString(PREF_XML_MIS_EMAIL_FROM, XmlMISSettings.getEmailFrom());

		editor.putString(PREF_XML_MIS_EMAIL_USER, XmlMISSettings.getLogin());
		editor.putString(PREF_XML_MIS_EMAIL_PASSWORD, XmlMISSettings.getPassword());

		editor.putString(PREF_XML_MIS_EMAIL_HOST, XmlMISSettings.getHost());
		editor.putString(PREF_XML_MIS_EMAIL_PORT, XmlMISSettings.getPort());

		editor.putString(PREF_XML_MIS_EMAIL_POP_HOST, XmlMISSettings.getPopHost());
		editor.putString(PREF_XML_MIS_EMAIL_POP_PORT, XmlMISSettings.getPopPort());

		editor.putBoolean(PREF_XML_MIS_EMAIL_IMAP, XmlMISSettings.isImap());
		editor.putBoolean(PREF_XML_MIS_EMAIL_SMTP_SSL, XmlMISSettings.isSSLEnabled());
		editor.putBoolean(PREF_XML_MIS_EMAIL_SMTP_STARTTLS, XmlMISSettings.isStartTLSEnabled());
		editor.putBoolean(PREF_XML_MIS_EMAIL_POP_SSL, XmlMISSettings.isPopSSLEnabled());
		editor.putBoolean(PREF_XML_MIS_EMAIL_POP_STARTTLS, XmlMISSettings.isPopStartTLSEnabled());

		editor.putBoolean(PREF_IMPORT_XML_DELETE_FILE, XmlMISSettings.isXmlImportDeleteFile());
		editor.putBoolean(PREF_IMPORT_XML_SHOW_LIST, XmlMISSettings.isXmlImportShowList());

		// commit() writes to storage synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * Commits one setting named by key. Called by each persisting setter right after it assigns
	 * its field. A null key writes all settings through save().
	 */
	private static void saveLocal(String key) {
		// During read() the setters call here; returning keeps loaded values from being written
		// straight back.
		if (reading) {
			return;
		}
		// Set for the whole write so the getters used below skip read() and return the field the
		// setter just assigned, rather than the older value still in preferences.
		concurrent = true;
		// With concurrent already set, save()'s getters also return in-memory fields instead of
		// reloading them.
		if (key == null) {
			save();
		} else {
			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
			final SharedPreferences.Editor editor = preferences.edit();
			// Matches the key against each persisted setting; a key that matches none adds
			// nothing, and the empty editor is still committed.
			if (key.equals(PREF_XML_MIS_ON)) {
				editor.putBoolean(PREF_XML_MIS_ON, XmlMISSettings.isSendOn());
			} else if (key.equals(PREF_XML_MIS_TYPE)) {
				editor.putString(PREF_XML_MIS_TYPE,
						String.valueOf(XmlMISSettings.getExportType()));
			} else if (key.equals(PREF_XML_MIS_LAN_DIR)) {
				editor.putString(PREF_XML_MIS_LAN_DIR,
						String.valueOf(XmlMISSettings.getDirectoryLAN()));
			} else if (key.equals(PREF_XML_MIS_LAN_DOMAIN)) {
				editor.putString(PREF_XML_MIS_LAN_DOMAIN,
						String.valueOf(XmlMISSettings.getLANDomain()));
			} else if (key.equals(PREF_XML_MIS_LAN_USER)) {
				editor.putString(PREF_XML_MIS_LAN_USER,
						String.valueOf(XmlMISSettings.getLANLogin()));
			} else if (key.equals(PREF_XML_MIS_LAN_PASSWORD)) {
				editor.putString(PREF_XML_MIS_LAN_PASSWORD,
						String.valueOf(XmlMISSettings.getLANPassword()));
			} else if (key.equals(PREF_XML_MIS_PRINT_PDF_LAN_DIR)) {
				editor.putString(PREF_XML_MIS_PRINT_PDF_LAN_DIR,
						String.valueOf(XmlMISSettings.getPDFPrintDirectoryLAN()));
			} else if (key.equals(PREF_PREF_XML_MIS_EMAIL_OUTSERVER)) {
				editor.putString(PREF_PREF_XML_MIS_EMAIL_OUTSERVER,
						XmlMISSettings.isImap() ? "1" : "0");
			} else if (key.equals(PREF_XML_MIS_EMAIL_SUBJECT)) {
				editor.putString(PREF_XML_MIS_EMAIL_SUBJECT,
						XmlMISSettings.getSubject());
			} else if (key.equals(PREF_XML_MIS_EMAIL_TO)) {
				editor.putString(PREF_XML_MIS_EMAIL_TO,
						XmlMISSettings.getEmailTo());
			} else if (key.equals(PREF_XML_MIS_EMAIL_FROM)) {
				editor.putString(PREF_XML_MIS_EMAIL_FROM,
						XmlMISSettings.getEmailFrom());
			} else if (key.equals(PREF_XML_MIS_EMAIL_USER)) {
				editor.putString(PREF_XML_MIS_EMAIL_USER,
						XmlMISSettings.getLogin());
			} else if (key.equals(PREF_XML_MIS_EMAIL_PASSWORD)) {
				editor.putString(PREF_XML_MIS_EMAIL_PASSWORD,
						XmlMISSettings.getPassword());
			} else if (key.equals(PREF_XML_MIS_EMAIL_HOST)) {
				editor.putString(PREF_XML_MIS_EMAIL_HOST, XmlMISSettings.getHost());
			} else if (key.equals(PREF_XML_MIS_EMAIL_PORT)) {
				editor.putString(PREF_XML_MIS_EMAIL_PORT, XmlMISSettings.getPort());
			} else if (key.equals(PREF_XML_MIS_EMAIL_POP_HOST)) {
				editor.putString(PREF_XML_MIS_EMAIL_POP_HOST, XmlMISSettings.getPopHost());
			} else if (key.equals(PREF_XML_MIS_EMAIL_POP_PORT)) {
				editor.putString(PREF_XML_MIS_EMAIL_POP_PORT, XmlMISSettings.getPopPort());
			} else if (key.equals(PREF_XML_MIS_EMAIL_IMAP)) {
				editor.putBoolean(PREF_XML_MIS_EMAIL_IMAP, XmlMISSettings.isImap());
			} else if (key.equals(PREF_XML_MIS_EMAIL_SMTP_SSL)) {
				editor.putBoolean(PREF_XML_MIS_EMAIL_SMTP_SSL, XmlMISSettings.isSSLEnabled());
			} else if (key.equals(PREF_XML_MIS_EMAIL_SMTP_STARTTLS)) {
				editor.putBoolean(PREF_XML_MIS_EMAIL_SMTP_STARTTLS, XmlMISSettings.isStartTLSEnabled());
			} else if (key.equals(PREF_XML_MIS_EMAIL_POP_SSL)) {
				editor.putBoolean(PREF_XML_MIS_EMAIL_POP_SSL, XmlMISSettings.isPopSSLEnabled());
			} else if (key.equals(PREF_XML_MIS_EMAIL_POP_STARTTLS)) {
				editor.putBoolean(PREF_XML_MIS_EMAIL_POP_STARTTLS, XmlMISSettings.isPopStartTLSEnabled());


			} else if (key.equals(PREF_IMPORT_XML_DELETE_FILE)) {
				editor.putBoolean(PREF_IMPORT_XML_DELETE_FILE, XmlMISSettings.isXmlImportDeleteFile());
			} else if (key.equals(PREF_IMPORT_XML_SHOW_LIST)) {
				editor.putBoolean(PREF_IMPORT_XML_SHOW_LIST, XmlMISSettings.isXmlImportShowList());
			}

			// Synchronous write of the single changed key.
			editor.commit();
		}
		// Re-enables reloads; a later getter call will pick up the value just committed.
		concurrent = false;
	}

	/**
	 * Skipped while read() is running, so the getters read() uses for defaults return the fields
	 * as they stand instead of recursing.
	 */
	private static void update() {
		if (!reading) {
			read();
		}
	}

	// Guard flags: "concurrent" blocks re-reading while a value is being saved,
	// "reading" blocks saving while values are being loaded.
	private static boolean concurrent;
	/**
	 * Both flags start false, so the first getter call anywhere triggers a full read() before
	 * returning a value.
	 */
	private static boolean reading;

}
