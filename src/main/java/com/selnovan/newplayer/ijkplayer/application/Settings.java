/*
 * Reads and writes the player's background-play flag and the last browsed directory as key-value
 * pairs in the app's default shared preferences.
 */
package com.selnovan.newplayer.ijkplayer.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Player preferences in the default shared preferences.
 */
public class Settings {
    private static final String KEY_ENABLE_BACKGROUND_PLAY = "pref.enable_background_play";
    private static final String KEY_LAST_DIRECTORY = "pref.last_directory";

    private SharedPreferences mSharedPreferences;

    public Settings(Context context) {
        // Uses the application context, so a Settings object that is kept around holds no
        // Activity.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean getEnableBackgroundPlay() {
        // false when the flag has never been saved.
        return mSharedPreferences.getBoolean(KEY_ENABLE_BACKGROUND_PLAY, false);
    }

    public void setEnableBackgroundPlay(boolean enable) {
        mSharedPreferences.edit().putBoolean(KEY_ENABLE_BACKGROUND_PLAY, enable).apply();
    }

    public String getLastDirectory() {
        // Falls back to the filesystem root "/" when no directory has been saved.
        return mSharedPreferences.getString(KEY_LAST_DIRECTORY, "/");
    }

    public void setLastDirectory(String path) {
        mSharedPreferences.edit().putString(KEY_LAST_DIRECTORY, path).apply();
    }
}
