/*
 * Holds one export destination as parallel lists of field titles and string values, with a layout
 * chosen by the export type. setType rebuilds both lists with localized titles and empty values,
 * so changing the type discards entered values. Fixed index constants address fields within each
 * layout. In all three layouts, index 0 is the name and index 1 the e-mail, LAN folder or HTTP
 * URL. A selected flag and the password field's index are kept alongside the values.
 */
package ru.jalberen.settings;

import java.util.ArrayList;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;

public class Receiver {
    private int type = 0;
    private boolean selected = false;
    /**
     * Stays -1 until a LAN or HTTP layout is set; other types leave the value it already holds, so
     * switching from LAN to e-mail keeps 4 even though only two values exist.
     */
    private int passwordIndex = -1;
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<String> values = new ArrayList<String>();

    private static final int VALUE_INDEX_NAME = 0;
    private static final int VALUE_INDEX_VALUE = 1;

    public static final int EMAIL_VALUE_INDEX_NAME = 0;
    public static final int EMAIL_VALUE_INDEX_EMAIL = 1;

    public static final int LAN_VALUE_INDEX_NAME = 0;
    public static final int LAN_VALUE_INDEX_FOLDER = 1;
    public static final int LAN_VALUE_INDEX_DOMAIN = 2;
    public static final int LAN_VALUE_INDEX_USER = 3;
    public static final int LAN_VALUE_INDEX_PASSWORD = 4;

    public static final int HTTP_VALUE_INDEX_URL = 1;
    public static final int HTTP_VALUE_INDEX_USER = 2;
    public static final int HTTP_VALUE_INDEX_PASSWORD = 3;
    public static final int HTTP_VALUE_INDEX_RECIPIENT = 4;

    public Receiver(int type) {
        setType(type);
    }

    /**
     * Requires a type with a layout; for any other type the lists are empty and setName throws
     * IndexOutOfBoundsException.
     */
    public Receiver(int type, String name, String email, boolean selected) {
        setType(type);
        setName(name);
        setValue(email);
        this.selected = selected;
    }

    /**
     * The email argument lands at index 1, the LAN folder. The remaining indices assume the
     * five-field layout, so an e-mail type throws at index 3.
     */
    static public Receiver createLANReceiver(int type, String name, String email, boolean selected, String user, String password, String domain) {
        Receiver receiver = new Receiver(type, name, email, selected);
        receiver.setValue(LAN_VALUE_INDEX_USER, user);
        receiver.setValue(LAN_VALUE_INDEX_PASSWORD, password);
        receiver.setValue(LAN_VALUE_INDEX_DOMAIN, domain);
        return receiver;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
        // Built as fresh lists and then swapped in, so lists returned earlier by getTitles or
        // getValues keep the old layout.
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        // 0 - e-mail, 1 - LAN folder, 2 - HTTP
        if (type == SendSettings.EXPORT_TYPE_EMAIL) {
            titles.add(ApplicationAtes.getAppContext().getResources().getString(R.string.receivers_list_name));
            values.add("");
            titles.add("E-Mail");
            values.add("");
        }
        else if (type == SendSettings.EXPORT_TYPE_LAN) {
            titles.add(ApplicationAtes.getAppContext().getResources().getString(R.string.receivers_list_name));
            values.add("");
            titles.add(ApplicationAtes.getAppContext().getResources().getString(R.string.pref_export_lan_dir_title));
            values.add("");
            titles.add(ApplicationAtes.getAppContext().getString(R.string.pref_export_lan_domain_title));
            values.add("");
            titles.add(ApplicationAtes.getAppContext().getString(R.string.pref_export_lan_user_title));
            values.add("");
            titles.add(ApplicationAtes.getAppContext().getString(R.string.pref_export_lan_password_title));
            values.add("");
            // The password is the last of the five LAN fields, so this is 4; in the HTTP layout
            // below it is 3, before the recipient.
            this.passwordIndex = values.size() - 1;
        }
        else if (type == SendSettings.EXPORT_TYPE_HTTP) {
            titles.add(ApplicationAtes.getAppContext().getResources().getString(R.string.receivers_list_name));
            values.add("");
            titles.add(ApplicationAtes.getAppContext().getResources().getString(R.string.pref_export_http_url_title));
            values.add("");
            titles.add(ApplicationAtes.getAppContext().getString(R.string.pref_export_http_user_title));
            values.add("");
            titles.add(ApplicationAtes.getAppContext().getString(R.string.pref_export_http_password_title));
            values.add("");
            this.passwordIndex = values.size() - 1;
            titles.add(ApplicationAtes.getAppContext().getString(R.string.pref_export_http_recipient_title));
            values.add("");
        }
        setTitles(titles);
        setValues(values);
    }

    /**
     * Counts titles only; setValues may install a list of a different length.
     */
    public int count() {
    	return titles.size();
    }
    
    /**
     * Returns the live list, so changes made by the caller alter this receiver.
     */
    public ArrayList<String> getTitles() {
    	return titles;
    }

    public String getTitle(int index) {
        return titles.get(index);
    }

    public void setTitle(int index, String value) {
        titles.set(index, value);
    }

    /**
     * Replaces the list without checking its length against the values or the type's layout.
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public String getValue(int index) {
        return values.get(index);
    }

    public void setValue(int index, String value) {
        values.set(index, value);
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    /**
     * This and setValue(String) write fixed slots 0 and 1, and throw on an empty layout.
     */
    public void setName(String value) {
        values.set(VALUE_INDEX_NAME, value);
    }

    public void setValue(String value) {
        values.set(VALUE_INDEX_VALUE, value);
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public String getName() {
        return values.get(VALUE_INDEX_NAME);
    }

    public String getValue() {
        return values.get(VALUE_INDEX_VALUE);
    }

    public boolean isSelected() {
        return selected;
    }

    public int getPasswordIndex() {
        return passwordIndex;
    }

    public void setPasswordIndex(int passwordIndex) {
        this.passwordIndex = passwordIndex;
    }
}
