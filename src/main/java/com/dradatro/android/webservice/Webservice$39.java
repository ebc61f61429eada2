/*
 * Passes an HTTP result straight to an optional NetworkListener. On success the raw response
 * string is delivered without parsing, and errors keep their status, exception and body. Both
 * callbacks do nothing when the listener is null, so building this with null discards the outcome.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$39 implements HttpCallback
{
    final NetworkListener listener;

    Webservice$39(NetworkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        if (this.listener != null)
            this.listener.onSuccess(status, response);
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        if (this.listener != null)
            this.listener.onError(status, exception, response);
    }
}
