/*
 * Holds one spell row read from an SQLCipher cursor and draws it into a spell card view.
 * loadFromCursor fills the public fields, turning NULL costs into -1 and a NULL damage type into
 * null. render then reads those fields to pick backgrounds and icons and to decide which widgets
 * to hide. Names and descriptions prefer the localized columns and fall back to the English ones
 * when the localized value is null or empty. The description passes through TextIconFormatter so
 * that icon markers and underscore-wrapped bold runs appear in the card.
 */
package com.dravenix.app.dravenix;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.sqlcipher.Cursor;

public class Spell {

    public Integer spellId;
    public String enName;
    public String enDescr;
    public String localName;
    public String localDescr;
    public Integer usage;
    public Integer spellType;
    public Integer rangeFrom;
    public Integer rangeTo;
    public Integer damageType;
    public Integer damage;
    public Integer costAp;
    public Integer costMp;
    public Integer costHp;
    public Integer tokenValue;
    public String language;

    /**
     * The cursor must already sit on the row to read; loadFromCursor reads that row and does not
     * move the cursor.
     */
    public Spell(String lang, Cursor cr) {
        language = lang;
        loadFromCursor(cr);
    }

    public String getDisplayName()
    {
        if (localName != null && !localName.isEmpty()) {
            return localName;
        } else {
            return enName;
        }
    }

    /**
     * Expects a view inflated from the spell card layout, since every widget is looked up by id in
     * it. An AP cost of -1, which loadFromCursor stores for NULL, is shown as a dash, while 0 is
     * shown as 0.
     */
    public void render(Context context, View view)
    {
        TextView nm = (TextView) view.findViewById(R.id.kf_spell_name);
        nm.setText(getDisplayName());

        // Set usage background
        if (this.usage == 0) {
            nm.setBackgroundColor(Color.BLACK);
        } else if (this.usage == 1) {
            nm.setBackground(context.getResources().getDrawable(R.drawable.kf_grd_spell_usage_1));
        } else if (this.usage == 2) {
            nm.setBackground(context.getResources().getDrawable(R.drawable.kf_grd_spell_usage_2));
        } else if (this.usage == 3) {
            nm.setBackground(context.getResources().getDrawable(R.drawable.kf_grd_spell_usage_3));
        }

        SpannableStringBuilder dsc;
        if (this.getDescription() != null && !this.getDescription().isEmpty()) {
            dsc = TextIconFormatter.formatText(context, this.getDescription());
        } else {
            dsc = TextIconFormatter.formatText(context, "");
        }

        TextView td = (TextView) view.findViewById(R.id.kf_spell_text);
        td.setText(dsc);

        ImageView st = (ImageView) view.findViewById(R.id.kf_spell_st);

        // The type icon is found by resource name: a spellType of 3 looks up the drawable kf_st3.
        Integer res = context.getResources().getIdentifier("kf_st" + this.spellType.toString(), "drawable", context.getPackageName());
        st.setImageDrawable(context.getResources().getDrawable(res));

        // Types 5 and 6 show no range, so both range labels are hidden instead of filled.
        if (this.spellType != 5 && this.spellType != 6) {
            ((TextView) view.findViewById(R.id.kf_st_from)).setText(rangeFrom.toString());
            ((TextView) view.findViewById(R.id.kf_st_to)).setText(rangeTo.toString());
        } else {
            view.findViewById(R.id.kf_st_from).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.kf_st_to).setVisibility(View.INVISIBLE);
        }

        // Damage
        TextView dmg = (TextView)view.findViewById(R.id.kf_spell_dmg);
        dmg.setVisibility(View.INVISIBLE);
        Boolean blank = true;
        // Damage types 0 to 5 map straight to kf_dmg0 through kf_dmg5. Values above 5 reuse the
        // same icons with cyan text, so type 7 draws kf_dmg1 in cyan.
        if (this.damageType != null && this.damageType > -1 ) {
            blank = false;
            Integer type = this.damageType;
            if (type > 5) {
                dmg.setTextColor(Color.CYAN);
                type-=6;
            }
            String srcName = "kf_dmg" + type.toString();
            Integer rid = context.getResources().getIdentifier(srcName, "drawable", context.getPackageName());
            dmg.setBackground(context.getResources().getDrawable(rid));

            dmg.setText(this.damage.toString());
            dmg.setShadowLayer(20, 0, 0, Color.BLACK);
            dmg.setVisibility(View.VISIBLE);
        }

