/*
 * Handles the second request of the Facebook post flow started by Webservice$59, and reports to
 * that object's listener. Success passes the raw body on with its status. An error is reported
 * again with status -8 and a new exception whose message contains the received status and body and
 * whose cause is the original exception.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;

import java.util.Hashtable;

class Webservice$59$1 implements HttpCallback
{
    final Webservice$59 outer;

    Webservice$59$1(Webservice$59 outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        Webservice.Log.debug("WebService", "facebook post v2 successfull!");
        this.outer.listener.onSuccess(status, response);
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        // The listener is called before the error is logged, so if the listener throws, the log
        // line is skipped.
        this.outer.listener.onError(-8, new Exception("status: " + status + ", response: " + response, exception), response);
        Webservice.Log.error("WebService", "facebook post v2 error!");
    }
}
