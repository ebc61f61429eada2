/*
 * Reports the outcome of the user-data POST that runs after a successful login, sending it to the
 * listener held by the enclosing login callback. Errors keep their status code and body, and both
 * outcomes are logged.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;

import java.util.Hashtable;

class Webservice$8$1 implements HttpCallback {
    final Webservice$8 parent;

    Webservice$8$1(Webservice$8 parent) {
        this.parent = parent;
    }

    @Override
    public final void onError(int statusCode, Exception exception, String response, Hashtable<String, String> headers) {
        Webservice.Log.error("WebService", "uploadUserData, userData upload error", exception);
        this.parent.listener.onError(statusCode, exception, response);
    }

    @Override
    public final void onSuccess(int statusCode, String response, Hashtable<String, String> headers) {
        Webservice.Log.debug("WebService", "uploadUserData, userData upload successfull");
        // Only the status code is passed on; the response body is replaced by null.
        this.parent.listener.onSuccess(statusCode, null);
    }
}
