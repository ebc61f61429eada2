package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;
import com.dradatro.android.webservice.callbacks.NetworkListener;

import java.util.Hashtable;

/**
 * Relays an HTTP result to an optional listener and turns exceptions on the success path into
 * errors. The body is parsed by the helper inside a try block. Anything thrown there becomes
 * onError with status -9, the exception and the raw body. When the listener is null, both
 * callbacks do nothing.
 */
final class Webservice$60 implements HttpCallback
{
    final NetworkListener listener;
    final WebserviceHelper helper;

    Webservice$60(NetworkListener listener, WebserviceHelper helper)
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
                // Because listener.onSuccess is also inside the try, an exception the listener
                // throws is reported back to the same listener through onError.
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
