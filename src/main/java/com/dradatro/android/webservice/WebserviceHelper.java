package com.dradatro.android.webservice;

/**
 * Carries the request bean of a Webservice call and takes its parsed response.
 */
public interface WebserviceHelper<Q, R> {
    Q getRequest();

    void setResponse(R response);
}
