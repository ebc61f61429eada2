/*
 * Handles the reply to a password reset request. Success is logged and reported with the HTTP
 * status and a null result, since the body is never read. Failure is logged with its exception and
 * forwarded unchanged.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$6 implements HttpCallback
{
    final NetworkListener listener;

    Webservice$6(NetworkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "Reset Password Failed!", exception);
        this.listener.onError(status, exception, response);
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "Reset Password Succeed!");
        // The body is ignored, so the status is the only information the listener receives about a
        // successful reset.
        this.listener.onSuccess(status, null);
    }
}
