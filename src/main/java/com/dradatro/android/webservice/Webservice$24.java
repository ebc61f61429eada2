/*
 * Handles the response to a live-tracking location update. The body is parsed into a
 * LocationUpdateResponse and handed to the listener with the HTTP status. An empty or unparsable
 * body becomes error -9 with a fixed message, and transport errors are logged and forwarded
 * unchanged.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.sportsession.LocationUpdateResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$24 implements HttpCallback {
    final WebserviceHelper val$helper;
    final NetworkListener val$listener;

    Webservice$24(WebserviceHelper webserviceHelper, NetworkListener networkListener) {
        this.val$helper = webserviceHelper;
        this.val$listener = networkListener;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "liveTracking, locationUpdate succeed");
        LocationUpdateResponse locationUpdateResponse = (LocationUpdateResponse) this.val$helper.unmarshall(str);
        // Unlike the live-session start, a failed update is not retried here; the listener
        // receives the -9 error and decides what follows.
        if (locationUpdateResponse == null) {
            this.val$listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
        } else {
            this.val$listener.onSuccess(i, locationUpdateResponse);
        }
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "liveTracking, locationUpdate failed!", exception);
        this.val$listener.onError(i, exception, str);
    }
}
