package ru.jalberen.db.ui.recyclerview;

import androidx.annotation.Nullable;
import androidx.recyclerview.selection.ItemDetailsLookup;

/**
 * Position and id of a database object in a list, for the selection tracker.
 */
public class DBObjectDetails extends ItemDetailsLookup.ItemDetails<Long> {
    private final int position;
    private final Long key;

    public DBObjectDetails(int position, Long key) {
        this.position = position;
        this.key = key;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Nullable
    @Override
    public Long getSelectionKey() {
        return key;
    }
}
