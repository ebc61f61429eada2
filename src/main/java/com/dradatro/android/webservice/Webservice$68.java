package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Turns the callbacks of an HTTP request into NetworkListener calls. A success body is parsed by
 * the WebserviceHelper and reported with the same status. An error is forwarded exactly as
 * received.
 */
final class Webservice$68 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$68(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // An exception from parse is not caught here and leaves the listener without any callback
        // for this request.
        this.listener.onSuccess(status, this.helper.parse(response));
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        this.listener.onError(status, exception, response);
    }
}
