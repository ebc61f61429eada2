package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Passes an HTTP result to a NetworkListener that may be null. On success the helper parses the
 * body and the result goes on with its status. Errors keep their status, exception and body.
 */
final class Webservice$69 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$69(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // With a null listener the body is never parsed, and an exception thrown by parse
        // propagates to the caller.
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
