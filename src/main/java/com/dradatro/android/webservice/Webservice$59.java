/*
 * Creates a Facebook post in two requests. A non-empty reply to the first request is passed,
 * together with the stored urlParameter, to Webservice.access$3400. If that yields a non-empty
 * URL, a POST is sent there on an HttpRequestThread, and Webservice$59$1 reports its outcome to
 * the same listener. Otherwise the listener gets an error with status -9. A failure of the first
 * request is forwarded with status 500.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$59 implements HttpCallback
{
    final NetworkListener listener;
    /**
     * This is kept only so that onSuccess can pass it to access$3400 together with the first
     * reply.
     */
    final String urlParameter;

    Webservice$59(NetworkListener listener, String urlParameter)
    {
        this.listener = listener;
        this.urlParameter = urlParameter;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "create facebook v2 post onSuccess");
        if ((response != null) && (!response.equals("")))
        {
            String url = Webservice.access$3400(response, this.urlParameter);
            // second step: post to the URL built from the first response
            if ((url != null) && (!url.equals("")))
            {
                // The task carries an empty Hashtable and an empty string, and the nested callback
                // receives this object so that it can reach the listener field.
                HttpRequestThread.execute(new HttpRequestTask(url, "POST", new Hashtable<>(), "", new Webservice$59$1(this)));
                return;
            }
            // If the derived URL is null or empty, nothing is posted and the listener gets the
            // error below.
        }
        this.listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "webService::createFacebookPost::onError");
        this.listener.onError(500, exception, response);
    }
}
