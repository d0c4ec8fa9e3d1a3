/*
 * Drives VideoActivity2 under Robolectric with generated video files whose size sets the playing
 * length, and checks the on-screen bars, the controls, exit with saved history and the count-play
 * upload, the missing-file and no-extras paths, and VIEW and SEND intents from other apps. The
 * helpers video, local and resolved build the file and the launching intent, while tap and back
 * feed input. Each test then advances time through AppRun and reads views, toasts, result codes
 * and LocalDataDao. The clock assertions rest on idle time becoming playback time, so 3000 ms of
 * AppRun.idleFor shows 00:03.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.ijkplayer.services.UpLoadService;
import com.selnovan.newplayer.model.Account;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/** The full-screen player VideoActivity2 over IjkVideoView and the ijkplayer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerTest {

    /** A file the stand-in plays for {@code seconds} (its length is taken from the size at 1 Mbit/s). */
    static File video(String name, long seconds) throws Exception {
        // The file is created under getFilesDir(), so the activity can open it by the plain path
        // placed in the intent.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        RandomAccessFile r = new RandomAccessFile(f, "rw");
        // setLength sizes the file without writing any data. 125000 bytes is one second at 1
        // Mbit/s, so 100 s gives 12,500,000 bytes, which the player shows as 01:40.
        r.setLength(seconds * 125000);
        r.close();
        return f;
    }

    /** The extras the local lists give (PreSaomiaoActivty, DownLoaclActivity). */
    static Intent local(File f, String title) {
        // The explicit component sends the intent straight to VideoActivity2. The extras give the
        // path, the title shown in play_title, and the local type key that later lands in the
        // history's nickname.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoActivity2.class);
        i.putExtra("videoPath", f.getPath());
        i.putExtra("videoTitle", title);
        i.putExtra("videotype", AppConstants.localTypeKey);
        return i;
    }

    /** A single tap on the picture (confirmed once the double-tap time has passed). */
    private static void tap(Activity a) {
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t and the same point (200, 300), with the up 50 ms later, so
        // the gesture is a short press with no movement rather than a drag.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 300, 0));
        // 400 ms is past the platform's 300 ms double-tap timeout from ViewConfiguration, so the
        // tap counts as a single tap before the next step runs.
        AppRun.idleFor(400);
    }

    private static void back(Activity a) {
        // Only ACTION_DOWN is sent. The tests show the activity reacting to it without an
        // ACTION_UP.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void playsShowsAndSavesOnExit() throws Exception {
        File f = video("h10-play.mp4", 100);
        // This record is the one the exit updates later, setting progress to 1 and remark to the
        // position.
        PlayItem found = new PlayItem();  // as the scanners save a local video
        found.quality = f.getPath();
        found.title = "h10 片一";
        LocalDataDao.saveMyselfVideo(found);
        Activity a = AppRun.launch(VideoActivity2.class, local(f, "h10 片一"));
        // The broadcast carries only "level", with no "scale", and the screen shows the level as
        // 45%.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45));
        // Three seconds of playback give 00:03 on the clock and 30 on the seek bar. The bar's
        // scale is thousandths of the length, so 3 / 100 s × 1000 = 30.
        AppRun.idleFor(3000);

        assertEquals("h10 片一", AppRun.text(a, R.id.play_title));
        assertEquals("01:40", AppRun.text(a, R.id.play_time_total));
        assertEquals("00:03", AppRun.text(a, R.id.play_time_current));
        assertEquals(30, ((SeekBar) a.findViewById(R.id.play_seekbar)).getProgress());
        // Only the two-digit NN:NN pattern is checked here, not a value.
        assertTrue(AppRun.text(a, R.id.play_time).matches("\\d\\d:\\d\\d"));
        assertEquals("45%", AppRun.text(a, R.id.play_Battery));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.play_load_view).getVisibility());

        // The first Back only raises a toast and leaves the screen open. The second Back finishes
        // it.
        back(a);
        assertEquals("再按一次返回", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());

        // On exit the activity returns result code 111 with the position in ms as "curtime". After
        // 3000 ms of idle time it must lie in [3000, 3100).
        assertEquals(111, shadowOf(a).getResultCode());
        long curtime = shadowOf(a).getResultIntent().getLongExtra("curtime", -1);
        assertTrue(curtime >= 3000 && curtime < 3100);
        // The history reuses Account fields: username holds the title, password the position as a
        // string, avatar the path and nickname the video type.
        List<Account> his = LocalDataDao.getNewPlayHistory();
        assertEquals(1, his.size());
        assertEquals("h10 片一", his.get(0).username);
        assertEquals(String.valueOf(curtime), his.get(0).password);
        assertEquals(f.getPath(), his.get(0).avatar);
        assertEquals(AppConstants.localTypeKey, his.get(0).nickname);
        assertNotNull(LocalDataDao.findPlayHistory(f.getPath()));
        assertEquals(1, LocalDataDao.findMyselfVideo(f.getPath()).progress);
        assertEquals(String.valueOf(curtime), LocalDataDao.findMyselfVideo(f.getPath()).remark);

        // The count-play upload, as the system would run the service it started.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpLoadService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself. The service is built from the
        // captured intent, and onStartCommand is called with flags 0 and startId 1.
        Robolectric.buildService(UpLoadService.class, service).create().startCommand(0, 1);
        final ApiServer server = AppRun.server;
        // The upload completes asynchronously, so the server's requests are polled for up to 5000
        // ms until a matching count-play body appears.
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countplay(server, "h10 片一") != null;
            }
        }, 5000);
        // The uploaded duration equals the position returned to the caller, both as decimal
        // strings.
        assertEquals(String.valueOf(curtime), countplay(server, "h10 片一").getString("duration"));
    }

    /**
     * Returns the first request whose URI ends in /api/countplay and whose JSON body has "id"
     * equal to the given id, or null if none matches. The tests pass the video title as the id.
     */
    private static JSONObject countplay(ApiServer server, String id) {
        // Synchronizing on requests keeps the loop from running while other code holding the same
        // lock changes the list.
        synchronized (server.requests) {
            for (ApiServer.Hit h : server.requests) {
                try {
                    // A body that is not JSON makes the constructor throw. The catch skips it and
                    // the loop goes on.
                    if (h.uri.endsWith("/api/countplay") && id.equals(new JSONObject(h.body).optString("id"))) {
                        return new JSONObject(h.body);
                    }
                } catch (Exception e) {
                    // not a JSON body
                }
            }
        }
        return null;
    }

    @Test
    public void controls() throws Exception {
        // The controller is kept because the Home step below drives pause, stop and restart
        // through it.
        ActivityController<VideoActivity2> c = Robolectric.buildActivity(VideoActivity2.class,
                local(video("h10-controls.mp4", 100), "h10 片二")).setup();
        Activity a = c.get();
        AppRun.idleFor(2000);

        // play/pause: the position stands while paused; the bars hide after 5 s and a tap brings them back
        a.findViewById(R.id.play_play_pause).performClick();
        // Paused at 00:02. After 4 more seconds the bottom bar has hidden on its own.
        AppRun.idleFor(4000);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.play_bottom_rel).getVisibility());
        tap(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_bottom_rel).getVisibility());
        // The clock still reads 00:02 after 4.4 s paused, so time did not advance during the
        // pause.
        assertEquals("00:02", AppRun.text(a, R.id.play_time_current));
        a.findViewById(R.id.play_play_pause).performClick();
        AppRun.idleFor(1000);
        // Resumed for 1 s, the clock reads 00:03.
        assertEquals("00:03", AppRun.text(a, R.id.play_time_current));

        // the seek bar, dragged to the middle, seeks to 50 s
        SeekBar bar = (SeekBar) a.findViewById(R.id.play_seekbar);
        // The listener is called directly to mimic a user drag: start tracking, progress 500 from
        // the user, then stop tracking.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        // 500 of 1000 is half the 100 s length, so the seek goes to 50 s. Two seconds of idle time
        // later the clock reads 00:52.
        l.onProgressChanged(bar, 500, true);
        l.onStopTrackingTouch(bar);
        AppRun.idleFor(2000);
        assertEquals("00:52", AppRun.text(a, R.id.play_time_current));

        // aspect ratio: the next one's label shows for a second
        a.findViewById(R.id.play_scale).performClick();
        // toast_text_view is a view inside the activity, not a system Toast, so its visibility is
        // read directly.
        TextView label = (TextView) a.findViewById(R.id.toast_text_view);
        assertEquals("填充屏幕", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        // 1100 ms is just past the one second the label stays visible.
        AppRun.idleFor(1100);
        assertEquals(View.INVISIBLE, label.getVisibility());

        // mute and unmute
        AudioManager am = (AudioManager) a.getSystemService(Activity.AUDIO_SERVICE);
        // The volume starts at 7 so that unmuting has a non-zero level to restore.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Muting sets STREAM_MUSIC to 0. The second click restores the earlier 7.
        a.findViewById(R.id.play_novoice).performClick();
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(a);  // a tap on the picture between them ends a gesture
        a.findViewById(R.id.play_novoice).performClick();
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Home and return: the system hides the stopped screen's window and shows it again; the video plays on
        c.pause().stop();
        // The controller does not hide the window on stop, so the decor view is hidden by hand, as
        // the system would do.
        a.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        AppRun.idle();
        c.restart().resume().visible();
        AppRun.idleFor(2000);
        // Two seconds after return the clock reads 00:02, not the earlier 00:53 plus two.
        assertEquals("00:02", AppRun.text(a, R.id.play_time_current));
        // Pauses playback before the lock checks.
        a.findViewById(R.id.play_play_pause).performClick();

        // locked: Back is refused
        a.findViewById(R.id.play_leftlockimg).performClick();
        // While locked, two Backs in a row only show the lock toast and do not finish the
        // activity.
        back(a);
        back(a);
        assertEquals("\u8acb\u5148\u89e3\u9664\u8367\u5e55\u9396\u5b9a", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Unlocking restores the normal double-Back exit.
        a.findViewById(R.id.play_rightlockimg).performClick();
        back(a);
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingFileShowsError() {
        // No file is created under this name, so the path does not exist.
        Intent i = local(new File(RuntimeEnvironment.getApplication().getFilesDir(), "h10-none.mp4"), "h10 无");
        Activity a = AppRun.launch(VideoActivity2.class, i);
        // A dialog shows. After AppRun.confirm acts on it with that message, the activity is
        // finishing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppRun.confirm("无法播放该视频");
        assertTrue(a.isFinishing());
    }

    /** Another app's VIEW of a video file, and its SEND of one, resolve to the player, which plays them. */
    @Test
    public void viewAndSendIntentsPlay() throws Exception {
        File f = video("h10-view.mp4", 70);
        // A file: URI with video/mp4, which resolved matches against the manifest's intent
        // filters.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "video/mp4");
        Activity a = AppRun.launch(VideoActivity2.class, resolved(view));
        AppRun.idleFor(1000);
        // With no title extra, the title is the file name. The 70 s file (8,750,000 bytes) shows
        // as 01:10.
        assertEquals("h10-view.mp4", AppRun.text(a, R.id.play_title));
        assertEquals("01:10", AppRun.text(a, R.id.play_time_total));
        assertEquals("00:01", AppRun.text(a, R.id.play_time_current));

        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        // SEND carries the video in EXTRA_STREAM instead of the data URI.
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video("h10-send.mp4", 70)));
        Activity b = AppRun.launch(VideoActivity2.class, resolved(send));
        AppRun.idleFor(2000);
        assertEquals("h10-send.mp4", AppRun.text(b, R.id.play_title));
        assertEquals("00:02", AppRun.text(b, R.id.play_time_current));
        // The back image exits at once, without the double-Back toast, and the played file goes
        // into history.
        b.findViewById(R.id.play_backimg).performClick();
        assertTrue(b.isFinishing());
        assertEquals("h10-send.mp4", LocalDataDao.getNewPlayHistory().get(0).username);
    }

    /** The intent sent to the activity the package manager resolves it to (as startActivity does), which must be the player. */
    private static Intent resolved(Intent i) {
        // MATCH_DEFAULT_ONLY accepts only filters that declare CATEGORY_DEFAULT, as startActivity
        // requires for implicit intents.
        ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity takes " + i, r);
        assertEquals(VideoActivity2.class.getName(), r.activityInfo.name);
        // Setting the class name makes the intent explicit for AppRun.launch, while the action,
        // data, type and extras stay as the other app sent them.
        return i.setClassName(r.activityInfo.packageName, r.activityInfo.name);
    }

    /** Opened with neither a path nor a title, the screen closes instead of crashing. */
    @Test
    public void noPathCloses() {
        // Only create() runs, so the activity must call finish() inside onCreate when neither
        // extra is present.
        Activity a = Robolectric.buildActivity(VideoActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity2.class)).create().get();
        assertTrue(a.isFinishing());
    }
}
