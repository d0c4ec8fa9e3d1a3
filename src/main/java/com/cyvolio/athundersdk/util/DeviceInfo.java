/*
 * Static helpers that read values from the Android system: the app's manifest meta-data, the
 * telephony device identifier and the Wi-Fi MAC address. Each helper turns failure into a fallback
 * instead of throwing. getMetaData returns null, while the other two return an empty string when
 * the context or system service is missing or the lookup fails.
 */
package com.cyvolio.athundersdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceInfo {

    /**
     * Looks up this app's own ApplicationInfo with GET_META_DATA so that metaData is populated.
     * That Bundle is itself null when the manifest declares no meta-data.
     */
    public static Bundle getMetaData(Context context) {
        ApplicationInfo info = null;
        try {
            info = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 无读取手机状态权限时取不到DeviceId
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        if (context == null) {
            return deviceId;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return deviceId;
        }
        try {
            String did = tm.getDeviceId();
            // A null or empty id keeps the empty default.
            if (did != null && did instanceof String && !TextUtils.isEmpty(did)) {
                deviceId = did;
            }
        } catch (Exception ex) {
            // Any exception leaves the empty default in place; only a SecurityException is logged,
            // and the others are dropped silently.
            if (ex instanceof SecurityException) {
                ex.printStackTrace();
            }
        }
        return deviceId;
    }

    public static String getMacAddress(Context context) {
        String macAddress = "";
        if (context == null) {
            return macAddress;
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return macAddress;
        }
        // Any exception is swallowed, and the method returns whatever macAddress already held,
        // which is the empty default unless the failure came after it was assigned.
        try {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
                // A null or empty address becomes an empty string; otherwise surrounding
                // whitespace is trimmed.
                macAddress = TextUtils.isEmpty(macAddress) ? "" : macAddress.trim();
            }
        } catch (Exception e) {

        }
        return macAddress;
    }
}
