package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Forwards an HTTP result to a listener that may be null, turning exceptions on the success path
 * into errors. Parsing and delivery are wrapped in a try block, and any exception becomes onError
 * with status -9 and the unparsed body. Errors from the request keep their own status.
 */
final class Webservice$61 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$61(NetworkListener listener, WebserviceHelper helper)
    {
        this.listener = listener;
        this.helper = helper;
    }

    @Override
    public final void onSuccess(int status, String response, Hashtable<String, String> headers)
    {
        if (this.listener != null)
        {
            try
            {
                // The listener's own onSuccess runs inside this try, so an exception it throws
                // leads to a second call on the same listener, this time to onError.
                this.listener.onSuccess(status, this.helper.parse(response));
            }
            catch (Exception e)
            {
                this.listener.onError(-9, e, response);
            }
        }
    }

    @Override
    public final void onError(int status, Exception exception, String response, Hashtable<String, String> headers)
    {
        if (this.listener != null)
            this.listener.onError(status, exception, response);
    }
}
