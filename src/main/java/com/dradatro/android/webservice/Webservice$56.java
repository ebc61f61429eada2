package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Bridges the HTTP layer to a NetworkListener. On success the body is parsed by the helper and
 * passed on together with the original status. On error the status, exception and body are
 * forwarded as they came.
 */
final class Webservice$56 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$56(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // There is no guard around parse, so an exception it throws propagates out of this
        // callback and the listener receives nothing.
        this.listener.onSuccess(status, this.helper.parse(response));
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        this.listener.onError(status, exception, response);
    }
}
