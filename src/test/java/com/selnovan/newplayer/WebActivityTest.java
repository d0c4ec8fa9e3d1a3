/*
 * Robolectric tests of WebActivity in which the test plays the web engine. open() launches the
 * activity with the given extras, and each test then takes the WebViewClient, WebChromeClient or
 * DownloadListener that the activity set on its WebView and calls it the way the engine would. The
 * results are read back from shared state: LocalDataDao's collections and play history, the latest
 * toast, the shadow package manager, DownloadManager and started intents, and the requests that
 * AppRun.server recorded. finish() replays a loaded page in a fixed order (history, title, then
 * onPageFinished) and idles the main looper after each callback, so work the activity posts has
 * run before the next assertion.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovan.newplayer.activities.WebActivity;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.service.DownInfoService;
import com.selnovan.newplayer.util.AppConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/** The in-app browser, opened with the extras its callers give; the test plays the web engine's part. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebActivityTest {

    /**
     * The shadow of this application is where started services, DownloadManager requests and
     * installed packages are read back or set up.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Loads INWEB under the INRELNAME title, records each finished page, toggles the favourite, Back walks the history. */
    @Test
    public void browse() {
        String first = "http://video.example/s/2", second = "http://video.example/s/4";
        WebActivity web = open(new Intent().putExtra("INWEB", first).putExtra("INRELNAME", "h15 网盘"));
        WebView view = (WebView) web.findViewById(R.id.web_webview);
        assertEquals(first, shadowOf(view).getLastLoadedUrl());
        // INRELNAME fills the title bar before any page has loaded, so the title seen here comes
        // from the extra and not from a page.
        assertEquals("h15 网盘", ((TextView) web.findViewById(R.id.web_title)).getText().toString());

        finish(view, first, "h15 第一页");
        // The title given by onReceivedTitle is stored in the play history under the page URL.
        assertEquals("h15 第一页", title(first));
        ImageView fav = (ImageView) web.findViewById(R.id.web_soucang);
        // The icon starts as shoucang because the page is not yet in the collections.
        assertEquals(R.mipmap.shoucang, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertNotNull(LocalDataDao.findCollection(first));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.yishoucang, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertNull(LocalDataDao.findCollection(first));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.shoucang, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();

        // On the shadow, loadUrl only records the URL. The load itself is reported by finish() on
        // the next line.
        view.loadUrl(second);
        finish(view, second, "h15 第二页");
        assertEquals("h15 第二页", title(second));
        // The icon is back to shoucang on a page that is not collected, so the icon follows the
        // current page and not the last click.
        assertEquals(R.mipmap.shoucang, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(LocalDataDao.findCollection(first));
        assertNotNull(LocalDataDao.findCollection(second));

        // History holds [first, second] with second current. Back steps to first and keeps the
        // activity open; at first there is nothing to go back to, so the next Back finishes it.
        AppRun.back(web);
        assertEquals(first, view.getUrl());
        assertFalse(web.isFinishing());
        AppRun.back(web);
        assertTrue(web.isFinishing());
    }

    /** A download link (film page opened from a comment link with its id): DownInfoService posts api/countdown, DownloadManager gets the file. */
    @Test
    public void downloadLink() throws Exception {
        WebActivity web = open(new Intent().putExtra("INWEB", "http://video.example/s/3")
                .putExtra("INVIDEOID", 3).putExtra("INVIDEONAME", "h15-film"));
        WebView view = (WebView) web.findViewById(R.id.web_webview);
        String file = "http://files.example/files/film3.mp4";
        // The engine passes a link it will not show to the download listener. Here the user agent
        // and content disposition are empty, the MIME type is video/mp4 and the length is 32768.
        shadowOf(view).getDownloadListener().onDownloadStart(file, "", "", "video/mp4", 32768);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The activity closes itself as soon as the download has been queued.
        assertTrue(web.isFinishing());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The request is looked up by the id read from the DownloadManager query cursor, not by a
        // position in the queue.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertEquals(file, request.getUri().toString());
        // The destination is AppConstants.downloadDir joined with the last segment of the file
        // URL, here film3.mp4.
        assertEquals(new File(AppConstants.downloadDir, "film3.mp4").getPath(), request.getDestination().getPath());

        // The activity only starts DownInfoService. Robolectric does not run started services by
        // itself, so the test builds the service from that intent and delivers the command, with
        // flags 0 and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownInfoService.class.getName(), start.getComponent().getClassName());
        // The request count taken before the service runs lets untilHit and hit look only at
        // requests made after this point, ignoring any from earlier steps. untilHit is given a
        // limit of 5000.
        final int before = AppRun.server.requests.size();
        Robolectric.buildService(DownInfoService.class, start).create().startCommand(0, 1);
        AppRun.untilHit("/api/countdown", before, 5000);
        // The id posted to api/countdown is the INVIDEOID extra, 3, sent as a string.
        assertEquals("3", new JSONObject(AppRun.hit("/api/countdown", before).body).getString("id"));
    }

    /** baiduyun:// links and the open-app button start Baidu Netdisk once it is installed; before that nothing starts. */
    @Test
    public void baiduNetdisk() {
        WebActivity web = open(new Intent().putExtra("INWEB", "http://video.example/s/6").putExtra("INRELNAME", "h15 链接"));
        WebView view = (WebView) web.findViewById(R.id.web_webview);
        web.findViewById(R.id.open_app).performClick();
        // Before the package is installed, the open-app button starts nothing.
        assertNull(shadowOf(web).getNextStartedActivity());

        // The package is registered along with a MAIN/LAUNCHER activity so the package manager can
        // resolve an entry activity for com.baidu.netdisk. The started intents must name that
        // activity.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.baidu.netdisk";
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName main = new ComponentName("com.baidu.netdisk", "com.baidu.netdisk.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        String link = "baiduyun://share/h15abc";
        // The link goes through shouldOverrideUrlLoading, the path the engine takes for a
        // navigation. It must start Baidu Netdisk with the link as the intent data.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(link));
        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertEquals(link, started.getDataString());
        // A single link starts a single activity.
        assertNull(shadowOf(web).getNextStartedActivity());

        web.findViewById(R.id.open_app).performClick();
        assertEquals(main, shadowOf(web).getNextStartedActivity().getComponent());
    }

    /** A failing part of the page leaves it shown; the page itself failing shows the error view. */
    @Test
    public void loadError() {
        String page = "http://video.example/s/999";
        WebActivity web = open(new Intent().putExtra("INWEB", page));
        WebView view = (WebView) web.findViewById(R.id.web_webview);
        // The failing page is pushed as the WebView's current URL, so an error on that URL can be
        // told apart from one on another resource.
        shadowOf(view).pushEntryToHistory(page);
        View error = web.findViewById(R.id.web_error_rel);
        WebResourceError failed = new WebResourceError() {
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // request() always reports isForMainFrame as true, so the only difference between the two
        // errors is the URL. This one is for a stylesheet that is not the current page, and it
        // must leave the page shown.
        shadowOf(view).getWebViewClient().onReceivedError(view, request("http://video.example/h15.css"), failed);
        AppRun.idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        shadowOf(view).getWebViewClient().onReceivedError(view, request(page), failed);
        AppRun.idle();
        // Once the page itself fails, the WebView becomes INVISIBLE rather than GONE, and the
        // error layout is shown in its place.
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    private WebActivity open(Intent extras) {
        // setClass points the caller's extras intent at WebActivity, so callers only need to add
        // extras.
        return AppRun.launch(WebActivity.class, extras.setClass(app, WebActivity.class));
    }

    /** What the engine does when a page has loaded: history entry, title, then onPageFinished. */
    private static void finish(WebView view, String url, String title) {
        ShadowWebView shadow = shadowOf(view);
        // The history entry is pushed before the callbacks so that the WebView's URL and history
        // already show the page when the activity handles onReceivedTitle and onPageFinished.
        shadow.pushEntryToHistory(url);
        shadow.getWebChromeClient().onReceivedTitle(view, title);
        // Idling between the two callbacks runs whatever the title callback posted before
        // onPageFinished arrives.
        AppRun.idle();
        shadow.getWebViewClient().onPageFinished(view, url);
        AppRun.idle();
    }

    /**
     * Looks up the play history entry whose phone field equals the URL and returns its avatar
     * field, which is where the page title is stored. Returns null if no entry matches.
     */
    private static String title(String url) {
        for (com.selnovan.newplayer.model.Profile p : LocalDataDao.getPlayHistory()) {
            if (url.equals(p.phone)) return p.avatar;
        }
        return null;
    }

    /**
     * A fixed request for tests: a main-frame GET with a user gesture, no redirect and no headers.
     * Only the URL varies.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
