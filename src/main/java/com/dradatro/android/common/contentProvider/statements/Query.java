package com.dradatro.android.common.contentProvider.statements;

/**
 * This class represents a simple QUERY-Statement for content providers.
 */
public class Query {

    private String table;
    /**
     * The projection; the getter and setter docs call it projectionIn.
     */
    private String[] columns;
    private String selection;
    private String[] selectionArgs;
    private String groupBy;
    private String having;
    private String orderBy;
    /**
     * Kept as a string, not a number, like the other clauses.
     */
    private String limit;
    private boolean distinct;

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
     * @return the projectionIn
     */
    public final String[] getColumns() {
        return columns;
    }

    /**
     * @param columns the projectionIn to set
     */
    public final void setColumns(String[] columns) {
        // The array is stored by reference, not copied; the same holds for selectionArgs.
        this.columns = columns;
    }

    /**
     * @return the selection
     */
    public final String getSelection() {
        return selection;
    }

    /**
     * @param selection the selection to set
     */
    public final void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * @return the selectionArgs
     */
    public final String[] getSelectionArgs() {
        return selectionArgs;
    }

    /**
     * @param selectionArgs the selectionArgs to set
     */
    public final void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    /**
     * @return the groupBy
     */
    public final String getGroupBy() {
        return groupBy;
    }

    /**
     * @return the having
     */
    public final String getHaving() {
        return having;
    }

    /**
     * @return the orderBy
     */
    public final String getOrderBy() {
        return orderBy;
    }

    /**
     * @param orderBy the orderBy to set
     */
    public final void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * @return the limit
     */
    public final String getLimit() {
        return limit;
    }

    /**
     * @return the distinct
     */
    public final boolean isDistinct() {
        return distinct;
    }

    @Override
    public String toString() {
        // Leaves out groupBy, having, orderBy, limit and distinct, so two queries can print the
        // same text and still differ.
        return table + ": " + columns + ", selection: " + selection + ", selectionArgs: " + selectionArgs;
    }

}
