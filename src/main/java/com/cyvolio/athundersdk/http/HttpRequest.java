/*
 * Runs one blocking HTTP call with HttpURLConnection and reports the outcome through two abstract
 * callbacks that subclasses implement. execute parses url, applies the method and the headers from
 * getHeaders, connects, and hands an HttpResponse to onSuccess. Subclasses may override getHeaders
 * to add entries. Errors from parsing, setup or reading are wrapped in RequestException and passed
 * to onFailure.
 */
package com.cyvolio.athundersdk.http;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public abstract class HttpRequest {
    public String url;
    private String method;
    private boolean cancelled = false;

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public final void execute() {
        if (cancelled) {
            onFailure(new RequestException("Request is cancelled."));
            return;
        }
        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            onFailure(new RequestException(e));
            return;
        }
        HttpURLConnection con = null;
        // Set just before onSuccess, so a runtime exception thrown from inside onSuccess is logged
        // by the outer catch but not also reported through onFailure.
        boolean delivered = false;
        try {
            con = (HttpURLConnection) u.openConnection();
            if (con != null) {
                con.setRequestMethod(this.method);
                final Map<String, String> headers = this.getHeaders();
                if (headers != null && !headers.isEmpty()) {
                    Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
                    while (iter.hasNext()) {
                        final Map.Entry<String, String> entry = iter.next();
                        String key = entry.getKey();
                        // TextUtils.isEmpty is true for both null and empty keys, so such entries
                        // are skipped rather than sent.
                        if (!TextUtils.isEmpty(key)) {
                            con.setRequestProperty(key, entry.getValue());
                        }
                    }
                }
                con.connect();
                HttpResponse response = new HttpResponse();
                try {
                    response.statusCode = con.getResponseCode();
                    // Only a 200 reply has its body read. Any other status still reaches
                    // onSuccess, with body left null, so callers must check statusCode.
                    if (response.statusCode == HttpURLConnection.HTTP_OK) {
                        byte[] buf = new byte[1024];
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream(4096);
                        BufferedInputStream bufferi = new BufferedInputStream(con.getInputStream());
                        // Reads in 1024-byte chunks until read returns -1 at end of stream. The
                        // 4096-byte output buffer grows as needed.
                        int count = bufferi.read(buf);
                        while (count > 0) {
                            buffer.write(buf, 0, count);
                            count = bufferi.read(buf);
                        }
                        bufferi.close();
                        response.body = buffer.toByteArray();
                        con.disconnect();
                        // already disconnected; the finally block must not disconnect again
                        con = null;
                        delivered = true;
                        onSuccess(response);
                    } else {
                        con.disconnect();
                        con = null;
                        delivered = true;
                        onSuccess(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException while reading the status or body lands here; con is still
                    // set, so the finally block closes it.
                    onFailure(new RequestException(e));
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This catch also covers failures from openConnection, setRequestMethod and connect,
            // which occur before any response exists.
            if (!delivered) {
                onFailure(new RequestException(e));
            }
        }

    }

    /**
     * Both callbacks run synchronously on the thread that called execute.
     */
    protected abstract void onSuccess(HttpResponse response);

    protected abstract void onFailure(RequestException error);
}
