package com.dradatro.android.webservice.callbacks;

import java.util.Hashtable;

/**
 * Receives the outcome of one HTTP request: the body, the status and the response headers.
 */
public interface HttpCallback {
    void onSuccess(String response, int httpStatusCode, Hashtable<String, String> responseHeaders);

    void onError(String messageBody, int httpStatusCode, Hashtable<String, String> responseHeaders, Exception exception);
}
