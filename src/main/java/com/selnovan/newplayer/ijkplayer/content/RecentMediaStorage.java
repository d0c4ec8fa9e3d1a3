/*
 * Keeps a SQLite table of played media URLs and their last access times. Saving replaces any row
 * for the same URL, and reading returns the newest URLs first. Each call opens its own helper and
 * closes it before returning.
 */
package com.selnovan.newplayer.ijkplayer.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The media URLs played lately, in the database "RecentMedia".
 */
public class RecentMediaStorage {
    private static final String TABLE_NAME = "RecentMedia";
    private Context mAppContext;

    public RecentMediaStorage(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Starts a new thread on every call so the caller does not wait on the disk; the writes then
     * queue on saveUrl's lock.
     */
    public void saveUrlAsync(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveUrl(url);
            }
        }).start();
    }

    /**
     * synchronized on this instance, so calls through one storage object run one at a time;
     * separate instances do not share the lock.
     */
    public synchronized void saveUrl(String url) {
        OpenHelper helper = new OpenHelper(mAppContext);
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("last_access", System.currentTimeMillis());
        // url is UNIQUE, so CONFLICT_REPLACE deletes the old row for that URL and inserts a new
        // one stamped with the current time, which moves a replayed URL to the top of
        // getRecentUrls.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    /**
     * Newest first, at most 100.
     */
    public synchronized List<String> getRecentUrls() {
        OpenHelper helper = new OpenHelper(mAppContext);
        List<String> urls = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME, new String[]{"url"},
                null, null, null, null, "last_access DESC", "100");
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(0));
        }
        cursor.close();
        helper.close();
        return urls;
    }

    static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, "RecentMedia.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR UNIQUE, last_access INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
