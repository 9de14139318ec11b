/*
 * Resolves outgoing-mail parameters from one of two sources, chosen by a per-instance pdf flag.
 * When the flag is true, most getters return the fixed constants declared here. When it is false,
 * they delegate to the static accessors of SendSettings. The body and charset always come from
 * SendSettings, and IMAP is always off in pdf mode. getSettings is a plain factory, so each call
 * yields a new, independent instance.
 */
package ru.jalberen.settings;

public class EmailSendSettings {
    private boolean pdf;
    /**
     * These fixed values are returned only in pdf mode; the port is held as a string, like the
     * value the non-pdf branch returns.
     */
    private static final boolean ATESPDF_SSL_ENABLED = true;
    private static final boolean ATESPDF_STARTTLS_ENABLED = true;
    private static final String ATESPDF_SUBJECT = "Ates PDF";
    private static final String ATESPDF_LOGIN = "reports@mail.example";
    private static final String ATESPDF_EMAIL_FROM = "reports@mail.example";
    private static final String ATESPDF_PASSWORD = "PASSWORD_PLACEHOLDER";
    private static final String ATESPDF_PORT = "465";
    private static final String ATESPDF_HOST = "mail.example";

    public static EmailSendSettings getSettings(boolean pdf) {
        return new EmailSendSettings(pdf);
    }

    public EmailSendSettings(boolean pdf) {
        this.pdf = pdf;
    }

    public boolean isImap() {
        // Starts as false and is replaced only in non-pdf mode, so a pdf instance always reports
        // no IMAP.
        boolean imap = false;
        if (!pdf) {
            imap = SendSettings.isImap();
        }
        return imap;
    }

    public boolean isSSLEnabled() {
        boolean isSSLEnabled = false;
        if (pdf) {
            isSSLEnabled = ATESPDF_SSL_ENABLED;
        } else {
            isSSLEnabled = SendSettings.isSSLEnabled();
        }
        return isSSLEnabled;
    }

    public boolean isStartTLSEnabled() {
        boolean isStartTLSEnabled = false;
        if (pdf) {
            isStartTLSEnabled = ATESPDF_STARTTLS_ENABLED;
        } else {
            isStartTLSEnabled = SendSettings.isStartTLSEnabled();
        }
        return isStartTLSEnabled;
    }

    public String getSubject() {
        String subj = "";
        if (pdf) {
            subj = ATESPDF_SUBJECT;
        } else {
            subj = SendSettings.getSubject();
        }
        return subj;
    }

    /**
     * Unlike most getters, this one ignores the pdf flag.
     */
    public String getBody() {
        return SendSettings.getBody();
    }

    public String getLogin() {
        String login = "";
        if (pdf) {
            login = ATESPDF_LOGIN;
        } else {
            login = SendSettings.getLogin();
        }
        return login;
    }

    public String getEmailFrom() {
        String emailFrom = "";
        if (pdf) {
            emailFrom = ATESPDF_EMAIL_FROM;
        } else {
            emailFrom = SendSettings.getEmailFrom();
        }
        return emailFrom;
    }

    public String getPassword() {
        String password = "";
        if (pdf) {
            password = ATESPDF_PASSWORD;
        } else {
            password = SendSettings.getPassword();
        }
        return password;
    }

    public String getPort() {
        String port = "";
        if (pdf) {
            port = ATESPDF_PORT;
        } else {
            port = SendSettings.getPort();
        }
        return port;
    }

    public String getHost() {
        String host = "";
        if (pdf) {
            host = ATESPDF_HOST;
        } else {
            host = SendSettings.getHost();
        }
        return host;
    }

    /**
     * Also ignores the pdf flag; it is declared as Object, so callers get the SendSettings result
     * without a String type.
     */
    public Object getCharset() {
        return SendSettings.getCharset();
    }
}
