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

    /**
     * The translated text unless it is null or empty, else the English one.
     */
    protected static String localized(String local, String en)
    {
        return (local != null && !local.isEmpty()) ? local : en;
    }
}
