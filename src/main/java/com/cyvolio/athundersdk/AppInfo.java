/*
 * Collects the host app's package name, display label and version name from a Context into a plain
 * holder. A failed lookup is printed and leaves its field null, so callers must accept partial
 * results.
 */
package com.cyvolio.athundersdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

final class AppInfo {

    public String packageName;
    public String appName;
    public String versionName;

    /**
     * The label lookup is skipped when the application info is null. A null label becomes an empty
     * string, not null.
     */
    static AppInfo fromContext(Context ctx) {
        AppInfo ai = new AppInfo();
        ai.packageName = ctx.getPackageName();
        ApplicationInfo appInfo = ctx.getApplicationInfo();
        if (appInfo != null) {
            try {
                PackageManager pm = ctx.getPackageManager();
                CharSequence label = appInfo.loadLabel(pm);
                ai.appName = label == null ? "" : label.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ai.packageName, 0);
            if (packageInfo != null) {
                ai.versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai;
    }
}
