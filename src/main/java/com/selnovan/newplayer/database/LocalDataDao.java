/*
 * Stores and reads the app's local lists in the database built by DatabaseHelper: search history,
 * play history, favourites, local and own videos, a second play history and the home-page cache.
 * All access goes through static methods on one shared connection. init must run first, since it
 * opens the writable database that every other method uses. The find methods return a non-null
 * object only as a found marker, and the save methods use that marker to choose between insert,
 * update or skip. Rows are mapped onto model classes field by field, so a model field's name often
 * differs from the column it holds; the read and write mappings of each table must stay in step.
 */
package com.selnovan.newplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.selnovan.newplayer.model.Account;
import com.selnovan.newplayer.model.Movie;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.model.Profile;
import com.selnovan.newplayer.model.RoomInfo;
import com.selnovan.newplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @des SQLite管理
 */
public class LocalDataDao {

    /**
     * Both stay null until init runs. Nothing in this class closes the database, so it stays open
     * for the life of the process.
     */
    static DatabaseHelper helper;
    static SQLiteDatabase database;

    /**
     * Opening may run DatabaseHelper's onCreate or onUpgrade, and the disk work happens on the
     * calling thread.
     */
    public static void init(Context con) {
        helper = new DatabaseHelper(con);
        database = helper.getWritableDatabase();
    }



    /**
     * SQLite binds only values, not names, so the table name goes into the SQL text as given. It
     * must be one of DatabaseHelper's tables, or execSQL throws. All rows are removed, but the
     * table itself stays.
     */
    public static void clearTable(String tableNmae) {
        String sql = "delete from " + tableNmae;
        database.execSQL(sql);
    }
    /**
     * 搜索历史
     */
    public static List<String> getSearchHistory() {
        List<String> result = new ArrayList<>();
        // seachtime holds String.valueOf of a long. Sorting that text in descending order puts the
        // newest first only while all stored values have the same number of digits.
        Cursor query = database.query("seachhis", new String[]{"content"}, null, null, null, null, "seachtime desc", null);
        while (query.moveToNext()) {
            String content = query.getString(query.getColumnIndex("content"));
            result.add(content);
        }
        query.close();
        return result;
    }
    public static String findSearchHistory(String content) {
        String c = "";
        // If several rows share the content, the loop keeps the last one. With no match the result
        // stays empty, which saveSearchHistory treats as not found.
        Cursor query = database.rawQuery("select * from seachhis where content=?", new String[]{content});
        while (query.moveToNext()) {

            c = query.getString(query.getColumnIndex("content"));

        }
        query.close();

        return c;
    }
    public static void saveSearchHistory(String content, long time) {
        Log.i("zxc", "saveSeachHis:" + content + ",time:" + time);
        String d = findSearchHistory(content);
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("seachtime", String.valueOf(time));

        // Search history stays unique by content. A repeated search updates seachtime on the
        // existing row, which moves it to the top of getSearchHistory, instead of adding a second
        // row.
        if (TextUtils.isEmpty(d)) {
            database.insert("seachhis", null, values);
        } else {
            database.update("seachhis", values, "content=?", new String[]{content});
        }
    }

    /**
     * 播放记录
     */
    public static void savePlayHistory(String imgrurl, String playtime, String playdate, String playtitle, String playurl) {
        // playhis is keyed by playurl: for a known url all five columns are overwritten, and an
        // unknown url gets a new row.
        Profile c = findPlayHistory(playurl);
        ContentValues values = new ContentValues();
        values.put("imgrurl", imgrurl);
        values.put("playtime", playtime);
        values.put("playdate", playdate);
        values.put("playurl", playurl);
        values.put("playtitle", playtitle);

        if (c == null) {
            database.insert("playhis", null, values);
        } else {
            database.update("playhis", values, "playurl=?", new String[]{playurl});
        }
    }

    public static Profile findPlayHistory(String url) {

        Profile u = null;
        Cursor query = database.rawQuery("select * from playhis where playurl=?", new String[]{url});

        while (query.moveToNext()) {

            // Only the presence of a row matters; the returned Profile carries no column values.
            u = new Profile();

        }
        query.close();

        return u;
    }

