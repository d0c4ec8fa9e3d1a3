package com.selnovan.newplayer.callback;

/**
 * Marks a host that a page may refresh through (Comic_Frg.setRefreshInterface).
 */
public interface Callback {
}
