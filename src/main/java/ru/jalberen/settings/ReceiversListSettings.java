/*
 * Stores the receiver list in default shared preferences as flat indexed keys: a count, then for
 * each receiver its type, password index, selected flag and a numbered set of title/value pairs.
 * getReceivers rebuilds a Receivers object from these keys and setReceivers writes one back. The
 * other helpers each load the whole list, change it and save it again. On the first load, a
 * one-time migration guarded by a stored flag moves the address kept in the older send settings
 * into the list and selects it.
 */
package ru.jalberen.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.jalberen.application.ApplicationAtes;

public class ReceiversListSettings {
    public static Receivers getReceivers(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
        Receivers receivers = new Receivers();
        // A missing count reads as 0, giving an empty list.
        int recv_sz = sharedPref.getInt("pref_receivers_count", 0);
        for (int i = 0; i < recv_sz; i++){
            // A missing type key falls back to the current export type from SendSettings.
            Receiver receiver =
                    new Receiver(
                            sharedPref.getInt(("pref_receiver_type_" + String.valueOf(i)), SendSettings.getExportType())
                    );
            receiver.setPasswordIndex(
                    sharedPref.getInt(("pref_receiver_psw_i_" + String.valueOf(i)) ,receiver.getPasswordIndex())
            );
            receiver.setSelected(
                    sharedPref.getBoolean("pref_receiver_selected_" + String.valueOf(i), false)
            );

            // Pair a of receiver i is stored under "pref_receiver_<i>_add_title_<a>" and
            // "pref_receiver_<i>_add_value_<a>"; a missing string reads as "".
            int addSz = sharedPref.getInt(("pref_receiver_" + String.valueOf(i) + "_add_count"), 0);
            for (int a = 0; a < addSz; a++){
                receiver.setTitle(
                        a,
                        sharedPref.getString("pref_receiver_" + String.valueOf(i) + "_add_title_" + String.valueOf(a), "")
                );
                receiver.setValue(
                        a,
                        sharedPref.getString("pref_receiver_" + String.valueOf(i) + "_add_value_" + String.valueOf(a), "")
                );
            }

            receivers.add(receiver);
        }

        // After this, a non-empty list always has a selected entry, because the migration below
        // only selects valid indexes.
        if (receivers.size() > 0 && receivers.getSelectedIndex() < 0)
            receivers.select(0);

        // The migration runs once: fixOldVersion saves the list itself when it changes it, and the
        // flag committed here makes later loads skip it.
        if (!sharedPref.getBoolean("pref_receiver_selected_fixed", false)){
            receivers = ReceiversListSettings.fixOldVersion(receivers);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("pref_receiver_selected_fixed", true);
            editor.commit();
        }

        return receivers;
    }

    public static void setReceivers(Receivers receivers){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("pref_receivers_count", receivers.size());

        // This changes the caller's object as well: entry 0 becomes selected when none was.
        if (receivers.size() > 0 && receivers.getSelectedIndex() < 0)
            receivers.select(0);

        for (int i = 0; i < receivers.size(); i++){
            Receiver receiver = receivers.get(i);
            editor.putInt(("pref_receiver_type_" + String.valueOf(i)), receiver.getType());
            editor.putInt(("pref_receiver_psw_i_" + String.valueOf(i)), receiver.getPasswordIndex());
            editor.putBoolean(("pref_receiver_selected_" + String.valueOf(i)), receiver.isSelected());

            editor.putInt(("pref_receiver_" + String.valueOf(i) + "_add_count"), receiver.count());
            for (int a = 0; a < receiver.count(); a++){
                editor.putString(("pref_receiver_" + String.valueOf(i) + "_add_title_" + String.valueOf(a)), receiver.getTitle(a));
                editor.putString(("pref_receiver_" + String.valueOf(i) + "_add_value_" + String.valueOf(a)), receiver.getValue(a));
            }
        }

        // Removes keys left by a longer earlier list; for example, shrinking from 3 receivers to 1
        // removes every key of receivers 1 and 2. Only receiver indexes below 50 and pair indexes
        // below 10 are cleared.
        for (int i = receivers.size(); i < 50; i++){
            editor.remove("pref_receiver_type_" + String.valueOf(i));
            editor.remove("pref_receiver_psw_i_" + String.valueOf(i));
            editor.remove(("pref_receiver_selected_" + String.valueOf(i)));

            editor.remove(("pref_receiver_" + String.valueOf(i) + "_add_count"));
            for (int a = 0; a < 10; a++){
                editor.remove(("pref_receiver_" + String.valueOf(i) + "_add_title_" + String.valueOf(a)));
                editor.remove(("pref_receiver_" + String.valueOf(i) + "_add_value_" + String.valueOf(a)));
            }
        }

        // commit writes synchronously, so the next getReceivers sees the new list.
        editor.commit();
    }

    public static boolean isShowReceiversBeforeSend(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
        return sharedPref.getBoolean("pref_send_show_receivers_dialog", false);
    }

