/*
 * GET request to the get-URL endpoint. It carries the cookies the caller adds. On HTTP 200 it
 * parses the UTF-8 JSON body into returnCode and url2. Any other status, a parse failure or a
 * network failure leaves both fields at their defaults, so callers see url2 as null.
 */
package com.cyvolio.athundersdk.net;

import com.cyvolio.athundersdk.http.CookieRequest;
import com.cyvolio.athundersdk.http.HttpResponse;
import com.cyvolio.athundersdk.http.RequestException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetUrlRequest extends CookieRequest {
    private static final String sUrl = "https://api.sdk.example/sdk/geturl";
    
    /**
     * Stays -1 when no body was parsed or the "ret" key is missing.
     */
    public int returnCode = -1;
    public String url2;
    
    public GetUrlRequest(){
        super("GET", sUrl);
    }
    

    @Override
    protected final void onSuccess(HttpResponse response) {
       
        // Debug messages are built but not logged
        new StringBuilder().append(url).append(" Cookie: ").append(buildCookieHeader());
        new StringBuilder().append(url).append(" ResponseCode:").append(response.statusCode);
        
        if(response.statusCode == 200 && response.body !=null){
            try {
                String text = new String(response.body,"UTF-8");
                JSONObject result = new JSONObject(text);
                new StringBuilder().append(url).append(" Response:").append(result);
                this.returnCode = result.optInt("ret", -1);
                // optString yields "" for an absent key, so url2 is null only when no 200 body was
                // parsed.
                this.url2 = result.optString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onFailure(RequestException e) {
        // A network failure is only printed, and the fields keep their defaults.
        e.printStackTrace();
    }

}
