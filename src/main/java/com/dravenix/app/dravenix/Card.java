/*
 * A krosmaster card. load fills the scalar fields from one parameterized query against the
 * MainActivity's database, joined to the card's editions and to its translation for language. The
 * getters pick the translation or English through NamedItem.localized. The list fields start empty
 * and are filled only by the load methods, which read every row of a cursor that the caller
 * queried and keeps open; each call appends, so loading twice duplicates entries.
 */
package com.dravenix.app.dravenix;

import android.content.Context;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * A krosmaster card. load reads the card itself; its spells, powers, tokens and formats are read by
 * the load methods from the cursors that the detail screen queries.
 */
public class Card extends NamedItem {
    public String enName;
    public String name;
    public String enClassName;
    public String className;
    public String enHistory;
    public String history;
    public int color;
    public boolean special;
    public Integer level;
    public Integer initiative;
    public Integer mp;
    public Integer hp;
    public Integer ap;
    public int eternalStar;
    public Integer number;
    public String code;
    public Integer cardNumber;
    /** The id of the card's token when it has exactly one, else null. */
    public Integer tokenId;
    public String language;

    public ArrayList<Spell> spells = new ArrayList<Spell>();
    public ArrayList<Power> powers = new ArrayList<Power>();
    public ArrayList<Token> tokens = new ArrayList<Token>();
    public ArrayList<Format> formats = new ArrayList<Format>();

    /**
     * Only load uses it, through dbHelper.database.
     */
    private MainActivity activity;

    /**
     * The context must be a MainActivity, whose database load reads.
     */
    public Card(String lang, Context context)
    {
        this.language = lang;
        this.activity = (MainActivity) context;
    }

    public Card(String lang, Context context, Integer id)
    {
        this(lang, context);
        // A null id throws NullPointerException at load's toString.
        load(id);
    }

    /**
     * Reads the card in its first edition. A card of several editions gives one row each.
     */
    public void load(Integer cardId)
    {
        // The left outer join keeps the card when it has no translation in language, giving NULL
        // name, class and history columns that the getters replace with English. The inner joins
        // drop a krosmaster with no edition. The two parameters go in this order: language, then
        // the id.
        String query = "select k._id, k.en_name, krosmasters_i18n.name, en_class, class_name, en_history, history, " +
                "color, special, level, initiative, mp, hp, ap, eternal_star, number, code, cardnumber " +
                "from krosmasters as k inner join kroseditions as ke on k._id = ke.krosmaster_id " +
                "inner join editions as e on ke.edition_id = e._id " +
                "left outer join krosmasters_i18n on k._id = krosmasters_i18n.krosmaster_id and lang = ? " +
                "where k._id = ?";
        Cursor c = activity.dbHelper.database.rawQuery(query, new String[]{ language, cardId.toString() });
        try {
            // The reads below take columns by position, so their indexes must follow the select
            // list.
            c.moveToPosition(0);
            this.id = c.getInt(0);
            this.enName = c.getString(1);
            this.name = c.getString(2);
            this.enClassName = c.getString(3);
            this.className = c.getString(4);
            this.enHistory = c.getString(5);
            this.history = c.getString(6);
            this.color = c.getInt(7);
            // Any nonzero int counts as special.
            this.special = c.getInt(8) != 0;
            this.level = c.getInt(9);
            this.initiative = c.getInt(10);
            // -1 marks a NULL stat, as in Token.
            this.mp = c.isNull(11) ? -1 : c.getInt(11);
            this.hp = c.isNull(12) ? -1 : c.getInt(12);
            this.ap = c.isNull(13) ? -1 : c.getInt(13);
            this.eternalStar = c.getInt(14);
            this.number = c.getInt(15);
            this.code = c.getString(16);
            this.cardNumber = c.getInt(17);
        } finally {
            // Closed in finally, so a failing read still releases the cursor.
            c.close();
        }
    }

    @Override
    public String getName()
    {
        return localized(name, enName);
    }

    public String getClassName()
    {
        // For example, an empty translated class with the English class Iop gives Iop.
        return localized(className, enClassName);
    }

    public String getHistory()
    {
        return localized(history, enHistory);
    }

    public void loadSpells(String lang, Cursor cr)
    {
        // Moves by absolute position through every row. The cursor is left open, on its last row.
        for (int i = 0; i < cr.getCount(); i++) {
            cr.moveToPosition(i);
            spells.add(new Spell(lang, cr));
        }
    }

    public void loadPowers(String lang, Cursor cr)
    {
        for (int i = 0; i < cr.getCount(); i++) {
            cr.moveToPosition(i);
            powers.add(new Power(lang, cr));
        }
    }

    public void loadTokens(String lang, Cursor cr)
    {
        tokens.addAll(Token.parseList(lang, cr));
        // Two tokens, or none, give null; exactly one gives its id.
        tokenId = tokens.size() == 1 ? tokens.get(0).getId() : null;
    }

    public void loadFormats(String lang, Cursor cr)
    {
        for (int i = 0; i < cr.getCount(); i++) {
            cr.moveToPosition(i);
            formats.add(new Format(cr));
        }
    }
}
