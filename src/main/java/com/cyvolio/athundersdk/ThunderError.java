package com.cyvolio.athundersdk;

/**
 * Why verification with the SDK server failed; handed to ThunderListener.onThunderAgentPrepareError.
 */
public class ThunderError extends Exception {

    public ThunderError(String message) {
        super(message);
    }

    public ThunderError(String message, Throwable cause) {
        super(message, cause);
    }
}
