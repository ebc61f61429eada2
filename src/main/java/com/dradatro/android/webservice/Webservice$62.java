package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Delivers an HTTP result to a listener that may be absent. The success body is parsed by the
 * helper and passed on with its status, and errors are relayed unchanged.
 */
final class Webservice$62 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$62(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // parse is only called when a listener exists, so a null listener drops the body without
        // parsing it; an exception from parse is not caught.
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
