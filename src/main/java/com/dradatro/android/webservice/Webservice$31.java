/*
 * Handles the reply to a Twitter post creation request. A body that is neither null nor empty is
 * parsed by the helper and passed on with its status. A null or empty body is reported as an error
 * with status -9, and the parser is never called for it. When the request fails, the listener
 * always receives status 500, whatever status was reported.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$31 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$31(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "create twitterPost onSuccess");
        // The null test has to come first because equals on a null body would throw; the empty
        // test keeps a blank body away from the parser.
        if ((response != null) && (!response.equals("")))
        {
            this.listener.onSuccess(status, this.helper.parse(response));
            return;
        }
        this.listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "webService::createTwitterPost::onError");
        this.listener.onError(500, exception, response);
    }
}
