package com.dravenix.app.dravenix;

/**
 * An item with an id and a display name: the cards and rewards linked to a token are listed as
 * NamedItem.
 */
public abstract class NamedItem {
    public Integer id;

    public Integer getId()
    {
        return id;
    }

    public abstract String getName();
}
