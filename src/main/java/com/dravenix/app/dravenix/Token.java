/*
 * Represents one token as a NamedItem, loaded from the tokens table with an optional localized
 * name, and fetches its spells, powers and linked cards and rewards on demand. The Context
 * constructor keeps the activity whose database helper loadById and the fetch methods query; the
 * Cursor constructor leaves that activity null. The working order is to construct with a Context,
 * call loadById, and then call the fetch methods, because those stop early while tokenId is not
 * positive. NULL mp, hp and ap load as -1.
 */
package com.dravenix.app.dravenix;

import android.content.Context;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class Token extends NamedItem {
    public Integer tokenId;
    public String enName;
    public String name;
    public Integer mp;
    public Integer hp;
    public Integer ap;
    public Integer type;
    public Integer mechType;
    public Integer number;
    public String language;

    public ArrayList<Spell> spells;
    public ArrayList<Power> powers;

    public ArrayList<NamedItem> linkedItems;

    private MainActivity activity;

    public Token(String lang, Context context)
    {
        this.initDefaults(lang);
        // The context is cast to MainActivity, so it must be one.
        activity = (MainActivity) context;
    }

    public Token(String lang, Cursor cr)
    {
        this.initDefaults(lang);
        this.loadFromCursor(cr);
    }

    /**
     * Walks every row starting from the first; the caller keeps the cursor and must close it.
     */
    public static ArrayList<Token> parseList(String lang, Cursor cr)
    {
        ArrayList<Token> res = new ArrayList<Token>();
        for (int i = 0; i < cr.getCount(); i++) {
            cr.moveToPosition(i);
            res.add(new Token(lang, cr));
        }
        return res;
    }

    private void initDefaults(String lang)
    {
        this.language = lang;
        spells = new ArrayList<Spell>();
        powers = new ArrayList<Power>();
        linkedItems = new ArrayList<NamedItem>();
    }

    /**
     * Appends rather than replaces, so each call adds the cursor's spells after any spells already
     * held.
     */
    private void readSpells(Cursor cr)
    {
        for (int i = 0; i < cr.getCount(); i++){
            cr.moveToPosition(i);
            spells.add(new Spell(language, cr));
        }
    }

    private void readPowers(Cursor cr)
    {
        if (powers == null) {
            powers = new ArrayList<Power>();
        }
        for (int i = 0; i < cr.getCount(); i++){
            cr.moveToPosition(i);
            powers.add(new Power(language, cr));
        }
    }


    @Override
    public Integer getId()
    {
        return tokenId;
    }

    /**
     * The language and id are bound as query parameters. loadFromCursor reads row 0, so a token
     * with this id must exist.
     */
    public void loadById(Integer itemId)
    {
        String query = "select t._id,t.en_name,tokens_i18n.name,mp,hp,ap,type,mech_type,number from tokens as t " +
                "left outer join tokens_i18n on t._id = tokens_i18n.token_id and lang= ? " +
                "where t._id = ?";
        Cursor tc = activity.dbHelper.database.rawQuery(query, new String[]{ String.valueOf(language), itemId.toString() });
        try {
            tc.moveToPosition(0);
            this.loadFromCursor(tc);
        } finally {
            tc.close();
        }
    }

    public void loadFromCursor(Cursor cursor)
    {
        this.tokenId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.enName = cursor.getString(cursor.getColumnIndex("en_name"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));

        // -1 stands for a NULL stat so that it cannot be mistaken for a zero.
        this.hp = this.ap = this.mp = -1;
        if (!cursor.isNull(cursor.getColumnIndex("mp"))) {
            this.mp = cursor.getInt(cursor.getColumnIndex("mp"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("ap"))) {
            this.ap = cursor.getInt(cursor.getColumnIndex("ap"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("hp"))) {
            this.hp = cursor.getInt(cursor.getColumnIndex("hp"));
        }

        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.mechType = cursor.getInt(cursor.getColumnIndex("mech_type"));
        this.number = cursor.getInt(cursor.getColumnIndex("number"));
    }

    @Override
    public String getName()
    {
        if (name != null && !name.isEmpty()) {
            return name;
        } else {
            return enName;
        }
    }

    /**
     * Only a non-English token can lack a name. A null localized name counts as unavailable, while
     * an empty one does not.
     */
    public Boolean isNameAvailable() {
        if (!language.equals("en") && name == null) {
            return false;
        }
        return true;
    }

    public boolean fetchSpells()
    {
        boolean res;
        // A token without a positive id returns false without querying. A Token built with a
        // Context has a null id until loadById sets it.
        if (this.tokenId > 0) {
            res = true;
        } else {
            res = false;
            return res;
        }

        // Only the columns that Spell.loadFromCursor reads are selected. There is no token column,
        // so each Spell's tokenValue stays null.
        String query = "SELECT s._id, en_name, en_descr, spells_i18n.name, spells_i18n.descr, usage,type,range_from,range_to,damage_type,damage,cost_ap,cost_mp,cost_hp ";
        query += " FROM spells as s ";
        query += "INNER JOIN tokensspells ON s._id=tokensspells.spell_id ";
        query += "LEFT OUTER JOIN spells_i18n ON s._id=spells_i18n.spell_id AND lang=? ";
        query += "WHERE token_id = ?";

        Cursor tc = activity.dbHelper.database.rawQuery(query, new String[]{String.valueOf(language), tokenId.toString()});
        try {
            this.readSpells(tc);
        } finally {
            tc.close();
        }

        return res;
    }

    public boolean fetchPowers()
    {
        boolean res;
        if (this.tokenId > 0) {
            res = true;
        } else {
            res = false;
            return res;
        }

        String query = "SELECT p._id,token_id,standard,en_name,en_descr,powers_i18n.name,powers_i18n.descr,p.type_x,tokenspowers.val_x ";
        query += "FROM powers as p ";
        query += "INNER JOIN tokenspowers ON p._id=tokenspowers.power_id ";
        query += "LEFT OUTER JOIN powers_i18n ON p._id=powers_i18n.power_id AND lang=? ";
        // Rows with a higher standard value come first, so readPowers adds them first.
        query += "WHERE token_id = ? order by standard desc";

        Cursor tc = activity.dbHelper.database.rawQuery(query, new String[]{String.valueOf(language), tokenId.toString()});
        try {
            this.readPowers(tc);
        } finally {
            tc.close();
        }

        return res;
    }

    public boolean fetchLinkedItems()
    {
        boolean res;
        if (this.tokenId > 0) {
            res = true;
        } else {
            res = false;
            return res;
        }

        // kroseditions can match the same krosmaster several times, so distinct keeps each id
        // once. The inner join also drops krosmasters that have no edition.
        String query = "select distinct krosmasters._id from " +
                "krosmasters inner join krostokens on krosmasters._id = krostokens.krosmaster_id " +
                "inner join kroseditions on krosmasters._id = kroseditions.krosmaster_id " +
                "left outer join krosmasters_i18n on krosmasters._id = krosmasters_i18n.krosmaster_id and lang=? " +
                "where krostokens.token_id = ? " +
                "order by en_name asc";

        Cursor tc = activity.dbHelper.database.rawQuery(query, new String[]{String.valueOf(language), tokenId.toString()});
        try {
            for (int i = 0; i < tc.getCount(); i++) {
                tc.moveToPosition(i);
                // Each card and reward is built from its id together with the activity. Cards are
                // added before rewards, and calling this again appends the same items a second
                // time.
                linkedItems.add(new Card(language, activity, tc.getInt(0)));
            }
        } finally {
            tc.close();
        }

        query = "select r._id from " +
                "rewards as r inner join rewardstokens on r._id = rewardstokens.reward_id " +
                "left outer join rewards_i18n on r._id = rewards_i18n.reward_id and lang=? " +
                "where rewardstokens.token_id = ? " +
                "order by en_name asc";

        tc = activity.dbHelper.database.rawQuery(query, new String[]{String.valueOf(language), tokenId.toString()});
        try {
            for (int i = 0; i < tc.getCount(); i++) {
                tc.moveToPosition(i);
                linkedItems.add(new Reward(language, activity, tc.getInt(0)));
            }
        } finally {
            tc.close();
        }

        return res;
    }

}
