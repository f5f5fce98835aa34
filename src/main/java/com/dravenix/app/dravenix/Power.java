package com.dravenix.app.dravenix;

import net.sqlcipher.Cursor;

/**
 * One power row read from a cursor. Name and description prefer the localized text and fall back
 * to English when it is null or empty, as Spell does.
 */
public class Power {
    public Integer powerId;
    public Integer standard;
    public String enName;
    public String enDescr;
    public String localName;
    public String localDescr;
    public Integer typeX;
    public Integer valX;
    public String language;

    public Power(String lang, Cursor cr)
    {
        language = lang;
        loadFromCursor(cr);
    }

    /**
     * Only the token query gives type_x and val_x. A power whose type_x is above 0 shows its token's
     * value after the name, e.g. "Armor 2".
     */
    public void loadFromCursor(Cursor cursor)
    {
        this.powerId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.standard = cursor.getInt(cursor.getColumnIndex("standard"));
        this.enName = cursor.getString(cursor.getColumnIndex("en_name"));
        this.enDescr = cursor.getString(cursor.getColumnIndex("en_descr"));
        this.localName = cursor.getString(cursor.getColumnIndex("name"));
        this.localDescr = cursor.getString(cursor.getColumnIndex("descr"));

        int idx = cursor.getColumnIndex("type_x");
        if (idx > -1) {
            this.typeX = cursor.getInt(idx);
        }
        idx = cursor.getColumnIndex("val_x");
        if (idx > -1 && !cursor.isNull(idx)) {
            this.valX = cursor.getInt(idx);
        }
    }

    public String getDisplayName()
    {
        String res = NamedItem.localized(localName, enName);
        if (typeX != null && typeX > 0 && valX != null) {
            res += " " + valX;
        }
        return res;
    }

    public String getDisplayDescr()
    {
        return NamedItem.localized(localDescr, enDescr);
    }
}
