/*
 * Translates between adapter positions and patient IDs, the stable keys that the RecyclerView
 * selection library stores; both directions read the adapter's current dataset.
 */
package ru.jalberen.db.ui.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.widget.RecyclerView;

import ru.jalberen.db.mc_object.McPatient;

public class DBObjectKeyProvider extends ItemKeyProvider<Long> {
    McRecycleAdapter mAdapter;

    public DBObjectKeyProvider(int scope, McRecycleAdapter mAdapter) {
        super(scope);
        this.mAdapter = mAdapter;
    }


    public void setAdapter(McRecycleAdapter adapter) {
        this.mAdapter = adapter;
    }

    @NonNull
    @Override
    public Long getKey(int position) {
        // Assumes the adapter and its dataset are set and the position is in range.
        return mAdapter.getDataset().get(position).getID();
    }

    @Override
    public int getPosition(@NonNull Long key) {
        if(mAdapter==null || mAdapter.getDataset() == null) return RecyclerView.NO_POSITION;
        // Linear scan over the dataset: the first row whose ID equals the key wins, and no match
        // gives NO_POSITION.
        for(int i=0;i<mAdapter.getDataset().size();i++) {
            if(mAdapter.getDataset().get(i).getID() == key.longValue()) {
                return i;
            }
        }

        return RecyclerView.NO_POSITION;
    }
}
