/*
 * Handles one session-detail download in a sync, using the same progress arithmetic as
 * Webservice$14$1 but holding its own helper and listener. Here val$listener holds the
 * WebserviceHelper that parses the body, and val$res holds the SyncListener that receives the
 * results. Every outcome reports 30 plus syncProgress times val$itemStep, then syncProgress out of
 * val$size, and increments the shared Webservice.syncProgress. When the counter equals val$size
 * before the increment, the listener also gets code -4 and Webservice.callback is cleared.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionDetailResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.SyncListener;

import java.util.Hashtable;

final class Webservice$17 implements HttpCallback {
    final float val$itemStep;
    final WebserviceHelper val$listener;
    final SyncListener val$res;
    final int val$size;

    Webservice$17(WebserviceHelper webserviceHelper, SyncListener syncListener, float f, int i) {
        this.val$listener = webserviceHelper;
        this.val$res = syncListener;
        this.val$itemStep = f;
        this.val$size = i;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "getSession succeed (syncSessions!)");
        // A null result means the body was empty or could not be parsed.
        RunSessionDetailResponse runSessionDetailResponse = (RunSessionDetailResponse) this.val$listener.unmarshall(str);
        if (runSessionDetailResponse == null) {
            this.val$res.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "sync_single_session_invalid");
            // With val$itemStep 14 and syncProgress 3 this reports (int)(3*14+30) = 72; at
            // syncProgress 5 it reports 100.
            this.val$res.updateProgress((int) (((float) Webservice.syncProgress) * this.val$itemStep + 30.0f));
            this.val$res.updateProgress(Webservice.syncProgress, this.val$size);
            // The final report fires only if the shared counter reaches exactly val$size; a
            // counter that starts above it, or is moved by another sync, skips it.
            if (Webservice.syncProgress == this.val$size) {
                this.val$res.onSuccess(-4, null);
                Webservice.callback = null;
            }
            Webservice.syncProgress++;
            return;
        }
        this.val$res.updateProgress((int) (((float) Webservice.syncProgress) * this.val$itemStep + 30.0f));
        this.val$res.updateProgress(Webservice.syncProgress, this.val$size);
        // The parsed detail is passed on after the progress reports and before the final -4.
        this.val$res.onSuccess(i, runSessionDetailResponse);
        if (Webservice.syncProgress == this.val$size) {
            this.val$res.onSuccess(-4, null);
            Webservice.callback = null;
        }
        Webservice.syncProgress++;
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "getSession failed (syncSessions!)", exception);
        // The error body is replaced by the fixed text sync_single_session_invalid, and the
        // failure still counts toward completion.
        this.val$res.onError(i, exception, "sync_single_session_invalid");
        this.val$res.updateProgress((int) (30.0f + ((float) Webservice.syncProgress) * this.val$itemStep));
        this.val$res.updateProgress(Webservice.syncProgress, this.val$size);
        if (Webservice.syncProgress == this.val$size) {
            this.val$res.onSuccess(-4, null);
            Webservice.callback = null;
        }
        Webservice.syncProgress++;
    }
}
