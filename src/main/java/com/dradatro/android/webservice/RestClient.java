/*
 * Decodes the whole reply body as UTF-8 text. getResponse stays null until an execute call has
 * finished without throwing; an empty body gives "".
 */
package com.dradatro.android.webservice;

import java.nio.charset.StandardCharsets;

/**
 * An RTHttpClient whose reply is text (UTF-8).
 */
public class RestClient extends RTHttpClient {
    private String response;

    public RestClient(String url) {
        super(url);
    }

    @Override
    protected void setResponseData(byte[] data) {
        response = new String(data, StandardCharsets.UTF_8);
    }

    public String getResponse() {
        return response;
    }
}
