/*
 * Shows a login form and imitates a successful login without sending anything. Once both fields
 * hold text, a progress dialog appears and a message is posted to the activity's handler with a
 * two-second delay. The handler dismisses the dialog and returns result code 321 to the caller,
 * with a fixed display name and icon URL under INNAME and INICONURL. Then it finishes. The typed
 * values are only checked for being empty and are not used after that. Two text watchers show or
 * hide each field's clear button, and one click listener dispatches on view id.
 */
package com.selnovan.newplayer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class LoginActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView userClearButton, pwdClearButton;
    private SimpleDraweeView iconView;
    private EditText userEdit, pwdEdit;
    private Button loginButton;
    private TextView newUserText, forgotPwdText;
    /**
     * Created once in initViews and shown by attemptLogin. The handler dismisses it whenever any
     * message arrives.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void initListeners() {
        // One listener instance serves all six clickable views and tells them apart by id in
        // onClick. Every field used here is assigned in initViews, so that must run first or these
        // calls fail on null.
        LoginClickListener listener = new LoginClickListener();
        backButton.setOnClickListener(listener);
        loginButton.setOnClickListener(listener);
        newUserText.setOnClickListener(listener);
        forgotPwdText.setOnClickListener(listener);
        userClearButton.setOnClickListener(listener);
        pwdClearButton.setOnClickListener(listener);
        // The watchers fire before each edit, so a clear button's visibility follows its field's
        // content from the first keystroke.
        pwdEdit.addTextChangedListener(pwdTextWatcher);
        userEdit.addTextChangedListener(userTextWatcher);
    }

    @Override
    protected void initData() {
        iconView.setImageURI(Uri.parse("res:// /2130837750"));
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.login_back);
        iconView = (SimpleDraweeView) findViewById(R.id.login_icon);
        userEdit = (EditText) findViewById(R.id.login_user_edit);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
        loginButton = (Button) findViewById(R.id.login_loginbtn);
        newUserText = (TextView) findViewById(R.id.login_newuser);
        forgotPwdText = (TextView) findViewById(R.id.login_fogpwd);
        userClearButton = (ImageView) findViewById(R.id.login_user_cancle);
        pwdClearButton = (ImageView) findViewById(R.id.login_pwd_cancle);
        // One dialog per activity, reused for every login attempt.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("登陆中");
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_login_view;
    }

    /**
     * Only emptiness is checked. A single space in each field passes, because TextUtils.isEmpty
     * treats only null or zero length as empty. The reply data is built here rather than derived
     * from the typed account.
     */
    private void attemptLogin() {
        String account = userEdit.getText().toString();
        String password = pwdEdit.getText().toString();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            progressDialog.show();
            // The message carries what = 3, the one case handleMessage reacts to, plus a bundle
            // with the name and icon the caller receives.
            Message msg = new Message();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putString("name", "瓜皮怪人");
            bundle.putString("icon", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1490251812&di=0fd812c379b48769663fbc2d889d9a35&imgtype=jpg&er=1&src=http%3A%2F%2Fwww.qqzhi.com%2Fuploadpic%2F2015-01-26%2F125435271.jpg");
            msg.setData(bundle);
            // The 2000 ms delay keeps the progress dialog on screen before the handler ends the
            // activity. Each press with both fields filled queues its own message.
            handler.sendMessageDelayed(msg, 2000);
        } else {
            AppUtils.showToast("登录失败,用户名或密码为空");
        }
    }

    /**
     * ==========================登陆按钮点击事件监听===================================
     */
    class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views are matched by resource id; a view id not listed here does nothing.
            switch (v.getId()) {
                case R.id.login_back: {
                    finish();
                    break;
                }
                // Clearing the text also fires this field's watcher, and its whole-text deletion
                // case hides the clear button again.
                case R.id.login_user_cancle: {
                    userEdit.setText("");
                    break;
                }
                case R.id.login_pwd_cancle: {
                    pwdEdit.setText("");
                    break;
                }
                case R.id.login_loginbtn: {
                    attemptLogin();
                    break;
                }
                case R.id.login_newuser: {
                    AppUtils.showToast("新用户注册");
                    // Request code 322 identifies the registration screen's reply when that
                    // activity returns a result.
                    startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 322);
                    break;
                }
                case R.id.login_fogpwd: {
                    AppUtils.showToast("忘记密码");
                    break;
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, the main thread. handleMessage therefore runs where dismissing the
     * dialog and finishing are allowed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every message, before the what code is even checked.
            progressDialog.dismiss();
            switch (msg.what) {
                case 3: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        Intent intent = new Intent();
                        intent.putExtra("INNAME", bundle.getString("name"));
                        intent.putExtra("INICONURL", bundle.getString("icon"));
                        // Result code 321 and the two extras go back to whichever activity started
                        // this one for a result; finish then returns to it.
                        LoginActivity.this.setResult(321, intent);
                        LoginActivity.this.finish();
                    }
                    break;
                }
            }
        }
    };

    /**
     * ======================用户输入框文字监听=====================
     */
    private TextWatcher userTextWatcher = new TextWatcher() {
        // Android reports here that count characters from start are about to be replaced by after
        // new ones, with s still holding the old text. The button is hidden only when the whole
        // current text is removed and nothing is inserted. Any other edit shows it.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->" + "count:" + count + ",start:" + start + ",after:" + after);
            // Example: clearing "ab" gives start 0, count 2, after 0 and length 2, so the button
            // hides. Typing into an empty field gives after 1, so it shows. Deleting only the "b"
            // gives start 1, so it stays visible.
            if (start == 0 && after == 0 && count == s.length()) {
                if (userClearButton.getVisibility() != View.INVISIBLE) {
                    userClearButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (userClearButton.getVisibility() != View.VISIBLE) {
                    userClearButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only logs; the visibility decision is already made in beforeTextChanged.
            Log.d("TAG", "onTextChanged--------------->" + "count:" + count + ",start:" + start + ",before:" + before);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");
        }
    };

    /**
     * ======================密码输入框文字监听=====================
     */
    private TextWatcher pwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Same rule as the user field's watcher, applied to the password field and its clear
            // button.
            Log.d("TAG", "beforeTextChanged--------------->" + "count:" + count + ",start:" + start + ",after:" + after);
            if (start == 0 && after == 0 && count == s.length()) {
                if (pwdClearButton.getVisibility() != View.INVISIBLE) {
                    pwdClearButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (pwdClearButton.getVisibility() != View.VISIBLE) {
                    pwdClearButton.setVisibility(View.VISIBLE);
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
}
