/*
 * Drives a networked login screen. After both fields are filled, the username, password and the
 * QUEDAO preference are put into JSON, encrypted with AesCipher and posted through OkHttp as the
 * form field msg. The reply is decrypted; when its code c is 200, the token, token id, nickname,
 * username and a password hash are stored through PrefsUtil. loginSuccess then returns result 321
 * and finishes. OkHttp callbacks run off the main thread, so every UI step is posted to the
 * handler. A registration screen started with request code 322 can also end the login through
 * onActivityResult.
 */
package com.selnovan.newplayer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity2 extends AppCompatActivity {

    private ImageView backImage;
    private TextView newUserText;
    private EditText userEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private ImageView userClearImage;
    private ImageView pwdClearImage;
    private ImageView showPwdImage;
    private ProgressDialog progressDialog;
    /**
     * One client per activity, made in initViews and used for every login request.
     */
    private OkHttpClient httpClient;

    /**
     * Starts false and is flipped only by the eye icon in the click listener. It decides which
     * transformation the next tap applies.
     */
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId also calls requestWindowFeature, which Android accepts only before any
        // content is set, so it must run inside this call. initViews must then come before
        // setListeners, whose calls use the views it finds.
        setContentView(getLayoutId());
        initViews();
        initData();
        setListeners();
    }

    /**
     * Shared end point of a server login and of a returning registration. It marks the user as
     * logged in, returns result 321 with the name under INNAME and an empty string under
     * INICONURL, and finishes. With registration the name comes from getStringExtra, so it is null
     * when the reply lacks reguser.
     */
    private void loginSuccess(String username) {
        PrefsUtil.setLogin(true);
        Intent intent = new Intent();
        intent.putExtra("INNAME", username);
        intent.putExtra("INICONURL", "");
        LoginActivity2.this.setResult(321, intent);
        LoginActivity2.this.finish();
    }

    /**
     * Needs initViews to have run; otherwise every field used here is null.
     */
    protected void setListeners() {
        Login2EditorListener editorListener = new Login2EditorListener();
        userEdit.setOnEditorActionListener(editorListener);
        pwdEdit.setOnEditorActionListener(editorListener);


        Login2ClickListener clickListener = new Login2ClickListener();
        backImage.setOnClickListener(clickListener);
        newUserText.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        pwdClearImage.setOnClickListener(clickListener);
        userClearImage.setOnClickListener(clickListener);
        showPwdImage.setOnClickListener(clickListener);

        userEdit.addTextChangedListener(userTextWatcher);
        pwdEdit.addTextChangedListener(pwdTextWatcher);
    }

    class Login2EditorListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reacts to either the IME send action or an Enter key event. event is null for plain
            // IME actions, hence the null check before reading its key code.
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                switch (v.getId()) {
                    case R.id.login2_user_edit:
                        // Moves focus from the user field to the password field. The focusable
                        // flags are set first because requestFocus is refused by a view that
                        // cannot take focus.
                        pwdEdit.setFocusable(true);
                        pwdEdit.setFocusableInTouchMode(true);
                        pwdEdit.requestFocus();
                        break;
                    case R.id.login2_password_edit:
                        Log.i("zxc", "==================");
                        attemptLogin();
                        break;
                }
                // Returning true consumes the action so default handling is skipped. Any other
                // action or key falls through with false.
                return true;
            }
            return false;
        }
    }

    protected void initData() {
    }

    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.login2_backimg);
        newUserText = (TextView) findViewById(R.id.login2_newuser);
        userEdit = (EditText) findViewById(R.id.login2_user_edit);
        pwdEdit = (EditText) findViewById(R.id.login2_password_edit);
        loginButton = (Button) findViewById(R.id.login2_login_btn);
        userClearImage = (ImageView) findViewById(R.id.login2_user_clear);
        pwdClearImage = (ImageView) findViewById(R.id.login2_pwd_clear);
        showPwdImage = (ImageView) findViewById(R.id.login2_showpwd_img);
        progressDialog = new ProgressDialog(this);
        // Built once and reused for each attempt; attemptLogin shows it and the network callbacks
        // dismiss it.
        progressDialog.setMessage(getResources().getString(R.string.toast_login_tip1));

        httpClient = new OkHttpClient();
    }

    /**
     * Besides returning the layout, this hides the title bar and makes the window full screen, so
     * it has to be called before setContentView, as onCreate does.
     */
    public int getLayoutId() {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置设置窗口特征1 top图标不占空间
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.rel_login_view2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 322, the registration screen opened from the new-user link, is
        // handled. The result code is not consulted; a non-null data Intent alone leads to
        // loginSuccess with its reguser extra.
        switch (requestCode) {
            case 322:
                if (data != null) {
                    String user = data.getStringExtra("reguser");
                    loginSuccess(user);
                }
                break;
        }
    }

    private void attemptLogin() {
        String account = userEdit.getText().toString();
        String password = pwdEdit.getText().toString();
        // Both fields must be non-empty (neither null nor zero length per TextUtils.isEmpty)
        // before the dialog appears and the request is sent. Otherwise a toast is shown and
        // nothing is sent.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            progressDialog.show();
            login(account, password);
        } else {
            AppUtils.showToast(getResources().getString(R.string.toast_login_tip2));
        }
    }


    /**
     * Sends one asynchronous request and returns at once. username and password are final so the
     * callback can still use them when the reply arrives.
     */
    public void login(final String username, final String password) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("username", username);
            jb.put("password", password);
            // QUEDAO is read from preferences and put into the payload as it is.
            jb.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = null;
        try {
            // The whole JSON text is encrypted as one string, and the request carries only this
            // cipher text.
            msg = AesCipher.encrypt(jb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("msg", msg);
        // A form-encoded POST whose body holds that single field.
        Request request = new Request.Builder().url("http://player-api.example/api/login").post(body.build()).build();
        //新建一个Call对象
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request arg0, IOException e) {
                // OkHttp calls onFailure on a background thread when the request could not
                // complete, for example with no connection. The dialog and toast are therefore
                // posted to the main-thread handler.
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        AppUtils.showToast(getResources().getString(R.string.toast_login_tip3));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once, here, before the status is checked. An OkHttp body can be
                // consumed only once, and the string is needed on the success path.
                String result = response.body().string();
                // The dialog is dismissed for every response, whatever its status.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // Status 500 gets its own toast. Every other status, including other error codes,
                // goes on to decryption.
                if (response.code() == 500) {
                    // 返回了500,接口有错误
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(getResources().getString(R.string.toast_error6));
                        }
                    });
                } else {
                    Log.i("php", "=====登录上传成功======:" + response.code());
                    Log.i("php", "==============" + result);
                    try {
                        // Decryption runs on the callback thread; only the parsing below runs on
                        // the main thread. If decryption throws, the stack trace is printed and no
                        // toast follows, though the dialog dismissal is already posted.
                        final String decrypt = AesCipher.decrypt(result);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // trim drops whitespace around the decrypted text. The reply
                                    // must hold m and c; a missing key or bad JSON throws and ends
                                    // in the generic failure toast.
                                    JSONObject jb = new JSONObject(decrypt.trim());
                                    String msg = jb.getString("m");
                                    int c = jb.getInt("c");
                                    // Only c equal to 200 counts as success, and then d must hold
                                    // tokenid, token and nickname. Any other code shows the
                                    // server's own message m as the toast.
                                    if (c == 200) {
                                        JSONObject data = jb.getJSONObject("d");
                                        int tokenid = data.getInt("tokenid");
                                        String token = data.getString("token");
                                        String nickname = data.getString("nickname");
                                        Log.i("vvc", "nickname:" + nickname);
                                        // Each value is saved under a fixed preference key. The
                                        // password itself is not stored here, only the result of
                                        // AppUtils.hashPassword.
                                        PrefsUtil.saveInt("TOKENID", tokenid);
                                        PrefsUtil.saveString("TOKEN", token);
                                        PrefsUtil.saveString("PWD", AppUtils.hashPassword(password));
                                        PrefsUtil.saveString("NICKNAME", nickname);
                                        PrefsUtil.saveString("USERNAME", username);
                                        // Called last, after every preference is written, so the
                                        // values are in place when the activity finishes.
                                        loginSuccess(username);
                                    } else {
                                        AppUtils.showToast(msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showToast(getResources().getString(R.string.toast_login_tip3));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Bound to the main looper when the activity is created. Runnables given to post run directly
     * on that thread and skip handleMessage; only sent messages reach it, and each one dismisses
     * the dialog first.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            switch (msg.what) {
                // Message code 88 with a bundle marks the user logged in. It returns the bundle's
                // name and icon with the same result code 321 and extras that loginSuccess uses.
                case 88: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        PrefsUtil.setLogin(true);
                        Intent intent = new Intent();
                        intent.putExtra("INNAME", bundle.getString("name"));
                        intent.putExtra("INICONURL", bundle.getString("icon"));
                        LoginActivity2.this.setResult(321, intent);
                        LoginActivity2.this.finish();
                    }
                    break;
                }
            }
        }
    };

    // ============监听输入框变化=======
    private TextWatcher userTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->" + "count:" + count + ",start:" + start + ",after:" + after);
            if (start == 0 && after == 0 && count == s.length()) {
                if (userClearImage.getVisibility() != View.INVISIBLE) {
                    userClearImage.setVisibility(View.INVISIBLE);
                }
            } else {
                if (userClearImage.getVisibility() != View.VISIBLE) {
                    userClearImage.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TAG", "onTextChanged--------------->" + "count:" + count + ",start:" + start + ",before:" + before);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");
        }
    };

    private TextWatcher pwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->" + "count:" + count + ",start:" + start + ",after:" + after);
            if (start == 0 && after == 0 && count == s.length()) {
                if (pwdClearImage.getVisibility() != View.INVISIBLE) {
                    pwdClearImage.setVisibility(View.INVISIBLE);
                }
            } else {
                if (pwdClearImage.getVisibility() != View.VISIBLE) {
                    pwdClearImage.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TAG", "onTextChanged--------------->" + "count:" + count + ",start:" + start + ",before:" + before);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");
        }
    };

    /**
     * ==========================登陆按钮点击事件监听===================================
     */
    class Login2ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views are matched by id; an id not listed here does nothing.
            switch (v.getId()) {
                case R.id.login2_backimg: {
                    finish();
                    break;
                }
                case R.id.login2_user_clear: {
                    // setText("") triggers the watcher's whole-text case, which hides the clear
                    // icon again.
                    userEdit.setText("");
                    break;
                }
                case R.id.login2_showpwd_img: {
                    Log.i("sdf", "login2_showpwd_img");
                    // Each tap flips passwordVisible and swaps the icon and the transformation
                    // together, so the eye image always matches the field.
                    // PasswordTransformationMethod masks the characters;
                    // HideReturnsTransformationMethod shows them as plain text.
                    if (passwordVisible) {
                        passwordVisible = false;
                        showPwdImage.setImageResource(R.mipmap.eye_bukekan);
                        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordVisible = true;
                        showPwdImage.setImageResource(R.mipmap.eye_kekan);
                        pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
                }
                case R.id.login2_pwd_clear: {
                    pwdEdit.setText("");
                    break;
                }
                case R.id.login2_login_btn: {
                    attemptLogin();
                    break;
                }
                case R.id.login2_newuser: {
                    // The typed username, even when empty, is passed to RegisterActivity2 as the
                    // user extra. Request code 322 routes that activity's reply to
                    // onActivityResult.
                    String username = userEdit.getText().toString();
                    Intent intent = new Intent(LoginActivity2.this, RegisterActivity2.class);
                    intent.putExtra("user", username);
                    startActivityForResult(intent, 322);
                    break;
                }
            }
        }
    }
}
