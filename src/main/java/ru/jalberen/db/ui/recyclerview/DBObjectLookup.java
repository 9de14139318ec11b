/*
 * Finds which row a touch hit, so the selection library can read that row's key and position from
 * its view holder.
 */
package ru.jalberen.db.ui.recyclerview;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.widget.RecyclerView;

public class DBObjectLookup extends ItemDetailsLookup<Long> {

  private RecyclerView recyclerView;

  public DBObjectLookup(@NonNull RecyclerView rv) {
    super();
    recyclerView = rv;
  }


  @Nullable
  @Override
  public ItemDetails<Long> getItemDetails(@NonNull MotionEvent e) {
    View v = recyclerView.findChildViewUnder(e.getX(), e.getY());
    // A touch over empty space finds no child and yields null, meaning no item.
    if(v == null) return null;

    ViewHolderWithDetails viewholder = null;
    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
    if(holder != null) {
      // The cast assumes that every holder in this list implements ViewHolderWithDetails.
      viewholder = (ViewHolderWithDetails)holder;
    }

    return viewholder != null ? viewholder.getItemDetail() : null;
  }
}
