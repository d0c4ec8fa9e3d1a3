/*
 * Builds video and other files under one shared external-storage root, then runs each storage
 * scanner and checks what it lists on screen and stores through LocalDataDao. Most checks poll
 * with AppRun.until because the scans finish asynchronously. The @Before step makes Environment,
 * the app's external dirs and AppConstants.storageRoot agree before any file is made. The age
 * passed to video() orders the results, and the assertions expect newest first. The flows cover
 * the grouped list and its detail screen, a full scan and its 333 result, leaving a scan midway,
 * the background service's once-a-day start, and large or upper-case files.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;
import android.view.View;
import android.widget.ListView;

import com.selnovan.newplayer.activities.DownLoaclActivity;
import com.selnovan.newplayer.activities.NewQPSaomiaoActivity;
import com.selnovan.newplayer.activities.RootActivity2;
import com.selnovan.newplayer.activities.TextQPSaomiao;
import com.selnovan.newplayer.service.SaomaioSevice;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.activities.PreSaomiaoActivty;
import com.selnovan.newplayer.activities.TestAnime;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.Collection2;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

/** The storage scans (PreSaomiaoActivty, TestAnime, NewQPSaomiaoActivity, TextQPSaomiao, SaomaioSevice). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanTest {
    /**
     * One hour in ms, 3,600,000. The L makes the multiplication long, so products such as 30 *
     * HOUR are computed in long.
     */
    static final long HOUR = 3600 * 1000L;

    /** One storage root, as on a phone: Robolectric's app-specific dirs and Environment's root differ. */
    static void storageRoot() {
        // The external files dir has the form <root>/Android/data/<package>/files, and the part
        // before "/Android/data/" is taken as the root. The path must contain that segment, since
        // otherwise indexOf returns -1 and substring throws.
        String dir = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0].getAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(dir.substring(0, dir.indexOf("/Android/data/"))));
        // read once per process on a phone; Robolectric gives each test its own
        AppConstants.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Before
    public void storage() {
        // Runs before every test, so the scanners and video() all see the same root.
        storageRoot();
    }

    static File video(String rel, long age) throws Exception {
        // age is in ms before now, and AppRun.video receives the resulting time. That time orders
        // the results, so qq1 at 1 h is listed before qq7 at 7 h.
        return AppRun.video(new File(Environment.getExternalStorageDirectory(), rel), System.currentTimeMillis() - age);
    }

    @Test
    public void presaomiaoShowsQqAndWechatGroupsAndMoreOpensTheGroup() throws Exception {
        // Seven QQ files one hour apart in age, with qq1 the newest.
        for (int i = 1; i <= 7; i++) {
            video("Tencent/QQfile_recv/qq" + i + ".mp4", i * HOUR);
        }
        // A text file in the QQ folder, which the scan must skip.
        video("Tencent/QQfile_recv/notes.txt", 0);
        video("Tencent/MicroMsg/Download/wx1.3gp", HOUR);
        // Storage permission is granted before launch so the scan can read the files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final PreSaomiaoActivty a = AppRun.launch(PreSaomiaoActivty.class);
        final ListView list = (ListView) a.findViewById(R.id.new_saomiao_list);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3; // two groups and the footer
            }
        }, 5000);
        // Lets the list lay out its rows before their texts are gathered.
        AppRun.idle();
        String texts = AppRun.texts(a);
        Collection2 qq = (Collection2) list.getAdapter().getItem(0);
        assertEquals("QQ接收的檔案", qq.keyword);
        // The group holds all 7 files, newest first, yet the row's text shows qq6 and not qq7.
        assertEquals(7, qq.results.size());
        assertEquals("qq1.mp4", qq.results.get(0).title);
        assertEquals("微信接收的檔案", ((Collection2) list.getAdapter().getItem(1)).keyword);
        // The WeChat file is stored with type "WX".
        assertEquals(1, LocalDataDao.getMyselfVideosByType("WX").size());
        assertTrue(texts.contains("qq6.mp4"));
        assertTrue(!texts.contains("qq7.mp4") && !texts.contains("notes.txt"));
        AppRun.screenshot(a, "presaomiao");

        // "More" in the first (QQ) row starts the group's full list with INFILELEIXING set to
        // "QQ".
        list.getChildAt(0).findViewById(R.id.saom_item_more).performClick();
        Intent more = shadowOf(a).peekNextStartedActivity();
        assertEquals("QQ", more.getStringExtra("INFILELEIXING"));
        // AppRun.follow launches the activity that a started, so the full list can be checked in
        // it.
        Activity down = AppRun.follow(a);
        assertTrue(down instanceof DownLoaclActivity);
        ListView downList = (ListView) down.findViewById(R.id.local2_list);
        assertEquals(7, downList.getAdapter().getCount());
        AppRun.screenshot(down, "downlocal-qq");
    }

    @Test
    public void fullScanFromTheFooterSavesEveryVideoAndReturnsToPreSaomiao() throws Exception {
        // Expected: wx.mp4 in the WeChat group; m1.mp4, d.flv and the earlier old.mp4 under
        // VIDEOOTHER; readme.txt skipped.
        video("Tencent/MicroMsg/wx.mp4", HOUR);
        video("Movies/m1.mp4", 2 * HOUR);
        video("DCIM/Camera/d.flv", 3 * HOUR);
        video("Download/readme.txt", HOUR);
        PlayItem earlier = new PlayItem();
        earlier.title = "old.mp4";
        // old.mp4 is stored before the screen opens, with duration holding its time 30 h ago, so
        // the other group starts with it.
        earlier.quality = video("Movies/old.mp4", 30 * HOUR).getAbsolutePath();
        earlier.source = "VIDEOOTHER";
        earlier.duration = System.currentTimeMillis() - 30 * HOUR;
        LocalDataDao.saveMyselfVideo(earlier);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final PreSaomiaoActivty pre = AppRun.launch(PreSaomiaoActivty.class);
        final ListView list = (ListView) pre.findViewById(R.id.new_saomiao_list);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 4; // QQ, WeChat, other, footer
            }
        }, 5000);
        // Before the full scan, the other group holds only old.mp4.
        assertEquals(1, ((Collection2) list.getAdapter().getItem(2)).results.size());
        // Row 3 is the footer. Building it with getView and clicking it starts the full scan.
        list.getAdapter().getView(3, null, list).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(pre).peekNextStartedActivityForResult();
        // The scan is started for a result with request code 860.
        assertEquals(860, scan.requestCode);
        final TestAnime anime = (TestAnime) AppRun.follow(pre);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // anime_after becoming visible marks the end of the scan.
                return anime.findViewById(R.id.anime_after).getVisibility() == View.VISIBLE;
            }
        }, 5000);
        AppRun.idleFor(3500); // the found files fly into the grid
        // Four videos are found: wx.mp4, m1.mp4, d.flv and old.mp4. readme.txt is not counted.
        assertEquals("本次掃描到:4個視頻檔案", ((TextView) anime.findViewById(R.id.anime_shipinnum)).getText().toString());
        assertEquals(4, ((GridView) anime.findViewById(R.id.anime_grid)).getAdapter().getCount());
        // wx.mp4 stays in its WeChat row
        assertEquals(3, LocalDataDao.getMyselfVideos("VIDEOOTHER", 0).size());
        // The scan records the time it ran.
        assertTrue(PrefsUtil.getScanTime() > 0);
        AppRun.screenshot(anime, "anime");

        anime.findViewById(R.id.anime_backimg).performClick();
        assertTrue(anime.isFinishing());
        // Leaving the scan screen returns 333 with saomiaowancheng true.
        assertEquals(333, shadowOf(anime).getResultCode());
        assertTrue(shadowOf(anime).getResultIntent().getBooleanExtra("saomiaowancheng", false));
        // Robolectric does not pass results back by itself, so this result is handed to pre under
        // the original request intent.
        shadowOf(pre).receiveResult(scan.intent, 333, shadowOf(anime).getResultIntent());
        AppRun.idle();
        // Still four rows, with the other group now filled from the database.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("微信接收的檔案", ((Collection2) list.getAdapter().getItem(1)).keyword);
        Collection2 other = (Collection2) list.getAdapter().getItem(2);
        assertEquals("其他", other.keyword);
        assertEquals(3, other.results.size());
        // m1.mp4 (2 h) comes first and old.mp4 (30 h) last, with d.flv (3 h) between them.
        assertEquals("m1.mp4", other.results.get(0).title);
        assertEquals("old.mp4", other.results.get(2).title);
    }

    @Test
    public void newQpLeavingMidScanAsksAndKeepsWhatWasFound() throws Exception {
        for (int i = 0; i < 30; i++) {
            video("Movies/m" + i + ".mp4", HOUR);
        }
        // a file the walk blocks on, so the scan is still running when the user leaves
        File pipe = new File(Environment.getExternalStorageDirectory(), "Movies/pipe.mp4");
        // mkfifo makes a named pipe, and opening it for reading blocks until a writer opens it.
        // The host needs a mkfifo command, and exit status 0 is checked.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor());
        ActivityController<NewQPSaomiaoActivity> c = Robolectric.buildActivity(NewQPSaomiaoActivity.class).setup();
        NewQPSaomiaoActivity qp = c.get();
        // Half a second of real time lets the walk store some files before it reaches the pipe.
        Thread.sleep(500);
        AppRun.idle();
        ListView list = (ListView) qp.findViewById(R.id.qpsaomiao_list);
        // Counts the rows shown, leaving out footers.
        int shown = list.getAdapter().getCount() - list.getFooterViewsCount();
        qp.findViewById(R.id.qpsaomiao_backimg).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Confirming the dialog finishes the screen with 333 and saomiaowancheng true.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(qp.isFinishing());
        assertEquals(333, shadowOf(qp).getResultCode());
        assertTrue(shadowOf(qp).getResultIntent().getBooleanExtra("saomiaowancheng", false));
        // Full teardown, so the screen is destroyed while the walk is still blocked.
        c.pause().stop().destroy();
        // Exactly the rows shown were stored. Fewer than 30 proves the walk stopped at the pipe.
        assertEquals(shown, LocalDataDao.getMyselfVideos("VIDEOOTHER", 0).size());
        assertTrue("found before the block: " + shown, shown < 30);
        new FileOutputStream(pipe).close(); // the walk goes on, sees the screen gone and stops
        // Gives the released walk time to run. The stored count must not change afterward.
        Thread.sleep(300);
        AppRun.idle();
        assertEquals(shown, LocalDataDao.getMyselfVideos("VIDEOOTHER", 0).size());
    }

    @Test
    public void newQpScanListsWhatItFinds() throws Exception {
        video("Movies/a.mp4", HOUR);
        video("Movies/b.avi", HOUR);
        video("Tencent/MicroMsg/w.mp4", HOUR);
        final NewQPSaomiaoActivity qp = AppRun.launch(NewQPSaomiaoActivity.class);
        final ListView list = (ListView) qp.findViewById(R.id.qpsaomiao_list);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return LocalDataDao.getMyselfVideos("VIDEOOTHER", 0).size() == 2;
            }
        }, 5000);
        // Two rows besides the footers, a.mp4 and b.avi. The WeChat w.mp4 is neither listed nor
        // stored as VIDEOOTHER.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        String texts = AppRun.texts(qp);
        assertTrue(texts, texts.contains("a.mp4") && texts.contains("b.avi") && !texts.contains("w.mp4"));
        AppRun.screenshot(qp, "newqp");
        qp.findViewById(R.id.qpsaomiao_backimg).performClick();
        assertTrue(qp.isFinishing());
    }

    @Test
    public void textQpScanFillsTheGridAndSaves() throws Exception {
        video("Movies/a.mp4", HOUR);
        video("Tencent/QQfile_recv/q.3gp", HOUR);
        video("Movies/c.txt", HOUR);
        final TextQPSaomiao qp = AppRun.launch(TextQPSaomiao.class);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // Here the QQ-folder q.3gp also counts as VIDEOOTHER and c.txt is skipped, for a
                // total of 2.
                return LocalDataDao.getMyselfVideos("VIDEOOTHER", 0).size() == 2;
            }
        }, 5000);
        GridView grid = (GridView) qp.findViewById(R.id.qp_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        AppRun.idle();
        String texts = AppRun.texts(qp);
        assertTrue(texts, texts.contains("a.mp4") && texts.contains("q.3gp"));
        qp.findViewById(R.id.qp_backimg).performClick();
        assertTrue(qp.isFinishing());
        // Leaving this screen also returns saomiaowancheng true.
        assertTrue(shadowOf(qp).getResultIntent().getBooleanExtra("saomiaowancheng", false));
    }

    @Test
    public void backgroundScanStartsAfterADayAndSavesToLocalmovie() throws Exception {
        video("Movies/a.mp4", HOUR);
        video("Tencent/QQfile_recv/q.mkv", HOUR);
        // The last scan was 25 h ago, more than a day, so launching the root screen must start the
        // background scan.
        PrefsUtil.setScanTime(System.currentTimeMillis() - 25 * HOUR);
        Activity root = AppRun.launch(RootActivity2.class);
        Intent service = started(SaomaioSevice.class);
        assertNotNull(service);
        // Run by hand, like the other started services under Robolectric.
        Robolectric.buildService(SaomaioSevice.class, service).create().startCommand(0, 1);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // Both files, including the QQ-folder q.mkv, go to the local movie table.
                return LocalDataDao.getLocalMovies().size() == 2;
            }
        }, 5000);
        PlayItem first = LocalDataDao.findLocalMovie(new File(Environment.getExternalStorageDirectory(), "Movies/a.mp4").getAbsolutePath());
        assertNotNull(first);
        root.finish();

        // within a day nothing starts, and the time of the last scan is kept
        long scanned = PrefsUtil.getScanTime();
        Activity again = AppRun.launch(RootActivity2.class);
        // No scan service is started this time, and the stored time is unchanged.
        assertEquals(null, started(SaomaioSevice.class));
        assertEquals(scanned, PrefsUtil.getScanTime());
    }

    @Test
    public void newQpFindsUpperCaseExtensionsAndSizesPastTwoGigabytes() throws Exception {
        video("Movies/CLIP.MP4", HOUR);
        // video() creates the file first, and it is then grown. 3L << 30 is 3,221,225,472 bytes,
        // past Integer.MAX_VALUE (2,147,483,647), and in 1024-based units it shows as 3.0GB.
        RandomAccessFile big = new RandomAccessFile(video("Movies/big.mkv", HOUR), "rw");
        big.setLength(3L << 30); // sparse, takes no disk
        big.close();
        final NewQPSaomiaoActivity qp = AppRun.launch(NewQPSaomiaoActivity.class);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // The preview surface goes GONE once the scan ends.
                return qp.findViewById(R.id.qpsaomiao_mysuface).getVisibility() == View.GONE;
            }
        }, 5000);
        String texts = AppRun.texts(qp);
        // CLIP.MP4 is found despite its upper-case extension.
        assertTrue(texts, texts.contains("CLIP.MP4") && texts.contains("3.0GB"));
        assertEquals(2, LocalDataDao.getMyselfVideos("VIDEOOTHER", 0).size());
    }

    static Intent started(Class<?> service) {
        // Takes started-service intents in order until one targets the given class. Intents passed
        // over are consumed, and null means none matched.
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void animeLeftAndResumedMidScanSavesWhatItFound() throws Exception {
        video("Movies/back.MP4", HOUR);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen stops at resume() without visible(), then pauses and stops at once, so the
        // scan goes on while the screen is in the background.
        ActivityController<TestAnime> c = Robolectric.buildActivity(TestAnime.class).create().start().resume();
        c.pause().stop();
        // handler is a private field of TestAnime, read by reflection.
        final android.os.Handler handler = (android.os.Handler) AppRun.field(c.get(), "handler");
        long end = System.currentTimeMillis() + 5000;
        // Waits in real time, up to 5 s, until message 110 is queued on the handler. The looper
        // does not run meanwhile, so the message stays queued.
        while (!handler.hasMessages(110) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Returning to the screen and idling delivers the queued message. After that, the found
        // count and the stored record must both show the file.
        c.restart().start().resume().visible();
        AppRun.idle();
        // back.MP4 is counted despite its upper-case extension.
        assertEquals("本次掃描到:1個視頻檔案", ((TextView) c.get().findViewById(R.id.anime_shipinnum)).getText().toString());
        assertEquals(1, LocalDataDao.getMyselfVideos("VIDEOOTHER", 0).size());
    }
}
