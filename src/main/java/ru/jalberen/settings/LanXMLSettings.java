/*
 * Adapts the static accessors of XmlMISSettings to the IRemoteConnectSettings interface. Each
 * method forwards to the matching static getter and returns its result unchanged, keeping no state
 * of its own. One instance is created when the class loads and is handed out by getInstance, so
 * callers can work through the interface instead of the static class.
 */
package ru.jalberen.settings;

public class LanXMLSettings implements IRemoteConnectSettings {

    /**
     * Created once during class initialisation; the class has no instance fields, so every
     * instance behaves the same.
     */
    static LanXMLSettings LanXmlSettings = new LanXMLSettings();

    /**
     * Returns the same shared instance on every call.
     */
    public static IRemoteConnectSettings getInstance() {
        return LanXmlSettings;
    }

    @Override
    public int getExportType() {
        return XmlMISSettings.getExportType();
    }

    @Override
    public String getDirectoryLAN() {
        return XmlMISSettings.getDirectoryLAN();
    }

    @Override
    public String getLANLogin() {
        return XmlMISSettings.getLANLogin();
    }

    @Override
    public String getLANDomain() {
        return XmlMISSettings.getLANDomain();
    }

    @Override
    public String getLANPassword() {
        return XmlMISSettings.getLANPassword();
    }

    @Override
    public String getPopHost() {
        return XmlMISSettings.getPopHost();
    }

    @Override
    public String getPopPort() {
        return XmlMISSettings.getPopPort();
    }

    @Override
    public boolean isImap() {
        return XmlMISSettings.isImap();
    }

    @Override
    public String getLogin() {
        return XmlMISSettings.getLogin();
    }

    @Override
    public String getPassword() {
        return XmlMISSettings.getPassword();
    }

    @Override
    public boolean isPopSSLEnabled() {
        return XmlMISSettings.isPopSSLEnabled();
    }

    @Override
    public boolean isPopStartTLSEnabled() {
        return XmlMISSettings.isPopStartTLSEnabled();
    }

    @Override
    public String getHTTPLogin() {
        return XmlMISSettings.getHTTPLogin();
    }

    @Override
    public String getHTTPPassword() {
        return XmlMISSettings.getHTTPPassword();
    }

}
