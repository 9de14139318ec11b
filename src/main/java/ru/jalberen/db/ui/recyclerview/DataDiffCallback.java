/*
 * Tells DiffUtil how two patient lists differ. Two rows are the same item when their IDs match,
 * and a matched row is unchanged only when its last, first and middle names, code, sex text and
 * birth date text all match.
 */
package ru.jalberen.db.ui.recyclerview;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import ru.jalberen.db.mc_object.McPatient;

public class DataDiffCallback extends DiffUtil.Callback {
    private List<McPatient> oldPatientsList;
    private List<McPatient> newPatientsList;

    public DataDiffCallback(List<McPatient> oldPatientList, List<McPatient> newPatientList) {
        this.oldPatientsList = oldPatientList;
        this.newPatientsList = newPatientList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so a diff from or to null reports every row as inserted or
        // removed.
        return (oldPatientsList != null) ? oldPatientsList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return (newPatientsList != null) ? newPatientsList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldPatientsList.get(oldItemPosition).getID() == newPatientsList.get(newItemPosition).getID();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final McPatient oldPacient = oldPatientsList.get(oldItemPosition);
        final McPatient newPacient = newPatientsList.get(newItemPosition);
        // equals is called on the old patient's values, so none of these getters may return null
        // there; a change in any field not compared here does not cause a rebind.
        return oldPacient.getLastName().equals(newPacient.getLastName()) &&
                oldPacient.getCode().equals(newPacient.getCode()) &&
                oldPacient.getMiddleName().equals(newPacient.getMiddleName())&&
                oldPacient.getFirstName().equals(newPacient.getFirstName())&&
                oldPacient.getSexAsString(true).equals(newPacient.getSexAsString(true))&&
                oldPacient.getBirthDateAsString().equals(newPacient.getBirthDateAsString());
    }
}
