/*
 * Callback for the login step before a live session starts. Success only logs, so the listener
 * receives no call on a successful login. Failure logs and forwards the status, exception and body
 * to the listener's onError.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$22 implements HttpCallback {
    final NetworkListener val$listener;

    Webservice$22(NetworkListener networkListener) {
        this.val$listener = networkListener;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "startLiveSession, login succeed");
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "startLiveSession, login failed!", exception);
        this.val$listener.onError(i, exception, str);
    }
}
