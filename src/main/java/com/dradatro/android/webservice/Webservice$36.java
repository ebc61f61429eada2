/*
 * Handles the reply to an app settings request. The body is parsed into a MeResponse, and a null
 * result is reported to the listener as an error with status -9. Request errors are logged with
 * their exception and forwarded unchanged.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.apps.MeResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$36 implements HttpCallback
{
    final WebserviceHelper helper;
    final NetworkListener listener;

    Webservice$36(WebserviceHelper helper, NetworkListener listener)
    {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "getAppSettings::onSuccess");
        // The cast fails with ClassCastException unless the helper produces MeResponse objects.
        MeResponse meResponse = (MeResponse)this.helper.parse(response);
        if (meResponse == null)
        {
            this.listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }
        // What the listener receives is the result of a second parse of the same body; the null
        // check above only covered the first call.
        this.listener.onSuccess(status, this.helper.parse(response));
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "getAppSettings::onError", exception);
        this.listener.onError(status, exception, response);
    }
}
