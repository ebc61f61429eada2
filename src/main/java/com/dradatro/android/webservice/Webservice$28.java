/*
 * Handles the reply to a geotagged photo upload. On success it logs, turns the body into a
 * GeotaggedPhotoBeanResponse through Webservice.access$3300 and hands that to the stored listener.
 * On failure it logs the exception and passes the status, exception and body on unchanged.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBeanResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$28 implements HttpCallback
{
    final NetworkListener listener;

    Webservice$28(NetworkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "uploadGeoTaggedPhoto, photo upload succeed");
        // The cast assumes access$3300 returns an object of the class passed to it; any other type
        // would throw ClassCastException here.
        GeotaggedPhotoBeanResponse photoResponse = (GeotaggedPhotoBeanResponse)Webservice.access$3300(response, GeotaggedPhotoBeanResponse.class);
        // The listener gets -2 as its status rather than the HTTP status received, so a caller
        // cannot read the server's code from a successful upload.
        this.listener.onSuccess(-2, photoResponse);
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "uploadGeoTaggedPhoto, photo upload error", exception);
        this.listener.onError(status, exception, response);
    }
}
