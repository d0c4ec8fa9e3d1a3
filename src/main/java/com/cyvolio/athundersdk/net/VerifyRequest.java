/*
 * GET request to the verify endpoint. retCode 1 means the partner is accepted. Every other outcome
 * sets error, except a 200 body that fails to parse, which leaves retCode at -1 and error null.
 * ThunderAgent2.prepare reads both fields after execute() returns.
 */
package com.cyvolio.athundersdk.net;

import com.cyvolio.athundersdk.ThunderError;
import com.cyvolio.athundersdk.http.CookieRequest;
import com.cyvolio.athundersdk.http.HttpResponse;
import com.cyvolio.athundersdk.http.RequestException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyRequest extends CookieRequest {
    public int retCode = -1;
    public ThunderError error;
    private static final String sUrl = "https://api.sdk.example/sdk/verify";

    public VerifyRequest() {
        super("GET", sUrl);
    }

    protected final void onSuccess(HttpResponse response) {
        // Debug messages are built but not logged
        new StringBuilder().append(url).append(" Cookie: ").append(buildCookieHeader());
        new StringBuilder().append(url).append(" ResponseCode:").append(response.statusCode);

        if (response.statusCode == 200 && response.body != null) {
            try {
                String text = new String(response.body, "UTF-8");
                JSONObject result = new JSONObject(text);
                new StringBuilder().append(url).append(" Response:").append(result);
                this.retCode = result.optInt("ret", -1);
                // For example, ret 0 produces the error "Verify Error: 0", and a missing ret gives
                // "Verify Error: -1".
                if (this.retCode != 1) {
                    this.error = new ThunderError("Verify Error: " + this.retCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // For example, status 500 gives "Server Error: 500", and a 200 with a null body gives
            // "Server Error: 200".
            this.error = new ThunderError("Server Error: " + response.statusCode);
        }
    }

    protected final void onFailure(RequestException e) {
        e.printStackTrace();
        // The request exception is kept as the cause of the reported error.
        this.error = new ThunderError("Network Error", e);
    }
}
