package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.selnovan.newplayer.activities.NewShortActivty;
import com.selnovan.newplayer.activities.NewShortDetailActivity;
import com.selnovan.newplayer.activities.ShortVideoActivity;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.ijkplayer.widget.media.IjkVideoView;
import com.selnovan.newplayer.model.Account;
import com.selnovan.newplayer.weight.listVedio.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/** The short-video tabs (NewShortActivty, ShortVideoActivity) and NewShortDetailActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShortVideoTest {
    /**
     * JUnit builds a fresh instance for each test method, so this holds the server's request count
     * at the start of each test, or 0 when no server exists yet; hit() scans from here, because
     * the list keeps every request of the whole JVM.
     */
    private final int mark = AppRun.server == null ? 0 : AppRun.server.requests.size();

    /** NewShortActivty as Second_Channel starts it: its first tab lists type 1, pages on, and a tap plays inline. */
    @Test
    public void tabListsPagesAndPlaysInline() throws Exception {
        // Seeds ten extra type-1 short videos; the returned value is what dropShorts needs to
        // remove exactly these again.
        int before = AppRun.addShorts(10, 900, 1, "h13笑话", "每日一笑", "测试");
        try {
            ActivityController<NewShortActivty> c = Robolectric.buildActivity(NewShortActivty.class, new Intent(RuntimeEnvironment.getApplication(), NewShortActivty.class)).setup();
            NewShortActivty a = c.get();
            AppRun.idle();
            TabLayout tabs = (TabLayout) a.findViewById(R.id.new_short_tabs);
            // The first tab's label is checked as well as the count, because the list below is
            // assumed to belong to tab 0.
            assertEquals(5, tabs.getTabCount());
            assertEquals("美女", tabs.getTabAt(0).getText().toString());
            final RecyclerView list = (RecyclerView) visible(a, R.id.video_list);
            // Ten rows is one full first page; untilRows waits up to 8000 ms for the request to
            // come back.
            AppRun.untilRows(list, 10, 8000);
            assertTrue(hit("http://videos.example/apigetvideo/getv", "type=1&page=0-10"));
            assertTrue(AppRun.texts(a).contains("猫咪学会了开门"));

            // a small scroll far from the end loads nothing; reaching the end loads the next page
            list.scrollBy(0, 200);
            // The private loading flag sits on the list's grandparent and is read by reflection; a
            // 200 px scroll is far from the end, so no page request may have started.
            assertFalse((Boolean) AppRun.field(list.getParent().getParent(), "loading"));
            list.scrollBy(0, 100000);
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getAdapter().getItemCount() > 10;
                }
            }, 8000);
            // The second page's body differs only in its first number, 10 instead of 0, so that
            // number advances by the ten rows already shown.
            assertTrue(hit("http://videos.example/apigetvideo/getv", "type=1&page=10-10"));
            // 13 rows means the second page brought three, fewer than the ten asked for.
            assertEquals(13, list.getAdapter().getItemCount());

            // pulling to refresh at the end goes back to the first page
            pull(a);
            // After the refresh the list holds just one page of ten again, not 13.
            AppRun.untilRows(list, 10, 8000);

            // Scrolling back and idling lets the RecyclerView bind a holder for position 0, which
            // findViewHolderForAdapterPosition needs.
            list.scrollToPosition(0);
            AppRun.idle();
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            row.findViewById(R.id.showview).performClick();
            // Moving the main looper's clock ahead by a second lets the posted start of the inline
            // player run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The inline player is the first child added to the row's layout_video container; the
            // cover view is hidden while it plays.
            VideoPlayer player = (VideoPlayer) ((ViewGroup) row.findViewById(R.id.layout_video)).getChildAt(0);
            assertEquals(View.GONE, row.findViewById(R.id.showview).getVisibility());
            assertTrue(player.isPlaying());
            assertTrue(AppRun.texts(a).contains("猫咪学会了开门"));
            AppRun.screenshot(a, "13-shorts");

            // leaving and coming back, the next video plays with its sound
            c.pause().stop().restart().start().resume();
            AppRun.idle();
            row = list.findViewHolderForAdapterPosition(1).itemView;
            row.findViewById(R.id.showview).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            player = (VideoPlayer) ((ViewGroup) row.findViewById(R.id.layout_video)).getChildAt(0);
            assertTrue(player.isPlaying());
            // soundEnabled is private and read by reflection; the second video must play with
            // sound after the round trip.
            assertTrue((Boolean) AppRun.field(player, "soundEnabled"));
        } finally {
            AppRun.dropShorts(before);
        }
    }

    /** NewShortDetailActivity with the extras the home tab's short-video row gives: asks on mobile data, plays, goes full screen and back, plays a related video, counts down to the next, saves history. */
    @Test
    public void detailPlaysRelatedAndSavesHistory() throws Exception {
        // Seeds fourteen type-0 shorts whose titles start with h13热点 and which the detail page
        // lists as related videos.
        int before = AppRun.addShorts(14, 950, 0, "h13热点", "城市观察", "相关");
        try {
            Intent in = new Intent(RuntimeEnvironment.getApplication(), NewShortDetailActivity.class);
            // isshouye marks the detail page as opened from the home tab; this is what later makes
            // back start the short-video tabs.
            in.putExtra("isshouye", true);
            in.putExtra("INNAME", "城市早高峰的一分钟");
            in.putExtra("INPATH", "http://video.example/files/short1.mp4");
            in.putExtra("INSPTYPE", "VAP4BFE3U");
            in.putExtra("INID", 0);
            in.putExtra("xsad", "热点");
            in.putExtra("INPOSITION", 2);
            in.putExtra("INICONURL", "http://img.example/shorts/1.png");
            ActivityController<NewShortDetailActivity> c = Robolectric.buildActivity(NewShortDetailActivity.class, in).setup();
            final NewShortDetailActivity a = c.get();
            AppRun.idle();
            // Playback waits until the mobile-data prompt with this exact message is accepted.
            AppRun.confirm("當前不是wifi網絡，可能消耗您大量流量是否繼續播放？");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // mMediaPlayer is read directly from the view to ask whether playback really runs.
            final IjkVideoView video = (IjkVideoView) a.findViewById(R.id.sp_detail_play_view);
            assertTrue(video.mMediaPlayer.isPlaying());
            assertEquals("城市早高峰的一分钟", AppRun.text(a, R.id.sp_detail_title));
            // The source line is the xsad extra with the 来自: prefix.
            assertEquals("来自:热点", AppRun.text(a, R.id.sp_detail_soucre));

            final GridView grid = (GridView) a.findViewById(R.id.sp_detail_xggrid);
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits until the related grid has its adapter and exactly three entries.
                    return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
                }
            }, 8000);
            // The related-videos request goes to a separate host, and the type in its body is the
            // INID extra, 0.
            assertTrue(hit("http://media.example/apigetvideo/getv", "type=0&page=3-5"));
            assertTrue(AppRun.texts(a).contains("相关1"));
            AppRun.screenshot(a, "13-shortdetail");

            // full screen and back: playback resumes at the position the full-screen player returns
            a.findViewById(R.id.sp_detail_scale_img).performClick();
            // The scale button starts the full-screen player for a result, handing over the
            // current path and title.
            Intent full = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(VideoActivity2.class.getName(), full.getComponent().getClassName());
            assertEquals("http://video.example/files/short1.mp4", full.getStringExtra("videoPath"));
            assertEquals("城市早高峰的一分钟", full.getStringExtra("videoTitle"));
            // Result code 111 with curtime 40000 ms imitates the full-screen player returning; the
            // detail player must seek to at least 40 s.
            shadowOf(a).receiveResult(full, 111, new Intent().putExtra("curtime", 40000L));
            assertTrue(video.mMediaPlayer.getCurrentPosition() >= 40000);

            // a tap on a related video plays it and keeps the one left in the history
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("h13热点2", AppRun.text(a, R.id.sp_detail_title));
            assertTrue(video.mMediaPlayer.isPlaying());
            // history() finds the entry by path in the avatar field; username holds the title and
            // password the position in ms, so the 40 s reached before switching must have been
            // saved.
            Account left = history("http://video.example/files/short1.mp4");
            assertTrue(Long.parseLong(left.password) >= 40000);
            assertEquals("城市早高峰的一分钟", left.username);

            // at its end the next related one starts after the countdown
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // After the switch a second related request with first number 9 replaces the
                    // grid's contents; both must have happened before the grid is read.
                    return hit("http://media.example/apigetvideo/getv", "type=0&page=9-5") && grid.getAdapter().getCount() == 3;
                }
            }, 8000);
            assertTrue(AppRun.texts(a).contains("相关7"));
            // Eleven minutes of looper time run the current video to its end, which shows the
            // countdown to the next related video.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
            assertEquals(View.VISIBLE, a.findViewById(R.id.sp_detail_timelin).getVisibility());
            // The countdown runs on the main looper, so this keeps idling for up to 9 s until the
            // next related title shows.
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "h13热点7".equals(AppRun.text(a, R.id.sp_detail_title));
                }
            }, 9000);
            // Once the next video starts, the countdown view becomes INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, a.findViewById(R.id.sp_detail_timelin).getVisibility());
            // Three more seconds of playback, so the history entry saved on leaving holds a
            // position of at least 3000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            // back (opened from home) goes to the short-video tabs; leaving keeps the video being watched
            a.findViewById(R.id.sp_detail_backimg).performClick();
            // Because isshouye was set, back starts NewShortActivty and finishes the detail page.
            assertEquals(NewShortActivty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
            // Destroying the activity stores the video being watched, checked below by its path.
            c.pause().stop().destroy();
            Account watched = history("http://video.example/files/short957.mp4");
            assertEquals("h13热点7", watched.username);
            assertTrue(Long.parseLong(watched.password) >= 3000);
        } finally {
            AppRun.dropShorts(before);
        }
    }

    /** With nothing related the grid says so and the end asks to go back; with no network nothing plays. */
    @Test
    public void detailWithoutRelatedOrNetwork() throws Exception {
        // No isshouye, INPOSITION or icon extras here; the page must work with just these.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), NewShortDetailActivity.class);
        in.putExtra("INNAME", "猫咪学会了开门");
        in.putExtra("INPATH", "http://video.example/files/short4.mp4");
        in.putExtra("INSPTYPE", "VAP4BG6DL");
        // INID 1 with no seeded shorts, so the related request gets nothing.
        in.putExtra("INID", 1);
        in.putExtra("xsad", "搞笑");
        NewShortDetailActivity a = AppRun.launch(NewShortDetailActivity.class, in);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(500);
        assertTrue(hit("http://media.example/apigetvideo/getv", "type=1&page=4-5"));
        // With no related videos the empty placeholder is shown and the grid is GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sp_detail_zanwuxiang).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sp_detail_xggrid).getVisibility());
        // Running the video to its end with nothing related opens the dialog that offers to go
        // back; confirming it finishes the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AppRun.confirm("播放完成，點擊確認返回");
        assertTrue(a.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all; the next launch must show a toast and
        // not start playback.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewShortDetailActivity off = AppRun.launch(NewShortDetailActivity.class, in);
        assertEquals("当前没有网络", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((IjkVideoView) off.findViewById(R.id.sp_detail_play_view)).mMediaPlayer.isPlaying());
    }

    /** ShortVideoActivity: its twelve tabs, the 搞笑 page with its ten rows, and its getv request. */
    @Test
    public void shortVideoActivityTabs() throws Exception {
        // This launch uses the activity's default intent.
        ShortVideoActivity a = AppRun.launch(ShortVideoActivity.class);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.rel_short_tabs);
        assertEquals(12, tabs.getTabCount());
        assertEquals("军武", tabs.getTabAt(11).getText().toString());
        ListView list = (ListView) visible(a, R.id.short_frg_list);
        // The shown page has its ten rows as soon as the launch settles.
        assertEquals(10, list.getAdapter().getCount());
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This screen posts its getv body as JSON, unlike the form body the newer tab
                // sends.
                return hit("http://videohub.example/apigetvideo/getv", "{\"type\":\"0\",\"page\":\"0-10\"}");
            }
        }, 8000);
    }

    /**
     * Linear scan of the stored play history by the path kept in avatar; the first match wins.
     */
    private static Account history(String path) {
        for (Account h : LocalDataDao.getNewPlayHistory()) {
            if (path.equals(h.avatar)) return h;
        }
        // The failure message carries the history size, so it shows whether anything was saved at
        // all.
        throw new AssertionError("no history for " + path + " in " + LocalDataDao.getNewPlayHistory().size());
    }

    /** A tab's server answering 502 shows the load error, not an empty list. */
    @Test
    public void tabBadGatewayShowsError() throws Exception {
        AppRun.throughBadGateway(new Callable<Void>() {
            public Void call() {
                final NewShortActivty a = AppRun.launch(NewShortActivty.class);
                AppRun.until(new Callable<Boolean>() {
                    public Boolean call() {
                        // Waits until the loading view has left the VISIBLE state; the error view
                        // must be visible then, not an empty list.
                        return visible(a, R.id.sp_loading_rel).getVisibility() != View.VISIBLE;
                    }
                }, 8000);
                assertEquals(View.VISIBLE, visible(a, R.id.sp_error_rel).getVisibility());
                return null;
            }
        });
    }

    /** Leaving the tabs while a refresh fails (502, or no connection) ends quietly. */
    @Test
    public void tabLeftDuringFailingRefresh() throws Exception {
        // Two rounds: true answers the refresh with 502, false makes the connection fail.
        for (final boolean gateway : new boolean[]{true, false}) {
            final ActivityController<NewShortActivty> c = Robolectric.buildActivity(NewShortActivty.class).setup();
            final RecyclerView list = (RecyclerView) visible(c.get(), R.id.video_list);
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) visible(c.get(), R.id.id_swipe_ly);
            // Waits for the first load so the refresh below is a second request, not the first.
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getItemCount() > 0;
                }
            }, 8000);
            Callable<Void> leave = new Callable<Void>() {
                public Void call() throws Exception {
                    // Starting the refresh and destroying the activity at once makes the failing
                    // answer arrive after the screen is gone.
                    pull(c.get());
                    c.pause().stop().destroy();
                    AppRun.until(new Callable<Boolean>() {
                        public Boolean call() {
                            // The round passes when the spinner stops without an exception
                            // escaping.
                            return !swipe.isRefreshing();
                        }
                    }, 8000);
                    return null;
                }
            };
            if (gateway) {
                AppRun.throughBadGateway(leave);
            } else {
                // Proxy port 1 has no listener, so every request fails to connect; the old value
                // is put back in finally.
                String port = System.getProperty("http.proxyPort");
                System.setProperty("http.proxyPort", "1");  // nothing answers there
                try {
                    leave.call();
                } finally {
                    System.setProperty("http.proxyPort", port);
                }
            }
        }
    }

    /** Pulls the shown tab to refresh, as a finished pull gesture does. */
    private static void pull(Activity a) throws Exception {
        // The refresh layout is looked up on the pager's shown page.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) visible(a, R.id.id_swipe_ly);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) AppRun.field(swipe, "mListener")).onRefresh();
    }

    /** Whether this test's app sent this request (the server's list holds the whole JVM's). */
    private boolean hit(String uri, String body) {
        // Copies the list first, so the loop works on a fixed snapshot while the server thread may
        // still add requests.
        Object[] all = AppRun.server.requests.toArray();
        for (int i = mark; i < all.length; i++) {
            // Both uri and body must match exactly, so a different page or type counts as a miss.
            ApiServer.Hit h = (ApiServer.Hit) all[i];
            if (h.uri.equals(uri) && h.body.equals(body)) return true;
        }
        return false;
    }

    /** The view with this id on the pager's shown page. */
    static View visible(Activity a, int id) {
        ViewPager pager = null;
        // Checks each pager id the app's screens use; when several are present, the last one found
        // wins.
        for (int pid : new int[]{R.id.new_short_viewpager, R.id.rel_short_viewpager, R.id.new_second_viewpager, R.id.new_zx_viewpager}) {
            if (a.findViewById(pid) != null) pager = (ViewPager) a.findViewById(pid);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the pager's scroll offset, e.g.
            // left 720 with scrollX 720; offscreen pages fail this test.
            if (page.getLeft() - pager.getScrollX() == 0) return page.findViewById(id);
        }
        // Reached when no child lines up with the scroll offset, for example before the first
        // layout.
        throw new AssertionError("no page shown");
    }

    /** Leaving while the countdown to the next related video runs: nothing more plays. */
    @Test
    public void detailLeftDuringCountdownPlaysNoMore() throws Exception {
        // Seeds eight type-0 shorts with h23 titles so that related videos exist and a countdown
        // follows the video's end.
        int before = AppRun.addShorts(8, 960, 0, "h23热点", "城市观察", "相关");
        try {
            Intent in = new Intent(RuntimeEnvironment.getApplication(), NewShortDetailActivity.class);
            in.putExtra("INNAME", "城市早高峰的一分钟");
            in.putExtra("INPATH", "http://video.example/files/short1.mp4");
            in.putExtra("INSPTYPE", "VAP4BFE3U");
            in.putExtra("INID", 0);
            in.putExtra("INPOSITION", 2);
            ActivityController<NewShortDetailActivity> c = Robolectric.buildActivity(NewShortDetailActivity.class, in).setup();
            NewShortDetailActivity a = c.get();
            AppRun.idle();
            AppRun.confirm("當前不是wifi網絡，可能消耗您大量流量是否繼續播放？");
            final GridView grid = (GridView) a.findViewById(R.id.sp_detail_xggrid);
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
                }
            }, 8000);
            // Eleven minutes of looper time reach the end of the video; the visible countdown
            // shows the next video is pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
            assertEquals(View.VISIBLE, a.findViewById(R.id.sp_detail_timelin).getVisibility());
            // Destroying during the countdown must cancel it.
            c.pause().stop().destroy();
            // 6.5 s is longer than the countdown; the title must still be the first video's.
            AppRun.settle(6500);
            assertEquals("城市早高峰的一分钟", AppRun.text(a, R.id.sp_detail_title));
        } finally {
            AppRun.dropShorts(before);
        }
    }
}
