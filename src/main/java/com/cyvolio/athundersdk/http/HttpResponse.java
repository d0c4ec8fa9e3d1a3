/*
 * Plain result holder filled by HttpRequest.execute; body stays null unless the status is 200.
 */
package com.cyvolio.athundersdk.http;

public final class HttpResponse {
    public int statusCode;
    public byte[] body;
}
