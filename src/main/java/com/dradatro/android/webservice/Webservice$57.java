/*
 * Reports only the outcome of a request whose body is not needed. Success passes the HTTP status
 * with a null result and ignores the body, and errors are forwarded unchanged.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$57 implements HttpCallback
{
    final NetworkListener listener;

    Webservice$57(NetworkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // Listeners of this request must not expect a parsed object, because the result is always
        // null.
        this.listener.onSuccess(status, null);
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        this.listener.onError(status, exception, response);
    }
}
