package com.dravenix.app.dravenix;

import net.sqlcipher.Cursor;

/**
 * A krosmaster's standing in one format, read from a row of the formats query.
 */
public class Format {
    public Integer formatId;
    public Boolean isValid;
    public Boolean isBan;
    public Boolean isBoss;

    public Format(Cursor cursor)
    {
        this.formatId = cursor.getInt(cursor.getColumnIndex("formatid"));
        this.isValid = cursor.getInt(cursor.getColumnIndex("isvalid")) != 0;
        this.isBan = cursor.getInt(cursor.getColumnIndex("isban")) != 0;
        this.isBoss = cursor.getInt(cursor.getColumnIndex("isboss")) != 0;
    }
}
