/*
 * Describes the single behaviour table and maps its content URI to statement objects. The
 * constructor initializes BehaviourConstants and the BehaviourContentProviderManager singleton
 * with the application context. It then builds CONTENT_URI_BEHAVIOUR and registers the path
 * "behaviour" as code 1, so the manager's requireInstance works once a facade exists. query,
 * update and insert fill Query, Update and Insert objects from the caller's arguments, but each
 * treats an unmatched URI differently.
 */
package com.dradatro.android.common.contentProvider.behaviour;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.behaviour2.BehaviourConstants;
import com.dradatro.android.common.contentProvider.ContentProviderFacade;
import com.dradatro.android.common.contentProvider.statements.Insert;
import com.dradatro.android.common.contentProvider.statements.Query;
import com.dradatro.android.common.contentProvider.statements.Update;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BehaviourFacade extends ContentProviderFacade {
    public static final String NAME = "Behaviour";
    private static String authority;
    /**
     * Reassigned each time a facade is built and null before that; the manager's reads and writes
     * go through it.
     */
    public static Uri CONTENT_URI_BEHAVIOUR;
    boolean authorityResolved = false;
    
    public BehaviourFacade(Context context) {
        super(context);
        BehaviourConstants.init(context.getApplicationContext());
        BehaviourContentProviderManager.initialize(context.getApplicationContext());
        // The authority has the same form as GamificationFacade's: the package name followed by
        // .contentProvider.SQLite.
        CONTENT_URI_BEHAVIOUR = Uri.parse("content://" + getAuthority(context) + "/behaviour");
        addUri("behaviour", 1);
    }
    
    @Override
    public String getAuthority(Context context) {
        if (!this.authorityResolved) {
            authority = context.getPackageName() + ".contentProvider.SQLite";
            this.authorityResolved = true;
        }
        return authority;
    }
    
    @Override
    public List<String> getCreateTableStatements() {
        List<String> result = new ArrayList<String>();
        // _id has no autoincrement, and the manager always writes ids explicitly; count is 1 when
        // an insert leaves it out.
        result.add("create table if not exists behaviour (_id integer primary key, count integer default 1, updated_at integer);");
        return result;
    }
    
    @Override
    public List<String> getCreateIndexStatements() {
        return new ArrayList<String>();
    }
    
    @Override
    public List<String> getCreateInitialDataStatements() {
        return new LinkedList<String>();
    }
    
    @Override
    public String getType(Uri uri) {
        String result = null;
        // An unmatched URI yields null here rather than an exception.
        switch (matchesUri(uri)) {
            case 1 :
                result = "behaviour";
                break;
            default :
                break;
        }
        return result;
    }
    
    @Override
    public String getTable(int code) {
        String result = null;
        switch (code) {
            case 1 :
                result = "behaviour";
                break;
            default :
                break;
        }
        return result;
    }
    
    @Override
    public List<String> onUpgrade(int oldVersion, int newVersion) {
        // At version 1 there are no upgrade steps, so any version pair gives an empty list.
        return new ArrayList<String>();
    }
    
    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public int getCurrentVersion() {
        return 1;
    }
    
    @Override
    public Query query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Query result = new Query();
        // An unmatched URI leaves the table unset instead of throwing.
        switch (matchesUri(uri)) {
            case 1 : 
                result.setTable("behaviour");
                break;
            default :
                break;
        }
        result.setColumns(projection);
        result.setOrderBy(sortOrder);
        result.setSelection(selection);
        result.setSelectionArgs(selectionArgs);
        return result;
    }
    
    @Override
    public Update update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The URI is never matched here; every update targets the behaviour table.
        Update result = new Update();
        result.setValues(values);
        result.setWhereArgs(selectionArgs);
        result.setWhere(selection);
        result.setTable("behaviour");
        return result;
    }
    
    @Override
    public Insert insert(Uri uri, ContentValues values) {
        Insert result = new Insert();
        switch (matchesUri(uri)) {
            case 1 :
                result.setTable("behaviour");
                result.setNullColumnHack(null);
                result.setValues(values);
                break;
            default :
                // Unlike query and update, insert rejects an unmatched URI.
                throw new IllegalArgumentException("uri does not match");
        }
        return result;
    }
}
