/*
 * Robolectric tests that drive the local-video screens end to end. Helpers create real video files
 * on the test storage and register them either as scanned rows through LocalDataDao or as rows in
 * the Media provider. Each test then launches an activity, reads its text and list rows, and
 * clicks through play, edit, select-all and delete. It checks the started intents, the files on
 * disk and the DAO rows. Deletes are confirmed on the latest AlertDialog and are taken as finished
 * once the success toast appears.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovan.newplayer.activities.DownLoaclActivity;
import com.selnovan.newplayer.activities.LoaclActivity;
import com.selnovan.newplayer.activities.NewLocalDetailActivity;
import com.selnovan.newplayer.activities.OpenVideoActivity;
import com.selnovan.newplayer.activities.RootActivity2;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The local video lists (DownLoaclActivity with Local_Frg, NewLocalDetailActivity, LoaclActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalVideosTest {
    /**
     * One day in milliseconds: 24 * 3600 = 86,400 as an int, then * 1000L makes it the long
     * 86,400,000, so products such as 10 * DAY are computed in long.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void storage() {
        // Runs ScanTest's storage setup before every test, so that scanned() and media() have a
        // storage root to write files under.
        ScanTest.storageRoot();
    }

    /** A video file as a scan stores it in myselfvideo. */
    static File scanned(String rel, String source, long age) throws Exception {
        // The file is created with the given age, so tests can place it in a recency order or age
        // bucket.
        File f = ScanTest.video(rel, age);
        PlayItem item = new PlayItem();
        item.title = f.getName();
        // quality and description both get the absolute path, url gets the size text the lists
        // show after their size label, and duration gets the file's modification time.
        item.quality = f.getAbsolutePath();
        item.url = "2.0KB";
        item.description = f.getAbsolutePath();
        item.source = source;
        item.duration = f.lastModified();
        // Saving under the given source is what lets a list filter by group; the stored row is
        // independent of the file, so tests check both the disk and the DAO after a delete.
        LocalDataDao.saveMyselfVideo(item);
        return f;
    }

    static DownLoaclActivity openGroup(String source) {
        // The extra names the source group DownLoaclActivity lists; with "QQ" only the two files
        // saved under that source appear, not the third.
        Intent intent = new Intent().putExtra("INFILELEIXING", source);
        return AppRun.launch(DownLoaclActivity.class, intent);
    }

    @Test
    public void downLocalListsGroupPlaysEditsDeletesAndBackLeavesEditFirst() throws Exception {
        File a = scanned("Tencent/QQfile_recv/a.mp4", "QQ", 3 * DAY);
        File b = scanned("Tencent/QQfile_recv/b.mkv", "QQ", DAY);
        scanned("Tencent/MicroMsg/w.mp4", "WX", DAY);
        DownLoaclActivity act = openGroup("QQ");
        ListView list = (ListView) act.findViewById(R.id.local2_list);
        assertEquals(2, list.getAdapter().getCount());
        String texts = AppRun.texts(act);
        // b.mkv was created with the smaller age, so the list is expected to show it above a.mp4.
        assertTrue(texts, texts.indexOf("b.mkv") < texts.indexOf("a.mp4") && texts.contains("大小:2.0KB"));
        assertFalse(texts.contains("w.mp4"));

        // Clicking the first row's item layout starts the player; the intent carries the file path
        // and the file name as title.
        list.getChildAt(0).findViewById(R.id.downlocal_local_item_rel).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(b.getAbsolutePath(), play.getStringExtra("videoPath"));
        assertEquals("b.mkv", play.getStringExtra("videoTitle"));

        Toolbar toolbar = (Toolbar) act.findViewById(R.id.local2_toolbar);
        // The edit menu action switches to edit mode: the first menu item's title changes to the
        // cancel label, and the delete bar and row checkboxes appear.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        AppRun.idle();
        assertEquals("取消", toolbar.getMenu().getItem(0).getTitle().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.local2_delete_lin).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.downlocal_local_item_check).getVisibility());
        // Back leaves edit mode and stays on the screen
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
        assertFalse(act.isFinishing());
        assertEquals("編輯", toolbar.getMenu().getItem(0).getTitle().toString());
        assertEquals(View.GONE, act.findViewById(R.id.local2_delete_lin).getVisibility());

        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        AppRun.idle();
        TextView all = (TextView) act.findViewById(R.id.local2_all_txt);
        // Select all flips its label to the deselect text and the delete button counts both rows.
        all.performClick();
        assertEquals("取消全選", all.getText().toString());
        assertEquals("删除2", ((TextView) act.findViewById(R.id.local2_delete_txt)).getText().toString());
        act.findViewById(R.id.local2_delete_txt).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deletion waits for the positive button of the confirm dialog; the success toast marks
        // the end of the delete.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.untilToast("删除成功", 3000);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(a.exists() || b.exists());
        // Only the deleted group's DAO rows go; the row saved under the other source must remain.
        assertEquals(0, LocalDataDao.getMyselfVideosByType("QQ").size());
        assertEquals(1, LocalDataDao.getMyselfVideosByType("WX").size());
        AppRun.screenshot(act, "downlocal-deleted");
    }

    @Test
    public void downLocalPrivacyLockAsksThePassword() throws Exception {
        scanned("Tencent/QQfile_recv/a.mp4", "QQ", DAY);
        // a login keeps the password only as its hash; the typed password still opens the lock
        String name = AccountTest.unique("lock");
        AccountTest.signUp(name, "pw11", "锁");
        AccountTest.waitFinished(AccountTest.login(name, "pw11"));
        // The stored PWD preference must differ from the typed password, yet the lock below must
        // still accept the typed one.
        assertNotEquals("pw11", PrefsUtil.getString("PWD"));
        // Turns the privacy lock on, so opening the group shows the lock cover and a password
        // dialog.
        PrefsUtil.setSuo(true);

        DownLoaclActivity act = openGroup("QQ");
        View lock = act.findViewById(R.id.local2_suoding_rel);
        // A wrong password closes the dialog but leaves the lock cover visible.
        Dialog d = AppRun.password("wrong");
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, lock.getVisibility());
        // a tap on the locked screen asks again
        lock.performClick();
        assertFalse(AppRun.password("pw11").isShowing());
        assertEquals(View.INVISIBLE, lock.getVisibility());

        // The same unlock done by hand: type into the dialog's edit field and press its confirm
        // button; the list then shows the one saved file.
        act = openGroup("QQ");
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.yinshi_mima_edit)).setText("pw11");
        d.findViewById(R.id.yinshi_queding_btn).performClick();
        AppRun.idle();
        assertEquals(View.INVISIBLE, act.findViewById(R.id.local2_suoding_rel).getVisibility());
        assertEquals(1, ((ListView) act.findViewById(R.id.local2_list)).getAdapter().getCount());

        act = openGroup("QQ");
        d = ShadowDialog.getLatestDialog();
        // The dialog's cancel button leaves the screen locked.
        d.findViewById(R.id.yinshi_quexiao_btn).performClick();
        AppRun.idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.local2_suoding_rel).getVisibility());

        // Back on the dialog cancels too, and the locked screen's back leaves
        act = openGroup("QQ");
        d = ShadowDialog.getLatestDialog();
        // A full Back press, down then up, dismisses the dialog like cancel; the cover's back
        // image then finishes the activity.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, act.findViewById(R.id.local2_suoding_rel).getVisibility());
        act.findViewById(R.id.local2_suoback_img).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void localDetailGroupsByAgeWithStorageBarAndDeletes() throws Exception {
        // Reports 1000 blocks with 250 free, so 750 of 1000 are used; the asserted text shows this
        // as 2.9MB of 3.9MB, and the bar is three quarters full.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        File today = scanned("Tencent/MicroMsg/today.mp4", "WX", 2 * 3600 * 1000L);
        File week = scanned("Tencent/MicroMsg/week.mp4", "WX", 3 * DAY);
        File old = scanned("Tencent/MicroMsg/old.avi", "WX", 10 * DAY);
        scanned("Tencent/QQfile_recv/q.mp4", "QQ", DAY);
        // Second_Mine starts it with no extra
        NewLocalDetailActivity act = AppRun.launch(NewLocalDetailActivity.class, new Intent());
        String texts = AppRun.texts(act);
        // Each age header must come before its own file and after the previous file: today (2
        // hours old), within a week (3 days), older than a week (10 days).
        int t = texts.indexOf("今天"), w = texts.indexOf("一周以内"), o = texts.indexOf("一周以前");
        assertTrue(texts, t >= 0 && t < texts.indexOf("today.mp4") && texts.indexOf("today.mp4") < w
                && w < texts.indexOf("week.mp4") && texts.indexOf("week.mp4") < o && o < texts.indexOf("old.avi"));
        // The file saved under another source is not listed here.
        assertFalse(texts.contains("q.mp4"));
        assertTrue(texts, texts.contains("已用記憶體:2.9MB,總空間:3.9MB"));
        View used = act.findViewById(R.id.localdetail_used_view);
        // Used width is clickCount * 3 / 4, the 750/1000 used ratio; multiplying first keeps the
        // integer result from dropping the remainder.
        assertEquals(AppUtils.clickCount * 3 / 4, used.getLayoutParams().width);
        AppRun.screenshot(act, "localdetail");

        TextView edit = (TextView) act.findViewById(R.id.localdetail_edit);
        edit.performClick();
        AppRun.idle();
        assertEquals("取消", edit.getText().toString());
        act.findViewById(R.id.localdetail_all_txt).performClick();
        assertEquals("删除3", ((TextView) act.findViewById(R.id.localdetail_delete_txt)).getText().toString());
        AppRun.idle();
        ListView rows = (ListView) act.findViewById(R.id.localdetail_list);
        // Counts ticked boxes among visible rows; the null check skips rows without a checkbox,
        // such as the age headers.
        int ticked = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox box = (CheckBox) rows.getChildAt(i).findViewById(R.id.localdetail_item_check);
            if (box != null && box.isChecked()) {
                ticked++;
            }
        }
        assertEquals(3, ticked);
        act.findViewById(R.id.localdetail_delete_txt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.untilToast("删除成功", 3000);
        assertFalse(today.exists() || week.exists() || old.exists());
        assertEquals(0, LocalDataDao.getMyselfVideosByType("WX").size());
        // After the delete the screen returns to normal mode, with the edit label back on the
        // button.
        assertEquals("編輯", edit.getText().toString());
    }

    @Test
    public void drawerOpensTheScannedVideos() throws Exception {
        // A file under the "VIDEOOTHER" source is what the drawer's local item is expected to
        // show.
        scanned("Movies/all.mp4", "VIDEOOTHER", DAY);
        Activity root = AppRun.launch(RootActivity2.class);
        NavigationView nav = (NavigationView) root.findViewById(R.id.rel_root2_navigation_view);
        nav.getMenu().performIdentifierAction(R.id.navigation1_item_local, 0);
        // The drawer item starts DownLoaclActivity, which the helper follows and which must list
        // the file.
        Activity down = AppRun.follow(root);
        assertTrue(down instanceof DownLoaclActivity);
        assertTrue(AppRun.texts(down).contains("all.mp4"));
    }

    /** The phone's media store, as the media scanner fills it: video rows, no thumbnails. */
    public static class Media extends ContentProvider {
        /**
         * Static, so rows persist across tests in one run; a test that uses the provider clears it
         * first.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPath().contains("thumbnails")) {
                return c;
            }
            for (ContentValues v : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = v.get(projection[i]);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is the count before adding plus one (1, 2, ...), and the returned URI ends
            // with the new count, which equals that id.
            values.put(MediaStore.Video.Media._ID, rows.size() + 1);
            rows.add(values);
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    static File media(String rel, long duration) throws Exception {
        // Every media file is one day old; only its duration differs.
        File f = ScanTest.video(rel, DAY);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
        // The title is the file name up to its first dot, so "one.mp4" is stored as "one".
        v.put(MediaStore.Video.Media.TITLE, f.getName().substring(0, f.getName().indexOf('.')));
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        v.put(MediaStore.Video.Media.SIZE, f.length());
        v.put(MediaStore.Video.Media.DURATION, duration);
        // Inserts through the app's resolver, so the row lands in Media once that provider is
        // registered for the media authority.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    @Test
    public void loaclListsMediaStorePlaysOpensFileAndDeletes() throws Exception {
        // Clears rows left by earlier tests so the list shows exactly the two inserted here.
        Media.rows.clear();
        // Registers Media under the "media" authority, which MediaStore's URIs use, so the
        // activity's queries reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        File one = media("Movies/one.mp4", 65000);
        File two = media("DCIM/two.mp4", 3723000);
        final LoaclActivity act = AppRun.launch(LoaclActivity.class);
        final ListView list = (ListView) act.findViewById(R.id.local_list);
        // Waits, up to the given limit, until the adapter holds both rows before reading the
        // screen.
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }, 3000);
        AppRun.idle();
        String texts = AppRun.texts(act);
        // Durations are formatted from milliseconds: 65000 ms is 1 min 5 s, giving 01:05; 3723000
        // ms is 1 h 2 min 3 s, giving 01:02:03.
        assertTrue(texts, texts.contains("one") && texts.contains("时长:01:05") && texts.contains("时长:01:02:03")
                && texts.contains("大小:2.0KB"));
        AppRun.screenshot(act, "loacl");

        list.getChildAt(1).findViewById(R.id.downlocal_local_item_rel).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(two.getAbsolutePath(), play.getStringExtra("videoPath"));

        // The open button starts OpenVideoActivity with a "config" parcelable extra.
        act.findViewById(R.id.local_open_txt).performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(OpenVideoActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(open.getParcelableExtra("config"));
        Intent picked = new Intent().putExtra("INPATH", one.getAbsolutePath()).putExtra("INVIDEONAME", "one.mp4");
        // Feeds back an OK result carrying the picked path and name; the activity then starts the
        // player with them as videoPath and videoTitle.
        shadowOf(act).receiveResult(open, Activity.RESULT_OK, picked);
        play = shadowOf(act).getNextStartedActivity();
        assertEquals(one.getAbsolutePath(), play.getStringExtra("videoPath"));
        assertEquals("one.mp4", play.getStringExtra("videoTitle"));

        act.findViewById(R.id.local_edit_txt).performClick();
        AppRun.idle();
        // Ticking one row's checkbox makes the delete button count 1; select all then raises it to
        // 2.
        list.getChildAt(0).findViewById(R.id.downlocal_local_item_check).performClick();
        assertEquals("删除1", ((TextView) act.findViewById(R.id.local_delete_txt)).getText().toString());
        act.findViewById(R.id.local_all_txt).performClick();
        assertEquals("删除2", ((TextView) act.findViewById(R.id.local_delete_txt)).getText().toString());
        act.findViewById(R.id.local_delete_txt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.untilToast("删除成功", 3000);
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(one.exists() || two.exists());
    }
}
