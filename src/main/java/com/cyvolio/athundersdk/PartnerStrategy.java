/*
 * Mutable holder for a partner id and a preparation listener, passed to initialization. An empty
 * partner id here triggers the manifest fallback.
 */
package com.cyvolio.athundersdk;

public class PartnerStrategy {
    private String partnerId;

    private ThunderListener thunderListener;

    public final ThunderListener getThunderListener() {
        return thunderListener;
    }

    public final void setThunderListener(ThunderListener thunderListener) {
        this.thunderListener = thunderListener;
    }

    public final String getPartnerId() {
        return partnerId;
    }

    public final void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
}
