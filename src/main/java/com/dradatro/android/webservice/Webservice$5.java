/*
 * Handles the follow-up request that the log calls getting ME after a successful login. The
 * success body is parsed by the helper and handed to the listener with its status, and failures
 * are logged with their exception and forwarded. The parsed result is not checked for null before
 * it is delivered.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$5 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$5(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "Login Succeed, get ME succeed");
        this.listener.onSuccess(status, this.helper.parse(response));
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "Login Succeed, get ME failed", exception);
        this.listener.onError(status, exception, response);
    }
}
