/*
 * Robolectric tests drive the home screens (RootActivity, RootActivity2, RootActivity3 and
 * NewMarketActivity), MainActivity and the test activities. Each test launches an activity through
 * AppRun, clicks views, menu items or keys, and checks the next started activity or service
 * intent, the toasts and dialogs, and the requests recorded in AppRun.server.requests. Request
 * checks first take requests.size() as a mark, so only requests made after the action count. Tests
 * that change AppRun.server.data (the app versionCode, the categories or the films) undo the
 * change in a finally block, so later tests see the data unchanged.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selnovan.newplayer.activities.CollectActivity;
import com.selnovan.newplayer.activities.DownLoaclActivity;
import com.selnovan.newplayer.activities.FeedBackActivity;
import com.selnovan.newplayer.ijkplayer.activities.FileExplorerActivity;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.NewMarketActivity;
import com.selnovan.newplayer.activities.PlayHisActivity;
import com.selnovan.newplayer.activities.PreSaomiaoActivty;
import com.selnovan.newplayer.activities.RootActivity;
import com.selnovan.newplayer.activities.RootActivity2;
import com.selnovan.newplayer.activities.RootActivity3;
import com.selnovan.newplayer.activities.SeachActivity;
import com.selnovan.newplayer.activities.SetActivity;
import com.selnovan.newplayer.activities.TestActivity;
import com.selnovan.newplayer.activities.TestActvitiyScroll;
import com.selnovan.newplayer.activities.TestYZActivity;
import com.selnovan.newplayer.activities.TextListPlay;
import com.selnovan.newplayer.activities.VideoDetailActivity;
import com.selnovan.newplayer.activities.VideoDetailActivity2;
import com.selnovan.newplayer.fragments.Channel_Frg;
import com.selnovan.newplayer.fragments.Comic_Frg;
import com.selnovan.newplayer.fragments.Hot_Frg;
import com.selnovan.newplayer.fragments.Main_Frg;
import com.selnovan.newplayer.fragments.Mine_Frg;
import com.selnovan.newplayer.fragments.Movie_Frg;
import com.selnovan.newplayer.fragments.Second_ZX_ShouYe;
import com.selnovan.newplayer.fragments.TV_Frg;
import com.selnovan.newplayer.fragments.Variety_Frg;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.model.Update;
import com.selnovan.newplayer.qr.ui.CaptureActivity;
import com.selnovan.newplayer.service.SaomaioSevice;
import com.selnovan.newplayer.service.UpDateService;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;

import org.json.JSONArray;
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


import java.util.concurrent.Callable;

/** The other home screens (RootActivity2, RootActivity3, RootActivity, NewMarketActivity) and the test screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreensTest {

    /** RootActivity2: tabs paired with their pages, the 熱門 page and banner from api/index, 更多 to the category pages from api/vodlist, load more after a refresh. */
    @Test
    public void root2Pages() throws Exception {
        // The logged-in flag is set before launch; root2DrawerSearchUpdate leaves it unset and
        // expects the search button to open LoginActivity2.
        PrefsUtil.setLogin(true);
        final RootActivity2 a = AppRun.launch(RootActivity2.class);
        final ViewPager pager = (ViewPager) a.findViewById(R.id.rel_root2_viewpager);
        // The tabs and pages are checked only after the api/index data shows a row of type 电影.
        AppRun.untilShown(a, "main2_item_type: 电影");
        TabLayout tabs = (TabLayout) a.findViewById(R.id.rel_root2_tabs);
        // Tab i must carry titles[i] and hold pages[i]; for example, tab 1 is 喜劇 with a Comic_Frg.
        String[] titles = {"熱門", "喜劇", "動作", "愛情", "動畫"};
        Class<?>[] pages = {Main_Frg.class, Comic_Frg.class, Movie_Frg.class, TV_Frg.class, Variety_Frg.class};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertEquals(pages[i], item(pager, i).getClass());
        }

        // a film of a category row, and the first banner
        a.findViewById(R.id.main2_item_video1).performClick();
        // getNextStartedActivity removes the oldest unread start, so each click is followed by
        // exactly one read.
        Intent film = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity2.class.getName(), film.getComponent().getClassName());
        // The first film of the first category row has id 1, passed as the int extra INID.
        assertEquals(1, film.getIntExtra("INID", -1));
        // The first child of banner_guide_content is taken as the banner's pager, and its first
        // child as the first banner.
        ViewGroup bannerPager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.banner_guide_content)).getChildAt(0);
        bannerPager.getChildAt(0).performClick();
        Intent banner = shadowOf(a).getNextStartedActivity();
        JSONObject best = AppRun.film(banner.getIntExtra("INID", -1));
        assertTrue(AppRun.texts(a).contains(best.getString("name")));
        assertEquals("http://img.example/covers/" + best.getInt("id") + ".png", banner.getStringExtra("INPIC"));

        // 更多 of the first row goes to its tab, which lists the films of that category
        a.findViewById(R.id.main2_item_more).performClick();
        AppRun.idle();
        // 更多 of the first row switches the pager to tab 1, the page for that row's category.
        assertEquals(1, pager.getCurrentItem());
        final RecyclerView grid = (RecyclerView) item(pager, 1).getView().findViewById(R.id.comic_recy);
        // The grid must fill with 8 rows before its cells and requests are checked.
        AppRun.untilRows(grid, 8, 5000);
        // The match includes the quotes, so the body sends id 101 as a number but page_size and
        // page_num as strings.
        assertTrue(hit("\"id\":101,\"page_size\":\"12\",\"page_num\":\"1\""));
        assertEquals("夜航", ((TextView) grid.findViewById(R.id.common_item_txt)).getText().toString());
        grid.findViewById(R.id.common_item_icon).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("INID", -1));

        // Pull to refresh and load more are checked on the 喜劇 grid, the 综艺 grid (tv_recy, reached
        // through thirdRowMore) and the tab 2 grid (movie_recy).
        loadMoreAfterRefresh(grid);

        // thirdRowMore reads page 0's rows, so the pager goes back to the 熱門 page first.
        pager.setCurrentItem(0);
        loadMoreAfterRefresh((RecyclerView) thirdRowMore(pager).findViewById(R.id.tv_recy));
        pager.setCurrentItem(2);
        AppRun.idle();
        loadMoreAfterRefresh((RecyclerView) item(pager, 2).getView().findViewById(R.id.movie_recy));
    }

    /** RootActivity2 logged out: the drawer header, search and menu; the update check; QR asks for the camera. */
    @Test
    public void root2DrawerSearchUpdate() throws Exception {
        // The mark lets AppRun.hit look only at the requests made by this launch.
        int before = AppRun.server.requests.size();
        JSONObject app = AppRun.server.data.getJSONObject("app");
        // With the served versionCode raised to 99, the launch shows the update dialog; finally
        // puts back 1.
        app.put("versionCode", 99);
        try {
            final RootActivity2 a = AppRun.launch(RootActivity2.class);
            // The test continues only once a dialog exists, which means the update check has
            // answered.
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            }, 5000);
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            // Accepting the update must show the new_root_tip4 toast and start UpDateService.
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            assertEquals(a.getString(R.string.new_root_tip4), ShadowToast.getTextOfLatestToast());
            Intent service = shadowOf(a).getNextStartedService();
            // The launch can start other services first, so starts are read until the
            // UpDateService one is found. If there is none, service is null and the next line
            // fails.
            while (service != null && !UpDateService.class.getName().equals(service.getComponent().getClassName())) {
                service = shadowOf(a).getNextStartedService();
            }
            assertEquals("http://files.example/files/newplayer-1.0.apk", service.getStringExtra("INUPDATEURL"));
            // RootActivity2 sends its update check to vidapp.example, while NewMarketActivity uses
            // videos.example.
            assertEquals("https://vidapp.example/api/appupdate", AppRun.hit("/api/appupdate", before).uri);

            TextView name = (TextView) ((NavigationView) a.findViewById(R.id.rel_root2_navigation_view)).getHeaderView(0)
                    .findViewById(R.id.nav_header_txt);
            // The login flag is never set in this test, so the drawer header shows new_root_tip2.
            assertEquals(a.getString(R.string.new_root_tip2), name.getText().toString());
            a.findViewById(R.id.rel_root2_seach).performClick();
            // While logged out, search goes to LoginActivity2 through a start for result, so it is
            // read from the for-result record.
            assertEquals(LoginActivity2.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
            menu(a, R.id.rel_root2_navigation_view, R.id.navigation1_item_coll, CollectActivity.class);
            menu(a, R.id.rel_root2_navigation_view, R.id.navigation1_item_local, DownLoaclActivity.class);
            menu(a, R.id.rel_root2_navigation_view, R.id.navigation1_item_his, PlayHisActivity.class);
            menu(a, R.id.rel_root2_navigation_view, R.id.navigation1_item_feedback, FeedBackActivity.class);
            menu(a, R.id.rel_root2_navigation_view, R.id.navigation1_item_set, SetActivity.class);

            // The camera permission is granted before the QR click, so the click goes straight to
            // CaptureActivity.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            a.findViewById(R.id.rel_root2_qr).performClick();
            assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // This runs even when an assertion fails, so other tests see versionCode 1.
            app.put("versionCode", 1);
        }
    }

    /** RootActivity2 and RootActivity3 launch routing: INID (notification) to the detail, a data URI to the player. */
    @Test
    public void launchRouting() {
        // The same routing is checked for both home screens.
        for (Class<? extends Activity> c : new Class[]{RootActivity2.class, RootActivity3.class}) {
            // INID is sent as the string "3", and the detail must receive the int 3.
            Intent push = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("INID", "3");
            Intent detail = shadowOf(AppRun.launch(c, push)).getNextStartedActivity();
            assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(3, detail.getIntExtra("INID", -1));

            Uri file = Uri.parse("file:///sdcard/Movies/a.mp4");
            Intent view = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), c).setDataAndType(file, "video/mp4");
            // The activity is built directly rather than through AppRun.launch, so the controller
            // stays available for newIntent below.
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, view).setup();
            Intent play = shadowOf(ctl.get()).getNextStartedActivity();
            assertEquals(VideoActivity2.class.getName(), play.getComponent().getClassName());
            assertEquals(file, play.getData());

            // A new intent to the running activity must route again; INID "5" reaches the detail
            // as 5.
            ctl.newIntent(new Intent().putExtra("INID", "5"));
            assertEquals(5, shadowOf(ctl.get()).getNextStartedActivity().getIntExtra("INID", -1));
        }
    }

    /** RootActivity3: ShouYe_Frg loads api/index when online; search, drawer, the locked local tab, Back twice. */
    @Test
    public void root3() throws Exception {
        PrefsUtil.setLogin(true);
        // The local tab is locked, and the stored PWD is the AppUtils.hashPassword form of 8642,
        // the value entered below to unlock it.
        PrefsUtil.setSuo(true);
        PrefsUtil.saveString("PWD", AppUtils.hashPassword("8642"));
        final RootActivity3 a = AppRun.launch(RootActivity3.class);
        AppRun.untilShown(a, "main2_item_type: 电影");
        // RootActivity3's ShouYe_Frg asks vod-service.example for api/index.
        assertTrue(hit("vod-service.example/api/index"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.rel_shouyefrg_viewpager);
        // thirdRowMore leaves the pager on tab 3, and setCurrentItem(0) returns it to the first
        // page.
        thirdRowMore(pager);
        pager.setCurrentItem(0);

        a.findViewById(R.id.rel_shouyefrg_seach).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SeachActivity.class.getName(), search.getComponent().getClassName());
        // celan opens the drawer, and idle lets that finish before a drawer item is chosen.
        a.findViewById(R.id.rel_shouyefrg_celan).performClick();
        AppRun.idle();
        menu(a, R.id.rel_root3_navigation_view, R.id.navigation_item_his, PlayHisActivity.class);

        // the local tab asks for the password: a wrong one keeps it locked, the stored one opens it
        AHBottomNavigation nav = (AHBottomNavigation) a.findViewById(R.id.bottom_navigation);
        // Bottom tab 2 is the local tab, covered by local2_suoding_rel while locked.
        nav.setCurrentItem(2);
        AppRun.idle();
        View lock = a.findViewById(R.id.local2_suoding_rel);
        // A wrong password, 1111, must leave the lock overlay shown.
        AppRun.password("1111");
        assertTrue(lock.isShown());
        // Leaving the tab and coming back brings the password prompt again, this time for the
        // right password.
        nav.setCurrentItem(0);
        nav.setCurrentItem(2);
        AppRun.idle();
        AppRun.password("8642");
        assertFalse(lock.isShown());

        // Back twice leaves
        back(a);
        assertFalse(a.isFinishing());
        assertEquals("再按一次返回", ShadowToast.getTextOfLatestToast());
        back(a);
        assertTrue(a.isFinishing());
    }

    /** RootActivity3: a logout in its settings holds when the screen is started again. */
    @Test
    public void root3KeepsLogout() throws Exception {
        // A new account is signed up and logged in, so RootActivity3 starts logged in.
        String name = AccountTest.unique("out3");
        AccountTest.signUp(name, "pw", "三号");
        AccountTest.waitFinished(AccountTest.login(name, "pw"));
        RootActivity3 a = AppRun.launch(RootActivity3.class);
        menu(a, R.id.rel_root3_navigation_view, R.id.navigation_item_set, SetActivity.class);
        // The menu check above reads only the intent, so SetActivity is launched here to do the
        // logout.
        SetActivity set = AppRun.launch(SetActivity.class);
        set.findViewById(R.id.set_logout).performClick();
        // The logout takes effect only after its confirmation dialog is accepted.
        AppRun.confirm("登出後，將失去更好的觀影體驗，確認退出嗎？");
        // A new launch has to read the login state again, and it must show 未登錄 in the header.
        a = AppRun.launch(RootActivity3.class);
        assertFalse(PrefsUtil.isLogin());
        assertEquals("未登錄", ((TextView) ((NavigationView) a.findViewById(R.id.rel_root3_navigation_view)).getHeaderView(0)
                .findViewById(R.id.nav_header_txt)).getText().toString());
    }

    /** RootActivity: the four bottom tabs, and its search bar opening SeachActivity with the bar's text. */
    @Test
    public void root1() {
        RootActivity a = AppRun.launch(RootActivity.class);
        AHBottomNavigation nav = (AHBottomNavigation) a.findViewById(R.id.root_bottom_nav);
        Class<?>[] tabs = {Second_ZX_ShouYe.class, Hot_Frg.class, Channel_Frg.class, Mine_Frg.class};
        // The tabs are visited from 3 down to 0, so tab 0, the one shown at start, is also reached
        // by a switch. Each time, exactly one shown fragment in root_content must be the one for
        // that tab.
        for (int i = 3; i >= 0; i--) {
            nav.setCurrentItem(i);
            AppRun.idle();
            int shown = 0;
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.root_content && !f.isHidden()) {
                    assertEquals(tabs[i], f.getClass());
                    shown++;
                }
            }
            assertEquals(1, shown);
        }
        a.findViewById(R.id.root_seach_rel).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SeachActivity.class.getName(), search.getComponent().getClassName());
        // The search start passes the bar's text, 搜索, in ASEACH.
        assertEquals("搜索", search.getStringExtra("ASEACH"));
    }

    /** NewMarketActivity: its menu rows and drawer entries, the login header, the update check, the channel and the 24 h scan. */
    @Test
    public void newMarket() throws Exception {
        // The mark keeps update check requests made by earlier tests out of the lookup.
        int before = AppRun.server.requests.size();
        // The last scan time is set 25 hours back, more than 24 hours, so the launch must start
        // SaomaioSevice.
        PrefsUtil.setScanTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        JSONObject app = AppRun.server.data.getJSONObject("app");
        app.put("versionCode", 99);
        try {
            final NewMarketActivity a = AppRun.launch(NewMarketActivity.class);
            assertEquals(SaomaioSevice.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
            // The launch must store a QUEDAO (channel) value.
            assertNotNull(PrefsUtil.getString("QUEDAO"));
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null;
                }
            }, 5000);
            // This dialog's message is new_root_tip3; AppRun.message reads it from the shown
            // dialog.
            assertEquals(a.getString(R.string.new_root_tip3), AppRun.message(ShadowDialog.getLatestDialog()));
            assertEquals("https://videos.example/api/appupdate", AppRun.hit("/api/appupdate", before).uri);

            ListView list = (ListView) a.findViewById(R.id.newmarket_list);
            // rows[i] is the activity that list position i must open, and null positions are not
            // clicked. For example, position 4 opens PreSaomiaoActivty, and position 8 opens
            // TestActvitiyScroll.
            Class<?>[] rows = {null, CaptureActivity.class, null, CollectActivity.class, PreSaomiaoActivty.class, PlayHisActivity.class,
                    FeedBackActivity.class, SetActivity.class, TestActvitiyScroll.class};
            // Granted before the loop so that position 1 opens CaptureActivity directly.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            for (int i = 1; i < rows.length; i++) {
                if (rows[i] != null) {
                    // The click passes no view, with position and id both i.
                    list.performItemClick(null, i, i);
                    assertEquals(rows[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
                }
            }
            menu(a, R.id.newmarket_navigation_view, R.id.drawer3_item_local, DownLoaclActivity.class);
            menu(a, R.id.newmarket_navigation_view, R.id.drawer3_item_erweima, CaptureActivity.class);
            TextView name = (TextView) ((NavigationView) a.findViewById(R.id.newmarket_navigation_view)).getHeaderView(0)
                    .findViewById(R.id.nav_header_txt);
            assertEquals(a.getString(R.string.new_root_tip2), name.getText().toString());
            ((View) name.getParent()).performClick();
            assertEquals(LoginActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            app.put("versionCode", 1);
        }
    }

    /** MainActivity's two buttons, TestActivity, TestYZActivity's code check, TextListPlay and TestActvitiyScroll. */
    @Test
    public void testScreens() {
        // The fully qualified name is used for the package's own MainActivity.
        Activity main = AppRun.launch(com.selnovan.newplayer.MainActivity.class);
        main.findViewById(R.id.root_bt1).performClick();
        assertEquals(FileExplorerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.root_bt3).performClick();
        Intent test = shadowOf(main).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        // getNextStartedActivity and getNextStartedActivityForResult keep separate records, so
        // this reads the same TestActivity start again and checks that it carried options.
        assertNotNull(shadowOf(main).getNextStartedActivityForResult().options);
        AppRun.launch(TestActivity.class, test);

        TestYZActivity yz = AppRun.launch(TestYZActivity.class);
        // The editable field is the second child of scv_edittext.
        EditText code = (EditText) ((ViewGroup) yz.findViewById(R.id.scv_edittext)).getChildAt(1);
        TextView hint = (TextView) yz.findViewById(R.id.tv_text);
        assertEquals("输入验证码表示同意《用户协议》", hint.getText().toString());
        // A full wrong code, 1243, turns the hint into the red error text.
        code.setText("1243");
        assertEquals("验证码输入错误", hint.getText().toString());
        assertEquals(Color.RED, hint.getCurrentTextColor());
        // A partial 124 comes before the right code, 1234. The right code brings the hint back and
        // toasts the code.
        code.setText("124");
        code.setText("1234");
        assertEquals("输入验证码表示同意《用户协议》", hint.getText().toString());
        assertEquals("验证码是：1234", ShadowToast.getTextOfLatestToast());

        assertNotNull(AppRun.launch(TextListPlay.class).findViewById(R.id.testplay_list));
        assertFalse(AppRun.launch(TestActvitiyScroll.class).isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** 更多 of the 熱門 page's third row (综艺) goes to the third category's tab, which lists its films. */
    private static View thirdRowMore(ViewPager pager) {
        // The 熱門 page's rows are scrolled to position 3 so that the 综艺 row is laid out. Then every
        // laid-out row whose type text is 综艺 gets its 更多 clicked.
        RecyclerView rows = (RecyclerView) item(pager, 0).getView().findViewById(R.id.main2_recyc);
        rows.scrollToPosition(3);
        AppRun.idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("综艺".equals(((TextView) rows.getChildAt(i).findViewById(R.id.main2_item_type)).getText().toString())) {
                rows.getChildAt(i).findViewById(R.id.main2_item_more).performClick();
            }
        }
        AppRun.idle();
        // The 综艺 row is tied to tab 3.
        assertEquals(3, pager.getCurrentItem());
        final View page = item(pager, 3).getView();
        // The check waits for the page's first cell, because its films load after the switch.
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.common_item_txt) != null;
            }
        }, 5000);
        assertEquals("周末厨房", ((TextView) page.findViewById(R.id.common_item_txt)).getText().toString());
        return page;
    }

    /** Load more at the end asks page 3 (page 1 held 12 films); pull to refresh at the top asks page 1, after which load more asks page 3 again. */
    private static void loadMoreAfterRefresh(RecyclerView grid) throws Exception {
        // Two passes: the second checks that load more still asks for page 3 after a refresh has
        // reset the list. The numbers: page 1 held 12 films, and load more asks in blocks of 6, so
        // 12 / 6 = 2 blocks are already loaded and the next is page 3.
        for (int i = 0; i < 2; i++) {
            int before = AppRun.server.requests.size();
            // Calling the scroll listener with IDLE directly starts the end-of-list load without a
            // real scroll.
            grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            // Only requests with page_size 6 count as load more; page 1 uses 12.
            waitRequest(before, "\"page_size\":\"6\"");
            assertEquals("3", new JSONObject(AppRun.hit("api/vodlist", before).body).getString("page_num"));
            // The reply is applied before the pull, so the refresh does not overlap the load.
            AppRun.settle(300);
            before = AppRun.server.requests.size();
            pull(grid);
            waitRequest(before, "\"page_num\":\"1\"");
            AppRun.settle(300);
        }
    }

    /** The page at i, as the adapter holds it (instantiating it here would add a view the pager never lays out). */
    private static Fragment item(ViewPager pager, int i) {
        // The cast holds only while the pager's adapter is a FragmentStatePagerAdapter.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
    }

    /**
     * Returns true when any recorded request, in its toString form, contains part. The list's
     * monitor is held while scanning it, because requests are added to it as they come in.
     */
    private static boolean hit(String part) {
        synchronized (AppRun.server.requests) {
            for (stubs.api.ApiServer.Hit h : AppRun.server.requests) if (h.toString().contains(part)) return true;
        }
        return false;
    }

    /**
     * Waits until a request body recorded at index from or later contains part; older requests do
     * not count.
     */
    private static void waitRequest(final int from, final String part) {
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (AppRun.server.requests) {
                    for (int i = from; i < AppRun.server.requests.size(); i++) {
                        if (AppRun.server.requests.get(i).body.contains(part)) return true;
                    }
                }
                return false;
            }
        }, 5000);
    }

    /** A finger drawn down the list from its top. */
    private static void pull(View v) {
        // The events share one down time, and their event times rise. There are 19 moves at x 100,
        // from y 60 to y 1000 in steps of 50, before the up at 1000. They go to onTouchEvent
        // directly rather than through dispatch.
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            v.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.onTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        AppRun.idle();
    }

    private static void menu(Activity a, int navId, int itemId, Class<?> opens) {
        NavigationView nav = (NavigationView) a.findViewById(navId);
        // performIdentifierAction runs the item as if the user had picked it, with no flags.
        nav.getMenu().performIdentifierAction(itemId, 0);
        AppRun.idle();
        // Fails when the item starts nothing, because getNextStartedActivity then returns null.
        assertEquals(opens.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void back(Activity a) {
        // Back is sent to onKeyDown directly, the path the activity uses to count presses.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
    }

    /** RootActivity3 when api/index names three categories: the tab left without one shows its error tip. */
    @Test
    public void root3ThreeCategories() throws Exception {
        JSONArray cats = AppRun.server.data.getJSONArray("categories");
        // The last category is removed and later put back with put, which appends it, so the array
        // order is restored.
        Object last = cats.remove(cats.length() - 1);
        try {
            RootActivity3 a = AppRun.launch(RootActivity3.class);
            AppRun.untilShown(a, "main2_item_type: 电影");
            ViewPager pager = (ViewPager) a.findViewById(R.id.rel_shouyefrg_viewpager);
            // With three categories, tab 4 is left without one.
            pager.setCurrentItem(4);
            AppRun.idle();
            assertTrue(item(pager, 4).getView().findViewById(R.id.variety_error_tip).isShown());
        } finally {
            cats.put(last);
        }
    }

    /** A category page whose server answers 502 keeps its films and says so, on refresh and on load more. */
    @Test
    public void categoryPageBadGateway() throws Exception {
        PrefsUtil.setLogin(true);
        RootActivity2 a = AppRun.launch(RootActivity2.class);
        AppRun.untilShown(a, "main2_item_type: 电影");
        ViewPager pager = (ViewPager) a.findViewById(R.id.rel_root2_viewpager);
        pager.setCurrentItem(1);
        AppRun.idle();
        final RecyclerView grid = (RecyclerView) item(pager, 1).getView().findViewById(R.id.comic_recy);
        AppRun.untilRows(grid, 8, 5000);
        // AppRun.throughBadGateway runs the body while the server answers 502.
        AppRun.throughBadGateway(new Callable<Void>() {
            public Void call() {
                pull(grid);
                AppRun.untilToast("拉取數據失敗，服務器錯誤，建議重新登入", 5000);
                // Load more is checked by a rise in the toast count rather than by the toast's
                // text.
                final int toasts = ShadowToast.shownToastCount();
                grid.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
                AppRun.until(new Callable<Boolean>() {
                    public Boolean call() {
                        return ShadowToast.shownToastCount() > toasts;
                    }
                }, 5000);
                // Both failed loads must keep the 8 films already shown.
                assertEquals(8, grid.getAdapter().getItemCount());
                return null;
            }
        });
    }

    /** The 爱情 page of a category with ten films keeps pull to refresh and load more. */
    @Test
    public void varietyPageLoadsMore() throws Exception {
        // Six copies of film 0 are added, with ids 900 to 905 and cat 106. Each copy is parsed
        // from film 0's text, so it is a separate object, and the finally block removes exactly
        // the added entries.
        JSONArray films = AppRun.server.data.getJSONArray("films");
        int before = films.length();
        for (int i = 0; i < 6; i++) {
            JSONObject f = new JSONObject(films.getJSONObject(0).toString());
            films.put(f.put("id", 900 + i).put("cat", 106).put("name", "h23片" + i));
        }
        try {
            PrefsUtil.setLogin(true);
            RootActivity2 a = AppRun.launch(RootActivity2.class);
            AppRun.untilShown(a, "main2_item_type: 电影");
            ViewPager pager = (ViewPager) a.findViewById(R.id.rel_root2_viewpager);
            pager.setCurrentItem(4);
            AppRun.idle();
            final RecyclerView grid = (RecyclerView) item(pager, 4).getView().findViewById(R.id.variety_recy);
            // The 爱情 grid must show 12 rows before paging is exercised.
            AppRun.untilRows(grid, 12, 5000);
            loadMoreAfterRefresh(grid);
        } finally {
            while (films.length() > before) films.remove(films.length() - 1);
        }
    }

    /** RootActivity2 when the server sends only two categories: the five tabs are built, the missing ones empty. */
    @Test
    public void root2TwoCategories() throws Exception {
        JSONArray all = AppRun.server.data.getJSONArray("categories");
        // Only the first two served categories are kept, and finally puts back the original array.
        AppRun.server.data.put("categories", new JSONArray().put(all.get(0)).put(all.get(1)));
        try {
            RootActivity2 a = AppRun.launch(RootActivity2.class);
            final ViewPager pager = (ViewPager) a.findViewById(R.id.rel_root2_viewpager);
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    // The wait ends when the pager's adapter exists and reports all five tabs.
                    return pager.getAdapter() != null && pager.getAdapter().getCount() == 5;
                }
            }, 5000);
            // AppRun.field reads each page's category field. Tab 2 holds one whose versionCode
            // reads 102, and tab 4 holds null.
            assertEquals(102, ((Update) AppRun.field(item(pager, 2), "category")).versionCode);
            assertEquals(null, AppRun.field(item(pager, 4), "category"));
        } finally {
            AppRun.server.data.put("categories", all);
        }
    }
}
