/*
 * Handles the sync list response and fans out one detail download per listed session. Status 204
 * ends the sync at once with code -5. Otherwise progress goes to 30, the list is parsed and passed
 * to the listener, and each session id becomes a POST to Service.SESSION_DETAILS with a JSON
 * content type. All of these requests go to HttpRequestThread.executeAll, each with a
 * Webservice$14$1 that reads this object's helpers and listener and advances the shared
 * syncProgress.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.sportsession.SyncListResponse;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailRequest;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.SyncListener;
import com.dradatro.android.webservice.constants.Service;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

final class Webservice$14 implements HttpCallback {
    final WebserviceHelper val$detailHelper;
    final SyncListener val$listener;
    final WebserviceHelper val$listHelper;

    Webservice$14(SyncListener syncListener, WebserviceHelper webserviceHelper, WebserviceHelper webserviceHelper2) {
        this.val$listener = syncListener;
        this.val$listHelper = webserviceHelper;
        this.val$detailHelper = webserviceHelper2;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        // 204 carries no content, so there is no list to parse or download.
        if (i == 204) {
            this.val$listener.onSuccess(-5, null);
            Webservice.callback = null;
            return;
        }
        Webservice.Log.debug("WebService", "syncsessions, syncTask getSessions succeed");
        this.val$listener.updateProgress(30);
        // The incoming response headers are replaced by a fresh set from Webservice.buildHeaders,
        // and this one table is shared by every detail request.
        hashtable = Webservice.buildHeaders();
        hashtable.put("content-type", "application/json");
        SyncListResponse syncListResponse = (SyncListResponse) this.val$listHelper.unmarshall(str);
        // On an unparsable list the listener gets -9 and no download starts.
        if (syncListResponse == null) {
            this.val$listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }
        this.val$listener.onSuccess(i, syncListResponse);
        List linkedList = new LinkedList();
        List<Integer> runSessions = syncListResponse.getRunSessions();
        // A null session list starts no downloads, so the final -4 report is never sent.
        if (runSessions != null) {
            i = runSessions.size();
            // Starting at 1 lets the completion handler's equality check with the session count
            // match on the last download.
            Webservice.syncProgress = 1;
            this.val$listener.updateProgress(1, i);
            // the remaining 70% of the progress is split between the session downloads
            float f = 70.0f / i;
            // Each request carries the session id as its only path argument; for an empty list f
            // is infinite, but no request is created.
            for (Integer num : runSessions) {
                linkedList.add(Webservice.createRequestTask((RunSessionDetailRequest) this.val$detailHelper.getRequest(), Service.SESSION_DETAILS, new String[]{String.valueOf(num)}, "POST", hashtable, new Webservice$14$1(this, f, i)));
            }
            HttpRequestThread.executeAll(linkedList);
        }
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "syncSessions failed!", exception);
        this.val$listener.onError(i, exception, str);
        Webservice.callback = null;
    }
}
