/*
 * Sends real GETs to a stub server through two clients: RestClient, which gives the response as
 * text, and BinaryHttpClient, which gives it as bytes. Both expose the status code and the
 * response headers. The requests carry the headers from Webservice.buildHeaders, and one request
 * sent without them gets the server's 401 error body.
 */
package com.dradatro.android.webservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Map;

import stubserver.StubServer;

/**
 * GETs as the weather sensor and the elevation tile downloader send them: with Webservice's
 * headers, to a URL of their own (here the stub server).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RTHttpClientTest {

    @Test
    public void aGetGivesTheStatusTheBodyOrTheBytesAndTheHeaders() throws Exception {
        StubServer server = new StubServer(StubServer.DEFAULT_CLIENT_ID).start(0);
        // This is set before the lazily loaded application is first created by getApplication, so
        // the app starts with the stub server as its base URL.
        System.setProperty("webservice.baseUrl", server.getBaseUrl());
        try {
            RuntimeEnvironment.getApplication();
            RestClient text = withWebserviceHeaders(new RestClient(server.getBaseUrl() + "settings/app"));
            text.execute(RTHttpClient.RequestMethod.GET);
            assertEquals(200, text.getResponseCode());
            assertEquals("{}", text.getResponse());
            // Header names are compared ignoring case, so the lowercase name here and the
            // mixed-case one below both match.
            assertEquals("application/json; charset=utf-8", header(text, "content-type"));

            // without the signature: the error status and its body
            RestClient unsigned = new RestClient(server.getBaseUrl() + "settings/app");
            unsigned.execute(RTHttpClient.RequestMethod.GET);
            assertEquals(401, unsigned.getResponseCode());
            assertEquals("bad signature", unsigned.getResponse());

            // Registers a handler for this path that answers with three raw bytes. They include
            // 0xFF, which must arrive unchanged as a negative byte.
            server.open("GET", "tiles/1", call -> new byte[]{0, 1, (byte) 0xFF});
            BinaryHttpClient bytes = withWebserviceHeaders(new BinaryHttpClient(server.getBaseUrl() + "tiles/1"));
            bytes.execute(RTHttpClient.RequestMethod.GET);
            assertEquals(200, bytes.getResponseCode());
            assertArrayEquals(new byte[]{0, 1, (byte) 0xFF}, bytes.getResponseData());
            assertEquals("application/octet-stream", header(bytes, "Content-Type"));
        } finally {
            // Runs even when an assertion fails, so a later test meets neither a running server
            // nor the old base URL.
            server.stop();
            System.clearProperty("webservice.baseUrl");
        }
    }

    /**
     * Copies each header from buildHeaders onto the client and hands back the same client, keeping
     * its type for the chained call.
     */
    private static <T extends RTHttpClient> T withWebserviceHeaders(T client) {
        for (Map.Entry<String, String> header : Webservice.buildHeaders().entrySet()) {
            client.addHeader(header.getKey(), header.getValue());
        }
        return client;
    }

    /**
     * Returns the value of the first response header with this name, compared ignoring case, or
     * null if there is none.
     */
    private static String header(RTHttpClient client, String name) {
        for (Header header : client.getResponseHeaders()) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }
}
