/*
 * Exercises the settings and feedback screens against the shared stub server, checking what each
 * control stores through PrefsUtil, what it shows and which requests it sends. Dialogs are found
 * through ShadowDialog.getLatestDialog. When a dialog follows a server reply, waitDialog waits for
 * a new, showing AlertDialog. The update test puts the server's app version back in a finally
 * block. The logout test uses AccountTest helpers to create and log in an account first.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.selnovan.newplayer.activities.FeedBackActivity;
import com.selnovan.newplayer.activities.SetActivity;
import com.selnovan.newplayer.service.UpDateService;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.PrefsUtil;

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

/** The settings screen (SetActivity) and feedback (FeedBackActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    /**
     * Logged out, the edit row is GONE and the logout button INVISIBLE; each choice is checked
     * both on screen and in PrefsUtil, and a second launch must show the saved battery and
     * download choices.
     */
    @Test
    public void batteryDownloadSwitchesCacheAndVersion() throws Exception {
        SetActivity set = AppRun.launch(SetActivity.class);
        assertEquals("當前版本:1.0", AppRun.text(set, R.id.set_versioncode));
        assertEquals(View.GONE, set.findViewById(R.id.set_edit_rel).getVisibility());
        assertEquals(View.INVISIBLE, set.findViewById(R.id.set_logout).getVisibility());

        set.findViewById(R.id.set_battery_warn).performClick();
        Dialog battery = ShadowDialog.getLatestDialog();
        assertTrue(battery.isShowing());
        battery.findViewById(R.id.battery_20).performClick();
        assertFalse(battery.isShowing());
        // The battery choice is stored as the label text itself under DIANLIANG.
        assertEquals("20%", AppRun.text(set, R.id.set_battery_txt));
        assertEquals("20%", PrefsUtil.getString("DIANLIANG"));

        set.findViewById(R.id.set_downselect_rel).performClick();
        Dialog down = ShadowDialog.getLatestDialog();
        assertTrue(down.isShowing());
        assertEquals("迅雷", ((TextView) down.findViewById(R.id.selecticon_pic)).getText().toString());
        assertEquals("詢問", ((TextView) down.findViewById(R.id.selecticon_cancle)).getText().toString());
        // selecticon_camera stores bdyDownloadKey and its own label becomes the shown choice;
        // selecticon_pic, labelled 迅雷, stores xunleiDownloadKey.
        down.findViewById(R.id.selecticon_camera).performClick();
        assertFalse(down.isShowing());
        assertEquals(((TextView) down.findViewById(R.id.selecticon_camera)).getText().toString(), AppRun.text(set, R.id.set_downselect_txt));
        assertEquals(AppConstants.bdyDownloadKey, PrefsUtil.getString("DOWNSELECT"));
        set.findViewById(R.id.set_downselect_rel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selecticon_pic).performClick();
        assertEquals("迅雷", AppRun.text(set, R.id.set_downselect_txt));
        assertEquals(AppConstants.xunleiDownloadKey, PrefsUtil.getString("DOWNSELECT"));

        // Each switch is tapped once and both flags must end true, so both must start false.
        set.findViewById(R.id.set_nowifiplay_sw).performClick();
        set.findViewById(R.id.set_nowifitip_sw).performClick();
        assertTrue(PrefsUtil.isNowifi());
        assertTrue(PrefsUtil.isNowifiTip());

        // The cache size must show some text before clearing; after the confirm it reads 0.0.
        assertFalse(AppRun.text(set, R.id.set_battery_cachesize).isEmpty());
        set.findViewById(R.id.set_clean_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("0.0", AppRun.text(set, R.id.set_battery_cachesize));

        // a new visit shows what was saved
        SetActivity again = AppRun.launch(SetActivity.class);
        assertEquals("20%", AppRun.text(again, R.id.set_battery_txt));
        assertEquals("迅雷", AppRun.text(again, R.id.set_downselect_txt));
        AppRun.screenshot(again, "h9-settings");
    }

    /**
     * The server starts at versionCode 1, so the first check must report the app as current;
     * raising it to 2 brings the update prompt, and confirming starts UpDateService with the file
     * URL and shows the background download toast.
     */
    @Test
    public void updateCheckNoUpdateThenUpdate() throws Exception {
        int before = AppRun.server.requests.size();
        SetActivity set = AppRun.launch(SetActivity.class);
        set.findViewById(R.id.set_version_lin).performClick();
        AlertDialog none = waitDialog(null);
        assertEquals("已是最新版本", AppRun.message(none));
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JSONObject app = AppRun.server.data.getJSONObject("app");
        app.put("versionCode", 2);
        try {
            set.findViewById(R.id.set_version_lin).performClick();
            // Passing the dismissed no-update dialog makes the wait skip it, since it would
            // otherwise still be the latest.
            AlertDialog update = waitDialog(none);
            assertEquals("发现新版本，是否更新？", AppRun.message(update));
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle();
        } finally {
            app.put("versionCode", 1);
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpDateService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://files.example/files/newplayer-1.0.apk", service.getStringExtra("INUPDATEURL"));
        assertEquals("正在后台下载新版本", ShadowToast.getTextOfLatestToast());
        // The update check goes to the https endpoint shown, found among requests newer than
        // before.
        assertEquals("https://videohub.example/api/appupdate", AppRun.hit("/api/appupdate", before).uri);
    }

    /**
     * After signing up and logging in, the logout button is shown; confirming finishes the screen
     * with result code 215, turns the login flag off, sets TOKENID to -1 and empties the token,
     * user name and password.
     */
    @Test
    public void logoutClearsAccountAndReturnsResult() throws Exception {
        String name = AccountTest.unique("out");
        AccountTest.signUp(name, "pw", "走了");
        AccountTest.waitFinished(AccountTest.login(name, "pw"));
        SetActivity set = AppRun.launch(SetActivity.class);
        assertEquals(View.VISIBLE, set.findViewById(R.id.set_logout).getVisibility());
        set.findViewById(R.id.set_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(set.isFinishing());
        assertEquals(215, shadowOf(set).getResultCode());
        assertFalse(PrefsUtil.isLogin());
        assertEquals(-1, PrefsUtil.getInt("TOKENID"));
        assertEquals("", PrefsUtil.getString("TOKEN"));
        assertEquals("", PrefsUtil.getString("USERNAME"));
        assertEquals("", PrefsUtil.getString("PWD"));
    }

    /**
     * An empty submit only toasts and sends nothing, checked by the unchanged request count; with
     * text, the thanks toast and cleared field come at once, while the dialog waits for the server
     * reply.
     */
    @Test
    public void feedbackSendsTextAndThanks() throws Exception {
        FeedBackActivity fb = AppRun.launch(FeedBackActivity.class);
        int before = AppRun.server.requests.size();
        fb.findViewById(R.id.feedback_submit_btn).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppRun.server.requests.size());

        AppRun.type(fb, R.id.feedback_edit, "h9 画面卡顿");
        fb.findViewById(R.id.feedback_submit_btn).performClick();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppRun.text(fb, R.id.feedback_edit));
        AlertDialog thanks = waitDialog(null);
        assertEquals("反馈已提交", AppRun.message(thanks));
        assertTrue(AccountTest.hit("/api/feedback").contains("\"message\":\"h9 画面卡顿\""));
    }

    @Test
    public void feedbackLeftBeforeTheReplyShowsNoDialog() throws Exception {
        // Built with setup rather than AppRun.launch so the test holds the controller and can
        // drive pause, stop and destroy itself.
        ActivityController<FeedBackActivity> screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity fb = screen.get();
        final int before = AppRun.server.requests.size();
        AppRun.type(fb, R.id.feedback_edit, "h9 返回");
        fb.findViewById(R.id.feedback_submit_btn).performClick();
        // Right after submit the latest dialog is the progress dialog; leaving must dismiss it,
        // and after the reply no newer dialog may appear.
        Dialog progress = ShadowDialog.getLatestDialog();
        fb.findViewById(R.id.feedback_back_img).performClick();
        assertTrue(fb.isFinishing());
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Waits for the feedback request, then gives the reply half a second to be handled before
        // checking that no dialog replaced the progress one.
        AppRun.untilHit("/api/feedback", before, 8000);
        AppRun.settle(500);
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    /** Waits for an AlertDialog other than {@code old} to show. */
    private static AlertDialog waitDialog(final Dialog old) {
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The dialog must differ from old and be showing, so a dismissed earlier dialog
                // never counts; callers with no earlier dialog pass null.
                return d instanceof AlertDialog && d != old && d.isShowing();
            }
        }, 8000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
