/*
 * Holds, in one lazily created shared instance, the ScanConfig passed to QrScan.init and the
 * callback passed to QrScan.scan, so CaptureActivity can read them without passing them through
 * its Intent. Every config getter first throws IllegalStateException if no config has been stored.
 * getCallback does not check and returns whatever was stored last, possibly null. Getters that
 * take Resources turn the stored resource ids into colours, strings or drawables, and the rest
 * return raw numbers.
 */
package com.selnovan.newplayer.qr;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * 保存ScanConfig
 *
 */
public class ScanConfigHolder {
    /**
     * Package-private and null until setConfig is called from QrScan.init.
     */
    ScanConfig config;
    /**
     * Replaced on every QrScan.scan call.
     */
    ResultCallback callback;

    private static ScanConfigHolder instance;

    public static ScanConfigHolder getInstance() {
        if (instance == null) {
            synchronized (ScanConfigHolder.class) {
                if (instance == null) {
                    instance = new ScanConfigHolder();
                }
            }
        }
        return instance;
    }

    public void setConfig(ScanConfig config) {
        this.config = config;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    private void checkConfigured() {
        if (config == null) {
            throw new IllegalStateException("QrScan must be init with configuration before using");
        }
    }

    public int getMaskColor(Resources resources) {
        checkConfigured();
        // The config stores a colour resource id, not an ARGB value, so it is resolved here on
        // each call.
        return resources.getColor(config.maskColor);
    }

    public int getAngleColor(Resources resources) {
        checkConfigured();
        return resources.getColor(config.angleColor);
    }

    public int getTitleBarHeight() {
        checkConfigured();
        return config.titleBarHeight;
    }

    public String getTitleText(Resources resources) {
        checkConfigured();
        // The id takes precedence over the literal text. When the id is -1, the literal is
        // returned, which may be null.
        return config.titleTextRes != -1 ? resources.getString(config.titleTextRes) : config.titleText;
    }

    public int getTitleSize() {
        checkConfigured();
        return config.titleSize;
    }

    public int getTitleColor(Resources resources) {
        checkConfigured();
        return resources.getColor(config.titleColor);
    }

    public String getTipText(Resources resources) {
        checkConfigured();
        return config.tipTextRes != -1 ? resources.getString(config.tipTextRes) : config.tipText;
    }

    public int getTipColor(Resources resources) {
        checkConfigured();
        return resources.getColor(config.tipColor);
    }

    public int getTitleMargin() {
        checkConfigured();
        return config.titleMargin;
    }

    public Drawable getSliderDrawable(Resources resources) {
        checkConfigured();
        // The resource id takes precedence, and the literal Drawable is returned only when
        // sliderRes is -1.
        return config.sliderRes != -1 ? resources.getDrawable(config.sliderRes) : config.sliderDrawable;
    }

    public float getSliderRatio() {
        checkConfigured();
        return config.sliderRatio;
    }
}
