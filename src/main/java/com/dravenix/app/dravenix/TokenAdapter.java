/*
 * Shows Token objects as list rows: the name, a sublabel built from the type and mechanism names,
 * and a flag image when the token has no localized name. The label strings are read once in the
 * constructor into two arrays, indexed by the token's type and mechType. Rows are recycled through
 * a ViewHolder kept in the row tag.
 */
package com.dravenix.app.dravenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TokenAdapter extends ArrayAdapter<Token> {

    // View lookup cache
    private static class ViewHolder {
        TextView nameView;
        TextView sublabelView;
        ImageView flagView;
    }
    private String[] typeNames;
    private String[] mechNames;

    public TokenAdapter(Context context, List<Token> list)
    {
        super(context, 0, list);
        this.loadNames(context);
    }

    private void loadNames(Context context)
    {
        // Index 0 holds an empty string, so a type or mechanism of 0 adds no text. The arrays
        // cover types 0 to 2 and mechanisms 0 to 3.
        typeNames = new String[3];
        typeNames[0] = "";
        typeNames[1] = context.getString(R.string.TknType1);
        typeNames[2] = context.getString(R.string.TknType2);

        mechNames = new String[4];
        mechNames[0] = "";
        mechNames[1] = context.getString(R.string.TknMech1);
        mechNames[2] = context.getString(R.string.TknMech2);
        mechNames[3] = context.getString(R.string.TknMech3);
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent)
    {
        Token tn = getItem(position);

        ViewHolder vh;
        if (cv == null) {
            vh = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            cv = inflater.inflate(R.layout.list_row_kf, parent, false);

            vh.nameView = (TextView) cv.findViewById(R.id.kf_item_label);
            vh.sublabelView = (TextView) cv.findViewById(R.id.kf_item_sublabel);
            vh.flagView = (ImageView) cv.findViewById(R.id.kf_item_flag);
            cv.setTag(vh);
        } else {
            vh = (ViewHolder) cv.getTag();
        }

        vh.nameView.setText(tn.getName());

        // With type 1 and mechType 2, the sublabel is the TknType1 string, then " - ", then the
        // TknMech2 string. A mechType of 0 shows the type name alone.
        if (tn.mechType > 0) {
            vh.sublabelView.setText(typeNames[tn.type] + " - " + mechNames[tn.mechType]);
        } else {
            vh.sublabelView.setText(typeNames[tn.type]);
        }

        // INVISIBLE keeps the flag's space in the layout even when the flag is not shown.
        if (!tn.isNameAvailable()) {
            vh.flagView.setVisibility(View.VISIBLE);
        } else {
            vh.flagView.setVisibility(View.INVISIBLE);
        }

        return cv;
    }

}
