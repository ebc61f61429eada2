/*
 * Handles the reply to a check of whether a user exists. The body is parsed by the supplied
 * WebserviceHelper and cast to CheckUserExistResponse. A null result becomes an error with status
 * -9; anything else is delivered with the HTTP status. Request errors are logged with their
 * exception and forwarded unchanged.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$33 implements HttpCallback
{
    final WebserviceHelper helper;
    final NetworkListener listener;

    Webservice$33(WebserviceHelper helper, NetworkListener listener)
    {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "checkUserExists::onSuccess!");
        // The cast throws ClassCastException if the helper yields another type, so the helper must
        // produce CheckUserExistResponse objects.
        CheckUserExistResponse existResponse = (CheckUserExistResponse)this.helper.parse(response);
        if (existResponse == null)
        {
            this.listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }
        this.listener.onSuccess(status, existResponse);
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "checkUserExists::onError!", exception);
        this.listener.onError(status, exception, response);
    }
}
