/*
 * Callback for the login step of a session sync. Success logs and raises the sync listener's
 * progress to 20. Failure logs, forwards the status, exception and body to the listener, and
 * clears Webservice.callback.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.SyncListener;

import java.util.Hashtable;

final class Webservice$15 implements HttpCallback {
    final SyncListener val$listener;

    Webservice$15(SyncListener syncListener) {
        this.val$listener = syncListener;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "Login succeed (syncSessions)!");
        this.val$listener.updateProgress(20);
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "Login Failed (syncSessions!", exception);
        this.val$listener.onError(i, exception, str);
        Webservice.callback = null;
    }
}
