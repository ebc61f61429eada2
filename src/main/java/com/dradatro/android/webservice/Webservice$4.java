/*
 * Handles the reply logged as loginV2. The body is parsed by the helper into a LoginV2Response. A
 * null result becomes an error with status -9 and a message naming a null, empty or
 * unmarshalled-wrong response; otherwise the object is delivered with the HTTP status. Request
 * errors are logged with their exception and passed on unchanged.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$4 implements HttpCallback
{
    final WebserviceHelper helper;
    final NetworkListener listener;

    Webservice$4(WebserviceHelper helper, NetworkListener listener)
    {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "loginV2::onSuccess");
        // The helper must produce LoginV2Response objects, or this cast throws ClassCastException
        // before the null check is reached.
        LoginV2Response loginResponse = (LoginV2Response)this.helper.parse(response);
        if (loginResponse == null)
        {
            this.listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }
        this.listener.onSuccess(status, loginResponse);
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "loginV2::onError", exception);
        this.listener.onError(status, exception, response);
    }
}
