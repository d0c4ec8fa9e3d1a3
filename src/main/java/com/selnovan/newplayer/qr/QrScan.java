/*
 * Lazily creates one shared entry point for the QR scan screen: init stores a scan configuration
 * once and copies it into ScanConfigHolder, and scan stores the result callback there and then
 * starts CaptureActivity. init must run before scan, because the capture screen reads all its
 * settings from the holder, and the holder throws IllegalStateException while no configuration has
 * been set.
 */
package com.selnovan.newplayer.qr;

import android.content.Context;
import android.util.Log;

import com.selnovan.newplayer.qr.ui.CaptureActivity;

public class QrScan {
    private static final String TAG = QrScan.class.getSimpleName();
    private static QrScan instance;

    /**
     * Stays null until the first init with a non-null config, and is never replaced after that.
     */
    private ScanConfig config;

    public static QrScan getInstance() {
        // The null check is repeated inside the class lock, so two threads that both see null on
        // the first call still construct only one instance.
        if (instance == null) {
            synchronized (QrScan.class) {
                if (instance == null) {
                    instance = new QrScan();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化配置
     *
     * @param config ScanConfig
     */
    public void init(ScanConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("QrScan configuration can not be initialized with null");
        }

        // The first configuration wins. A second call with a different config only logs a warning
        // and leaves both this field and the holder's config unchanged.
        if (this.config == null) {
            this.config = config;
            ScanConfigHolder.getInstance().setConfig(config);
        } else {
            Log.w(TAG, "Try to initialize QrScan which had already been initialized before. " + "To re-init QrScan with new configuration call QrScan.destroy() at first.");
        }
    }

    /**
     * 显示扫描界面
     *
     * @param context 上下文
     * @param callback 回调结果
     */
    public void scan(Context context, ResultCallback callback) {
        // The callback is stored before the activity starts, so it is already in the holder when a
        // result is delivered. Each call replaces the callback from the previous scan.
        ScanConfigHolder.getInstance().setCallback(callback);
        CaptureActivity.start(context);
    }

    /**
     * 关闭扫描界面
     *
     * @param activity CaptureActivity
     */
    public void close(CaptureActivity activity) {
        activity.finish();
    }
}
