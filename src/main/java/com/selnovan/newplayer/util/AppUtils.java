/*
 * Static helpers used across the app: toasts, date, duration, size and count formatting, password
 * hashing, dp and status-bar measures, network checks, package and manifest data, and storage and
 * cache sizes. The helpers do not depend on each other. Those without a Context reach the system
 * through MyApplication.getAppContext(). Besides the shared Random, the only state is two public
 * int fields that no method here reads.
 */
package com.selnovan.newplayer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.selnovan.newplayer.app.MyApplication;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * App-wide helpers. Methods without a Context use MyApplication.getAppContext().
 */
public class AppUtils {

    /** Screen height in px, set by MyApplication. */
    public static int toastCount;
    /** Screen width in px, set by MyApplication. */
    public static int clickCount;

    /**
     * One generator shared by every randomInt call.
     */
    private static final Random random = new Random();

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** yyyy-MM-dd */
    public static String getCurrentDate() {
        // A new SimpleDateFormat on each call, because the class is not thread-safe and a shared
        // instance could not serve several threads. Output uses the device's locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** A time in ms as yyyy-MM-dd HH:mm. */
    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** ms as mm:ss, or HH:mm:ss from one hour on. */
    public static String formatDuration(long ms) {
        // Integer division drops leftover milliseconds. Example: 3725000 ms is 3725 s, which gives
        // 1 h, 62 % 60 = 2 min and 5 s, so "01:02:05"; 65000 ms gives "01:05".
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Bytes as B, KB, MB or GB. */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = new String[]{"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int i = 0;
        // Divides by 1024 per step and stops at TB. Example: 1572864 bytes is 1536.0 KB, and one
        // more step gives 1.5, printed as "1.5MB". Sizes under 1024 are shown whole, with no
        // decimals.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[i]);
    }

    /** A count as text, 10000 and more as x.x萬; text that is not a number stays as it is. */
    public static String formatPlayCount(String count) {
        long n;
        try {
            // A null count throws inside the try and so is returned as null. Spaces around a
            // number are trimmed.
            n = Long.parseLong(count.trim());
        } catch (Exception e) {
            return count;
        }
        if (n < 10000) {
            return String.valueOf(n);
        }
        // Example: 12345 gives 1.2345, which %.1f rounds to "1.2萬".
        return String.format(Locale.US, "%.1f萬", n / 10000.0);
    }

    /** A random int from min to max, both included. */
    public static int randomInt(int min, int max) {
        // nextInt needs a positive bound. If max is below min, or the range is too wide for an int
        // and overflows, it throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * The SHA-256 of the password as lowercase hex: the form the "PWD" preference keeps, so the
     * password itself is never stored. An empty password gives "", the value a logout stores.
     */
    public static String hashPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return "";
        }
        try {
            // SHA-256 gives 32 bytes, and each is printed as two hex digits, so the result is 64
            // characters. %02x prints a byte as unsigned, so -1 becomes "ff".
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch should not run; if it does,
            // it surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String toLowerCase(String str) {
        // Case mapping follows the device's current locale, so the same text can map differently
        // on devices set to different languages.
        return str.toLowerCase(Locale.getDefault());
    }

    public static String toUpperCase(String str) {
        return str.toUpperCase(Locale.getDefault());
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density, and the cast truncates: 3 dp at
        // density 2.75 is 8.25, which becomes 8 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimen resource by name and returns 0 when the system does
        // not define it.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The common source for the three network checks. Each check treats a missing service or no
     * active network as not connected.
     */
    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel (渠道) from the manifest meta-data QUEDAO, "" when there is none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("QUEDAO") != null) {
                // String.valueOf turns a meta-data value that the platform parsed as a number,
                // such as 1001, back into text.
                return String.valueOf(metaData.get("QUEDAO"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The root of every mounted storage (internal and SD cards). */
    public static String[] getStoragePaths(Context context) {
        List<String> paths = new ArrayList<String>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // getExternalFilesDirs returns one app folder per shared volume, with null for a volume
        // that is not mounted.
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Cutting at /Android/data/ turns an app folder such as
            // /storage/emulated/0/Android/data/<package>/files into the volume root
            // /storage/emulated/0. A duplicate root is then skipped.
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                path = path.substring(0, index);
            }
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        if (paths.isEmpty()) {
            // Falls back to the primary external storage when no volume gave a folder.
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths.toArray(new String[paths.size()]);
    }

    public static long getSdCardTotalSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to long before multiplying keeps large volumes from overflowing int: 2,000,000
        // blocks of 4096 bytes is about 8.2 billion.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    public static long getSdCardUsedSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Used space is every block minus the blocks available to the app, times the block size.
        return ((long) stat.getBlockCount() - stat.getAvailableBlocks()) * stat.getBlockSize();
    }

    /** Bytes held in the app's cache folder, where the image caches live. */
    public static long getImageCacheSize(Context context) {
        return getFolderSize(context.getCacheDir());
    }

    private static long getFolderSize(File file) {
        // A null or missing file adds nothing, so a cache folder that does not exist yet gives 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and such a folder counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
