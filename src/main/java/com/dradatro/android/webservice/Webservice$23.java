/*
 * Handles the start-live-session response and retries on failure. A body that parses to an Integer
 * resets Webservice.liveSessionIndex to 0, marks the live session open and passes the parsed value
 * on; an unparsable body is routed into onError with -9. onError marks the session closed. While
 * liveSessionIndex is at most 5, it builds a new START_LIVE_SESSION POST with this same callback,
 * stores it on val$task and executes that task again, incrementing the counter each time.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.dradatro.android.webservice.constants.Service;

import java.util.Hashtable;

final class Webservice$23 implements HttpCallback {
    final WebserviceHelper val$helper;
    final Hashtable val$hm;
    final NetworkListener val$listener;
    final HttpRequestTask val$task;

    Webservice$23(WebserviceHelper webserviceHelper, NetworkListener networkListener, HttpRequestTask httpRequestTask, Hashtable hashtable) {
        this.val$helper = webserviceHelper;
        this.val$listener = networkListener;
        this.val$task = httpRequestTask;
        this.val$hm = hashtable;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "startLiveSession succeed");
        Integer num = (Integer) this.val$helper.unmarshall(str);
        if (num == null) {
            onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception", new Hashtable<String, String>());
        } else {
            Webservice.liveSessionIndex = 0;
            Webservice.liveSessionOpen = true;
            this.val$listener.onSuccess(i, this.val$helper.unmarshall(str));
        }
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "startLiveSession, login failed!", exception);
        Webservice.liveSessionOpen = false;
        // When the counter is 0 at the first failure, retries happen at values 0 through 5, six in
        // all, and the seventh failure reaches the listener.
        if (Webservice.liveSessionIndex > 5) {
            this.val$listener.onError(i, exception, str);
            return;
        }
        // retry starting the live session with this callback
        this.val$task.request = Webservice.createRequestTask(this.val$helper.getRequest(Boolean.valueOf(true)), Service.START_LIVE_SESSION, null, "POST", this.val$hm, this);
        // The new request replaces the one on the shared val$task, so the same task object is
        // executed again.
        HttpRequestThread.execute(this.val$task);
        Webservice.liveSessionIndex++;
    }
}
