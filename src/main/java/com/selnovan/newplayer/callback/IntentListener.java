package com.selnovan.newplayer.callback;

import android.content.Intent;

/**
 * Hands a result Intent (such as a login result) from a page on to its host.
 */
public interface IntentListener {
    void handleIntent(Intent intent);
}
