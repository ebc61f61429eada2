/*
 * Handles the session upload response and then starts the photo uploads. After setting progress to
 * 40, it parses the body into a RunSessionUploadResponse and reports it with code -1. With no
 * photo beans the listener gets -3 at once. Otherwise every bean gets the returned run session id,
 * the shared Webservice.sessionCounter is reset to 0, and one upload task per bean, each with its
 * own Webservice$27$1, is run through HttpRequestThread.executeAll. Those callbacks then report
 * progress from 40 to 100 and the final -3.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.assets.GeotaggedPhotoBean;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.ProgressListener;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class Webservice$27 implements HttpCallback {
    final List val$beans;
    final WebserviceHelper val$helper;
    final ProgressListener val$listener;

    Webservice$27(ProgressListener progressListener, WebserviceHelper webserviceHelper, List list) {
        this.val$listener = progressListener;
        this.val$helper = webserviceHelper;
        this.val$beans = list;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "uploadSessionAdditionalInfoAndGeotaggedPhoto, session upload succeed");
        this.val$listener.updateProgress(40);
        RunSessionUploadResponse runSessionUploadResponse = (RunSessionUploadResponse) this.val$helper.unmarshall(str);
        // An unparsable body stops here, so no photos are uploaded.
        if (runSessionUploadResponse == null) {
            this.val$listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }
        int intValue = runSessionUploadResponse.getRunSessionId();
        this.val$listener.onSuccess(-1, runSessionUploadResponse);
        // Null and empty lists are handled alike, which also keeps the division by size below from
        // seeing zero.
        if (this.val$beans == null || this.val$beans.isEmpty()) {
            this.val$listener.onSuccess(-3, null);
        } else {
            int size = this.val$beans.size();
            // the remaining 60% of the progress is split between the photo uploads
            int i2 = 60 / size;
            // The counter must be reset before any upload starts, since every Webservice$27$1
            // compares it with size to detect the last upload.
            Webservice.sessionCounter = 0;
            List linkedList = new LinkedList();
            // Status text starts at 1; each later non-final completion sets it to the number of
            // uploads finished so far.
            this.val$listener.updateStatusText(-1, "1");
            Iterator it = this.val$beans.iterator();
            while (it.hasNext()) {
                GeotaggedPhotoBean geotaggedPhotoBean = (GeotaggedPhotoBean) it.next();
                // Each bean carries the run session id into its upload task, and its own asset id
                // replaces it when that upload succeeds.
                geotaggedPhotoBean.setServerSessionId(intValue);
                linkedList.add(Webservice.createPhotoUploadTask(geotaggedPhotoBean, new Webservice$27$1(this, geotaggedPhotoBean, i2, size)));
            }
            HttpRequestThread.executeAll(linkedList);
        }
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "uploadSessionAdditionalInfoAndGeotaggedPhoto, session upload error", exception);
        this.val$listener.onError(i, exception, str);
    }
}
