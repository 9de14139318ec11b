/*
 * Cursor adapter that paints each row's background from the owning list's checked state, so a
 * multiple-choice list shows its selection.
 */
package ru.jalberen.db.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import ru.jalberen.ECG.R;

public class ListViewAdapter extends SimpleCursorAdapter {
    private ListView lv;

    public ListViewAdapter(ListView lv, Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.lv = lv;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Every call sets one background or the other, so a recycled row never keeps another row's
        // highlight; without a list, rows stay transparent.
        if (lv != null && lv.isItemChecked(position)) {
            v.setBackgroundResource(ru.jalberen.ECG.R.drawable.list_selected_item_background);
        } else {
            v.setBackgroundResource(android.R.color.transparent);
        }

        return v;
    }
}
