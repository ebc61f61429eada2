/*
 * Describes the voiceFeedback table of the app's SQLite content provider: its content URI and
 * authority, its create statement, the seed rows for each voice and the upgrade statements. The
 * constructor builds the URI from the package name and registers the voiceFeedback path under code
 * 9, which getType and getTable both map back to the table name. A fresh database gets every seed
 * row, including the Japanese ones. onUpgrade to version 2 adds only the Japanese rows, so both
 * paths share getJapaneseVoiceInsertStatements and end with the same set of voices.
 */
package com.dradatro.android.contentProvider.voiceFeedback;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceFeedbackFacade extends ContentProviderFacade {
    public static final String NAME = "VoiceFeedback";
    /**
     * Static and reassigned by every constructor call, so it holds the URI built from the most
     * recently passed Context's package name.
     */
    public static Uri CONTENT_URI_VOICE_FEEDBACK;
    private static String authority;
    boolean authorityResolved = false;

    public VoiceFeedbackFacade(Context context) {
        super(context);
        String authority = context.getPackageName() + ".contentProvider.SQLite";
        CONTENT_URI_VOICE_FEEDBACK = Uri.parse("content://" + authority + "/voiceFeedback");
        addUri("voiceFeedback", 9);
    }

    /**
     * Computes the authority on the first call and caches it. The flag is per instance while the
     * cached string is static, so each new instance recomputes it from its own Context and
     * overwrites it.
     */
    public String getAuthority(Context context) {
        if (!this.authorityResolved) {
            authority = context.getPackageName() + ".contentProvider.SQLite";
            this.authorityResolved = true;
        }
        return authority;
    }

    public String getName() {
        return "VoiceFeedback";
    }

    public List<String> getCreateTableStatements() {
        List<String> arrayList = new ArrayList();
        arrayList.add("create table if not exists voiceFeedback (_ID integer primary key autoincrement, language text, version integer, isAvailable integer, isBuiltIn integer, name text, systemLanguageName text, gender integer default 1);");
        return arrayList;
    }

    public List<String> getCreateIndexStatements() {
        return new ArrayList();
    }

    /**
     * Eight of the nine rows start with isAvailable and isBuiltIn at 0; only the first English row
     * is built in and available.
     */
    public List<String> getCreateInitialDataStatements() {
        List<String> list = new LinkedList();
        list.add("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('Julia', 1, 1, '_v3', 'en', 'en1', 1);");
        list.add("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('Vanessa', 0, 0, 0, 'de', 'de1', 1);");
        list.add("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('Penelope', 0, 0, 0, 'es', 'es1', 1);");
        list.add("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('Giulia', 0, 0, 0, 'it', 'it1', 1);");
        list.add("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('Amélie', 0, 0, 0, 'fr', 'fr1', 1);");
        list.add("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('Lukas', 0, 0, 0, 'de', 'de2', 2);");
        list.add("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES ('William', 0, 0, 0, 'en', 'en2', 2);");
        list.addAll(getJapaneseVoiceInsertStatements());
        return list;
    }

    private static List<String> getJapaneseVoiceInsertStatements() {
        List<String> list = new LinkedList();
        list.add("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES('Tomoe', 0, 0, 0, 'ja', 'ja1', 1);");
        list.add("INSERT INTO voiceFeedback (name, isBuiltIn, isAvailable, version, language, systemLanguageName, gender) VALUES('Kazu', 0, 0, 0, 'ja', 'ja2', 2);");
        return list;
    }

    public String getType(Uri uri) {
        switch (matchesUri(uri)) {
            case 9:
                return "voiceFeedback";
            default:
                return null;
        }
    }

    /**
     * Version 2 is the target for which onUpgrade adds the Japanese voices.
     */
    public int getCurrentVersion() {
        return 2;
    }

    public String getTable(int uriType) {
        switch (uriType) {
            case 9:
                return "voiceFeedback";
            default:
                return null;
        }
    }

    /**
     * Chooses statements by toVersion only and ignores fromVersion; any target other than 2 yields
     * an empty list.
     */
    public List<String> onUpgrade(int fromVersion, int toVersion) {
        ArrayList<String> list = new ArrayList();
        switch (toVersion) {
            case 2:
                list.addAll(getJapaneseVoiceInsertStatements());
                break;
        }
        return list;
    }
}
