/*
 * Handles the login reply in a two-step upload. A login response that parses starts a second POST
 * of the helper's request as user data, keyed by its id. Webservice$8$1 reports that second result
 * to the same listener. Login errors are logged and go straight to the listener, and no upload is
 * attempted.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;
import com.dradatro.android.webservice.constants.Service;

import java.util.Hashtable;

final class Webservice$8 implements HttpCallback {
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$8(NetworkListener listener, WebserviceHelper helper) {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onError(int statusCode, Exception exception, String response, Hashtable<String, String> headers) {
        Webservice.Log.error("WebService", "uploadUserData::login onError", exception);
        this.listener.onError(statusCode, exception, response);
    }

    @Override
    public final void onSuccess(int statusCode, String response, Hashtable<String, String> headers) {
        Webservice.Log.debug("WebService", "uploadUserData, login successfull");
        // The parsed login object is only checked for null and never read. A null result is
        // reported as error code -9, with the same text as both message and body, and stops the
        // upload.
        if(((LoginUserResponse)Webservice.parseJson(response, LoginUserResponse.class)) == null) {
            this.listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }

        // login succeeded, now upload the user data for the user's id
        Hashtable<String, String> requestHeaders = Webservice.buildHeaders();
        requestHeaders.put("content-type", "application/json");
        // The helper's request must be a UserData, or the cast throws. Its id becomes the only
        // string argument to the task, so id 42 gives {"42"}. The headers carry a JSON content
        // type.
        HttpRequestThread.execute(Webservice.createRequestTask(this.helper.getRequest(), Service.UPLOAD_USER_DATA, new String[]{String.valueOf(((UserData)this.helper.getRequest()).getId())}, "POST", requestHeaders, new Webservice$8$1(this)));
    }
}
