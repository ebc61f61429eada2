/*
 * Forwards an HTTP result to a listener that may be null, turning a success body into an object
 * through the helper's parseResponse. Status codes and error bodies pass through unchanged.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$84 implements HttpCallback {
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$84(NetworkListener listener, WebserviceHelper helper) {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onError(int statusCode, Exception exception, String response, Hashtable<String, String> headers) {
        if(this.listener != null) {
            this.listener.onError(statusCode, exception, response);
        }
    }

    @Override
    public final void onSuccess(int statusCode, String response, Hashtable<String, String> headers) {
        if(this.listener != null) {
            // The response is parsed only when a listener exists, so a null listener skips the
            // helper entirely.
            this.listener.onSuccess(statusCode, this.helper.parseResponse(response));
        }
    }
}
