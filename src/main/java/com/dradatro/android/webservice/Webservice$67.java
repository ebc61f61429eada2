package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Connects the HTTP layer to a NetworkListener. The stored helper converts the body into an object
 * that is delivered with the original status, and error results are handed on with their status,
 * exception and body.
 */
final class Webservice$67 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$67(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // The listener must be non-null, and it may receive a null result when parse produces
        // nothing.
        this.listener.onSuccess(status, this.helper.parse(response));
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        this.listener.onError(status, exception, response);
    }
}
