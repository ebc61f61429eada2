package com.dradatro.android.common.contentProvider.statements;

import android.content.ContentValues;

/**
 * This class represents a simple UPDATE-Statement for content providers.
 */
public class Update {

    private String table;
    private ContentValues values;
    /**
     * The getter and setter docs call this whereIn.
     */
    private String where;
    private String[] whereArgs;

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
     * @return the values
     */
    public final ContentValues getValues() {
        return values;
    }

    /**
     * @param values the values to set
     */
    public final void setValues(ContentValues values) {
        // Kept by reference; later changes to the caller's ContentValues show up in this update.
        this.values = values;
    }

    /**
     * @return the whereIn
     */
    public final String getWhere() {
        return where;
    }

    /**
     * @param where the whereIn to set
     */
    public final void setWhere(String where) {
        this.where = where;
    }

    /**
     * @return the whereArgs
     */
    public final String[] getWhereArgs() {
        return whereArgs;
    }

    /**
     * @param whereArgs the whereArgs to set
     */
    public final void setWhereArgs(String[] whereArgs) {
        this.whereArgs = whereArgs;
    }

    @Override
    public String toString() {
        // Unset fields print as "null"; meant for logging.
        return table + ": " + values + ", where: " + where + ", whereArgs: " + whereArgs;
    }

}
