/*
 * Builds a multipart body by overriding writeBody, which the inherited execute calls after setting
 * the signed headers. The text fields are streamed first, then the file's bytes, then the closing
 * boundary.
 */
package com.dradatro.android.webservice;

import com.dradatro.android.webservice.callbacks.HttpCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Map;

/**
 * A multipart/form-data POST: each field as a part of its own, then the file as the part named
 * filePart with the content type fileType.
 */
public class MultipartHttpRequestTask extends HttpRequestTask {
    private static final String BOUNDARY = "----HttpRequestTaskBoundary7d93a2c1";

    private final String filePart;
    private final String fileType;
    private final Hashtable<String, String> fields;
    private final File file;

    public MultipartHttpRequestTask(String url, String filePart, String fileType, Hashtable<String, String> headers, Hashtable<String, String> fields, HttpCallback callback, File file) {
        // The body is null because writeBody is overridden and never reads it; the method is fixed
        // to POST.
        super(url, "POST", headers, null, callback);
        this.filePart = filePart;
        this.fileType = fileType;
        this.fields = fields;
        this.file = file;
    }

    @Override
    protected void writeBody(HttpURLConnection connection) throws IOException {
        // This runs after execute has applied the signed headers, so it replaces any Content-Type
        // given in headers.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        // fields must not be null; an empty table sends only the file part. Hashtable iteration
        // does not follow insertion order.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n");
        }
        write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + filePart + "\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: " + fileType + "\r\n\r\n");
        // A missing file throws FileNotFoundException, an IOException, which execute reports to
        // onError as -500.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // The CRLF ends the file's content. The delimiter with a trailing "--" closes the whole
        // body.
        write(out, "\r\n--" + BOUNDARY + "--\r\n");
        out.close();
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Field names, values and part headers are all encoded as UTF-8.
        out.write(text.getBytes("UTF-8"));
    }
}
