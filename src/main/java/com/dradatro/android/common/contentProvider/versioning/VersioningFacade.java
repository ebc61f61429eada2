/*
 * Manages a single table, facadeVersions, with columns for an id, a facade name, a facade version
 * and an update time, behind a content provider. The constructor first resolves the authority from
 * the app's package name, then builds the static content URI and registers the facadeVersion path
 * under code 1. matchesUri, getType and getTable then map that path back to the same code and
 * table name. Schema setup yields one create statement and no indexes or initial rows, onUpgrade
 * yields no statements, and the current version is 1.
 */
package com.dradatro.android.common.contentProvider.versioning;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;
import com.dradatro.android.common.util.TableCreateBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class manages the schema- & contentProvider-version of the <code>SQLite</code>-database and each of its tables.
 */
public class VersioningFacade extends ContentProviderFacade {

    /**
     * Code that the constructor registers for PATH_FACADE_VERSION; getType and getTable both
     * switch on it, so any change must keep all three in step.
     */
    public static final int CODE_FACADE_VERSION = 1;

    /* directory url: content://<authority>/<path>/ */
    public static final String PATH_FACADE_VERSION = "facadeVersion";

    /**
     * This class provides the contract for the facadeVersions-table of the <code>SQLite</code>-database.
     */
    public static final class FacadeVersionTable {
        // columns
        public static final String[] columns = {
                "_ID",
                "facadeName",
                "facadeVersion",
                "facadeUpdatedAt",
        };

        // create
        public static String createStatement() {
            // The columns are added in the order of the columns array (name at 1, version at 2,
            // update time at 3), and the table name must match the one returned by getTable.
            return new TableCreateBuilder(
                    "facadeVersions")
                    .addColumn("_ID", "integer", true, true, null)
                    .addColumn(columns[1], "text")
                    .addColumn(columns[2], "NUMERIC", false, false, "integer")
                    .addColumn(columns[3], "long")
                    .build();
        }
    }

    /**
     * Static but reassigned by every constructor call, so it stays null until the first instance
     * exists and then holds the URI built by the latest instance.
     */
    public static Uri CONTENT_URI_FACADE_VERSION;

    private static String authority;

    boolean authorityResolved = false;

    public VersioningFacade(Context context) {
        super(context);
        CONTENT_URI_FACADE_VERSION = Uri.parse("content://" + getAuthority(context) + "/" + PATH_FACADE_VERSION);
        addUri(PATH_FACADE_VERSION, CODE_FACADE_VERSION);
    }

    @Override
    public String getAuthority(Context context) {
        // The authority is computed once per instance; later calls return the cached value and
        // ignore their context argument.
        if (!authorityResolved) {
            authority = context.getPackageName() + ".contentProvider.SQLite";
            authorityResolved = true;
        }
        return authority;
    }

    @Override
    public List<String> getCreateTableStatements() {
        return Arrays.asList(
                FacadeVersionTable.createStatement());
    }

    @Override
    public List<String> getCreateIndexStatements() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getCreateInitialDataStatements() {
        // nothing to do here
        return new ArrayList<>();
    }

    @Override
    public String getType(Uri uri) {
        String type = null;

        // Any URI that does not match code 1 falls through the switch and yields null.
        switch (matchesUri(uri)) {

            case CODE_FACADE_VERSION:
                type = PATH_FACADE_VERSION;
                break;
        }

        return type;
    }

    @Override
    public String getTable(int code) {
        String table = null;

        // Unknown codes leave the table null.
        switch (code) {

            case CODE_FACADE_VERSION:
                table = "facadeVersions";
                break;
        }

        return table;
    }

    @Override
    public List<String> onUpgrade(int oldVersion, int newVersion) {
        // No upgrade statements for any pair of versions, which matches getCurrentVersion staying
        // at 1.
        return new ArrayList<>();
    }

    @Override
    public String getName() {
        return "VersioningFacade";
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }

}
