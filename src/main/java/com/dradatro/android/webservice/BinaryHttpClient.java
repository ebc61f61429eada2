package com.dradatro.android.webservice;

/**
 * An RTHttpClient whose reply is kept as bytes.
 */
public class BinaryHttpClient extends RTHttpClient {
    private byte[] responseData;

    public BinaryHttpClient(String url) {
        super(url);
    }

    @Override
    protected void setResponseData(byte[] data) {
        responseData = data;
    }

    public byte[] getResponseData() {
        return responseData;
    }
}
