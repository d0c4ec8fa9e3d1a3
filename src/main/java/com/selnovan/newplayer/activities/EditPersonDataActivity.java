/*
 * Shows the account name and current nickname, lets the user edit the nickname and pick a sex, and
 * opens AlterPwdActivity to change the password. initViews pre-fills the nickname field and
 * account label from PrefsUtil. Save sends a non-empty nickname through uploadNickname, which puts
 * it in JSON with the session values, runs the text through AesCipher.encrypt and posts it as the
 * form field msg. The reply is decrypted and parsed, and only c == 200 stores the nickname under
 * NICKNAME. The server message is shown either way, through handler on the main thread. onPicClick
 * and onCameraClick only show toasts.
 */
package com.selnovan.newplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.selnovan.newplayer.weight.SelectIconDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑资料
 */

public class EditPersonDataActivity extends BaseActivity implements SelectIconDialog.SelectIconDialogBuilder.OnSelectIconListener {
    private ImageView backButton;
    private TextView accountText;//账号
    private RelativeLayout avatarRow;//头像布局。整体，占一行
    private RelativeLayout changePwdRow;//修改密码按钮那一行
    private EditText nicknameEdit;//昵称
    private RadioGroup sexGroup;//性别选择按钮组
    private TextView saveButton;//保存昵称按钮
    private SelectIconDialog avatarDialog;//选择头像dialog
    private OkHttpClient httpClient;
    /**
     * Starts as true and is updated by the sex radio group's listener.
     */
    private boolean isMale = true;
    private SimpleDraweeView avatarView;//头像

    @Override
    protected void initListeners() {
        // One listener serves all four views and picks the action by view id in
        // EditProfileClickListener.
        EditProfileClickListener click = new EditProfileClickListener();
        backButton.setOnClickListener(click);//点击事件的监听
        avatarRow.setOnClickListener(click);
        changePwdRow.setOnClickListener(click);//修改密码设置点击事件
        saveButton.setOnClickListener(click);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            //性别设置监听
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves isMale unchanged.
                switch (checkedId) {
                    case R.id.edit_male:
                        isMale = true;
                        AppUtils.showToast("选择了男性");
                        break;
                    case R.id.edit_female:
                        AppUtils.showToast("选择了女性");
                        isMale = false;
                        break;
                }

            }
        });
    }

    @Override
    protected void initData() {
        // Shows a bundled drawable as the avatar through a resource URI built from the drawable's
        // id.
        avatarView.setImageURI(Uri.parse("res:// /" + R.drawable.ic_startup));
    }

    @Override
    protected void initViews() {
        // This client carries the nickname request.
        httpClient = new OkHttpClient();
        avatarView = (SimpleDraweeView) findViewById(R.id.edit_icon);
        backButton = (ImageView) findViewById(R.id.edit_back_img);
        accountText = (TextView) findViewById(R.id.edit_zhanghao_txt);
        avatarRow = (RelativeLayout) findViewById(R.id.edit_touxixang_rel);
        changePwdRow = (RelativeLayout) findViewById(R.id.edit_changpwd_rel);
        nicknameEdit = (EditText) findViewById(R.id.edit_nicheng_edit);
        sexGroup = (RadioGroup) findViewById(R.id.edit_sex_group);
        saveButton = (TextView) findViewById(R.id.edit_save_txt);
        // The field starts with the stored nickname, so pressing save without edits resends the
        // current value.
        nicknameEdit .setText(PrefsUtil.getString("NICKNAME"));
        accountText.setText(PrefsUtil.getString("USERNAME"));

    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_editperson_view;
    }
    class EditProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids not listed here do nothing.
            switch (v.getId()) {
                case R.id.edit_back_img:
                    finish();
                    break;
                case R.id.edit_save_txt:
                    saveNickname();
                    //将修改的昵称，上传服务器
                    break;
                case R.id.edit_changpwd_rel://实现修改密码
                    startActivity(new Intent(EditPersonDataActivity.this, AlterPwdActivity.class));
                    break;
            }
        }
    }

    @Override
    public void onPicClick() {
        AppUtils.showToast("打开相册");
    }

    @Override
    public void onCameraClick() {
        AppUtils.showToast("打开相机");
    }

    @Override
    public void onCancelClick() {
        avatarDialog.dismiss();//取消弹出框消失
    }

    //点击保存按钮后，向服务器请求保存当前昵称
    private void saveNickname() {
        String nicknameString = nicknameEdit.getText().toString();
        // An empty nickname is ignored without a message. The tip1 toast appears before the server
        // has answered.
        if (!TextUtils.isEmpty(nicknameString)) {//昵称不为空
            AppUtils.showToast(getResources().getString(R.string.toast_editp_tip1));
            uploadNickname(nicknameString);
        }
    }
    //上传用户更改的昵称
    private void uploadNickname(final String nickname) {
        JSONObject object = new JSONObject();
        try {
            object.put("nickname", nickname);
            object.put("tokenid", PrefsUtil.getInt("TOKENID"));
            object.put("token", PrefsUtil.getString("TOKEN"));
            object.put("quedao",PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = object.toString();
        String msg = null;
        try {
          msg = AesCipher.encrypt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formbody = new FormEncodingBuilder();
        formbody.add("msg", msg);//加密。对外单位只有msg
        Request request = new Request.Builder()
                .url("http://media.example/api/resetnickname")
                .post(formbody.build())
                .build();
        //请求加入队列
        httpClient.newCall(request).enqueue(new Callback() {
            // Runs on an OkHttp worker thread, so the toast is posted to handler.
            @Override
            public void onFailure(Request call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(getResources().getString(R.string.toast_editp_tip2));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once, before the status check, and that string is reused below.
                String s = response.body().string();
                // Status 500 shows the generic tip2 failure text. Every other status goes on to
                // decrypt and parse.
                if (response.code() == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(getResources().getString(R.string.toast_editp_tip2));
                        }
                    });

                } else {
                    Log.i("zxc", "============:" + AesCipher.decrypt(s));
                    String json = AesCipher.decrypt(s);
                    try {
                        // The broad catch also covers a null decrypt result, where trim throws
                        // NullPointerException, and a missing c or m. Each of these shows tip2.
                        JSONObject jsonObject = new JSONObject(json.trim());
                        int code = jsonObject.getInt("c");//成功200
                        final String m = jsonObject.getString("m");
                        // Only c == 200 saves the new nickname locally. The server's message m is
                        // shown for every code.
                        if (code == 200) {
                            PrefsUtil.saveString("NICKNAME", nickname);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showToast(m);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showToast(getResources().getString(R.string.toast_editp_tip2));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The handler is created while the activity is constructed, so it is bound to the main
     * thread's looper. It is used only to post toasts from the network callbacks.
     */
    Handler handler = new Handler();
}
