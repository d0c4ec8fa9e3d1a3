/*
 * Keeps a lazily created cookie map that addCookie fills and buildCookieHeader joins into one
 * string. getHeaders stores that string under the Cookie key of a per-instance header map, which
 * execute in HttpRequest reads when it sets request properties.
 */
package com.cyvolio.athundersdk.http;

import java.util.HashMap;
import java.util.Map;

public abstract class CookieRequest extends HttpRequest {
    protected HashMap<String, String> cookies;
    private HashMap<String, String> headers = new HashMap<>();

    @Override
    public final Map getHeaders() {
        final String cookie = buildCookieHeader();
        // The same map is reused across calls, so each call overwrites the previous Cookie value,
        // even when the new value is empty.
        headers.put("Cookie", cookie);
        return headers;
    }

    public CookieRequest(String method, String url) {
        super(method, url);
    }

    public final String buildCookieHeader() {
        String cookie = "";
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                // Each entry becomes a leading space, key=value and a semicolon, so a map holding
                // a=1 yields " a=1;". HashMap order decides the order of the pairs. Without
                // cookies, the result is the empty string.
                buf.append(" ")
                        .append(entry.getKey())
                        .append("=")
                        .append(entry.getValue())
                        .append(";");
            }
            cookie = buf.toString();
        }
        return cookie;
    }

    /**
     * 往Cookie放置数据
     */
    public final void addCookie(String key, String value) {
        if (cookies == null) {
            cookies = new HashMap<String, String>();
        }
        cookies.put(key, value);
    }

}
