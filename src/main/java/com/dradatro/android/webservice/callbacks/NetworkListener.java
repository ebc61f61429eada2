package com.dradatro.android.webservice.callbacks;

/**
 * Receives the outcome of a Webservice call: the HTTP status with the parsed response (or null),
 * or an error code with the exception and the body. Negative codes are the client's own, e.g.
 * -500 for no connection and -1 for a reply that could not be parsed.
 */
public interface NetworkListener {
    void onSuccess(int status, Object result);

    void onError(int code, Exception exception, String body);
}
