/*
 * Collects a username, nickname and password, registers them with the server and, if that works,
 * logs in with the same credentials and returns the username to the caller. onCreate builds the
 * views, pre-fills the username from the launching intent and only then attaches listeners, so the
 * pre-fill does not fire the text watchers. Both network calls encrypt a JSON payload with
 * AesCipher, post it as the single form field "msg" through OkHttp, and decrypt a reply that
 * carries a message "m" and a status "c". OkHttp callbacks run off the UI thread, so every dialog
 * and toast change goes through the shared handler.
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

public class RegisterActivity2 extends AppCompatActivity {

    private Button loginButton;
    private ImageView backImage;
    private EditText userEdit;
    private EditText passwordEdit;
    private EditText nicknameEdit;
    private ImageView userClearButton;
    private ImageView nicknameClearButton;
    private ImageView pwdClearButton;
    private ImageView showPwdImage;

    /**
     * One client instance is reused for both the register and the login request.
     */
    private OkHttpClient httpClient;
    /**
     * Tracks whether the password field currently shows plain text; it starts masked and is
     * flipped by the eye icon.
     */
    private boolean passwordVisible=false;

    /**
     * Shown by attemptRegister before the register request; closed on the UI thread by the
     * response callbacks, by the 705 message and by finishWithResult.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is evaluated before setContentView runs, so its requestWindowFeature call
        // happens before any content is set, which the platform requires.
        setContentView(getLayoutId());

        // Order matters: initData and bindListeners read the fields initViews assigns, and
        // attaching the watchers last means the username pre-filled by initData does not trigger
        // them, so the clear buttons keep their layout state.
        initViews();
        initData();
        bindListeners();
    }

    protected void bindListeners(){
        // One listener instance serves every clickable view and dispatches on the view id.
        ClickListener clickListener=new ClickListener();
        backImage.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        userClearButton.setOnClickListener(clickListener);
        pwdClearButton.setOnClickListener(clickListener);
        nicknameClearButton.setOnClickListener(clickListener);
        showPwdImage.setOnClickListener(clickListener);

        EditorActionListener editorActionListener=new EditorActionListener();
        userEdit.setOnEditorActionListener(editorActionListener);
        nicknameEdit.setOnEditorActionListener(editorActionListener);
        passwordEdit.setOnEditorActionListener(editorActionListener);

        // Each watcher toggles its own field's clear button as the field becomes empty or
        // non-empty.
        userEdit.addTextChangedListener(userWatcher);
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        passwordEdit.addTextChangedListener(pwdWatcher);
    }
    protected void initData(){
        // A caller may pass an already known username under "user"; when it is non-empty the field
        // is filled and focus moves straight to the password field.
        String username=getIntent().getStringExtra("user");
        if(!TextUtils.isEmpty(username)){
            userEdit.setText(username);
            passwordEdit.setFocusable(true);
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.requestFocus();
        }
    }
    protected void initViews(){
        backImage=(ImageView)findViewById(R.id.regisster2_backimg);
        loginButton=(Button)findViewById(R.id.regisster2_login_btn);

        userEdit=(EditText)findViewById(R.id.regisster2_user_edit);
        passwordEdit=(EditText)findViewById(R.id.regisster2_password_edit);
        nicknameEdit=(EditText)findViewById(R.id.regisster2_nickname_edit);

        userClearButton=(ImageView)findViewById(R.id.regisster2_user_clear);
        nicknameClearButton=(ImageView)findViewById(R.id.regisster2_nicakname_clear);
        pwdClearButton=(ImageView)findViewById(R.id.regisster2_pwd_clear);
        showPwdImage=(ImageView)findViewById(R.id.regisster2_showpwd_img);


        // Created once here so that the request callbacks, the handler and finishWithResult all
        // dismiss the same dialog.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.toast_resg_tip1));

        // Must exist before any submit, since both doRegister and doLogin enqueue calls on it.
        httpClient=new OkHttpClient();
    }
    /**
     * Besides returning the layout id, hides the title bar and makes the window full screen, so it
     * has to run before setContentView.
     */
    public int getLayoutId(){
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.rel_register_view2;
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so its messages and
     * posted runnables run on the UI thread; the OkHttp callbacks use it for all view work.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // 705 is the shared failure signal sent on network errors and undecryptable
                // replies from both requests; it closes the dialog and shows a generic error
                // toast.
                case 705:
                    progressDialog.dismiss();
                    AppUtils.showToast(getResources().getString(R.string.toast_error7));
                    break;
            }
        }
    };
    private void attemptRegister(){
        String checkstr="123";
        if("123".equals(checkstr)){
            // All three fields must be non-empty before anything is sent; text goes out as typed,
            // so a field holding only a space passes this check.
            String username=userEdit.getText().toString();
            String password=passwordEdit.getText().toString();
            String nickname=nicknameEdit.getText().toString();
            if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)||TextUtils.isEmpty(nickname)){
                AppUtils.showToast(getResources().getString(R.string.toast_resg_tip2));
            }else{
                // The dialog stays up until a callback or the 705 message dismisses it.
                progressDialog.show();
                doRegister(username,password,nickname);
            }
        }else{
            AppUtils.showToast("验证码错误");
        }
    }
    /**
     * Final parameters let the callbacks reuse the same username and password for the follow-up
     * login.
     */
    private void doRegister(final String username, final String password, final String nickname){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("username",username);
            jsonObject.put("password",password);
            jsonObject.put("nickname",nickname);
            // The payload also carries whatever string preferences hold under "QUEDAO".
            jsonObject.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String checkstr=null;
        try {
            // The whole JSON string is encrypted and sent as the one form field "msg".
            checkstr= AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder body=new FormEncodingBuilder();
        body.add("msg",checkstr);
        final Request request=new Request.Builder().url("http://api.example/api/signup").post(body.build()).build();
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread, not the UI
        // thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php","==========onFailure:"+e.toString()+",code:");
                // A connection or I/O failure never reaches onResponse; the handler closes the
                // dialog and shows the generic error.
                handler.sendEmptyMessage(705);
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // The response body can be read only once, so it is kept in a local for both
                // logging and decryption.
                final String string_ = response.body().string();

                Log.i("vvc", "checkstr:" + string_);
                // The dialog is closed for every HTTP response, whatever its status, before the
                // outcome is parsed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // Only status 500 counts as a server error here; any other status, 4xx included,
                // falls through to decryption.
                if (response.code()==500){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(getResources().getString(R.string.toast_error8));
                        }
                    });
                }else{
                    Log.i("php", "==============" + string_);
                    try {
                        Log.i("zxc", "============:" + AesCipher.decrypt(string_));
                        // Decryption runs on the worker thread: a failure there lands in the outer
                        // catch and sends 705, while malformed decrypted JSON is caught inside the
                        // runnable and shows error7 directly.
                        final String decrypted = AesCipher.decrypt(string_).trim();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject=new JSONObject(decrypted.trim());
                                    String msg=jsonObject.getString("m");
                                    int code=jsonObject.getInt("c");
                                    // Any code other than 200 shows the server's own m text
                                    // instead of logging in.
                                    if(code==200){
                                        //注册成功
                                        doLogin(username,password);
                                    }else{
                                        AppUtils.showToast(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppUtils.showToast(getResources().getString(R.string.toast_error7));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(705);
                    }
                }
            }
        });
    }
    /**
     * Logs in with the credentials just registered, using the same encrypt, post and decrypt steps
     * as doRegister against the login endpoint; the nickname is not sent but read back from the
     * reply.
     */
    private void doLogin(final String username, final String password){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("username",username);
            jsonObject.put("password",password);
            jsonObject.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.i("zxc", "注册:" + username);
        String checkstr=null;
        try {
            checkstr= AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder body=new FormEncodingBuilder();
        body.add("msg",checkstr);
        final Request request=new Request.Builder().url("http://api.example/api/login").post(body.build()).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php","==========onFailure:"+e.toString()+",code:");
                handler.sendEmptyMessage(705);
            }
            @Override
            public void onResponse(Response response) throws IOException {
                final String string_ = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // Unlike doRegister, a 500 from login shows error6.
                if (response.code()==500){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(getResources().getString(R.string.toast_error6));
                        }
                    });
                }else{
                    Log.i("php", "==============" + string_);
                    try {
                        final String decrypted = AesCipher.decrypt(string_).trim();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(decrypted);
                                    String msg = jsonObject.getString("m");
                                    int code = jsonObject.getInt("c");
                                    if (code == 200) {
                                        // On success the reply's d object must hold tokenid as an
                                        // int plus token and nickname; a missing key throws
                                        // JSONException and shows login_tip3 instead of finishing.
                                        JSONObject dataObjct = jsonObject.getJSONObject("d");
                                        int tokenid = dataObjct.getInt("tokenid");
                                        String token = dataObjct.getString("token");
                                        String nickname1 = dataObjct.getString("nickname");
                                        Log.i("vvc", "nickname:" + nickname1);
                                        // Session data is written to preferences before the screen
                                        // closes; the password is stored only as the
                                        // AppUtils.hashPassword result, not as typed.
                                        PrefsUtil.saveString("TOKEN", token);
                                        PrefsUtil.saveInt("TOKENID", tokenid);
                                        PrefsUtil.saveString("NICKNAME", nickname1);
                                        PrefsUtil.saveString("PWD", AppUtils.hashPassword(password));
                                        PrefsUtil.saveString("USERNAME", username);
                                        //登陆成功
                                        finishWithResult(username);
                                    } else {
                                        //登陆失败
                                        AppUtils.showToast(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    AppUtils.showToast(getResources().getString(R.string.toast_login_tip3));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(705);
                    }
                }
            }
        });
    }
    /**
     * Hands result code 320 and the registered username under "reguser" back to whichever activity
     * started this one for a result, then closes the screen.
     */
    private void finishWithResult(String username ){
        progressDialog.dismiss();
        userEdit.getText().toString();
        Intent data=new Intent();
        data.putExtra("reguser", username);
        setResult(320, data);
        finish();
    }

    /**
     * Walks the keyboard's send or Enter action through the form: username moves focus to
     * nickname, nickname to password, and password submits. It returns true only for those actions
     * so the editor does not also handle them; event is null for plain IME actions, hence the null
     * check.
     */
    class EditorActionListener implements TextView.OnEditorActionListener{
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean b = false;
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || ((event != null) &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                b = true;
                switch (v.getId()) {
                    case R.id.regisster2_user_edit:
                        nicknameEdit.setFocusable(true);
                        nicknameEdit.setFocusableInTouchMode(true);
                        nicknameEdit.requestFocus();
                        break;
                    case R.id.regisster2_nickname_edit:
                        passwordEdit.setFocusable(true);
                        passwordEdit.setFocusableInTouchMode(true);
                        passwordEdit.requestFocus();
                        break;
                    case R.id.regisster2_password_edit:
                        Log.i("zxc", "=======注册===========");
                        attemptRegister();
                        break;
                    default:
                        break;
                }
            }
            return b;
        }
    }
    /**
     * Dispatches taps by view id: back closes with no result set, each clear icon empties its
     * field, the eye icon toggles masking, and the button submits.
     */
    class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int vId=v.getId();
            switch (vId){
                case R.id.regisster2_backimg:
                    finish();
                    break;
                case R.id.regisster2_user_clear:
                    userEdit.setText("");
                    break;
                case R.id.regisster2_nicakname_clear:
                    nicknameEdit.setText("");
                    break;
                case R.id.regisster2_showpwd_img:
                    // HideReturnsTransformationMethod shows characters as typed and
                    // PasswordTransformationMethod masks them; the icon is swapped to match the
                    // new state.
                    if(passwordVisible){
                        passwordVisible=false;
                        showPwdImage.setImageResource(R.mipmap.eye_bukekan);
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }else{
                        passwordVisible=true;
                        showPwdImage.setImageResource(R.mipmap.eye_kekan);
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
                case R.id.regisster2_pwd_clear:
                    passwordEdit.setText("");
                    break;
                case R.id.regisster2_login_btn:
                    attemptRegister();
                    break;
            }
        }
    }
    /**
     * Decides visibility in beforeTextChanged: an edit empties the field exactly when it starts at
     * 0, inserts nothing and replaces the whole current text. Clearing "abc" gives start 0, count
     * 3, after 0, so the button hides; typing "a" into an empty field gives count 0 equal to the
     * length but after 1, so it shows.
     */
    private TextWatcher userWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->" + "count:" + count
                    + "," + "start:" + start + "," + "after:" + after);
            if (start == 0 && after == 0 && count == s.length()) {
                if (userClearButton.getVisibility() != View.INVISIBLE)
                    userClearButton.setVisibility(View.INVISIBLE);
            } else {
                if (userClearButton.getVisibility() != View.VISIBLE)
                    userClearButton.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.d("TAG", "onTextChanged--------------->" + "count:" + count
                    + "," + "start:" + start + "," + "before:" + before);
        }
        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");

        }
    };
    /**
     * Same empty-or-not rule as userWatcher, applied to the nickname clear button.
     */
    private TextWatcher nicknameWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->" + "count:" + count
                    + "," + "start:" + start + "," + "after:" + after);
            if (start == 0 && after == 0 && count == s.length()) {
                if (nicknameClearButton.getVisibility() != View.INVISIBLE)
                    nicknameClearButton.setVisibility(View.INVISIBLE);
            } else {
                if (nicknameClearButton.getVisibility() != View.VISIBLE)
                    nicknameClearButton.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.d("TAG", "onTextChanged--------------->" + "count:" + count
                    + "," + "start:" + start + "," + "before:" + before);
        }
        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");

        }
    };
    /**
     * Same rule for the password clear button; tapping it calls setText(""), which passes through
     * here with the whole text replaced and hides the button.
     */
    private TextWatcher pwdWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->" + "count:" + count
                    + "," + "start:" + start + "," + "after:" + after);
            if (start == 0 && after == 0 && count == s.length()) {
                if (pwdClearButton.getVisibility() != View.INVISIBLE)
                    pwdClearButton.setVisibility(View.INVISIBLE);
            } else {
                if (pwdClearButton.getVisibility() != View.VISIBLE)
                    pwdClearButton.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.d("TAG", "onTextChanged--------------->" + "count:" + count
                    + "," + "start:" + start + "," + "before:" + before);
        }
        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");
        }
    };
}
