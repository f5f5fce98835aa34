package com.dravenix.app.dravenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of rewards: the name, then the cost, with the type and the equipment slot where the list
 * shows them.
 */
public class RewardAdapter extends ArrayAdapter<Reward> {
    public Boolean showType = false;
    public Boolean showEquip = false;

    public RewardAdapter(Context context, List<Reward> list)
    {
        super(context, 0, list);
    }

    private String label(String prefix, Integer value)
    {
        Context context = getContext();
        return context.getString(context.getResources().getIdentifier(prefix + value, "string", context.getPackageName()));
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent)
    {
        Reward rw = getItem(position);

        if (cv == null) {
            cv = LayoutInflater.from(getContext()).inflate(R.layout.list_row_kf, parent, false);
        }

        ((TextView) cv.findViewById(R.id.kf_item_label)).setText(rw.getName());

        String sublabel = rw.coinCost.toString();
        if (showType) {
            sublabel += " - " + label("RewType", rw.type);
        }
        if (showEquip && rw.equipType > -1) {
            sublabel += " - " + label("RewEquip", rw.equipType);
        }
        ((TextView) cv.findViewById(R.id.kf_item_sublabel)).setText(sublabel);

        // As in TokenAdapter, the flag marks a name with no translation in the current language.
        boolean untranslated = rw.name == null && !rw.language.equals("en");
        cv.findViewById(R.id.kf_item_flag).setVisibility(untranslated ? View.VISIBLE : View.INVISIBLE);

        return cv;
    }
}
