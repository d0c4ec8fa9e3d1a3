package com.selnovan.newplayer;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.selnovan.newplayer.app.MyApplication;

import java.util.ArrayList;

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

    /**
     * Robolectric ends each test here. The windows the test left open are taken down, so that an
     * answer arriving later lays out no screen while the next test's application is being made.
     */
    @Override
    public void onTerminate() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View root : new ArrayList<>(windows.getWindowViews())) {
            windows.removeView(root, true);
        }
        super.onTerminate();
    }
}
