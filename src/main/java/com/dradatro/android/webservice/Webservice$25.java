/*
 * Handles the response to ending a live-tracking session. Success logs and notifies the listener
 * with the HTTP status and a null result, because the body is not read. Failure logs and forwards
 * the status, exception and body unchanged.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$25 implements HttpCallback {
    final NetworkListener val$listener;

    Webservice$25(NetworkListener networkListener) {
        this.val$listener = networkListener;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "liveTracking, endSession succeed");
        this.val$listener.onSuccess(i, null);
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "liveTracking, endSession exception", exception);
        this.val$listener.onError(i, exception, str);
    }
}
