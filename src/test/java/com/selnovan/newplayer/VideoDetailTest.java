package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.athundersdk.DownloadReceiver;
import com.cyvolio.athundersdk.ThunderAgent;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.VideoDetailActivity;
import com.selnovan.newplayer.activities.VideoDetailActivity2;
import com.selnovan.newplayer.activities.WebActivity;
import com.selnovan.newplayer.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import java.util.concurrent.Callable;

/** The film detail pages, their comments, share and downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoDetailTest {

    /** The intent the home/category grids and the search list start a detail page with. */
    static Intent detail(Class<? extends Activity> cls, int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        i.putExtra("INID", id);
        i.putExtra("INPIC", "http://img.example/covers/" + id + ".png");
        return i;
    }

    /**
     * Polls AppRun.until with an 8000 limit until the view with this id shows exactly want. Exact
     * equality means a page still showing an earlier film's title keeps the wait going.
     */
    static void waitText(final Activity a, final int id, final String want) {
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // want is the receiver, so a null from AppRun.text gives false rather than a
                // NullPointerException.
                return want.equals(AppRun.text(a, id));
            }
        }, 8000);
    }

    /**
     * Waits for a count of matching requests, not for any one of them. Callers read hits first and
     * pass that number plus one, so only a request made after that point ends the wait.
     */
    static void waitHit(final String uriEnd, final int count) {
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hits(uriEnd) >= count;
            }
        }, 8000);
    }

    /**
     * Matches on the end of the URI, so "/api/commentlist" counts the request whatever host is in
     * front of it.
     */
    static int hits(String uriEnd) {
        int n = 0;
        synchronized (AppRun.server.requests) {
            for (stubs.api.ApiServer.Hit h : AppRun.server.requests) {
                if (h.uri.endsWith(uriEnd)) n++;
            }
        }
        return n;
    }

    /** Row views of a list, laid out as the screen shows them. */
    static View row(ListView list, int position) {
        // A ListView has no row children until it is measured and laid out. Width is exactly 720
        // px, which is the 360dp of the test's qualifiers at xhdpi, and height may grow to 4000 px
        // so that the rows the tests need are created. Without these two calls getChildAt returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    /** Opens VideoDetailActivity2 as the home grid does and waits for voddetail and commentlist. */
    static VideoDetailActivity2 openDetail2(int id, String name) {
        // The count is read before the launch so that waitHit waits for this page's own comment
        // request, not one left from an earlier page.
        int comments = hits("/api/commentlist");
        VideoDetailActivity2 a = AppRun.launch(VideoDetailActivity2.class, detail(VideoDetailActivity2.class, id));
        waitText(a, R.id.videodetail2_title, name);
        waitHit("/api/commentlist", comments + 1);
        // A short settle after both requests lets the second answer reach the screen before the
        // caller reads it.
        AppRun.settle(200);
        return a;
    }

    @Test
    public void detail2ShowsFilmRelatedAndComments() throws Exception {
        // The size before setup marks where this test's requests start, so the check below reads
        // only the sublist after it.
        int before = AppRun.api().requests.size();
        ActivityController<VideoDetailActivity2> c = Robolectric.buildActivity(VideoDetailActivity2.class,
                detail(VideoDetailActivity2.class, 1)).setup();
        VideoDetailActivity2 a = c.get();
        waitText(a, R.id.videodetail2_title, "夜航");
        AppRun.settle(300);
        // The check runs on the string form of the hits: a POST to voddetail whose JSON body
        // starts with id 1.
        assertTrue(AppRun.server.requests.subList(before, AppRun.server.requests.size()).toString()
                .contains("POST http://media-service.example/api/voddetail {\"id\":1,"));
        assertEquals("播放次数:1520", AppRun.text(a, R.id.videodetail2_playcount));
        assertEquals("大陆/国语/电影", AppRun.text(a, R.id.videodetail2_diqu));
        assertEquals("上映时间:2017-03-02", AppRun.text(a, R.id.videodetail2_prtime));
        assertEquals("8.1分", AppRun.text(a, R.id.videodetail2_fenshu));
        assertEquals("导演:王立", AppRun.text(a, R.id.videodetail2_director));
        assertEquals("演员:陈一,李青\n剧情:一名夜班机长在最后一次飞行中遇到暴风雪。", AppRun.text(a, R.id.videodetail2_intros));
        String screen = AppRun.texts(a);
        // texts gathers the text on screen; passing it as the message shows that text when one of
        // the three comment strings is missing.
        assertTrue(screen, screen.contains("结尾太震撼了") && screen.contains("画面很美") && screen.contains("小鱼"));
        GridView grid = (GridView) a.findViewById(R.id.videodetail2_grid);
        assertEquals(5, grid.getAdapter().getCount());
        AppRun.screenshot(a, "h8-detail2");

        // a tap on the second related item (海港往事, id 3) opens its detail on top of this one
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // getNextStartedActivity takes the intent off the shadow's queue, so the later null check
        // sees only what the second tap starts.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("INID", -1));
        // FLAG_ACTIVITY_SINGLE_TOP routes the intent to the running page; c.newIntent below hands
        // it over the same way.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // a second tap before 海港往事 has come opens nothing more
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Null here means the second tap on a related film, made before that film has loaded,
        // starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The intent goes to the same activity instance, so the page has to reload in place and
        // show the new title and comments.
        c.newIntent(next);
        waitText(a, R.id.videodetail2_title, "海港往事");
        AppRun.settle(300);
        assertTrue(AppRun.texts(a).contains("满满的回忆"));
    }

    /** A related film opened in place whose token is refused: back from the login screen, the page reloads that film, not the first. */
    @Test
    public void detail2ReloadsTheRelatedFilmAfterLogin() throws Exception {
        AppRun.api();
        ActivityController<VideoDetailActivity2> c = Robolectric.buildActivity(VideoDetailActivity2.class,
                detail(VideoDetailActivity2.class, 1)).setup();
        VideoDetailActivity2 a = c.get();
        waitText(a, R.id.videodetail2_title, "夜航");
        GridView grid = (GridView) a.findViewById(R.id.videodetail2_grid);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PrefsUtil.saveInt("TOKENID", 9988);
        PrefsUtil.saveString("TOKEN", "h8-stale-token");
        c.newIntent(AppRun.next(a, VideoDetailActivity2.class));
        AppRun.untilToast("登录已过期，请重新登录", 8000);
        // Login is cancelled, yet the page still has to reload, and the title must then be the
        // related film, id 3, not film 1.
        shadowOf(a).receiveResult(AppRun.next(a, LoginActivity2.class), Activity.RESULT_CANCELED, null);
        final View loading = a.findViewById(R.id.videodetail2_load_rel);
        // The loading view leaving VISIBLE marks the end of the reload; only then is the title
        // read.
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() != View.VISIBLE;
            }
        }, 8000);
        assertEquals("海港往事", AppRun.text(a, R.id.videodetail2_title));
    }

    /** The same on VideoDetailActivity. */
    @Test
    public void detailReloadsTheRelatedFilmAfterLogin() throws Exception {
        AppRun.api();
        ActivityController<VideoDetailActivity> c = CollectTest.openDetail(4);
        VideoDetailActivity a = c.get();
        // The first related picture's intent is kept because its INID picks the expected title
        // below.
        a.findViewById(R.id.videodetail_img1).performClick();
        Intent related = AppRun.next(a, VideoDetailActivity.class);
        PrefsUtil.saveInt("TOKENID", 9988);
        PrefsUtil.saveString("TOKEN", "h8-stale-token");
        c.newIntent(related);
        AppRun.untilToast("登录已过期，请重新登录", 8000);
        shadowOf(a).receiveResult(AppRun.next(a, LoginActivity2.class), Activity.RESULT_CANCELED, null);
        CollectTest.waitLoaded(a);
        assertEquals(AppRun.film(related.getIntExtra("INID", -1)).getString("name"),
                ((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar_layout)).getTitle().toString());
    }

    @Test
    public void detailFromSearchLikesDislikesAndExpands() throws Exception {
        AppRun.api();
        final VideoDetailActivity a = AppRun.launch(VideoDetailActivity.class, detail(VideoDetailActivity.class, 3));
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) a.findViewById(R.id.videodetail_coment_listview)).getAdapter().getCount() == 1;
            }
        }, 8000);
        assertEquals("海港往事", ((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar_layout)).getTitle().toString());
        assertEquals("旧码头上的一段恩怨，三十年后终于了结。", AppRun.text(a, R.id.videodetail_intros));
        assertEquals("夜航", AppRun.text(a, R.id.videodetail_txt1));
        assertEquals("山城来信", AppRun.text(a, R.id.videodetail_txt2));
        assertEquals("星际快递", AppRun.text(a, R.id.videodetail_txt3));

        // The row is laid out by row so its like and report views exist and can be clicked.
        View item = row((ListView) a.findViewById(R.id.videodetail_coment_listview), 0);
        assertEquals("满满的回忆", ((TextView) item.findViewById(R.id.comment_item_content)).getText().toString());
        assertEquals("8", ((TextView) item.findViewById(R.id.comment_item_zan)).getText().toString());
        item.findViewById(R.id.comment_item_zan).performClick();
        AppRun.untilToast("点赞成功", 8000);
        // The like request's JSON body carries id as the string "3".
        assertTrue(AppRun.server.requests.toString().contains("commentbright {\"id\":\"3\""));
        item.findViewById(R.id.comment_item_cai).performClick();
        AppRun.untilToast("举报成功", 8000);
        // The row is fetched again after the like and the report, because the list builds it anew.
        // The like count goes from 8 to 9 and the report count reads 1.
        item = row((ListView) a.findViewById(R.id.videodetail_coment_listview), 0);
        assertEquals("9", ((TextView) item.findViewById(R.id.comment_item_zan)).getText().toString());
        assertEquals("1", ((TextView) item.findViewById(R.id.comment_item_cai)).getText().toString());

        TextView intro = (TextView) a.findViewById(R.id.videodetail_intros);
        // The more button toggles the intro between 50 lines and 3; two taps bring it back to 3.
        a.findViewById(R.id.videodetail_introsmore).performClick();
        assertEquals(50, intro.getMaxLines());
        a.findViewById(R.id.videodetail_introsmore).performClick();
        assertEquals(3, intro.getMaxLines());

        // The second related picture for film 3 opens film 2 in VideoDetailActivity.
        a.findViewById(R.id.videodetail_img2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("INID", -1));
    }

    @Test
    public void refusedTokenLogsOutAndDetailReloadsOnReturn() throws Exception {
        AppRun.api();
        PrefsUtil.setLogin(true);
        PrefsUtil.saveInt("TOKENID", 9988);
        PrefsUtil.saveString("TOKEN", "h8-stale-token");
        PrefsUtil.saveString("USERNAME", "h8user");
        VideoDetailActivity a = AppRun.launch(VideoDetailActivity.class, detail(VideoDetailActivity.class, 4));
        AppRun.untilToast("登录已过期，请重新登录", 8000);
        // After the refusal, the login flag is cleared and TOKEN and USERNAME read as empty
        // strings.
        assertFalse(PrefsUtil.isLogin());
        assertEquals("", PrefsUtil.getString("TOKEN"));
        assertEquals("", PrefsUtil.getString("USERNAME"));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), login.getComponent().getClassName());

        // Cancelling the login screen still makes the page reload film 4. String.valueOf turns a
        // null title into "null", so the poll keeps going instead of throwing.
        shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
        final CollapsingToolbarLayout bar = (CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar_layout);
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "星际快递".equals(String.valueOf(bar.getTitle()));
            }
        }, 8000);
    }

    @Test
    public void shareSendsTheDetailsShareText() throws Exception {
        AppRun.api();
        VideoDetailActivity2 a = openDetail2(1, "夜航");
        // Share wraps an ACTION_SEND of plain text in a chooser. The text is the film name in 《》
        // followed by its share link.
        a.findViewById(R.id.videodetail2_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("《夜航》 http://media.example/s/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Only package info is registered: a package name and a versionCode, no activities. Version
     * 10610 is accepted by the Thunder test, while 10609 falls back to the clipboard in the test
     * further down.
     */
    static void installDownloader(int versionCode) {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.cyvolio.downloadprovider";
        p.versionCode = versionCode;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }


    @Test
    public void downloadWithThunderRemembersTheChoice() throws Exception {
        AppRun.api();
        installDownloader(10610);
        // ThunderAgent becomes prepared only after the downloader is installed; the SDK's verify
        // GET then shows in the request log.
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ThunderAgent.isPrepared();
            }
        }, 8000);
        assertTrue(AppRun.server.requests.toString().contains("GET https://api.sdk.example/sdk/verify"));
        VideoDetailActivity2 a = openDetail2(1, "夜航");

        a.findViewById(R.id.videodetail2_down).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select.isShowing());
        // Ticking the check box before choosing Thunder makes the choice stick: DOWNSELECT holds
        // XUNLEIDONW and the dialog closes.
        select.findViewById(R.id.downselect_check).performClick();
        select.findViewById(R.id.downselect_xunlei).performClick();
        assertFalse(select.isShowing());
        assertEquals("XUNLEIDONW", PrefsUtil.getString("DOWNSELECT"));
        // The task intent is aimed at the downloader's package with action ADD_TASK and carries
        // the file URL, app id and partner id as extras.
        Intent task = shadowOf(a).getNextStartedActivity();
        assertEquals("com.cyvolio.downloadprovider.ADD_TASK", task.getAction());
        assertEquals("com.cyvolio.downloadprovider", task.getComponent().getPackageName());
        assertEquals("http://files.example/files/film1.mp4", task.getStringExtra("url"));
        assertEquals("YOUR_THUNDER_APP_ID", task.getStringExtra("app_id"));
        assertEquals("YOUR_THUNDER_PARTNER_ID", task.getStringExtra("partner_id"));

        // the downloader reports the new task; the app's task listener hears it
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadReceiver.ACTION_DOWNLOAD_STATUS)
                .putExtra("status", "CREATE_SUCCESS").putExtra("url", "http://files.example/files/film1.mp4"));
        // idle runs the looper so the broadcast reaches the task listener before its log line is
        // read.
        AppRun.idle();
        assertTrue(logged("ThunderTask", "onThunderTaskCreateResult - url = http://files.example/files/film1.mp4 errorCode = 0"));

        // the remembered choice skips the dialog
        a.findViewById(R.id.videodetail2_down).performClick();
        // The latest dialog is still the old, closed one, so the remembered choice shows no dialog
        // and starts the task for the same URL at once.
        assertEquals(select, ShadowDialog.getLatestDialog());
        assertFalse(select.isShowing());
        assertEquals("http://files.example/files/film1.mp4", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    /** With 百度云 remembered, download tapped before the detail has come does nothing; once it has come, the Baidu link opens. */
    @Test
    public void rememberedDownloadTappedBeforeDetail2Loads() throws Exception {
        AppRun.api();
        // BDYDOWN is stored before launch, so a download tap skips the dialog and goes straight to
        // Baidu.
        PrefsUtil.saveString("DOWNSELECT", "BDYDOWN");
        VideoDetailActivity2 a;
        synchronized (AppRun.server.requests) {  // the stand-in answers only once this is let go
            a = AppRun.launch(VideoDetailActivity2.class, detail(VideoDetailActivity2.class, 2));
            a.findViewById(R.id.videodetail2_down).performClick();
            // Inside the lock the detail has not come, so the tap has no link and starts nothing.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        waitText(a, R.id.videodetail2_title, "山城来信");
        a.findViewById(R.id.videodetail2_down).performClick();
        // Once the title shows, the same tap opens the film 2 Baidu link passed as INWEB.
        assertEquals("http://pan.example/s/2", shadowOf(a).getNextStartedActivity().getStringExtra("INWEB"));
    }

    /**
     * Only an exact match of a message under this tag counts.
     */
    static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(l.msg)) return true;
        }
        return false;
    }

    @Test
    public void downloadFallsBackToClipboardAndBaiduNeedsItsApp() throws Exception {
        AppRun.api();
        VideoDetailActivity2 a = openDetail2(2, "山城来信");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        // no downloader: the link goes to the clipboard and the prompt shows
        a.findViewById(R.id.videodetail2_down).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(R.id.downselect_xunlei).performClick();
        // With no downloader installed, choosing Thunder starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        ClipData clip = cm.getPrimaryClip();
        // The clip holds two items: the URL as text, and an intent carrying the same URL as its
        // url extra.
        assertEquals("http://files.example/files/film2.mp4", clip.getItemAt(0).getText().toString());
        assertEquals("http://files.example/files/film2.mp4", clip.getItemAt(1).getIntent().getStringExtra("url"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt is a second dialog, distinct from the selection dialog.
        assertTrue(prompt != select && prompt.isShowing());
        prompt.findViewById(R.id.xunlei_confirmbtn).performClick();
        assertFalse(prompt.isShowing());

        // too old a downloader: the same
        installDownloader(10609);
        // A dummy clip is set first, so the URL read below must come from this tap.
        cm.setPrimaryClip(ClipData.newPlainText("x", "x"));
        a.findViewById(R.id.videodetail2_down).performClick();
        // The same selection dialog object comes back, so its Thunder button is tapped again.
        select.findViewById(R.id.downselect_xunlei).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("http://files.example/files/film2.mp4", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The same prompt dialog is shown again for the too-old downloader.
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.xunlei_close).performClick();
        assertFalse(prompt.isShowing());

        // Baidu without its app: refused; with it: the Baidu link opens in WebActivity
        a.findViewById(R.id.videodetail2_down).performClick();
        select.findViewById(R.id.downselect_baiduyun).performClick();
        // Baidu with no netdisk app installed shows a toast and starts nothing.
        assertEquals("请先下载百度云", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A netdisk activity with a MAIN/LAUNCHER filter is registered so the package manager
        // reports the Baidu app as launchable.
        ComponentName netdisk = new ComponentName("com.baidu.netdisk", "com.baidu.netdisk.MainActivity");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(netdisk);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(netdisk, launcher);
        a.findViewById(R.id.videodetail2_down).performClick();
        select.findViewById(R.id.downselect_baiduyun).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://pan.example/s/2", web.getStringExtra("INWEB"));
        assertEquals("百度云", web.getStringExtra("INRELNAME"));
        // The check box was never ticked in this test, so DOWNSELECT stays empty.
        assertEquals("", PrefsUtil.getString("DOWNSELECT"));
    }

    /** A related picture tapped before the detail has come does nothing; once it has come, it opens that film. */
    @Test
    public void relatedTappedBeforeDetailLoads() throws Exception {
        AppRun.api();
        VideoDetailActivity a;
        synchronized (AppRun.server.requests) {  // the stand-in answers only once this is let go
            // Film 3's first related picture is film 1, as the check after loading shows.
            a = AppRun.launch(VideoDetailActivity.class, detail(VideoDetailActivity.class, 3));
            a.findViewById(R.id.videodetail_img1).performClick();
            // With the answer held back, the related picture has no film behind it yet, so the tap
            // starts nothing.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        CollectTest.waitLoaded(a);
        a.findViewById(R.id.videodetail_img1).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("INID", -1));
    }

    /** A detail page (either one) whose server answers 502 says 网络错误 and hides its loading view, instead of parsing the error page. */
    @Test
    public void detailBadGateway() throws Exception {
        AppRun.api();
        // Both launches run inside throughBadGateway, so each page meets a 502 in place of the
        // detail.
        AppRun.throughBadGateway(new Callable<Void>() {
            public Void call() {
                VideoDetailActivity a = AppRun.launch(VideoDetailActivity.class, detail(VideoDetailActivity.class, 3));
                AppRun.untilToast("网络错误", 8000);
                // The loading view ends INVISIBLE rather than GONE.
                assertEquals(View.INVISIBLE, a.findViewById(R.id.videodetail_load_rel).getVisibility());
                // The toasts are cleared so that the second untilToast has to see a new 网络错误 from
                // VideoDetailActivity2, not the first page's.
                ShadowToast.reset();
                VideoDetailActivity2 a2 = AppRun.launch(VideoDetailActivity2.class, detail(VideoDetailActivity2.class, 1));
                AppRun.untilToast("网络错误", 8000);
                assertEquals(View.INVISIBLE, a2.findViewById(R.id.videodetail2_load_rel).getVisibility());
                return null;
            }
        });
    }
}
