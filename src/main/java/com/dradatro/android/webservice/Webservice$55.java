package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Relays a request outcome to a NetworkListener. The success body goes through the stored
 * WebserviceHelper, and the result is delivered with the status as received. Errors are passed
 * along unchanged.
 */
final class Webservice$55 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$55(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // A null listener here causes a NullPointerException, and the parse result is delivered
        // even when it is null.
        this.listener.onSuccess(status, this.helper.parse(response));
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        this.listener.onError(status, exception, response);
    }
}
