/*
 * Handles the response for one geotagged photo upload started by Webservice$27. On success it
 * stores the returned asset id on the bean through setServerSessionId, advances progress, reports
 * the bean with code -2 and increments the shared Webservice.sessionCounter. The upload that
 * brings the counter to val$photoCount reports -3 and progress 100, while earlier uploads report
 * the counter as status text. Errors are only forwarded, so they do not advance the counter.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBean;
import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBeanResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;

import java.util.Hashtable;

class Webservice$27$1 implements HttpCallback {
    final GeotaggedPhotoBean val$bean;
    final int val$baseProgress;
    final int val$photoCount;
    final Webservice$27 parent;

    Webservice$27$1(Webservice$27 webservice$27, GeotaggedPhotoBean geotaggedPhotoBean, int i, int i2) {
        this.parent = webservice$27;
        this.val$bean = geotaggedPhotoBean;
        this.val$baseProgress = i;
        this.val$photoCount = i2;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "uploadSessionAdditionalInfoAndGeotaggedPhoto, photo upload succeed");
        GeotaggedPhotoBeanResponse geotaggedPhotoBeanResponse = (GeotaggedPhotoBeanResponse) Webservice.fromJson(str, GeotaggedPhotoBeanResponse.class);
        // A null parse result leaves in place the run session id that Webservice$27 set on the
        // bean.
        if (geotaggedPhotoBeanResponse != null) {
            this.val$bean.setServerSessionId(geotaggedPhotoBeanResponse.getAssetId().intValue());
        }
        // val$baseProgress is 60 / photoCount, so each finished upload adds one share above 40.
        this.parent.val$listener.updateProgress(this.val$baseProgress * (Webservice.sessionCounter + 1) + 40);
        this.parent.val$listener.onSuccess(-2, this.val$bean);
        Webservice.sessionCounter = Webservice.sessionCounter + 1;
        // Equality means the final -3 and 100 are sent once, on the completion that matches the
        // count.
        if (Webservice.sessionCounter == this.val$photoCount) {
            this.parent.val$listener.onSuccess(-3, this.val$bean);
            this.parent.val$listener.updateProgress(100);
            return;
        }
        this.parent.val$listener.updateStatusText(-1, String.valueOf(Webservice.sessionCounter));
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "uploadSessionAdditionalInfoAndGeotaggedPhoto, photo upload error", exception);
        this.parent.val$listener.onError(i, exception, str);
    }
}
