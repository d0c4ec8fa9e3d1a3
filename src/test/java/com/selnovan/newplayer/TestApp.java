package com.selnovan.newplayer;

import com.selnovan.newplayer.app.MyApplication;

/** The app under the tests: the API stand-in is started, and the proxy set, before MyApplication starts. */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        try {
            AppRun.api();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
