package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Hands an HTTP result to an optional NetworkListener. A success body is parsed by the helper and
 * sent on with its status, and errors are forwarded unchanged.
 */
final class Webservice$77 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$77(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // Nothing happens when the listener is null, not even parsing; exceptions from parse are
        // not caught and reach the caller of onSuccess.
        if (this.listener != null)
            this.listener.onSuccess(status, this.helper.parse(response));
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        if (this.listener != null)
            this.listener.onError(status, exception, response);
    }
}
