/*
 * Callback for the login step of a session and photo upload. Success logs and raises the progress
 * listener to 20. Failure logs and forwards the status, exception and body to the listener. No
 * other state is touched, so a failed login leaves the shared counters as they were.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.ProgressListener;

import java.util.Hashtable;

final class Webservice$26 implements HttpCallback {
    final ProgressListener val$listener;

    Webservice$26(ProgressListener progressListener) {
        this.val$listener = progressListener;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "uploadSessionAdditionalInfoAndGeotaggedPhoto, login succeed");
        this.val$listener.updateProgress(20);
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "uploadSessionAdditionalInfoAndGeotaggedPhoto, login error", exception);
        this.val$listener.onError(i, exception, str);
    }
}
