/*
 * Completes a login request. On success it picks a parser from the shared static fields of
 * Webservice: facebookLogin when it is set, otherwise rtLogin. The parsed LoginUserResponse goes
 * to the listener with the HTTP status. If neither parser is set, or parsing yields null, the
 * listener gets an error with status -9 and onSuccess is not called; failures of the request
 * itself are logged and forwarded unchanged.
 */
package com.dradatro.android.webservice;

import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

final class Webservice$3 implements HttpCallback
{
    final NetworkListener listener;

    Webservice$3(NetworkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.error("WebService", "Login Failed!", exception);
        this.listener.onError(status, exception, response);
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "Login Succeed!");
        LoginUserResponse loginResponse;
        // facebookLogin takes precedence, so when both fields are set rtLogin is ignored for this
        // response.
        if (Webservice.facebookLogin != null)
            loginResponse = (LoginUserResponse)Webservice.facebookLogin.parse(response);
        else
        {
            if (Webservice.rtLogin == null)
            {
                // The return keeps the listener from receiving an error and then a success for the
                // same response.
                this.listener.onError(-9, new Exception("facebookLogin and rtLogin are null, unable to parse response."), "facebookLogin and rtLogin are null, unable to parse response.");
                return;
            }
            loginResponse = (LoginUserResponse)Webservice.rtLogin.parse(response);
        }
        if (loginResponse == null)
        {
            this.listener.onError(-9, new Exception("response is null or empty, or unmarshalling exception"), "response is null or empty, or unmarshalling exception");
            return;
        }
        this.listener.onSuccess(status, loginResponse);
    }
}
