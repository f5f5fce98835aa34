/*
 * Rewards are read either one at a time, through loadById on the MainActivity's database, or as a
 * list from a caller's cursor with listFromCursor. Both paths end in loadFromCursor, which reads
 * columns by name, so any query naming _id, en_name, name, coin_cost, type and equip_type will do.
 * Rewards built from a list have no activity, so loadById and hasPowers need a reward made by a
 * public constructor.
 */
package com.dravenix.app.dravenix;

import android.content.Context;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * A reward with its cost, type and equipment slot. Powers are filled only by hasPowers.
 */
public class Reward extends NamedItem {
    public String enName;
    public String name;
    public String enDescr;
    public String descr;
    public Integer coinCost;
    public Integer type;
    /** -1 where the reward is no equipment. */
    public Integer equipType;
    public String language;

    public ArrayList<Power> powers = new ArrayList<Power>();

    private MainActivity activity;

    /**
     * The context must be a MainActivity, whose database loadById and hasPowers read.
     */
    public Reward(String lang, Context context)
    {
        this.language = lang;
        this.activity = (MainActivity) context;
    }

    public Reward(String lang, Context context, Integer id)
    {
        this(lang, context);
        loadById(id);
    }

    /**
     * Used only by listFromCursor; activity stays null.
     */
    private Reward(String lang, Cursor cr)
    {
        this.language = lang;
        loadFromCursor(cr);
    }

    public static ArrayList<Reward> listFromCursor(String lang, Cursor cr)
    {
        ArrayList<Reward> res = new ArrayList<Reward>();
        for (int i = 0; i < cr.getCount(); i++) {
            cr.moveToPosition(i);
            res.add(new Reward(lang, cr));
        }
        return res;
    }

    public void loadById(Integer rewardId)
    {
        String query = "select r._id, en_name, name, en_descr, descr, coin_cost, type, equip_type from rewards as r " +
                "left outer join rewards_i18n on r._id = rewards_i18n.reward_id and lang = ? " +
                "where r._id = ?";
        // Parameters go in query order: language, then the id. The left join keeps a reward with
        // no translation and leaves name and descr NULL.
        Cursor c = activity.dbHelper.database.rawQuery(query, new String[]{ language, rewardId.toString() });
        try {
            c.moveToPosition(0);
            loadFromCursor(c);
        } finally {
            c.close();
        }
    }

    /**
     * The description columns are read only where the query gives them.
     */
    public void loadFromCursor(Cursor cursor)
    {
        this.id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.enName = cursor.getString(cursor.getColumnIndex("en_name"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.coinCost = cursor.getInt(cursor.getColumnIndex("coin_cost"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        int idx = cursor.getColumnIndex("equip_type");
        // A NULL equip_type becomes -1, which RewardAdapter checks with equipType > -1 before
        // naming a slot.
        this.equipType = cursor.isNull(idx) ? -1 : cursor.getInt(idx);

        // getColumnIndex gives -1 for an absent column. Lists queried without descriptions
        // therefore keep both null, and getDisplayDescr returns null.
        if (cursor.getColumnIndex("en_descr") > -1) {
            this.enDescr = cursor.getString(cursor.getColumnIndex("en_descr"));
            this.descr = cursor.getString(cursor.getColumnIndex("descr"));
        }
    }

    /**
     * Reads the reward's powers into powers, standard ones first, and tells whether it has any.
     */
    public boolean hasPowers()
    {
        // No type_x or val_x column is selected, so these powers never append a value to their
        // name.
        String query = "SELECT p._id, reward_id, standard, en_name, en_descr, powers_i18n.name, powers_i18n.descr FROM powers as p " +
                "INNER JOIN rewardspowers ON p._id = rewardspowers.power_id " +
                "LEFT OUTER JOIN powers_i18n ON p._id = powers_i18n.power_id AND lang = ? " +
                "WHERE reward_id = ? order by standard desc";
        // id must be set by a load first; a null id throws NullPointerException here.
        Cursor c = activity.dbHelper.database.rawQuery(query, new String[]{ language, id.toString() });
        try {
            // Cleared first so that calling hasPowers again doesn't duplicate the list.
            powers.clear();
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                powers.add(new Power(language, c));
            }
        } finally {
            c.close();
        }
        return !powers.isEmpty();
    }

    @Override
    public String getName()
    {
        return localized(name, enName);
    }

    public String getDisplayDescr()
    {
        return localized(descr, enDescr);
    }
}
