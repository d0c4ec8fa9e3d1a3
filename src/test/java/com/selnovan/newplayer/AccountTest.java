package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.newplayer.activities.AlterPwdActivity;
import com.selnovan.newplayer.activities.DownLoaclActivity;
import com.selnovan.newplayer.activities.EditPersonDataActivity;
import com.selnovan.newplayer.activities.LoginActivity;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.RegisterActivity;
import com.selnovan.newplayer.activities.RegisterActivity2;
import com.selnovan.newplayer.activities.SetActivity;
import com.selnovan.newplayer.fragments.Mine_Frg;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.PrefsUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.api.ApiServer;

/** Register, login (new and old screens), profile and change-password stages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    /**
     * Covers the whole sign-up path: the login screen's new-user link carries the typed name into
     * RegisterActivity2, and registration finishes with result 320 and the name. Given that
     * result, the login screen then finishes with 321.
     */
    @Test
    public void registerFromLoginLinkLogsInAndReturns() throws Exception {
        String name = unique("reg");
        LoginActivity2 login = AppRun.launch(LoginActivity2.class);
        AppRun.type(login, R.id.login2_user_edit, name);
        login.findViewById(R.id.login2_newuser).performClick();
        // Takes the intent the link click started, which is then launched by hand as the system
        // would launch it.
        Intent sent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity2.class.getName(), sent.getComponent().getClassName());
        RegisterActivity2 reg = AppRun.launch(RegisterActivity2.class, sent);
        EditText user = (EditText) reg.findViewById(R.id.regisster2_user_edit);
        EditText nick = (EditText) reg.findViewById(R.id.regisster2_nickname_edit);
        EditText pwd = (EditText) reg.findViewById(R.id.regisster2_password_edit);
        assertEquals(name, user.getText().toString());
        // IME send on each field moves on to the next one
        user.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(nick.isFocused());
        nick.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(pwd.isFocused());
        // a clear button shows with text and empties its field
        AppRun.type(reg, R.id.regisster2_nickname_edit, "xx");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.regisster2_nicakname_clear).getVisibility());
        reg.findViewById(R.id.regisster2_nicakname_clear).performClick();
        assertEquals("", nick.getText().toString());
        // show / hide password
        reg.findViewById(R.id.regisster2_showpwd_img).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        AppRun.type(reg, R.id.regisster2_nickname_edit, "小九");
        AppRun.type(reg, R.id.regisster2_password_edit, "pw9");
        reg.findViewById(R.id.regisster2_login_btn).performClick();
        // The screen finishes only after the server's reply, so this polls for up to 8 seconds.
        waitFinished(reg);
        assertEquals(320, shadowOf(reg).getResultCode());
        Intent regResult = shadowOf(reg).getResultIntent();
        assertEquals(name, regResult.getStringExtra("reguser"));
        assertEquals("小九", PrefsUtil.getString("NICKNAME"));
        assertEquals(name, PrefsUtil.getString("USERNAME"));
        // the password is kept only as its hash, which still opens the local videos' lock
        assertNotEquals("pw9", PrefsUtil.getString("PWD"));
        // Turning the lock on first makes the local videos screen ask for the password, which is
        // then typed in plain.
        PrefsUtil.setSuo(true);
        DownLoaclActivity local = LocalVideosTest.openGroup("QQ");
        AppRun.password("pw9");
        assertEquals(View.INVISIBLE, local.findViewById(R.id.local2_suoding_rel).getVisibility());
        // Registration also leaves a stored token and a positive token id.
        assertFalse(PrefsUtil.getString("TOKEN").isEmpty());
        assertTrue(PrefsUtil.getInt("TOKENID") > 0);
        // back on the login screen, which logs in and returns to its caller
        shadowOf(login).receiveResult(sent, 320, regResult);
        assertTrue(login.isFinishing());
        assertTrue(PrefsUtil.isLogin());
        assertEquals(321, shadowOf(login).getResultCode());
        assertEquals(name, shadowOf(login).getResultIntent().getStringExtra("INNAME"));
        // The last signup request, decrypted, shows the nickname was sent as a JSON field.
        assertTrue(hit("/api/signup").contains("\"nickname\":\"小九\""));
    }

    /**
     * The first tap has no nickname and must be refused on the device; the second uses a name
     * signUp already took and must be refused by the server.
     */
    @Test
    public void registerRefusesEmptyFieldAndTakenName() throws Exception {
        String name = unique("taken");
        signUp(name, "pw", "先来");
        RegisterActivity2 reg = AppRun.launch(RegisterActivity2.class, new Intent().putExtra("user", name));
        int before = AppRun.server.requests.size();
        AppRun.type(reg, R.id.regisster2_password_edit, "pw2");
        reg.findViewById(R.id.regisster2_login_btn).performClick();
        assertEquals("账号、密码和昵称不能为空", ShadowToast.getTextOfLatestToast());
        // An unchanged request count shows the empty-field check ran before any network call.
        assertEquals(before, AppRun.server.requests.size());
        AppRun.type(reg, R.id.regisster2_nickname_edit, "后到");
        reg.findViewById(R.id.regisster2_login_btn).performClick();
        AppRun.untilToast("用户名已存在", 8000);
        assertFalse(reg.isFinishing());
        // No token was stored, so the refused sign-up did not log the user in.
        assertEquals("", PrefsUtil.getString("TOKEN"));
    }

    @Test
    public void loginSavesAccountAndReturnsResult() throws Exception {
        String name = unique("login");
        signUp(name, "secret", "登录者");
        LoginActivity2 login = AppRun.launch(LoginActivity2.class);
        AppRun.type(login, R.id.login2_user_edit, name);
        ((EditText) login.findViewById(R.id.login2_user_edit)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(login.findViewById(R.id.login2_password_edit).isFocused());
        AppRun.type(login, R.id.login2_password_edit, "secret");
        // the keyboard's send key on the password field logs in
        ((EditText) login.findViewById(R.id.login2_password_edit)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFinished(login);
        assertEquals(321, shadowOf(login).getResultCode());
        assertEquals(name, shadowOf(login).getResultIntent().getStringExtra("INNAME"));
        assertTrue(PrefsUtil.isLogin());
        assertEquals(name, PrefsUtil.getString("USERNAME"));
        assertNotEquals("secret", PrefsUtil.getString("PWD"));
        assertEquals("登录者", PrefsUtil.getString("NICKNAME"));
        // The token is stored whole, 32 characters long.
        assertEquals(32, PrefsUtil.getString("TOKEN").length());
        assertTrue(PrefsUtil.getInt("TOKENID") > 0);
    }

    /**
     * Three refusals on one screen: a wrong password answered by the server, an empty field caught
     * on the device, and a request that cannot reach the server.
     */
    @Test
    public void loginRefusesWrongPasswordEmptyFieldsAndNetworkFailure() throws Exception {
        String name = unique("wrong");
        signUp(name, "right", "错");
        LoginActivity2 login = login(name, "bad");
        AppRun.untilToast("密码错误", 8000);
        assertFalse(login.isFinishing());
        assertFalse(PrefsUtil.isLogin());

        // Clearing the password is enough to trip the empty-field check.
        AppRun.type(login, R.id.login2_password_edit, "");
        login.findViewById(R.id.login2_login_btn).performClick();
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());

        // no route to the server: the proxy points at a closed port
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            AppRun.type(login, R.id.login2_password_edit, "right");
            login.findViewById(R.id.login2_login_btn).performClick();
            AppRun.untilToast("登录失败，请检查网络", 8000);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // A network failure leaves the user logged out.
        assertFalse(PrefsUtil.isLogin());
    }

    /**
     * Covers the older login path started from the Mine tab: the login screen's finishing result
     * is handed back to the host, which then shows a name on the tab.
     */
    @Test
    public void oldLoginReturnsNameToMineTab() throws Exception {
        // A bare FragmentActivity with a container made in code hosts the fragment. commitNow
        // attaches it at once so its views can be found below.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout box = new LinearLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), Mine_Frg.newInstance("我的")).commitNow();
        host.findViewById(R.id.mine_login_lin).performClick();
        Intent sent = shadowOf(host).getNextStartedActivity();
        LoginActivity login = AppRun.launch(LoginActivity.class, sent);
        login.findViewById(R.id.login_newuser).performClick();
        // The old register screen is opened from the login link only to check its send-code
        // button's toast.
        RegisterActivity reg = (RegisterActivity) AppRun.follow(login);
        reg.findViewById(R.id.register_send_txt).performClick();
        assertEquals("验证码", ShadowToast.getTextOfLatestToast());
        AppRun.type(login, R.id.login_user_edit, "a");
        AppRun.type(login, R.id.login_pwd_edit, "b");
        login.findViewById(R.id.login_loginbtn).performClick();
        // Runs main-looper tasks due within the next 2 seconds of looper time before checking that
        // login finished.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(login.isFinishing());
        // Passes login's code and intent back to the host as the system would, so the Mine tab
        // handles the result.
        shadowOf(host).receiveResult(sent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("瓜皮怪人", ((TextView) host.findViewById(R.id.mine_logintip)).getText().toString());
    }

    /**
     * Walks the profile editor after a real login: saving a nickname, choosing a sex, a save
     * refused for an expired token, and the change-password panels.
     */
    @Test
    public void profileNicknameSexAndPasswordStages() throws Exception {
        String name = unique("prof");
        signUp(name, "pw", "旧名");
        // Logging in first stores the token and nickname that the editor reads.
        waitFinished(login(name, "pw"));
        SetActivity set = AppRun.launch(SetActivity.class);
        set.findViewById(R.id.set_edit_rel).performClick();
        EditPersonDataActivity edit = (EditPersonDataActivity) AppRun.follow(set);
        assertEquals(name, AppRun.text(edit, R.id.edit_zhanghao_txt));
        assertEquals("旧名", AppRun.text(edit, R.id.edit_nicheng_edit));
        AppRun.type(edit, R.id.edit_nicheng_edit, "新名");
        edit.findViewById(R.id.edit_save_txt).performClick();
        // A toast on tap announces the save, and the reply's toast replaces it later.
        assertEquals("正在保存昵称", ShadowToast.getTextOfLatestToast());
        AppRun.untilToast("修改成功", 8000);
        assertEquals("新名", PrefsUtil.getString("NICKNAME"));
        // Writes target/screens/h9-profile.png; nothing is asserted on it.
        AppRun.screenshot(edit, "h9-profile");
        assertTrue(hit("/api/resetnickname").contains("\"nickname\":\"新名\""));

        edit.findViewById(R.id.edit_female).performClick();
        assertEquals("选择了女性", ShadowToast.getTextOfLatestToast());

        // an expired token is answered with 500
        PrefsUtil.saveString("TOKEN", "expired");
        AppRun.type(edit, R.id.edit_nicheng_edit, "再改");
        edit.findViewById(R.id.edit_save_txt).performClick();
        AppRun.untilToast("保存失败", 8000);
        // A refused save keeps the nickname from the last good save.
        assertEquals("新名", PrefsUtil.getString("NICKNAME"));

        edit.findViewById(R.id.edit_changpwd_rel).performClick();
        AlterPwdActivity alter = (AlterPwdActivity) AppRun.follow(edit);
        // Each button switches to the next panel in order (verify, then new password, then
        // success), checked here only by visibility.
        alter.findViewById(R.id.alterpwd_yz_btn).performClick();
        assertEquals(View.GONE, alter.findViewById(R.id.alterpwd_yz_lin).getVisibility());
        assertEquals(View.VISIBLE, alter.findViewById(R.id.alterpwd_xiugai_rel).getVisibility());
        alter.findViewById(R.id.alterpwd_newpwd_btn).performClick();
        assertEquals(View.GONE, alter.findViewById(R.id.alterpwd_xiugai_rel).getVisibility());
        assertEquals(View.VISIBLE, alter.findViewById(R.id.alterpwd_success_rel).getVisibility());
    }

    // ------------------------------------------------------------ helpers

    static String unique(String what) {
        return "h9" + what + System.nanoTime() % 1000000000L;
    }

    /** Makes an account on the API stand-in as RegisterActivity2 would. */
    static void signUp(String user, String pwd, String nick) throws Exception {
        // The request carries the JSON of the three fields, encrypted, as the form field msg. The
        // reply is decrypted and trimmed, and its c field must be 200.
        String msg = AesCipher.encrypt(new JSONObject().put("username", user).put("password", pwd).put("nickname", nick).toString());
        Request r = new Request.Builder().url("http://api.example/api/signup")
                .post(new FormEncodingBuilder().add("msg", msg).build()).build();
        // Runs synchronously on the test thread, so the account exists before this method returns;
        // the host is reached through the JVM's proxy settings.
        String answer = AesCipher.decrypt(new OkHttpClient().newCall(r).execute().body().string());
        assertEquals(200, new JSONObject(answer.trim()).getInt("c"));
    }

    /** Types and taps login on LoginActivity2, opened as its callers open it. */
    static LoginActivity2 login(String user, String pwd) {
        // Launched without an intent; the caller waits for the result or the toast.
        LoginActivity2 login = AppRun.launch(LoginActivity2.class);
        AppRun.type(login, R.id.login2_user_edit, user);
        AppRun.type(login, R.id.login2_password_edit, pwd);
        login.findViewById(R.id.login2_login_btn).performClick();
        return login;
    }

    /**
     * Polls, idling the main looper on each pass, until the activity is finishing, and fails after
     * 8 seconds.
     */
    static void waitFinished(final Activity a) {
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        }, 8000);
    }


    /** The decrypted body of the last request to the path. */
    static String hit(String path) {
        // Locks the request list while scanning it newest first, so a path hit several times
        // returns the latest body. A path with no request fails the test.
        synchronized (AppRun.server.requests) {
            for (int i = AppRun.server.requests.size() - 1; i >= 0; i--) {
                ApiServer.Hit h = AppRun.server.requests.get(i);
                if (h.uri.endsWith(path)) {
                    return h.body;
                }
            }
        }
        throw new AssertionError("no request to " + path);
    }

    @Test
    public void nicknameSaveWithoutNetworkSaysItFailed() throws Exception {
        AppRun.api();
        EditPersonDataActivity edit = AppRun.launch(EditPersonDataActivity.class);
        AppRun.type(edit, R.id.edit_nicheng_edit, "断网");
        // no route to the server: the proxy points at a closed port
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            edit.findViewById(R.id.edit_save_txt).performClick();
            AppRun.untilToast("保存失败", 8000);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