        // The token marker reuses the damage badge. It appears only when no damage badge was drawn
        // and the row carried a positive token value.
        if (this.tokenValue != null && this.tokenValue > 0 && blank) {
            dmg.setBackgroundResource(R.drawable.ic_action_next_item);
            dmg.setText("");
            dmg.setVisibility(View.VISIBLE);
        }

        // Costs
        if (this.costAp >= 0) {
            ((TextView)view.findViewById(R.id.kf_spell_ap_cost)).setText(this.costAp.toString());
        } else {
            ((TextView)view.findViewById(R.id.kf_spell_ap_cost)).setText("-");
        }

        // An MP cost takes precedence over an HP cost, so at most one extra cost is shown. When
        // neither cost is above zero, both extra-cost views collapse.
        if (this.costMp > 0) {
            ((TextView)view.findViewById(R.id.kf_spell_add_cost)).setText(this.costMp.toString());
            ((ImageView)view.findViewById(R.id.kf_spell_add_cost_type)).setImageResource(R.drawable.mp96);
        } else if (this.costHp > 0) {
            ((TextView)view.findViewById(R.id.kf_spell_add_cost)).setText(this.costHp.toString());
            ((ImageView)view.findViewById(R.id.kf_spell_add_cost_type)).setImageResource(R.drawable.ij96);
        } else {
            view.findViewById(R.id.kf_spell_add_cost).setVisibility(View.GONE);
            view.findViewById(R.id.kf_spell_add_cost_type).setVisibility(View.GONE);
        }


    }

    public void loadFromCursor(Cursor cursor)
    {
        this.spellId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.enName = cursor.getString(cursor.getColumnIndex("en_name"));
        this.enDescr = cursor.getString(cursor.getColumnIndex("en_descr"));

        this.localName = cursor.getString(cursor.getColumnIndex("name"));
        this.localDescr = cursor.getString(cursor.getColumnIndex("descr"));

        this.usage = cursor.getInt(cursor.getColumnIndex("usage"));
        this.spellType = cursor.getInt(cursor.getColumnIndex("type"));
        this.rangeFrom = cursor.getInt(cursor.getColumnIndex("range_from"));
        this.rangeTo = cursor.getInt(cursor.getColumnIndex("range_to"));

        // Left null for NULL so that render skips the damage badge entirely.
        if (!cursor.isNull(cursor.getColumnIndex("damage_type"))) {
            this.damageType = cursor.getInt(cursor.getColumnIndex("damage_type"));
        } else {
            this.damageType = null;
        }
        this.damage = cursor.getInt(cursor.getColumnIndex("damage"));

        int idx;
        // -1 marks a NULL cost, so render can tell an absent cost apart from a zero one.
        this.costHp = this.costMp = this.costAp = -1;
        if (!cursor.isNull(cursor.getColumnIndex("cost_ap"))) {
            this.costAp = cursor.getInt(cursor.getColumnIndex("cost_ap"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("cost_mp"))) {
            this.costMp = cursor.getInt(cursor.getColumnIndex("cost_mp"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("cost_hp"))) {
            this.costHp = cursor.getInt(cursor.getColumnIndex("cost_hp"));
        }

        // The "token" column is only present in some queries
        idx = cursor.getColumnIndex("token");
        // Without the token column, tokenValue keeps its previous value, which is null for a new
        // Spell. The query in Token.fetchSpells does not select this column.
        if (idx > -1) {
            this.tokenValue = cursor.getInt(idx);
        }

    }

    public String getDescription() {
        if (localDescr != null && !localDescr.isEmpty()) {
            return localDescr;
        } else {
            return enDescr;
        }
    }
}
