package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Adapts an HttpCallback to a NetworkListener. A successful body is turned into an object by the
 * WebserviceHelper and delivered with the unchanged HTTP status. An error is relayed with its
 * status, exception and body.
 */
final class Webservice$54 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$54(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // Neither the listener nor the parsed value is checked, and anything that parse throws
        // escapes to the caller of onSuccess without reaching the listener.
        this.listener.onSuccess(status, this.helper.parse(response));
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        this.listener.onError(status, exception, response);
    }
}
