/*
 * Declares read-only accessors for a mail-receiving connection (IMAP flag, POP host, port and
 * security), LAN share credentials and folder, HTTP credentials and an export type. LanXMLSettings
 * implements it by forwarding each call to XmlMISSettings.
 */
package ru.jalberen.settings;

// Provides connection information for both network and http connectors
public interface IRemoteConnectSettings {
    public boolean isImap();
    public boolean isPopSSLEnabled();
    public boolean isPopStartTLSEnabled();
    public int getExportType();



    public String getLANDomain();
    public String getLANLogin();
    public String getLANPassword();

    public String getLogin();
    public String getPassword();
    public String getPopHost();
    public String getPopPort();

    public String getHTTPLogin();
    public String getHTTPPassword();
    public String getDirectoryLAN();
}
