/*
 * Runnable that checks one position in a list view and then asks the patient list fragment to
 * refresh its controls with an unknown state. The list view and position come from the constructor
 * or setters, and the fragment from setActivity. Run dereferences all of them, so each must be set
 * before the runnable is posted or run.
 */
package ru.jalberen.db.ui;

import android.widget.ListView;

import ru.jalberen.db.ui.patient.PatientListFragment;

public class PostListSelection implements Runnable {
    private ListView listView;
    private int selectedPosition;
    public static final long SPLASH_DELAY = 20;
    private PatientListFragment patientListFragment = null;

    public PostListSelection(){
        // Default state: no position (-1) and no list view, to be set through the setters.
        selectedPosition = -1;
        listView = null;
    }

    public PostListSelection(ListView _lv, int _selPos){
        selectedPosition = _selPos;
        listView = _lv;
    }

    protected ListView getListView(){
        return listView;
    }

    protected void setListView(ListView _listView){
        listView = _listView;
    }

    protected int getSelectedPosition(){
        return selectedPosition;
    }

    protected void setSelectedPosition(int _selPos){
        selectedPosition = _selPos;
    }

    @Override
    public void run() {
        listView.setItemChecked(selectedPosition, true);
        patientListFragment.updateControls(PatientListFragment.STATE_UNKNOWN);
    }

    public void setActivity(PatientListFragment activity) {
        this.patientListFragment = activity;
    }
}