    public static List<Profile> getPlayHistory() {
        List<Profile> movies = new ArrayList<>();

        Cursor query = database.rawQuery("select * from playhis", null);

        while (query.moveToNext()) {
            // Mapping: nickname=imgrurl, email=playdate, signature=playtime, phone=playurl,
            // avatar=playtitle.
            Profile u = new Profile();
            u.nickname = query.getString(query.getColumnIndex("imgrurl"));
            u.email = query.getString(query.getColumnIndex("playdate"));
            u.signature = query.getString(query.getColumnIndex("playtime"));
            u.phone = query.getString(query.getColumnIndex("playurl"));
            u.avatar = query.getString(query.getColumnIndex("playtitle"));


            // Only rows whose imgrurl is exactly "-1" are returned; every other playhis row is
            // skipped.
            if (u.nickname.equals("-1")) {

                movies.add(u);
            }
        }
        query.close();

        return movies;
    }

    public static void deletePlayHistory(String url) {
        database.delete("playhis", "playurl=?", new String[]{url});
    }

    /**
     * 收藏
     */
    public static Movie findCollection(String url) {
        // Matches on playurl only. The returned Movie is empty and just means that at least one
        // such row exists.
        Movie c = null;

        Cursor query = database.rawQuery("select * from collection where playurl=?", new String[]{url});

        while (query.moveToNext()) {

            c = new Movie();

        }
        query.close();
        return c;
    }

    /**
     * Same existence check as findCollection, but keyed on onlyid.
     */
    public static Movie findCollectionById(int onlyid) {
        Movie c = null;

        Cursor query = database.rawQuery("select * from collection where onlyid=?", new String[]{String.valueOf(onlyid)});

        while (query.moveToNext()) {

            c = new Movie();

        }
        query.close();
        return c;
    }

    public static List<Movie> getCollections() {
        List<Movie> movies = new ArrayList<>();

        Cursor query = database.rawQuery("select * from collection", null);

        while (query.moveToNext()) {

            // Mapping: episodeCount=onlyid, title=imgurl, poster=title, director=time,
            // actors=playurl, intro=actor. The district column is not read.
            Movie c = new Movie();

            c.episodeCount = query.getInt(query.getColumnIndex("onlyid"));
            c.title = query.getString(query.getColumnIndex("imgurl"));
            c.poster = query.getString(query.getColumnIndex("title"));
            c.director = query.getString(query.getColumnIndex("time"));
            c.actors = query.getString(query.getColumnIndex("playurl"));
            c.intro = query.getString(query.getColumnIndex("actor"));

            movies.add(c);
        }
        query.close();

        return movies;
    }

    /**
     * Works as a toggle. It inserts and returns true when no row has this onlyid. Otherwise it
     * removes the rows with this onlyid and playurl and returns false.
     */
    public static boolean saveCollection(int onlyid, String imgurl, String title, String time, String playurl, String actor) {
        // Removal happens only when some row has this playurl and some row has this onlyid, not
        // necessarily the same row. Example: row (7, urlA) exists. saveCollection(7, urlA, …)
        // finds both, deletes the row and returns false. saveCollection(7, urlB, …) finds no urlB
        // row, inserts (7, urlB) and returns true, which leaves two rows with onlyid 7.
        Movie mm = findCollection(playurl);

        Movie m = findCollectionById(onlyid);

        ContentValues values = new ContentValues();
        values.put("onlyid", onlyid);
        values.put("imgurl", imgurl);
        values.put("title", title);
        values.put("time", time);
        values.put("actor", actor);
        values.put("playurl", playurl);

        // 已收藏则取消收藏
        if (m == null || mm == null) {
            database.insert("collection", null, values);
            return true;
        } else {
            // deleteCollection needs both onlyid and playurl to match in one row, so when the two
            // lookups matched different rows nothing is removed, yet false is still returned.
            deleteCollection(onlyid, playurl);
            return false;
        }

    }

