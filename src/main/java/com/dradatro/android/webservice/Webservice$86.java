/*
 * Delivers the result of a facebook post v2 request to the listener. The success response goes out
 * as the unparsed string, and both paths write a log line.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$86 implements HttpCallback {
    final NetworkListener listener;

    Webservice$86(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(int statusCode, Exception exception, String response, Hashtable<String, String> headers) {
        // The listener always sees -8, never the HTTP status. For status 404 and body "x" the
        // wrapped message reads "status: 404, response: x", and the original exception is kept as
        // the cause.
        this.listener.onError(-8, new Exception(("status: " + statusCode + ", response: " + response), exception), response);
        Webservice.Log.error("WebService", "facebook post v2 error!");
    }

    @Override
    public final void onSuccess(int statusCode, String response, Hashtable<String, String> headers) {
        Webservice.Log.debug("WebService", "facebook post v2 successfull!");
        this.listener.onSuccess(statusCode, response);
    }
}
