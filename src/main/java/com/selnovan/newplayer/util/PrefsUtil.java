/*
 * Wraps one private SharedPreferences file for typed reads and writes of settings and flags. init
 * must run before any other method, because every method goes through the static prefs field,
 * which is null until then. Writes use commit, so they block the calling thread until the data is
 * written, and the success result is ignored.
 */
package com.selnovan.newplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnovan.newplayer.app.MyApplication;

public class PrefsUtil {

    static SharedPreferences prefs;

    public static void init() {
        // Calling init again replaces prefs with the same named file, so a repeated call is
        // harmless.
        prefs = MyApplication.getAppContext().getSharedPreferences("video_share", Context.MODE_PRIVATE);
    }

    public static void saveInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns -1 when the key has never been written, so a stored -1 cannot be told apart from an
     * absent value.
     */
    public static int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    /**
     * Returns the empty string, not null, for an absent key.
     */
    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static boolean isSuo() {
        return prefs.getBoolean("suo", false);
    }

    public static void setSuo(boolean value) {
        saveBoolean("suo", value);
    }

    public static boolean isFirst() {
        // Defaults to true, so the flag reads as set until setFirst(false) is stored. isFirstZb
        // works the same way.
        return prefs.getBoolean("first", true);
    }

    public static void setFirst(boolean value) {
        saveBoolean("first", value);
    }


    public static boolean isLogin() {
        return prefs.getBoolean("login", false);
    }

    public static void setLogin(boolean value) {
        saveBoolean("login", value);
    }

    public static boolean isNowifi() {
        return prefs.getBoolean("nowifi", false);
    }

    public static void setNowifi(boolean value) {
        saveBoolean("nowifi", value);
    }

    public static boolean isNowifiTip() {
        return prefs.getBoolean("nowifitip", false);
    }

    public static void setNowifiTip(boolean value) {
        saveBoolean("nowifitip", value);
    }

    public static void setCamera(boolean value) {
        saveBoolean("carmera", value);
    }

    public static void setScanTime(long value) {
        saveLong("saomiaoshijian", value);
    }

    public static long getScanTime() {
        // Returns -1 when no scan time has been saved, which keeps it apart from any real
        // millisecond value at or after zero.
        return prefs.getLong("saomiaoshijian", -1);
    }

    public static boolean isFirstZb() {
        return prefs.getBoolean("isfirstzb", true);
    }

    public static void setFirstZb(boolean first) {
        saveBoolean("isfirstzb", first);
    }
}
