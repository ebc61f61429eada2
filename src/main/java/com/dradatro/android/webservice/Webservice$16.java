/*
 * Handles the sync list response without downloading any session details. Status 204 reports code
 * -5 and clears Webservice.callback. Other successes raise progress to 30 and pass the parsed
 * SyncListResponse to the listener, or report -9 when the body cannot be parsed. Errors are
 * logged, forwarded and also clear the callback.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.SyncListener;

import java.util.Hashtable;

final class Webservice$16 implements HttpCallback {
    final WebserviceHelper val$helper;
    final SyncListener val$listener;

    Webservice$16(SyncListener syncListener, WebserviceHelper webserviceHelper) {
        this.val$listener = syncListener;
        this.val$helper = webserviceHelper;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        // 204 carries no content, so the list step is skipped.
        if (i == 204) {
            this.val$listener.onSuccess(-5, null);
            Webservice.callback = null;
            return;
        }
        Webservice.Log.debug("WebService", "syncsessions, syncTask getSessions succeed");
        this.val$listener.updateProgress(30);
        Hashtable buildHeaders = Webservice.buildHeaders();
        buildHeaders.put("content-type", "application/json");
        SyncListResponse syncListResponse = (SyncListResponse) this.val$helper.unmarshall(str);
        // Neither the parsed outcome nor the unparsable outcome clears Webservice.callback; only
        // the 204 path and the error path do.
        if (syncListResponse == null) {
            this.val$listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
        } else {
            this.val$listener.onSuccess(i, syncListResponse);
        }
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "syncSessions failed!", exception);
        this.val$listener.onError(i, exception, str);
        Webservice.callback = null;
    }
}
