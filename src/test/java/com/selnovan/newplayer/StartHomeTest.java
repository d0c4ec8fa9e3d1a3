package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selnovan.newplayer.activities.DownLoaclActivity;
import com.selnovan.newplayer.activities.FeedBackActivity;
import com.selnovan.newplayer.activities.Lead2Activity;
import com.selnovan.newplayer.activities.LeadActivity;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.NewLocalDetailActivity;
import com.selnovan.newplayer.activities.NewShortActivty;
import com.selnovan.newplayer.activities.NewShortDetailActivity;
import com.selnovan.newplayer.activities.NewZBActivity;
import com.selnovan.newplayer.activities.NewZBDetailActivity;
import com.selnovan.newplayer.activities.NewZBDetailActivity2;
import com.selnovan.newplayer.activities.OpenVideoActivity;
import com.selnovan.newplayer.activities.PlayHisActivity;
import com.selnovan.newplayer.activities.PreSaomiaoActivty;
import com.selnovan.newplayer.activities.RootActivity2;
import com.selnovan.newplayer.activities.RootActivity4;
import com.selnovan.newplayer.activities.SetActivity;
import com.selnovan.newplayer.activities.TestActvitiyScroll;
import com.selnovan.newplayer.activities.VideoDetailActivity2;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.fragments.Second_Shouye2_Frg;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.qr.ui.CaptureActivity;
import com.selnovan.newplayer.service.UpDateService;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The guide, RootActivity4 and its four tabs, the update check and the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomeTest {

    /** The first launch shows the three guide pages, the last page opens the home; later launches go through Lead2Activity. */
    @Test
    public void guide() {
        // The first launch shows the guide.
        LeadActivity lead = AppRun.launch(LeadActivity.class);
        ViewPager pager = (ViewPager) lead.findViewById(R.id.lead_pager);
        // The guide has three pages, and the launch itself clears the first-run flag.
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(PrefsUtil.isFirst());
        pager.setCurrentItem(2, false);
        AppRun.idle();
        // Only the page that leads on has a click listener; the pager also holds offscreen
        // neighbour pages, which are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        assertEquals(RootActivity4.class.getName(), next(lead).getComponent().getClassName());
        // The guide finishes itself after starting the home.
        assertTrue(lead.isFinishing());

        // a later launch: no guide, Lead2Activity leads to the home
        LeadActivity again = AppRun.launch(LeadActivity.class);
        // With the first-run flag cleared, LeadActivity finishes at once, and follow() returns the
        // activity it started.
        assertTrue(again.isFinishing());
        Activity lead2 = AppRun.follow(again);
        assertTrue(lead2 instanceof Lead2Activity);
        assertEquals(RootActivity4.class.getName(), next(lead2).getComponent().getClassName());

        // the skip button on the first page also opens the home
        PrefsUtil.setFirst(true);
        LeadActivity skip = AppRun.launch(LeadActivity.class);
        skip.findViewById(R.id.lead_go).performClick();
        assertEquals(RootActivity4.class.getName(), next(skip).getComponent().getClassName());
        assertTrue(skip.isFinishing());
    }

    /** The home tab loads news, short videos, live rooms and the film banner from the API, caches them, and its items open their screens. */
    @Test
    public void homeTab() throws Exception {
        final RootActivity4 a = home();
        // waitHome blocks until all four home sections have drawn rows.
        waitHome(a);
        // a short's cell shows its length (一秒变脸的小朋友, 25 s)
        assertEquals("00:25", AppRun.text(a, R.id.spgrid_item_time));
        List<JSONObject> news = films("106");
        assertEquals(news.get(0).getString("name"), AppRun.text(a, R.id.shouye_zx_item_mingz));
        // the film banner shows its four films in turn
        List<String> banners = new ArrayList<>();
        for (JSONObject f : films("102")) banners.add(f.getString("name"));
        // Five 4 s ticks cover four films and one more; each title shown must be one of the banner
        // films.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
            assertTrue(banners.contains(AppRun.text(a, R.id.shouye_banner_title)));
        }
        // cached for offline use
        assertEquals(news.size(), LocalDataDao.getHomeCache("NEWZX").size());
        assertEquals(8, LocalDataDao.getHomeCache("NEWZB").size());
        assertEquals(films("102").size(), LocalDataDao.getHomeCache("BANNER").size());

        // a news item asks for login first, then opens its detail page
        HorizontalListView newsList = (HorizontalListView) a.findViewById(R.id.shouye_zx_item_list);
        // Drains the starts left over from loading, so next() sees only the click's result.
        drain(a);
        // Logged out, a news item opens LoginActivity2; after setLogin the same click opens the
        // detail page.
        newsList.performItemClick(null, 0, 0);
        assertEquals(LoginActivity2.class.getName(), next(a).getComponent().getClassName());
        PrefsUtil.setLogin(true);
        newsList.performItemClick(null, 0, 0);
        Intent detail = next(a);
        assertEquals(VideoDetailActivity2.class.getName(), detail.getComponent().getClassName());
        // The detail's INID is the id of the second category-106 film, though position 0 was
        // clicked.
        assertEquals(news.get(1).getInt("id"), detail.getIntExtra("INID", -1));
        // bannerPage picks the banner page labelled 0, which opens the first banner film.
        bannerPage(a.findViewById(R.id.shouye_banner_viewpager)).performClick();
        detail = next(a);
        assertEquals(VideoDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals(films("102").get(0).getInt("id"), detail.getIntExtra("INID", -1));

        // a short video and a live room
        AdapterView<?> videos = (AdapterView<?>) a.findViewById(R.id.shouye_sp_item_grid);
        videos.performItemClick(null, 0, 0);
        Intent shortDetail = next(a);
        assertEquals(NewShortDetailActivity.class.getName(), shortDetail.getComponent().getClassName());
        assertTrue(shortDetail.getStringExtra("INPATH").startsWith("http://video.example/files/short"));
        AdapterView<?> rooms = (AdapterView<?>) a.findViewById(R.id.shouye_zb_item_grid);
        // Room position 1 is passed on as the position extra.
        rooms.performItemClick(null, 1, 1);
        Intent room = next(a);
        assertEquals(NewZBDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1, room.getIntExtra("position", -1));

        // the "more" links
        a.findViewById(R.id.shouye_zx_item_more).performClick();
        assertEquals(RootActivity2.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.shouye_sp_item_more).performClick();
        assertEquals(NewShortActivty.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.shouye_zb_item_more).performClick();
        assertEquals(NewZBActivity.class.getName(), next(a).getComponent().getClassName());

        // pulling down loads the next batch of every section
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof Second_Shouye2_Frg) ((Second_Shouye2_Frg) f).onRefresh();
        }
        // After the pull the news row shows the first film of category 104, the next batch.
        final String nextNews = films("104").get(0).getString("name");
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return nextNews.equals(AppRun.text(a, R.id.shouye_zx_item_mingz));
            }
        }, 5000);
        ((AdapterView<?>) a.findViewById(R.id.shouye_zb_item_grid)).performItemClick(null, 1, 1);
        assertEquals(NewZBDetailActivity2.class.getName(), next(a).getComponent().getClassName());

        // the next pull loads the fourth category, 音乐 (type 4; type 3 is the live rooms), with enough videos that nine are cached
        int before = AppRun.addShorts(10, 800, 4, "h20音乐", "音乐现场", "测试");
        try {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof Second_Shouye2_Frg) ((Second_Shouye2_Frg) f).onRefresh();
            }
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    // Waits until the short-video header shows the newly loaded title.
                    return "街头吉他弹唱".equals(AppRun.text(a, R.id.shouye_sp_item_title));
                }
            }, 5000);
        } finally {
            AppRun.dropShorts(before);
        }
        // Nine is the cache size, though ten videos were seeded.
        assertEquals(9, LocalDataDao.getHomeCache("NEWSP").size());
        assertEquals("音乐", AppRun.text(a, R.id.spgrid_item_from));
        drain(a);
        ((AdapterView<?>) a.findViewById(R.id.shouye_sp_item_grid)).performItemClick(null, 0, 0);
        shortDetail = next(a);
        assertEquals("地铁站里的钢琴", shortDetail.getStringExtra("INNAME"));
        assertEquals("VAP4BFR16", shortDetail.getStringExtra("INSPTYPE"));
        assertEquals(4, shortDetail.getIntExtra("INID", -1));
        assertEquals("音乐", shortDetail.getStringExtra("xsad"));
        // The title icon opens the header video with its icon URL.
        a.findViewById(R.id.shouye_sp_item_titleicon).performClick();
        shortDetail = next(a);
        assertEquals("街头吉他弹唱", shortDetail.getStringExtra("INNAME"));
        assertEquals(4, shortDetail.getIntExtra("INID", -1));
        assertEquals("http://img.example/shorts/9.png", shortDetail.getStringExtra("INICONURL"));

        // the QR button asks for the camera, then starts the scan
        a.findViewById(R.id.shouye2_qr).performClick();
        // The QR button asks for the camera with request code 333.
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(333, ask.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting the permission in the shadow and then feeding the result opens the scan screen.
        a.onRequestPermissionsResult(333, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), next(a).getComponent().getClassName());

        // one more pull: a short-video type with two videos keeps the nine cached for offline use
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof Second_Shouye2_Frg) ((Second_Shouye2_Frg) f).onRefresh();
        }
        AppRun.settle(1500);
        assertEquals(9, LocalDataDao.getHomeCache("NEWSP").size());
    }

    /** Offline: with no server the home shows what the last load cached, also when pulled to refresh (no crash on the network thread). */
    @Test
    public void homeOffline() throws Exception {
        // An online launch first fills the caches the offline launch reads.
        waitHome(home());
        String proxyPort = System.getProperty("http.proxyPort");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> crashes = new ArrayList<>();
        // Port 1 has no listener, so every request fails to connect.
        System.setProperty("http.proxyPort", "1");
        try {
            final RootActivity4 a = home();
            AppRun.settle(1500);
            AppRun.screenshot(a, "h7-offline");
            String texts = AppRun.texts(a);
            for (JSONObject f : films("106")) assertTrue(texts.contains("shouye_zx_item_title2: " + f.getString("name")));
            // The eighth room, index 7, shows, so all eight cached rooms are drawn.
            assertTrue(texts.contains("zbgrid_item_roomname: " + AppRun.server.data.getJSONArray("rooms").getJSONObject(7).getString("name")));

            // Collects exceptions thrown on any thread, including the network thread, instead of
            // letting them kill the run.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    crashes.add(e);
                }
            });
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof Second_Shouye2_Frg) ((Second_Shouye2_Frg) f).onRefresh();
            }
            AppRun.settle(1500);
            // An empty list prints as [], so no thread crashed during the offline refresh.
            assertEquals("[]", crashes.toString());
            assertTrue(AppRun.texts(a).contains("shouye_zx_item_title2: " + films("106").get(0).getString("name")));
        } finally {
            // Restores the proxy port and the crash handler, even when an assertion fails.
            System.setProperty("http.proxyPort", proxyPort);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** The category tab's rows open their screens; articles and pictures are not there yet. */
    @Test
    public void categoryTab() throws Exception {
        RootActivity4 a = home();
        tab(a, 1);
        AppRun.screenshot(a, "h7-category");
        // Drains earlier starts so each next() below matches one click.
        drain(a);
        a.findViewById(R.id.new_channel_short_rel).performClick();
        assertEquals(NewShortActivty.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.new_channel_live_rel).performClick();
        assertEquals(NewZBActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.new_channel_info_rel).performClick();
        assertEquals(RootActivity2.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.new_channel_article_rel).performClick();
        // The article row shows a toast and starts no activity.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** After the storage permission the local tab scans the source folders and shows each group; more and a tap open their screens. */
    @Test
    public void localTab() throws Exception {
        // the shared storage root, as the phone reports it (under Robolectric: .../external-files)
        File root = new File(AppUtils.getStoragePaths(RuntimeEnvironment.getApplication())[0]);
        // Two videos of different sizes in the group folder, one in a subfolder; the text file
        // must be left out.
        File qq = new File(root, "Tencent/QQfile_recv");
        File old = AppRun.video(new File(qq, "old.mp4"), 1000000L);
        File newer = AppRun.video(new File(qq, "sub/newer.avi"), 2000000L);
        AppRun.video(new File(qq, "notes.txt"), 3000000L);
        // A video in the download folder forms a second group.
        AppRun.video(new File(root, "Download/film.mkv"), 1000000L);

        RootActivity4 a = home();
        // The home asks for storage with request code 100 as soon as it opens.
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertEquals(100, ask.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        // Granting both asked permissions lets the local tab scan.
        a.onRequestPermissionsResult(100, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        tab(a, 2);
        final ListView list = (ListView) a.findViewById(R.id.new_saomiao_list);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // Three groups in the adapter and at least two row views laid out, so the texts
                // below can be read.
                return list.getAdapter().getCount() == 3 && list.getChildCount() >= 2;
            }
        }, 5000);
        AppRun.screenshot(a, "h7-local");
        String texts = AppRun.texts(a);
        // The subfolder's file is listed, so the scan goes into subfolders.
        assertTrue(texts.contains("saom_item_txt: QQ接收的檔案\nsaom_griditem_title: newer.avi\n"));
        assertTrue(texts.contains("saom_griditem_title: old.mp4\n"));
        assertFalse(texts.contains("notes.txt"));
        assertTrue(texts.contains("saom_item_txt: 系統接收的檔案\nsaom_griditem_title: film.mkv\n"));
        // Both videos of that group are stored in the database.
        assertEquals(2, LocalDataDao.getMyselfVideosByType("QQ").size());

        drain(a);
        View qqRow = list.getChildAt(0);
        qqRow.findViewById(R.id.saom_item_more).performClick();
        Intent more = next(a);
        assertEquals(DownLoaclActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("QQ", more.getStringExtra("INFILELEIXING"));
        AdapterView<?> grid = (AdapterView<?>) qqRow.findViewById(R.id.saom_item_grid);
        // The first grid cell of the first group plays newer.avi with its full path and file name.
        grid.performItemClick(null, 0, 0);
        Intent play = next(a);
        assertEquals(VideoActivity2.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("videoPath"));
        assertEquals("newer.avi", play.getStringExtra("videoTitle"));

        // the open entry picks a file in OpenVideoActivity and plays it
        a.findViewById(R.id.new_saomiao_open).performClick();
        // The open entry starts OpenVideoActivity with request code 360; its INPATH result becomes
        // the player's videoPath.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(OpenVideoActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(360, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("INPATH", old.getAbsolutePath()).putExtra("INVIDEONAME", "old.mp4"));
        assertEquals(old.getAbsolutePath(), next(a).getStringExtra("videoPath"));

        // opened again, the stored groups load from the database; after that 刷新 rescans, and a video
        // added to the WeChat folder since shows in its group and is stored
        RootActivity4 b = home();
        tab(b, 2);
        final ListView list2 = (ListView) b.findViewById(R.id.new_saomiao_list);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return list2.getAdapter().getCount() == 3;
            }
        }, 5000);
        AppRun.settle(500);
        // A video created after the last scan, found only by the rescan.
        AppRun.video(new File(root, "Tencent/MicroMsg/Video/w.mp4"), 3000000L);
        b.findViewById(R.id.new_saomiao_refresh).performClick();
        // The refresh button announces the scan with a toast.
        assertEquals("開始掃描", ShadowToast.getTextOfLatestToast());
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return list2.getAdapter().getCount() == 4;
            }
        }, 5000);
        // Selecting the third row scrolls it into view so its texts can be read.
        list2.setSelection(2);
        AppRun.idle();
        assertTrue(AppRun.texts(b), AppRun.texts(b).contains("saom_item_txt: 微信接收的檔案\nsaom_griditem_title: w.mp4\n"));
        assertEquals(1, LocalDataDao.getMyselfVideosByType("WX").size());
    }

    /** Without the permission the tab says so; only a logged-in user may set the privacy lock, which then guards the tab until the saved password is typed. */
    @Test
    public void localTabGuards() {
        // Saves the hash of the lock password 7171.
        PrefsUtil.saveString("PWD", AppUtils.hashPassword("7171"));
        RootActivity4 a = home();
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        // Denied storage shows the no-permission view in the local tab.
        a.onRequestPermissionsResult(100, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        tab(a, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_saomiao_noquanxianrel).getVisibility());
        View lock = a.findViewById(R.id.new_saomiao_suorel);
        // The lock cover stays hidden until the lock is enabled.
        assertEquals(View.INVISIBLE, lock.getVisibility());

        Toolbar bar = (Toolbar) a.findViewById(R.id.new_saomiao_toolbar);
        // The lock menu action only toasts and enables nothing while logged out.
        bar.getMenu().performIdentifierAction(R.id.localaction_suo, 0);
        assertEquals("該功能需要登入", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsUtil.isSuo());
        PrefsUtil.setLogin(true);
        bar.getMenu().performIdentifierAction(R.id.localaction_suo, 0);
        assertEquals("已啟用私密保護", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsUtil.isSuo());

        // coming back to the tab, it is locked
        tab(a, 0);
        tab(a, 2);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.yinshi_mima_edit)).setText("1234");
        d.findViewById(R.id.yinshi_queding_btn).performClick();
        assertEquals("密匙不正確", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        // The cover reopens the same dialog instance; the right password hides the cover.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.yinshi_mima_edit)).setText("7171");
        d.findViewById(R.id.yinshi_queding_btn).performClick();
        assertEquals(View.INVISIBLE, lock.getVisibility());
    }

    /** The mine tab shows the login state and its rows open their screens. */
    @Test
    public void mineTab() throws Exception {
        RootActivity4 a = home();
        tab(a, 3);
        AppRun.screenshot(a, "h7-mine");
        assertEquals("點擊頭像登入", AppRun.text(a, R.id.new_mine_tip));
        drain(a);
        a.findViewById(R.id.new_mine_icon).performClick();
        assertEquals(LoginActivity2.class.getName(), next(a).getComponent().getClassName());
        // rows and opens are parallel arrays: the row at each index must open the activity at the
        // same index.
        int[] rows = {R.id.new_mine_coll, R.id.new_mine_down, R.id.new_mine_his, R.id.new_mine_feedback, R.id.new_mine_set, R.id.new_mine_local};
        Class<?>[] opens = {NewLocalDetailActivity.class, TestActvitiyScroll.class, PlayHisActivity.class, FeedBackActivity.class, SetActivity.class, PreSaomiaoActivty.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(opens[i].getName(), next(a).getComponent().getClassName());
        }

        // Logged in with a nickname, a new home shows it, and the avatar opens the settings
        // instead of the login.
        PrefsUtil.setLogin(true);
        PrefsUtil.saveString("NICKNAME", "小七h7");
        RootActivity4 b = home();
        tab(b, 3);
        assertEquals("小七h7", AppRun.text(b, R.id.new_mine_tip));
        drain(b);
        b.findViewById(R.id.new_mine_icon).performClick();
        assertEquals(SetActivity.class.getName(), next(b).getComponent().getClassName());
    }

    /** A newer version on the server shows the update dialog, whose confirm starts UpDateService; the same version shows nothing. */
    @Test
    public void updateCheck() throws Exception {
        // Requests before this index belong to earlier tests and are ignored.
        final int before = AppRun.server.requests.size();
        home();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return updateAsked(before);
            }
        }, 5000);
        // With the server's version equal to the app's, no dialog appears.
        AppRun.settle(500);
        assertNull(ShadowDialog.getLatestDialog());

        JSONObject app = AppRun.server.data.getJSONObject("app");
        int code = app.getInt("versionCode");
        // Raising the server's versionCode by one makes the app see a newer version; finally puts
        // it back.
        app.put("versionCode", code + 1);
        try {
            home();
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            }, 5000);
        } finally {
            app.put("versionCode", code);
        }
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("发现新版本，是否更新？", AppRun.message(d));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpDateService.class.getName(), service.getComponent().getClassName());
        // The download URL handed to UpDateService is the files host plus the app entry's file
        // name.
        assertEquals("http://files.example/files/" + app.getString("file"), service.getStringExtra("INUPDATEURL"));
        // AppRun.hit finds the first appupdate request since before.
        assertEquals("https://videos.example/api/appupdate", AppRun.hit("/api/appupdate", before).uri);
    }

    /** Back once shows the toast and stays; twice within 2 s leaves; after 2 s it asks again. */
    @Test
    public void backTwice() {
        RootActivity4 a = home();
        AppRun.back(a);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // 2100 ms passes the 2 s window, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        AppRun.back(a);
        assertFalse(a.isFinishing());
        AppRun.back(a);
        assertTrue(a.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static RootActivity4 home() {
        // Each call launches a new RootActivity4 with a fresh intent.
        return AppRun.launch(RootActivity4.class, new Intent(RuntimeEnvironment.getApplication(), RootActivity4.class));
    }

    private static void waitHome(final Activity a) {
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                String t = AppRun.texts(a);
                // texts() prints each view's id name before its text, so these id names show that
                // all four sections have drawn rows.
                return t.contains("shouye_zx_item_title2") && t.contains("spgrid_item_roomname") && t.contains("zbgrid_item_roomname")
                        && t.contains("shouye_banner_title");
            }
        }, 8000);
    }

    private static void tab(RootActivity4 a, int i) {
        ((AHBottomNavigation) a.findViewById(R.id.new_root_bottom_navigation)).getViewAtPosition(i).performClick();
        AppRun.idle();
    }

    /** The banner's first film page. */
    private static View bannerPage(View v) {
        // Depth-first search for the page whose label reads 0; returns null when none exists.
        if (v.getId() == R.id.item_id && "0".equals(((TextView) v.findViewById(R.id.pager_textview)).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = bannerPage(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean updateAsked(int from) {
        // Locks the list while reading it, since the server thread adds requests concurrently.
        synchronized (AppRun.server.requests) {
            for (int i = from; i < AppRun.server.requests.size(); i++) {
                if (AppRun.server.requests.get(i).uri.endsWith("/api/appupdate")) return true;
            }
        }
        return false;
    }

    private static List<JSONObject> films(String cat) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < AppRun.server.data.getJSONArray("films").length(); i++) {
            JSONObject f = AppRun.server.data.getJSONArray("films").getJSONObject(i);
            // Compares categories as strings; films keep the order they have in the data.
            if (String.valueOf(f.getInt("cat")).equals(cat)) out.add(f);
        }
        return out;
    }

    private static Intent next(Activity a) {
        // Idling first runs any queued click handlers, so their starts are in the queue.
        AppRun.idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity started", i);
        return i;
    }

    private static void drain(Activity a) {
        AppRun.idle();
        // Empties the shadow's queue of started activities.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    /** The film banner of a category with three films turns through them. */
    @Test
    public void bannerOfThreeFilms() throws Exception {
        JSONArray all = AppRun.server.data.getJSONArray("films");
        int at = 0;
        while (all.getJSONObject(at).getInt("cat") != 102) at++;
        // Removes the first category-102 film, leaving three banner films.
        Object gone = all.remove(at);
        try {
            RootActivity4 a = home();
            waitHome(a);
            List<String> banners = new ArrayList<>();
            for (JSONObject f : films("102")) banners.add(f.getString("name"));
            assertEquals(3, banners.size());
            // Six 4 s ticks turn through the three films twice.
            for (int i = 0; i < 6; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
                assertTrue(banners.contains(AppRun.text(a, R.id.shouye_banner_title)));
            }
        } finally {
            // Shifts the tail one place right and puts the film back, e.g. at 2 in an array
            // shortened to 4: index 4 takes 3, 3 takes 2, then 2 gets the film, restoring the
            // order.
            for (int i = all.length(); i > at; i--) all.put(i, all.get(i - 1));
            all.put(at, gone);
        }
    }
}
