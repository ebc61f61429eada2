/*
 * Handles the logout response: on success it clears the stored login helpers and the session token
 * and then resets Http, while on error it only logs, so the login state is left as it was.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;

import java.util.Hashtable;

final class Webservice$12 implements HttpCallback {

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.info("LUG", "logout: onsuccess: " + i + ", resp: " + str);
        Webservice.setRtLoginHelper(null);
        Webservice.setFacebookLoginHelper(null);
        Webservice.setSessionToken(null);
        Http.reset();
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("LUG", "logout: onError: " + i + ", resp: " + str, exception);
    }
}