    public static void deleteCollection(int onlyid, String playurl) {
        database.delete("collection", "onlyid=? and playurl=?", new String[]{String.valueOf(onlyid), playurl});
    }

    /**
     * 本地Video
     */
    public static List<PlayItem> getLocalMovies() {
        List<PlayItem> movies = new ArrayList<>();
        Cursor query = database.rawQuery("select * from localmovie", null);
        while (query.moveToNext()) {
            // Mapping: title=movietitle, quality=moviepath, description=movieicon, url=moviesize.
            PlayItem u = new PlayItem();
            u.title = query.getString(query.getColumnIndex("movietitle"));
            u.quality = query.getString(query.getColumnIndex("moviepath"));
            u.description = query.getString(query.getColumnIndex("movieicon"));
            u.url = query.getString(query.getColumnIndex("moviesize"));
            movies.add(u);
        }
        query.close();
        return movies;
    }

    /**
     * Insert-only, keyed by moviepath, so an existing path is left unchanged. Being synchronized
     * on the class, the find-then-insert pair cannot interleave with the other synchronized
     * methods here; the unsynchronized methods do not take that lock.
     */
    public static synchronized void saveLocalMovie(String movietitle, String moviepath, String movieicon, String moviesize) {
        PlayItem m = findLocalMovie(moviepath);
        if (m == null) {
            ContentValues values = new ContentValues();
            values.put("movietitle", movietitle);
            values.put("moviepath", moviepath);
            values.put("movieicon", movieicon);
            values.put("moviesize", moviesize);
            database.insert("localmovie", null, values);
        }
    }

    public static PlayItem findLocalMovie(String url) {
        PlayItem m = null;
        Cursor query = database.rawQuery("select * from localmovie where moviepath=?", new String[]{url});
        while (query.moveToNext()) {
            m = new PlayItem();
        }
        query.close();
        return m;
    }

    /**
     * 自己的Video
     */

    public static synchronized void saveMyselfVideo(PlayItem item) {
        Log.i("vvc", "存入数据库");
        // Keyed by item.quality, which is stored as moviepath. An existing row is not changed
        // here; updateMyselfVideo rewrites rows. duration is written as decimal text into
        // lastmodify, and the readers parse it back with Long.valueOf.
        PlayItem m = findMyselfVideo(item.quality);
        if (m == null) {
            ContentValues values = new ContentValues();
            values.put("movietype", item.source);
            values.put("movietitle", item.title);
            values.put("moviepath", item.quality);
            values.put("movieicon", item.description);
            values.put("moviesize", item.url);
            // isguankan holds item.progress, and getMyselfVideos filters on this value.
            values.put("isguankan", item.progress);
            values.put("playtime", item.remark);
            values.put("lastmodify", String.valueOf(item.duration));
            database.insert("myselfvideo", null, values);
        }
    }

    public static void deleteMyselfVideo(String moviepath) {
        database.delete("myselfvideo", "moviepath=?", new String[]{moviepath});
    }

    public static synchronized PlayItem findMyselfVideo(String url) {
        PlayItem m = null;
        Cursor query = database.rawQuery("select * from myselfvideo where moviepath=?", new String[]{url});
        while (query.moveToNext()) {
            m = new PlayItem();
            m.title = query.getString(query.getColumnIndex("movietitle"));
            m.quality = query.getString(query.getColumnIndex("moviepath"));
            m.description = query.getString(query.getColumnIndex("movieicon"));
            m.url = query.getString(query.getColumnIndex("moviesize"));
            m.source = query.getString(query.getColumnIndex("movietype"));
            m.remark = query.getString(query.getColumnIndex("playtime"));
            m.progress = query.getInt(query.getColumnIndex("isguankan"));
            // Long.valueOf throws NumberFormatException if lastmodify is NULL or not a whole
            // number. Every writer must therefore store String.valueOf of a long, as
            // saveMyselfVideo and updateMyselfVideo do.
            m.duration = Long.valueOf(query.getString(query.getColumnIndex("lastmodify")));
        }
        query.close();
        return m;
    }

