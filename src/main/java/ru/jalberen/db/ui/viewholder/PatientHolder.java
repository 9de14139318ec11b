/*
 * Shows one patient row with the full name and a code-and-birth-date line. It reflects selection
 * through the view's activated state plus a radio button that is visible only when the row is
 * selected. It reports its adapter position and patient ID as the row's selection details.
 */
package ru.jalberen.db.ui.viewholder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.ui.recyclerview.DBObjectDetails;
import ru.jalberen.db.ui.recyclerview.ViewHolderWithDetails;

public class PatientHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ViewHolderWithDetails<Long>  {
    private final TextView lastNameView;
    private final RadioButton checkedView;
    private final TextView codeView;
    /**
     * Null until bind is called; getItemDetail reads its ID.
     */
    private McPatient patient = null;

    public PatientHolder(@NonNull View itemView) {
        super(itemView);
        checkedView = itemView.findViewById(R.id.list_checkBox);
        lastNameView = itemView.findViewById(R.id.pat_list_name);
        codeView = itemView.findViewById(R.id.pat_list_code);
        itemView.setOnClickListener(this);
    }

    public void bind(McPatient pat){
        this.patient = pat;
        // Re-applies the current activated state so the radio button agrees with it.
        setSelected(isSelected());
        lastNameView.setText(pat.getFullName());
        // Joins the code and the birth date text with a comma and a space.
        String code = pat.getCode() + ", " + pat.getBirthDateAsString();
        codeView.setText(code);
    }

    public void setSelected(boolean isSelected) {

        // The activated state is where the selection flag lives; isSelected reads it back.
        itemView.setActivated(isSelected);
        checkedView.setChecked(isSelected);
        checkedView.setVisibility(isSelected ? View.VISIBLE:View.GONE);
    }

    public boolean isSelected() {
        return itemView.isActivated();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public ItemDetailsLookup.ItemDetails<Long> getItemDetail() {
        // getAdapterPosition can be NO_POSITION while the adapter is updating, and patient must
        // already be bound.
        return new DBObjectDetails(getAdapterPosition(), patient.getID());
    }
}
