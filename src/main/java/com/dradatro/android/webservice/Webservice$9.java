/*
 * Delivers the app-settings reply to the listener. Errors are logged and forwarded unchanged. A
 * success body is parsed by the helper and must produce an object before it reaches the listener.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.settings.AppSettings;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$9 implements HttpCallback {
    final WebserviceHelper helper;
    final NetworkListener listener;

    Webservice$9(WebserviceHelper helper, NetworkListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public final void onError(int statusCode, Exception exception, String response, Hashtable<String, String> headers) {
        Webservice.Log.error("WebService", "getAppSettings::onError", exception);
        this.listener.onError(statusCode, exception, response);
    }

    @Override
    public final void onSuccess(int statusCode, String response, Hashtable<String, String> headers) {
        Webservice.Log.debug("WebService", "getAppSettings::onSuccess");
        // A null parse becomes error -9, with the same text as message and body, instead of a
        // success carrying a null payload.
        if(((AppSettings)this.helper.parseResponse(response)) == null) {
            this.listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }

        // The body is parsed a second time here; the object checked above is not reused.
        this.listener.onSuccess(statusCode, this.helper.parseResponse(response));
    }
}
