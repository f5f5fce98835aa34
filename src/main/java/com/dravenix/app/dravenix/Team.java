/*
 * Holds one team summary row and builds lists of teams from a cursor. initDefaults runs before
 * loadFromCursor, so name and both sums start empty or zero, and a NULL sumlevel or suminitiative
 * keeps that zero. members starts empty and nothing here fills it.
 */
package com.dravenix.app.dravenix;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class Team {
    public Integer teamId;
    public String name;
    public Integer sumLevel;
    public Integer sumInitiative;
    public String language;

    public ArrayList<Card> members;

    public Team(String lang, Cursor cr)
    {
        this.initDefaults(lang);
        this.loadFromCursor(cr);
    }

    public static ArrayList<Team> parseList(String lang, Cursor cr)
    {
        ArrayList<Team> res = new ArrayList<Team>();
        // Reads every row starting from position 0, leaving the cursor on the last row and still
        // open for the caller to close.
        for (int i = 0; i < cr.getCount(); i++) {
            cr.moveToPosition(i);
            res.add(new Team(lang, cr));
        }
        return res;
    }

    private void initDefaults(String lang)
    {
        this.language = lang;
        this.teamId = 0;
        this.name = "";
        this.sumLevel = 0;
        this.sumInitiative = 0;
        this.members = new ArrayList<Card>();
    }

    public String getName()
    {
        return this.name;
    }

    public void loadFromCursor(Cursor cursor)
    {
        this.teamId = cursor.getInt(cursor.getColumnIndex("_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));

        if (!cursor.isNull(cursor.getColumnIndex("sumlevel"))) {
            this.sumLevel = cursor.getInt(cursor.getColumnIndex("sumlevel"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("suminitiative"))) {
            this.sumInitiative = cursor.getInt(cursor.getColumnIndex("suminitiative"));
        }
    }
}
