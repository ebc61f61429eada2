package com.dradatro.android.webservice;

/**
 * Handed to Webservice.initialize and kept there; it has no calls of its own.
 */
public interface WebserviceInterceptor {
}
