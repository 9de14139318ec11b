/*
 * Adapter for the patient list: it inflates one card row per patient, binds the row's text, and
 * sets each row's selected look by asking the selection tracker about that patient's ID.
 * Selection-only rebinds skip the text and refresh just that look. The tracker and the dataset are
 * both set from outside, and DBObjectKeyProvider reads the same list through getDataset.
 */
package ru.jalberen.db.ui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.ui.viewholder.PatientHolder;

public class McRecycleAdapter extends RecyclerView.Adapter<PatientHolder> {
    /**
     * Stays null until setDataset is called; getItemCount reports 0 meanwhile.
     */
    private List<McPatient> mDataset = null;
    /**
     * Must be set before any row binds, since both bind paths query it.
     */
    private SelectionTracker selectionTracker;

    public SelectionTracker getSelectionTracker() {
        return selectionTracker;
    }

    public void setSelectionTracker(SelectionTracker selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    public PatientHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View card_item = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.patients_list_items2, viewGroup, false);
        return new PatientHolder(card_item);
    }

    @Override
    public void onBindViewHolder(@NonNull PatientHolder holder, int position) {
        final McPatient patient = mDataset.get(position);
        // Selection is applied before bind because bind re-applies the current activated state,
        // which this line has just set.
        holder.setSelected(selectionTracker.isSelected(patient.getID()));
        holder.bind(patient);
    }

    @Override
    public void onBindViewHolder(@NonNull PatientHolder holder, int position, @NonNull List<Object> payloads) {
        // "Selection-Changed" is the payload the selection library sends for a selection-only
        // rebind. The row's state is read from the tracker, so several such payloads may
        // arrive together in one rebind.
        if (payloads.indexOf("Selection-Changed")!=-1) {
            //selection changed
            holder.setSelected(selectionTracker.isSelected(mDataset.get(position).getID()));

        } else {
            //full bind
            final McPatient patient = mDataset.get(position);
            // Any other payload list, including an empty one, gets the same full bind as the
            // two-argument overload.
            holder.setSelected(selectionTracker.isSelected(patient.getID()));
            holder.bind(patient);
        }
    }

    @Override
    public int getItemCount() {
        return ((mDataset != null) ? mDataset.size() : 0);
    }

    public List<McPatient> getDataset() {
        return mDataset;
    }

    /**
     * Only swaps the reference; no change notification is sent from here.
     */
    public void setDataset(List<McPatient> dataset) {
        this.mDataset = dataset;
    }
}
