/*
 * Exposes the current send settings through the IRemoteConnectSettings interface by forwarding
 * each getter to the matching static method of SendSettings. Nothing is cached, so every call
 * returns what SendSettings reports at that moment.
 */
package ru.jalberen.settings;

public class RemoteSendSettings implements IRemoteConnectSettings {
    /**
     * One shared instance, handed out by getInstance. The class holds no state of its own, so a
     * single object serves all callers.
     */
    static IRemoteConnectSettings LanCheckerSettings = new RemoteSendSettings();

    public static IRemoteConnectSettings getInstance(){
        return LanCheckerSettings;
    }

    @Override
    public int getExportType() {
        return SendSettings.getExportType();
    }

    @Override
    public String getDirectoryLAN() {
        return SendSettings.getDirectoryLAN();
    }

    @Override
    public String getLANLogin() {
        return SendSettings.getLANLogin();
    }

    @Override
    public String getLANDomain() {
        return SendSettings.getLANDomain();
    }

    @Override
    public String getLANPassword() {
        return SendSettings.getLANPassword();
    }

    @Override
    public String getPopHost() {
        return SendSettings.getPopHost();
    }

    @Override
    public String getPopPort() {
        return SendSettings.getPopPort();
    }

    @Override
    public boolean isImap() {
        return SendSettings.isImap();
    }

    @Override
    public String getLogin() {
        return SendSettings.getLogin();
    }

    @Override
    public String getPassword() {
        return SendSettings.getPassword();
    }

    @Override
    public boolean isPopSSLEnabled() {
        return SendSettings.isPopSSLEnabled();
    }

    @Override
    public boolean isPopStartTLSEnabled() {
        return SendSettings.isPopStartTLSEnabled();
    }

    @Override
    public String getHTTPLogin() {
        return SendSettings.getHTTPLogin();
    }

    @Override
    public String getHTTPPassword() {
        return SendSettings.getHTTPPassword();
    }
}
