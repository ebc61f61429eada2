/*
 * Handles the reply to a request for a sport session post for Google Plus. The body is parsed into
 * a GplusPostResponse; null becomes an error with status -9, and anything else goes to the
 * listener with the HTTP status. When the request fails, the error is logged without its
 * exception, and the listener receives status 500 together with the original exception and body.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.socialmedia.GplusPostResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$51 implements HttpCallback
{
    final WebserviceHelper helper;
    final NetworkListener listener;

    Webservice$51(WebserviceHelper helper, NetworkListener listener)
    {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "webService::getSportSessionPostForGooglePlus::onSuccess");
        // A helper producing any type other than GplusPostResponse makes this cast throw rather
        // than reach the null check.
        GplusPostResponse postResponse = (GplusPostResponse)this.helper.parse(response);
        if (postResponse == null)
        {
            this.listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }
        this.listener.onSuccess(status, postResponse);
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "webService::getSportSessionPostForGooglePlus::onError");
        this.listener.onError(500, exception, response);
    }
}