    public static synchronized List<PlayItem> getMyselfVideosByType(String type) {
        List<PlayItem> list = new ArrayList<>();
        Cursor query = database.rawQuery("select * from myselfvideo where movietype=?", new String[]{type});
        while (query.moveToNext()) {
            PlayItem m = new PlayItem();
            m.title = query.getString(query.getColumnIndex("movietitle"));
            m.quality = query.getString(query.getColumnIndex("moviepath"));
            m.description = query.getString(query.getColumnIndex("movieicon"));
            m.url = query.getString(query.getColumnIndex("moviesize"));
            m.remark = query.getString(query.getColumnIndex("playtime"));
            m.progress = query.getInt(query.getColumnIndex("isguankan"));
            m.duration = Long.valueOf(query.getString(query.getColumnIndex("lastmodify")));
            // source comes from the type argument, which equals the movietype column of every row
            // this query returns.
            m.source = type;
            list.add(m);
        }
        query.close();
        return list;
    }

    public static void updateMyselfVideo(PlayItem item) {
        PlayItem p = findMyselfVideo(item.quality);
        ContentValues values = new ContentValues();
        values.put("movietype", item.source);
        values.put("movietitle", item.title);
        values.put("moviepath", item.quality);
        values.put("movieicon", item.description);
        values.put("moviesize", item.url);
        values.put("isguankan", item.progress);
        values.put("playtime", item.remark);
        values.put("lastmodify", String.valueOf(item.duration));
        // Unlike saveMyselfVideo, this upsert overwrites an existing row with the same moviepath.
        // It is not synchronized, so it does not take the class lock.
        if (p == null) {
            database.insert("myselfvideo", null, values);
        } else {
            database.update("myselfvideo", values, "moviepath=?", new String[]{item.quality});
        }
    }

    public static List<PlayItem> getMyselfVideos(String type, int isguankan) {
        List<PlayItem> movies = new ArrayList<>();
        // isguankan is bound as text, but the column's integer affinity makes SQLite convert "1"
        // to 1 before comparing, so integer rows still match.
        Cursor query = database.rawQuery("select * from myselfvideo where movietype=? and isguankan=?", new String[]{type, String.valueOf(isguankan)});
        while (query.moveToNext()) {
            PlayItem u = new PlayItem();
            u.title = query.getString(query.getColumnIndex("movietitle"));
            u.quality = query.getString(query.getColumnIndex("moviepath"));
            u.description = query.getString(query.getColumnIndex("movieicon"));
            u.url = query.getString(query.getColumnIndex("moviesize"));
            u.source = query.getString(query.getColumnIndex("movietype"));
            u.remark = query.getString(query.getColumnIndex("playtime"));
            u.progress = query.getInt(query.getColumnIndex("isguankan"));
            u.duration = Long.valueOf(query.getString(query.getColumnIndex("lastmodify")));
            movies.add(u);
        }
        query.close();
        return movies;
    }

    /**
     * 新的播放历史
     */
    public static synchronized void saveNewPlayHistory(Account account) {
        // Keyed by account.avatar, which is stored as hispath: a new path is inserted, and a known
        // one is rewritten by updateNewPlayHistory. Mapping: histype=nickname, histitle=username,
        // hisicon=token, hislasttime=password. The other and another columns are never written.
        Account a = findNewPlayHistory(account.avatar);
        if (a == null) {
            ContentValues values = new ContentValues();
            values.put("histype", account.nickname);
            values.put("histitle", account.username);
            values.put("hispath", account.avatar);
            values.put("hisicon", account.token);
            values.put("hislasttime", account.password);
            database.insert("newplayhis", null, values);
        } else {
            updateNewPlayHistory(account);
        }
    }

    public static Account findNewPlayHistory(String url) {
        Account u = null;
        Cursor query = database.rawQuery("select * from newplayhis where hispath=?", new String[]{url});
        while (query.moveToNext()) {
            u = new Account();
        }
        query.close();
        return u;
    }

