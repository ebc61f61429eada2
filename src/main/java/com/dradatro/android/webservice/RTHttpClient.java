package com.dradatro.android.webservice;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A plain HTTP request to a URL outside the app server (weather, elevation tiles), sent on the
 * caller's thread. The subclass keeps the reply's body in the form its callers read.
 */
public abstract class RTHttpClient {
    public enum RequestMethod {
        GET
    }

    private final String url;
    private final List<Header> headers = new ArrayList<Header>();
    private int responseCode;
    private Header[] responseHeaders = new Header[0];

    protected RTHttpClient(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    /**
     * Sends the request and reads the reply. Any status is kept; the body of an error status is
     * the error body. A failed connection throws.
     */
    public void execute(RequestMethod method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            for (Header header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            responseCode = connection.getResponseCode();
            List<Header> replyHeaders = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // the status line comes under the null key
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        replyHeaders.add(new BasicHeader(field.getKey(), value));
                    }
                }
            }
            responseHeaders = replyHeaders.toArray(new Header[replyHeaders.size()]);
            setResponseData(read(responseCode < 300 ? connection.getInputStream() : connection.getErrorStream()));
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Header[] getResponseHeaders() {
        return responseHeaders;
    }

    protected abstract void setResponseData(byte[] data);

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
