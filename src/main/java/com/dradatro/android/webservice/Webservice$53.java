/*
 * Handles the reply to a routes sync and clears the shared Webservice.routesSyncing flag on both
 * success and error. A 204 reply is reported as success with status -10 and a null result. Any
 * other success is parsed by the helper and passed on with its status, and errors are forwarded
 * unchanged.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$53 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$53(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        // The flag is cleared before the listener runs, so a listener that starts another sync
        // already sees it as false.
        Webservice.routesSyncing.set(false);
        // 204 No Content: nothing to parse
        if (status == 204)
        {
            this.listener.onSuccess(-10, null);
            return;
        }
        this.listener.onSuccess(status, this.helper.parse(response));
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        // This is cleared on error as well, so a failed sync does not leave the flag set.
        Webservice.routesSyncing.set(false);
        this.listener.onError(status, exception, response);
    }
}
