package com.dradatro.android.common.contentProvider.statements;

import android.content.ContentValues;

/**
 * This class represents a simple INSERT-Statement for content providers.
 */
public class Insert {

    private String table;
    /**
     * Always null: setNullColumnHack discards its argument, so getNullColumnHack never returns
     * anything else.
     */
    private String nullColumnHack;
    private ContentValues values;

    /**
     * @return the table
     */
    public final String getTable() {
        return table;
    }

    /**
     * @param table the table to set
     */
    public final void setTable(String table) {
        this.table = table;
    }

    /**
     * @return the nullColumnHack
     */
    public final String getNullColumnHack() {
        return nullColumnHack;
    }

    /**
     * @param nullColumnHack ignored; the nullColumnHack always stays null
     */
    public final void setNullColumnHack(String nullColumnHack) {
        // the given value is ignored on purpose
        this.nullColumnHack = null;
    }

    /**
     * @return the values
     */
    public final ContentValues getValues() {
        return values;
    }

    /**
     * @param values the values to set
     */
    public final void setValues(ContentValues values) {
        // The ContentValues object is kept by reference, so changes the caller makes after this
        // call show up in this insert.
        this.values = values;
    }

    @Override
    public String toString() {
        // Only the table and values are printed; nullColumnHack is always null anyway.
        return table + ": " + values;
    }

}
