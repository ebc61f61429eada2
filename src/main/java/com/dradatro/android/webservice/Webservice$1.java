/*
 * When the request thread is cancelled, cancels the shared sync listener, if one is set, and
 * clears the shared callback.
 */
package com.dradatro.android.webservice;

final class Webservice$1 implements HttpRequestThread.CancelHttpRequestThreadListener {

    @Override
    public final void onCancel() {
        if (Webservice.syncListener != null) {
            Webservice.syncListener.cancel();
            Webservice.callback = null;
        }
    }
}
