/*
 * Binds Team objects to list rows for an ArrayAdapter. It inflates list_row_team only when no
 * recycled row is passed in, and caches the row's three text views in a ViewHolder stored as the
 * row's tag.
 */
package com.dravenix.app.dravenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TeamAdapter extends ArrayAdapter<Team> {
    // View lookup cache
    private static class ViewHolder {
        TextView nameView;
        TextView levelView;
        TextView initiativeView;
    }

    public TeamAdapter(Context context, List<Team> list)
    {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent)
    {
        Team tm = getItem(position);

        ViewHolder vh;
        // A recycled row already carries its ViewHolder, so the findViewById lookups run only once
        // per inflated row.
        if (cv == null) {
            vh = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            cv = inflater.inflate(R.layout.list_row_team, parent, false);

            vh.nameView = (TextView) cv.findViewById(R.id.kf_item_label);
            vh.levelView = (TextView) cv.findViewById(R.id.kf_item_sumlevel);
            vh.initiativeView = (TextView) cv.findViewById(R.id.kf_item_suminitiative);
            cv.setTag(vh);
        } else {
            vh = (ViewHolder) cv.getTag();
        }

        vh.nameView.setText(tm.getName());
        // The sums are never null, because Team defaults them to 0 and loadFromCursor only
        // overwrites them with integers.
        vh.levelView.setText(tm.sumLevel.toString());
        vh.initiativeView.setText(tm.sumInitiative.toString());

        return cv;
    }

}