    public static void setShowReceiversBeforeSend(boolean showReceiversBeforeSend){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationAtes.getAppContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("pref_send_show_receivers_dialog", showReceiversBeforeSend);
        editor.commit();
    }

    public static Receiver getSelectedReceiver(){
        Receivers receivers = ReceiversListSettings.getReceivers();
        int idx = receivers.getSelectedIndex();
        // Because getReceivers always selects an entry in a non-empty list, null here means the
        // stored list is empty.
        if (receivers.size() <= idx || idx == -1)
            return null;

        return receivers.get(idx);
    }

    /**
     * An out-of-range index clears every selection, but setReceivers then selects entry 0 before
     * writing.
     */
    public static void setSelectedIndex(int index){
        Receivers receivers = ReceiversListSettings.getReceivers();
        receivers.select(index);
        setReceivers(receivers);
    }

    public static Receiver getReceiver(int index){
        Receivers receivers = ReceiversListSettings.getReceivers();
        // Only the upper bound is checked; a negative index reaches ArrayList.get and throws
        // IndexOutOfBoundsException.
        if (receivers.size() <= index)
            return null;

        return receivers.get(index);
    }

    public static void setReceiver(int index, Receiver receiver){
        Receivers receivers = ReceiversListSettings.getReceivers();
        // An index at or past the end is ignored: nothing is saved and the receiver is not
        // appended.
        if (receivers.size() <= index)
            return;

        receivers.set(index, receiver);
        setReceivers(receivers);
    }

    public static int addReceiver(Receiver receiver){
        Receivers receivers = ReceiversListSettings.getReceivers();
        receivers.add(receiver);
        ReceiversListSettings.setReceivers(receivers);
        // The new entry is last, so its index is size-1; adding to a list of two returns 2.
        return receivers.size()-1;
    }

    // Moves the single address from the old send settings into the receivers list and selects it.
    // Export types: 0 - e-mail, 1 - LAN, 2 - HTTP.
    public static Receivers fixOldVersion(Receivers receivers){
        // Each branch reads the old address for one export type. A non-empty address is matched by
        // substring against existing values. A match has its value replaced by the address and is
        // selected. Otherwise a new entry, with title and value both equal to the address, is
        // appended and selected.
        boolean changed = false;
        if (SendSettings.getExportType() == SendSettings.EXPORT_TYPE_EMAIL){
            String addr = SendSettings.getOldEmailTo();
            if (!addr.isEmpty()){
                int idx = hasAddress(receivers, addr);
                if (idx >= 0){
                    Receiver r = receivers.get(idx);
                    r.setValue(addr);
                    receivers.select(idx);
                }
                else {
                    // The entry is added unselected; select then makes it the only selected entry.
                    receivers.add(SendSettings.getExportType(), addr, addr, false);
                    receivers.select(receivers.size()-1);
                }

                changed = true;
            }
        }

        if (SendSettings.getExportType() == SendSettings.EXPORT_TYPE_LAN){
            String addr = SendSettings.getOldDirectoryLAN();
            if (!addr.isEmpty()){
                int idx = hasAddress(receivers, addr);
                if (idx >= 0){
                    Receiver r = receivers.get(idx);
                    r.setValue(addr);
                    receivers.select(idx);
                }
                else {
                    receivers.add(SendSettings.getExportType(), addr, addr, false);
                    receivers.select(receivers.size()-1);
                }

                changed = true;
            }
        }

        if (SendSettings.getExportType() == SendSettings.EXPORT_TYPE_HTTP){
            String addr = SendSettings.getOldHTTPUrl();
            if (!addr.isEmpty()){
                int idx = hasAddress(receivers, addr);
                if (idx >= 0){
                    Receiver r = receivers.get(idx);
                    r.setValue(addr);
                    receivers.select(idx);
                }
                else {
                    receivers.add(SendSettings.getExportType(), addr, addr, false);
                    receivers.select(receivers.size()-1);
                }

                changed = true;
            }
        }

        // The list is written only when an address was applied, which avoids a needless save on
        // the migration path of getReceivers.
        if (changed)
            setReceivers(receivers);

        return receivers;
    }

    /**
     * Returns the first index whose value contains the address as a substring, or -1 if none does.
     * An empty address matches entry 0 of any non-empty list, which is why fixOldVersion skips
     * empty addresses.
     */
    public static int hasAddress(Receivers receivers, String address){
        for (int i = 0; i < receivers.size(); i++){
            Receiver r = receivers.get(i);
            if (r.getValue().contains(address))
                return i;
        }

        return -1;
    }

    public static int hasAddress(String address){
        return hasAddress(getReceivers(), address);
    }

    public static int getFirstReceiverOfType(int type){
        Receivers receivers = getReceivers();
        for (int i = 0; i < receivers.size(); i++){
            // getReceiver reloads the list from preferences on every pass, so the loop reads
            // storage once per entry in addition to the load above.
            if (getReceiver(i).getType() == type)
                return i;
        }

        return -1;
    }
}