    public static void updateNewPlayHistory(Account account) {
        ContentValues values = new ContentValues();
        values.put("histype", account.nickname);
        values.put("histitle", account.username);
        values.put("hispath", account.avatar);
        values.put("hisicon", account.token);
        values.put("hislasttime", account.password);
        // hispath is both a written value and the where key, so this update cannot move a row to a
        // different path.
        database.update("newplayhis", values, "hispath=?", new String[]{account.avatar});
    }

    public static void deleteNewPlayHistory(String url) {
        database.delete("newplayhis", "hispath=?", new String[]{url});
    }

    public static List<Account> getNewPlayHistory() {
        List<Account> movies = new ArrayList<>();
        Cursor query = database.rawQuery("select * from newplayhis", null);
        while (query.moveToNext()) {
            Account u = new Account();
            u.username = query.getString(query.getColumnIndex("histitle"));
            u.avatar = query.getString(query.getColumnIndex("hispath"));
            u.token = query.getString(query.getColumnIndex("hisicon"));
            // Read mapping mirrors the write mapping above, so the fields round-trip.
            u.password = query.getString(query.getColumnIndex("hislasttime"));
            u.nickname = query.getString(query.getColumnIndex("histype"));
            movies.add(u);
        }
        query.close();
        return movies;
    }


    /**
     * 首页缓存
     */
    public static synchronized void saveHomeCache(VideoItem item) {
        // Always inserts: saving the same item twice gives two rows. deleteHomeCache(type) removes
        // every row of a type.
        ContentValues values = new ContentValues();
        values.put("movietype", item.type);
        // Title, path and cover each fall back to the matching RoomInfo field only when the item's
        // own value is null or empty. If both are missing, the column is left out and stays NULL.
        if (!TextUtils.isEmpty(item.title)) {
            values.put("movietitle", item.title);
        } else if (item.roomInfo != null) {
            values.put("movietitle", item.roomInfo.roomName);
        }

        if (!TextUtils.isEmpty(item.path)) {
            values.put("moviepath", item.path);
        } else if (item.roomInfo != null) {
            values.put("moviepath", item.roomInfo.streamUrl);
        }

        if (!TextUtils.isEmpty(item.cover)) {
            values.put("movieicon", item.cover);
        } else if (item.roomInfo != null) {
            values.put("movieicon", item.roomInfo.coverUrl);
        }
        values.put("_id", item.id);
        // zbname and zbnum are written only when roomInfo exists; otherwise they stay NULL.
        if (item.roomInfo != null) {
            values.put("zbname", item.roomInfo.hostName);
            values.put("zbnum", item.roomInfo.personNum);
        }
        database.insert("shouyehuancun", null, values);
    }
    public static void deleteHomeCache(String type) {
        database.delete("shouyehuancun", "movietype=?", new String[]{type});
    }
    public static List<VideoItem> getHomeCache(String type) {
        List<VideoItem> movies = new ArrayList<>();
        Cursor query = database.rawQuery("select * from shouyehuancun where movietype=?", new String[]{type});
        while (query.moveToNext()) {
            VideoItem u = new VideoItem();
            // Titles, paths and covers that saveHomeCache took from RoomInfo come back here in
            // title, path and cover, not inside roomInfo.
            u.title = query.getString(query.getColumnIndex("movietitle"));
            u.path = query.getString(query.getColumnIndex("moviepath"));
            u.cover = query.getString(query.getColumnIndex("movieicon"));
            // _id is read with getInt, so a NULL stored value comes back as 0.
            u.id = query.getInt(query.getColumnIndex("_id"));
            u.type = query.getString(query.getColumnIndex("movietype"));
            // A RoomInfo is always attached, even when zbname and zbnum are NULL. Only hostName and
            // personNum are restored into it, not its roomName, streamUrl or coverUrl.
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.personNum = query.getString(query.getColumnIndex("zbnum"));
            roomInfo.hostName = query.getString(query.getColumnIndex("zbname"));
            u.roomInfo = roomInfo;
            movies.add(u);
        }
        query.close();
        return movies;
    }
}
