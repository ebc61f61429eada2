package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One HTTP request that HttpRequestThread sends. A 2xx status goes to the callback's onSuccess,
 * any other to onError with that status, and a failed connection to onError with -500. The
 * callback may be null. Each task reports one outcome.
 */
public class HttpRequestTask {
    /**
     * The status onError gets from a task cancelled before its outcome was reported.
     */
    public static final int CANCELLED = -12;

    /**
     * Sent right after this request when it succeeded.
     */
    public HttpRequestTask nextTask;

    protected final String url;
    protected final String method;
    protected final Hashtable<String, String> headers;
    protected final String body;
    protected final HttpCallback callback;
    private final AtomicBoolean reported = new AtomicBoolean(false);

    public HttpRequestTask(String url, String method, Hashtable<String, String> headers, String body, HttpCallback callback) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.callback = callback;
    }

    /**
     * A task whose outcome is not reported yet reports CANCELLED now, on the caller's thread, so
     * that its callback clears its guards and tells its listener; it is then not sent, and a reply
     * still to come is dropped. A task already reported is left as it is.
     */
    public void cancel() {
        if (reported.compareAndSet(false, true) && callback != null) {
            callback.onError(null, CANCELLED, null, new CancellationException("request cancelled"));
        }
    }

    /**
     * Sends the request and reports the outcome.
     *
     * @return true for a 2xx status
     */
    boolean execute() {
        if (reported.get()) {
            return false;
        }
        int status;
        String response;
        Hashtable<String, String> responseHeaders = new Hashtable<String, String>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : signedHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            writeBody(connection);
            status = connection.getResponseCode();
            response = read(status < 300 ? connection.getInputStream() : connection.getErrorStream());
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
        } catch (IOException e) {
            if (reported.compareAndSet(false, true) && callback != null) {
                callback.onError(null, -500, null, e);
            }
            return false;
        }
        boolean success = status >= 200 && status < 300;
        boolean answered = reported.compareAndSet(false, true);
        if (answered && callback != null) {
            if (success) {
                callback.onSuccess(response, status, responseHeaders);
            } else {
                callback.onError(response, status, responseHeaders, null);
            }
        }
        return success && answered;
    }

    /**
     * A request to the app's server, other than a login, is signed with the session token held at
     * the time it is sent: the headers were built before a login task ahead of it could set one.
     */
    private Hashtable<String, String> signedHeaders() {
        Hashtable<String, String> signed = new Hashtable<String, String>();
        if (headers != null) {
            signed.putAll(headers);
        }
        String token = Webservice.getSessionToken();
        if (token != null && Webservice.isFromBaseUrl(url) && !Webservice.isAuthUrl(url)) {
            Date now = new Date();
            signed.put("X-Date", Webservice.formatDate(now));
            signed.put("X-Auth-Token", Webservice.buildAuthToken(now, token));
            signed.put("X-Session-Token", token);
        }
        return signed;
    }

    /**
     * Only a POST or PUT with a non-empty body writes it: output on a GET would make it a POST.
     */
    protected void writeBody(HttpURLConnection connection) throws IOException {
        if (body != null && body.length() > 0 && ("POST".equals(method) || "PUT".equals(method))) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int count; (count = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
