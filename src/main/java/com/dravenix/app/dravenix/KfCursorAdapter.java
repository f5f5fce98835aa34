/*
 * Binds cursor rows to list_row_kf views. newView inflates a row and removes its flag from the
 * layout. bindView fills the label, and also the sublabel when a second index is given, reading
 * columns by the indexes in columnsShown.
 */
package com.dravenix.app.dravenix;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows one cursor row a list row: the first of the given columns as the label, the second, if
 * any, as the sublabel.
 */
public class KfCursorAdapter extends CursorAdapter {
    private Integer[] columnsShown;

    public KfCursorAdapter(Context context, Cursor cursor, Integer[] columnsShown)
    {
        // Flags 0 sets neither auto-requery nor a content observer, so a changed cursor shows only
        // once the adapter's cursor is swapped.
        super(context, cursor, 0);
        this.columnsShown = columnsShown;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View row = LayoutInflater.from(context).inflate(R.layout.list_row_kf, parent, false);
        row.findViewById(R.id.kf_item_flag).setVisibility(View.GONE);
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ((TextView) view.findViewById(R.id.kf_item_label)).setText(cursor.getString(columnsShown[0]));
        if (columnsShown.length > 1) {
            ((TextView) view.findViewById(R.id.kf_item_sublabel)).setText(cursor.getString(columnsShown[1]));
        }
    }
}
