/*
 * Robolectric tests follow live rooms from NewZBActivity's NewGridList into NewZBDetailActivity
 * and NewZBDetailActivity2. They check the mobile-data prompt, the vertical swipe to the next
 * room, the playing IjkVideoView, and the end dialog after eleven minutes of main-looper time.
 * Room fetches are checked by exact URI against AppRun.server.requests from a mark taken
 * beforehand. Tests that remove or change served rooms restore them in finally.
 */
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
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnovan.newplayer.activities.NewZBActivity;
import com.selnovan.newplayer.activities.NewZBDetailActivity;
import com.selnovan.newplayer.activities.NewZBDetailActivity2;
import com.selnovan.newplayer.fragments.Second_ZB_Frg;
import com.selnovan.newplayer.fragments.Tesst_Frg;
import com.selnovan.newplayer.ijkplayer.widget.media.IjkVideoView;
import com.selnovan.newplayer.model.RoomInfo;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.NewGridList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Live rooms, NewZBActivity's grid and the two vertical-swipe room players. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveRoomTest {

    /** NewZBActivity as Second_Channel starts it: the type-3 list, a tap opens NewZBDetailActivity2 over mobile data. */
    @Test
    public void roomListOpensRoomThatPlaysSwipesAndEnds() throws Exception {
        // The intent carries no extras, so the list loads rooms of the default kind.
        NewZBActivity list = AppRun.launch(NewZBActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewZBActivity.class));
        final NewGridList grid = (NewGridList) list.findViewById(R.id.zb_list);
        AppRun.untilShown(list, "峡谷上分");
        // The first page holds 10 rooms.
        assertEquals(10, grid.getAdapter().getCount());
        assertTrue(AppRun.texts(list).contains("老K"));
        AppRun.screenshot(list, "13-rooms");
        // Selecting the last row and reporting an idle scroll (state 0) triggers load more, which
        // brings the count to 12. A second try at the end shows 当前没有更多.
        grid.setSelection(9);
        AppRun.idle();
        grid.onScrollStateChanged(grid, 0);
        AppRun.idle();
        assertEquals(12, grid.getAdapter().getCount());
        grid.setSelection(11);
        AppRun.idle();
        grid.onScrollStateChanged(grid, 0);
        assertEquals("当前没有更多", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NewZBDetailActivity2.class.getName(), next.getComponent().getClassName());
        // The tapped position and all 12 loaded rooms travel in the intent.
        assertEquals(2, next.getIntExtra("position", -1));
        assertEquals(12, ((ArrayList<?>) next.getSerializableExtra("INCOMENT")).size());

        // The mark separates the room fetches made from here on.
        int mark = AppRun.server.requests.size();
        final NewZBDetailActivity2 room = AppRun.launch(NewZBDetailActivity2.class, next);
        // wifi() is not called in this test, so the room asks before playing over mobile data, and
        // the test accepts.
        AppRun.confirm("當前不是wifi網絡，可能消耗您大量流量是否繼續播放？");
        waitTitle(room, "峡谷上分");
        // Position 2 holds the room with id 3, fetched by its room URI.
        assertTrue(hit(mark, "http://live.example/live/room?id=3"));
        assertTrue(player(room).mMediaPlayer.isPlaying());
        Fragment chat = room.getSupportFragmentManager().findFragmentById(R.id.zbdetail_fragment_container);
        assertTrue(chat instanceof Tesst_Frg);
        View guide = room.findViewById(R.id.zbdetail_yindaorel);
        // The guide overlay shows on the first room visit. A tap hides it and clears the
        // first-visit flag.
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.INVISIBLE, guide.getVisibility());
        assertFalse(PrefsUtil.isFirstZb());

        // The swipe moves to position 3 and must fetch id 4.
        swipeUp(room.findViewById(R.id.zbdetail_vpager));
        waitTitle(room, "家常菜");
        assertTrue(hit(mark, "http://live.example/live/room?id=4"));
        AppRun.screenshot(room, "13-room");

        // the stream ends: the room's dialog, and confirming closes the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AppRun.confirm("该主播已经下班,点击确定返回");
        assertTrue(room.isFinishing());
    }

    /** NewZBActivity with henshuping=0 (as the home tab gives it): the type-12 live list, rooms play their stream URL in NewZBDetailActivity. */
    @Test
    public void liveListRoomPlaysItsStreamOnWifi() throws Exception {
        wifi();
        // With henshuping 0, the list asks for the live list page 0-50. hit from 0 searches every
        // recorded request.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewZBActivity.class).putExtra("henshuping", 0);
        NewZBActivity list = AppRun.launch(NewZBActivity.class, start);
        final NewGridList grid = (NewGridList) list.findViewById(R.id.zb_list);
        AppRun.untilShown(list, "深夜电台");
        assertTrue(hit(0, "http://live.example/live/list?page=0-50"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NewZBDetailActivity.class.getName(), next.getComponent().getClassName());
        VideoItem first = (VideoItem) ((ArrayList<?>) next.getSerializableExtra("INCOMENT")).get(0);
        // These items arrive with roomInfo already filled, and the room plays the item's own
        // streamUrl.
        assertEquals("http://live.example/files/live1.mp4", first.roomInfo.streamUrl);

        NewZBDetailActivity room = AppRun.launch(NewZBDetailActivity.class, next);
        assertEquals("深夜电台", ((TextView) room.findViewById(R.id.zbdetail_txt)).getText().toString());
        // One second of looper time passes before the player must be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player(room).mMediaPlayer.isPlaying());
        swipeUp(room.findViewById(R.id.zbdetail_vpager));
        waitTitle(room, "吉他教学");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        AppRun.confirm("该主播已经下班,点击确定返回");
        assertTrue(room.isFinishing());
    }

    /** A room gone by the time it is opened shows 未知; declining mobile data loads no room at all. */
    @Test
    public void goneRoomAndDeclinedMobileData() throws Exception {
        NewZBActivity list = AppRun.launch(NewZBActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewZBActivity.class));
        NewGridList grid = (NewGridList) list.findViewById(R.id.zb_list);
        AppRun.untilShown(list, "夜跑打卡");
        // The starts for positions 0 and 9 are recorded before either room opens.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent first = shadowOf(list).getNextStartedActivity();
        grid.performItemClick(grid.getChildAt(9), 9, 9);
        Intent tenth = shadowOf(list).getNextStartedActivity();

        int mark = AppRun.server.requests.size();
        NewZBDetailActivity2 declined = AppRun.launch(NewZBDetailActivity2.class, first);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining mobile data must stop every room fetch, even after a swipe, and leave the
        // title empty.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        swipeUp(declined.findViewById(R.id.zbdetail_vpager));
        AppRun.settle(500);
        assertFalse(hit(mark, "http://live.example/live/room?id=1") || hit(mark, "http://live.example/live/room?id=2"));
        assertEquals("", ((TextView) declined.findViewById(R.id.zbdetail_txt)).getText().toString());

        wifi();
        org.json.JSONArray rooms = AppRun.server.data.getJSONArray("rooms");
        // With room 10 removed from the served rooms, its fetch finds nothing, so the room shows
        // 未知 and hides its loading view. Putting at index 9 into the nine-entry array appends it
        // back in place.
        org.json.JSONObject gone = (org.json.JSONObject) rooms.remove(9);
        try {
            NewZBDetailActivity2 room = AppRun.launch(NewZBDetailActivity2.class, tenth);
            waitTitle(room, "未知");
            assertTrue(hit(mark, "http://live.example/live/room?id=10"));
            assertEquals(View.INVISIBLE, room.findViewById(R.id.zbdetail_load).getVisibility());
        } finally {
            rooms.put(9, gone);
        }
    }

    private static void wifi() {
        // Sets a connected wifi network as active, so the rooms play without the mobile-data
        // prompt.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static IjkVideoView player(Activity a) {
        return (IjkVideoView) a.findViewById(R.id.zbdetail_my_ijkplay);
    }

    /** Whether the app asked for this URI since the request list had {@code from} entries. */
    private static boolean hit(int from, String uri) {
        // toArray works on a copy, so requests added during the scan do not disturb the loop.
        Object[] all = AppRun.server.requests.toArray();
        for (int i = from; i < all.length; i++) {
            // URIs must match exactly; a partial match is not accepted.
            if (((stubs.api.ApiServer.Hit) all[i]).uri.equals(uri)) return true;
        }
        return false;
    }

    private static void waitTitle(final Activity a, final String title) {
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView t = (TextView) a.findViewById(R.id.zbdetail_txt);
                // A missing title view counts as not yet matching rather than as an error.
                return t != null && title.equals(t.getText().toString());
            }
        }, 8000);
    }

    /** A finger drawn quickly up the pager, as a user goes to the next room. */
    static void swipeUp(View v) {
        // The finger starts at 80% of the height and moves up 6% every 10 ms for ten moves, ending
        // at 20% on the up at 110 ms.
        float x = v.getWidth() / 2f, h = v.getHeight();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 0.8f, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, h * (0.8f - 0.06f * i), 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, h * 0.2f, 0));
        // the frames the screen draws while the pager settles on the next page
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            v.getRootView().draw(frame);
        }
    }

    /** Second_ZB_Frg: a first load cut off, then an empty list, then rooms: the loading overlay goes and the grid comes back. */
    @Test
    public void failedAndEmptyLoadsGiveWayToRooms() throws Exception {
        org.json.JSONObject data = AppRun.server.data;
        // The rooms entry is removed so that the first load fails; the finally block puts it back
        // even if the test fails.
        Object rooms = data.remove("rooms");
        try {
            // the stand-in drops the connection while it has no rooms list
            NewZBActivity list = AppRun.launch(NewZBActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewZBActivity.class));
            final View loading = list.findViewById(R.id.zb_start_loading_rel);
            final View error = list.findViewById(R.id.zb_error_rel);
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The first load is over once the loading overlay is no longer visible.
                    return loading.getVisibility() != View.VISIBLE;
                }
            }, 8000);
            Second_ZB_Frg frg = (Second_ZB_Frg) list.getSupportFragmentManager().findFragmentById(R.id.new_zb_content);
            // An empty rooms array must bring up the error view after a refresh.
            data.put("rooms", new org.json.JSONArray());
            frg.onRefresh();
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return error.getVisibility() == View.VISIBLE;
                }
            }, 8000);
            data.put("rooms", rooms);
            // With the rooms back, a refresh must show them, show the grid again and hide the
            // error view.
            frg.onRefresh();
            AppRun.untilShown(list, "峡谷上分");
            assertEquals(View.VISIBLE, list.findViewById(R.id.zb_list).getVisibility());
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            data.put("rooms", rooms);
        }
    }

    /** NewZBDetailActivity2: the reply for a room the user swiped away from comes late and leaves the room now shown alone. */
    @Test
    public void lateReplyOfLeftRoomKeepsShownRoom() throws Exception {
        wifi();
        VideoItem left = new VideoItem();
        // The first item has only a roomUrl, so it must be fetched. The second already holds its
        // roomInfo, so it plays without a fetch.
        left.cover = "http://live.example/img/rooms/1.png";
        left.roomUrl = "http://live.example/live/room?id=1";
        VideoItem shown = new VideoItem();
        shown.cover = "http://live.example/img/rooms/2.png";
        shown.roomInfo = new RoomInfo();
        shown.roomInfo.roomName = "二号房";
        shown.roomInfo.avatar = "http://live.example/img/avatars/2.png";
        shown.roomInfo.streamUrl = "http://live.example/files/live2.mp4";
        ArrayList<VideoItem> items = new ArrayList<>();
        items.add(left);
        items.add(shown);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewZBDetailActivity2.class)
                .putExtra("INCOMENT", items).putExtra("position", 0);
        int mark = AppRun.server.requests.size();
        NewZBDetailActivity2 room;
        // the stand-in answers nothing while the test holds its request list
        synchronized (AppRun.server.requests) {
            room = AppRun.launch(NewZBDetailActivity2.class, start);
            swipeUp(room.findViewById(R.id.zbdetail_vpager));
            waitTitle(room, "二号房");
        }
        final int from = mark;
        // After the lock is released, the first room's fetch must be recorded. The one-second
        // settle lets its reply arrive, and the shown title must still be 二号房.
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hit(from, "http://live.example/live/room?id=1");
            }
        }, 8000);
        AppRun.settle(1000);
        assertEquals("二号房", ((TextView) room.findViewById(R.id.zbdetail_txt)).getText().toString());
    }
}
