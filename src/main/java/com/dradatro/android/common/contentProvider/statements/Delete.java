package com.dradatro.android.common.contentProvider.statements;

/**
 * This class represents a simple DELETE-Statement for content providers.
 */
public class Delete {

    private String table;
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
     * @return the where
     */
    public final String getWhere() {
        return where;
    }

    /**
     * @param where the where to set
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
        // The caller's array is stored as is, not copied, so later changes to it show up in this
        // statement.
        this.whereArgs = whereArgs;
    }

    @Override
    public String toString() {
        // Meant for logging; unset fields print as "null".
        return table + ": where: " + where + ", whereArgs: " + whereArgs;
    }

}
