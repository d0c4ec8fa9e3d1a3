/*
 * Checked exception through which HttpRequest passes a message or a wrapped cause to onFailure.
 */
package com.cyvolio.athundersdk.http;

public final class RequestException extends Exception {

    public RequestException() {
        super();
    }

    public RequestException(String detailMessage) {
        super(detailMessage);
    }

    public RequestException(Throwable throwable) {
        super(throwable);
    }
}
