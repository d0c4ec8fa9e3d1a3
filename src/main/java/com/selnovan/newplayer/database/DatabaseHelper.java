/*
 * Owns the schema of the "myvideo" SQLite database at version 4. A fresh install runs only
 * onCreate, which creates all nine tables at once. An older database runs onUpgrade, which creates
 * only the tables that each later version added. Every statement uses "create table if not
 * exists", so running a step against a table that already exists does nothing. The table SQL in
 * onCreate and in the upgrade helpers is duplicated and must stay identical, or fresh and upgraded
 * installs end up with different columns.
 */
package com.selnovan.newplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Raising the version here makes SQLiteOpenHelper call onUpgrade on existing databases. A
        // new version needs a matching case below and its tables added to onCreate.
        super(context, "myvideo", null, 4);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("vvc", "dbonCreate");
        // Every column is text except the integer id columns, onlyid, isguankan and _id. SQLite
        // does not enforce varchar(200), so longer strings are stored whole.
        db.execSQL("create table if not exists seachhis (id integer primary key autoincrement, content varchar(200),seachtime varchar(200));");
        db.execSQL("create table if not exists playhis (id integer primary key autoincrement, imgrurl varchar(200),playtime varchar(200),playdate varchar(200),playurl varchar(200),playtitle varchar(200));");
        db.execSQL("create table if not exists collection (id integer primary key autoincrement,onlyid int ,imgurl varchar(200),title varchar(200),time varchar(200),playurl varchar(200),actor varchar(200),district varchar(200));");
        db.execSQL("create table if not exists finishinfo (id integer primary key autoincrement,onlyid int ,filename varchar(200),filepath varchar(200));");
        db.execSQL("create table if not exists netplayhis (id integer primary key autoincrement,onlyid int, playtitle varchar(200),time varchar(200),playurl varchar(200),playimg varchar(200));");
        db.execSQL("create table if not exists localmovie (id integer primary key autoincrement, movietitle varchar(200),moviepath varchar(200),movieicon varchar(200),moviesize varchar(200));");
        db.execSQL("create table if not exists myselfvideo (id integer primary key autoincrement,movietype varchar(200) ,movietitle varchar(200),moviepath varchar(200),movieicon varchar(200),moviesize varchar(200),isguankan integer,playtime varchar(200),lastmodify varchar(200));");
        db.execSQL("create table if not exists newplayhis (id integer primary key autoincrement,histype varchar(200) ,histitle varchar(200),hispath varchar(200),hisicon varchar(200),hislasttime varchar(200),other varchar(200),another varchar(200));");
        db.execSQL("create table if not exists shouyehuancun (id integer primary key autoincrement,movietype varchar(200) ,movietitle varchar(200),moviepath varchar(200),movieicon varchar(200),_id integer,zbname varchar(200),zbnum varchar(200));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("vvc", "oldVersion:" + oldVersion + ",newVersion" + newVersion);
        // The loop runs from oldVersion up to and including newVersion, so the steps run once
        // each, in order. Example: oldVersion 2, newVersion 4 runs case 2, then 3, then 4. Case 2
        // repeats the localmovie statement on a database that already has it, which does nothing
        // because of "if not exists". A version-1 database matches no case at 1, then runs 2, 3
        // and 4.
        while (oldVersion <= newVersion) {
            switch (oldVersion) {
                case 2://从版本1升级到版本2，执行版本2的操作
                    createLocalMovieTable(db);
                    break;
                case 3://从版本2 升级到版本3，执行版本3的操作
                    createMyselfVideoTables(db);
                    break;
                case 4://版本4
                    createHomeCacheTable(db);
                    break;
            }
            oldVersion++;
        }
    }

    /**
     * 升级版本2
     */
    private void createLocalMovieTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists localmovie (id integer primary key autoincrement, movietitle varchar(200),moviepath varchar(200),movieicon varchar(200),moviesize varchar(200));");

    }

    /**
     * 升级到版本3
     */
    private void createMyselfVideoTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists myselfvideo (id integer primary key autoincrement,movietype varchar(200) ,movietitle varchar(200),moviepath varchar(200),movieicon varchar(200),moviesize varchar(200),isguankan integer,playtime varchar(200),lastmodify varchar(200));");
        db.execSQL("create table if not exists newplayhis (id integer primary key autoincrement,histype varchar(200) ,histitle varchar(200),hispath varchar(200),hisicon varchar(200),hislasttime varchar(200),other varchar(200),another varchar(200));");
    }

    /**
     * 升级到版本4
     */
    private void createHomeCacheTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists shouyehuancun (id integer primary key autoincrement,movietype varchar(200) ,movietitle varchar(200),moviepath varchar(200),movieicon varchar(200),_id integer,zbname varchar(200),zbnum varchar(200));");
    }
}
