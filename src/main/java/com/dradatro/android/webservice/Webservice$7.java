/*
 * Handles the reply to a user data upload. Success is logged and reported with the HTTP status and
 * a null result, the body being ignored, and failure is logged with its exception and forwarded
 * unchanged.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$7 implements HttpCallback
{
    final NetworkListener listener;

    Webservice$7(NetworkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "uploadUserData, userData upload successfull");
        // A successful upload yields no object, so the listener has to rely on the status alone.
        this.listener.onSuccess(status, null);
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "uploadUserData, userData upload error", exception);
        this.listener.onError(status, exception, response);
    }
}
