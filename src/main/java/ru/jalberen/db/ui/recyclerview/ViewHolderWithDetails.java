/*
 * Lets a view holder give DBObjectLookup its row's selection details.
 */
package ru.jalberen.db.ui.recyclerview;

import androidx.recyclerview.selection.ItemDetailsLookup;

public interface ViewHolderWithDetails<TItem> {
    ItemDetailsLookup.ItemDetails<TItem> getItemDetail();
}
