package ru.jalberen.settings;

import java.util.ArrayList;

public class Receivers {
    private ArrayList<Receiver> mReceivers;

    public Receivers(){
        mReceivers = new ArrayList<Receiver>();
    }

    /**
     * Copies the list but not the Receiver objects, so both lists share the same entries.
     */
    public Receivers(Receivers receivers){
        mReceivers = new ArrayList<Receiver>(receivers.getList());
    }

    public int size(){
        return mReceivers.size();
    }

    public void add(Receiver receiver){
        mReceivers.add(receiver);
    }

    public void add(int type, String title, String value, boolean selected){
        Receiver r = new Receiver(type, title, value, selected);
        mReceivers.add(r);
    }

    public void remove(Receiver receiver){
        mReceivers.remove(receiver);
    }

    public void remove(int index){
        mReceivers.remove(index);
    }

    public void clear(){
        mReceivers.clear();
    }

    /**
     * Returns the live internal list, so changes made through it change this object.
     */
    public ArrayList<Receiver> getList(){
        return mReceivers;
    }

    public Receiver get(int index){
        return mReceivers.get(index);
    }

    public void set(int index, Receiver receiver){
        mReceivers.set(index, receiver);
    }

    /**
     * An index outside 0..size-1 leaves every entry unselected.
     */
    public void select(int index){
        for (int i = 0; i < mReceivers.size(); i++){
            Receiver r = mReceivers.get(i);
            if (index == i)
                r.setSelected(true);
            else
                r.setSelected(false);
            mReceivers.set(i, r);
        }
    }

    public Receiver getSelected(){
        int index = getSelectedIndex();
        if (index == -1)
            return null;
        return get(index);
    }

    /**
     * Returns -1 when no entry is selected, including on an empty list, and getSelected then
     * returns null.
     */
    public int getSelectedIndex(){
        for (int i = 0; i < mReceivers.size(); i++){
            Receiver r = mReceivers.get(i);
            if (r.isSelected())
                return i;
        }
        return -1;
    }

    public static void correctReceiver(Receiver receiver){
        // type 1 is a LAN (Samba) receiver
        if (receiver.getType() == SendSettings.EXPORT_TYPE_LAN){
            String value = getCorrectSambaPath(receiver.getValue());
            receiver.setValue(value);
        }
    }

    public static String getCorrectSambaPath(String path){
        if (path == null)
            return "";

        path = path.replace("\\", "/");
        String result = "";
        if (!path.startsWith("smb://")){
            if (path.startsWith("//"))
                result = "smb:";
            else
                result = "smb://";
        }

        result += path;
        if (!result.endsWith("/"))
            result += "/";

        return result;
    }
}
