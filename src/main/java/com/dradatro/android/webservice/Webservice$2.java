/*
 * Handles the user registration response. The body is parsed with the given helper into a
 * RegisterUserResponse and passed to the listener with the HTTP status. A null parse result
 * becomes error -9 with a fixed message, and transport errors are logged and forwarded unchanged.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$2 implements HttpCallback {
    final WebserviceHelper val$helper;
    final NetworkListener val$listener;

    Webservice$2(WebserviceHelper webserviceHelper, NetworkListener networkListener) {
        this.val$helper = webserviceHelper;
        this.val$listener = networkListener;
    }

    @Override
    public final void onSuccess(int i, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.debug("WebService", "registerUser::onSuccess");
        RegisterUserResponse registerUserResponse = (RegisterUserResponse) this.val$helper.unmarshall(str);
        // Null covers both an empty body and a parse failure, so the listener cannot tell them
        // apart from the -9 code.
        if (registerUserResponse == null) {
            this.val$listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
        } else {
            this.val$listener.onSuccess(i, registerUserResponse);
        }
    }

    @Override
    public final void onError(int i, Exception exception, String str, Hashtable<String, String> hashtable) {
        Webservice.Log.error("WebService", "registerUser::onError", exception);
        this.val$listener.onError(i, exception, str);
    }
}
