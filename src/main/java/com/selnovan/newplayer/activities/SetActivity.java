/*
 * Settings screen that shows user preferences stored through PrefsUtil and writes each change back
 * at once. initViews must run before initListeners and initData, because both use the views and
 * dialogs it sets up. Dialog callbacks and switches save their choice under a preference key and
 * update the matching label, and initData reads the same keys to restore the labels. checkUpdate
 * sends an encrypted request in the background and returns to the UI thread to show its dialogs.
 * Logout clears the stored login data and finishes with result code 215.
 */
package com.selnovan.newplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.service.UpDateService;
import com.selnovan.newplayer.weight.BatteryDialog;
import com.selnovan.newplayer.weight.SelectIconDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both the battery choice dialog and the three-option select dialog, so
 * their callbacks land on the methods below.
 */
public class SetActivity extends BaseActivity implements BatteryDialog.BatteryDialogBuilder.OnBatteryClickListener, SelectIconDialog.SelectIconDialogBuilder.OnSelectIconListener {

    private ImageView backImage;

    private RelativeLayout editLayout;

    private RelativeLayout batteryWarnLayout;

    private RelativeLayout downSelectLayout;

    private RelativeLayout cleanCacheLayout;

    private RelativeLayout cachePathLayout;

    private TextView batteryText;

    private Button logoutButton;

    private LinearLayout versionLayout;

    private TextView updateText;

    private TextView downSelectText;

    private TextView versionCodeText;

    /**
     * Built once in initViews and shown again on each tap of the battery row.
     */
    private BatteryDialog batteryWarnDialog;

    private TextView cacheSizeText;

    private TextView cachePathText;

    /**
     * Stays null until the first call to showDownSelectDialog, which creates it; the three select
     * callbacks dismiss it.
     */
    private SelectIconDialog downSelectDialog;

    private SwitchCompat noWifiPlaySwitch;

    private SwitchCompat noWifiTipSwitch;

    private SelectIconDialog.SelectIconDialogBuilder downSelectDialogBuilder;

    /**
     * Created in initViews and shared by every checkUpdate call.
     */
    private OkHttpClient httpClient;

    @Override
    public int getLayoutId() {
        return R.layout.rel_set_view;
    }

    @Override
    protected void initViews() {
        httpClient = new OkHttpClient();
        backImage = (ImageView) findViewById(R.id.set_back_img);
        editLayout = (RelativeLayout) findViewById(R.id.set_edit_rel);
        batteryWarnLayout = (RelativeLayout) findViewById(R.id.set_battery_warn);
        cleanCacheLayout = (RelativeLayout) findViewById(R.id.set_clean_cache);
        cachePathLayout = (RelativeLayout) findViewById(R.id.set_cache_path);
        batteryText = (TextView) findViewById(R.id.set_battery_txt);
        cacheSizeText = (TextView) findViewById(R.id.set_battery_cachesize);
        cachePathText = (TextView) findViewById(R.id.set_battery_pathtxt);
        logoutButton = (Button) findViewById(R.id.set_logout);
        downSelectLayout = (RelativeLayout) findViewById(R.id.set_downselect_rel);
        downSelectText = (TextView) findViewById(R.id.set_downselect_txt);
        versionLayout = (LinearLayout) findViewById(R.id.set_version_lin);
        updateText = (TextView) findViewById(R.id.set_update_txt);
        versionCodeText = (TextView) findViewById(R.id.set_versioncode);

        noWifiPlaySwitch = (SwitchCompat) findViewById(R.id.set_nowifiplay_sw);
        // Each toggle writes straight to preferences. initData later calls setChecked, which fires
        // this listener again, but it only stores the value it just read.
        noWifiPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.setNowifi(isChecked);
            }
        });
        noWifiTipSwitch = (SwitchCompat) findViewById(R.id.set_nowifitip_sw);
        noWifiTipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.setNowifiTip(isChecked);
            }
        });
        /*创建电量选择对话框*/
        BatteryDialog.BatteryDialogBuilder batteryDialogBuilder = new BatteryDialog.BatteryDialogBuilder(this);
        batteryDialogBuilder.setListener(this);
        batteryWarnDialog = batteryDialogBuilder.build();
        // Lets the user close the dialog by tapping outside it without choosing.
        batteryWarnDialog.setCanceledOnTouchOutside(true);
        // Restores the label saved by onBatteryClick. When nothing is stored, the layout's default
        // text stays.
        String DIANLIANG = PrefsUtil.getString("DIANLIANG");
        if (!TextUtils.isEmpty(DIANLIANG)) {
            batteryText.setText(DIANLIANG);
        }
    }

    @Override
    protected void initListeners() {
        ClickHandler handler = new ClickHandler();
        backImage.setOnClickListener(handler);
        batteryWarnLayout.setOnClickListener(handler);
        cachePathLayout.setOnClickListener(handler);
        cleanCacheLayout.setOnClickListener(handler);
        editLayout.setOnClickListener(handler);
        logoutButton.setOnClickListener(handler);
        versionLayout.setOnClickListener(handler);
        downSelectLayout.setOnClickListener(handler);
    }

    @Override
    protected void initData() {
        Log.i("zxc", "保存地址:" + getCachePath());
        versionCodeText.setText("當前版本:" + AppUtils.getVersionName(this));
        cachePathText.setText(getCachePath());
        // Size in bytes of Fresco's main disk cache, turned into readable text by
        // AppUtils.formatFileSize.
        long cacheSize = com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        cacheSizeText.setText(AppUtils.formatFileSize(cacheSize));
        noWifiTipSwitch.setChecked(PrefsUtil.isNowifiTip());
        noWifiPlaySwitch.setChecked(PrefsUtil.isNowifi());
        // INVISIBLE keeps the logout button's space in the layout. GONE removes the edit row
        // entirely.
        if (PrefsUtil.isLogin()) {
            logoutButton.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.INVISIBLE);
            editLayout.setVisibility(View.GONE);
        }
        // Turns the stored key back into the label the select callbacks set. A null or empty value
        // shows the ask label, and an unknown key leaves the text unchanged.
        String select = PrefsUtil.getString("DOWNSELECT");
        if (TextUtils.isEmpty(select)) {
            downSelectText.setText("詢問");
        } else {
            if (select.equals(AppConstants.xunwenKey)) {
                downSelectText.setText("詢問");
            } else if (select.equals(AppConstants.xunleiDownloadKey)) {
                downSelectText.setText("迅雷");
            } else if (select.equals(AppConstants.bdyDownloadKey)) {
                downSelectText.setText("百度云");
            }
        }
    }


    /**
     * One handler serves all eight views registered in initListeners and dispatches on the clicked
     * view's id.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.set_back_img:
                    SetActivity.this.finish();
                    break;
                case R.id.set_edit_rel:
                    Intent editIntent = new Intent(SetActivity.this, EditPersonDataActivity.class);
                    // Request code 333. onActivityResult only passes the result to super.
                    SetActivity.this.startActivityForResult(editIntent, 333);
                    break;
                case R.id.set_battery_warn:
                    SetActivity.this.batteryWarnDialog.show();
                    break;
                case R.id.set_clean_cache:
                    SetActivity.this.showClearCacheDialog();
                    break;
                case R.id.set_downselect_rel:
                    SetActivity.this.showDownSelectDialog();
                    break;
                case R.id.set_version_lin:
                    SetActivity.this.checkUpdate();
                    break;
                case R.id.set_logout:
                    // The button is hidden when logged out, but the login is checked again here
                    // before the dialog opens.
                    if (PrefsUtil.isLogin()) {
                        showLogoutDialog();
                    } else {
                        AppUtils.showToast("當前沒有登錄");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The chosen text is shown and stored under DIANLIANG, which initViews reads on the next
     * launch.
     */
    @Override
    public void onBatteryClick(String path) {
        batteryWarnDialog.dismiss();
        batteryText.setText(path);
        PrefsUtil.saveString("DIANLIANG", path);
    }

    /**
     * The first call builds the dialog and registers this activity as its listener. Later calls
     * show the existing instance.
     */
    private void showDownSelectDialog() {
        if (downSelectDialog == null) {
            downSelectDialogBuilder = new SelectIconDialog.SelectIconDialogBuilder(SetActivity.this);
            downSelectDialogBuilder.setListener(this);
            downSelectDialog = downSelectDialogBuilder.build();
        } else {
            downSelectDialog.show();
        }
    }

    /**
     * Each of the three callbacks dismisses the dialog, stores one AppConstants key under
     * DOWNSELECT, and sets the label initData would derive from that key. This one stores
     * xunleiDownloadKey.
     */
    @Override
    public void onPicClick() {
        downSelectDialog.dismiss();
        PrefsUtil.saveString("DOWNSELECT", AppConstants.xunleiDownloadKey);
        downSelectText.setText("迅雷");
    }

    @Override
    public void onCameraClick() {
        downSelectDialog.dismiss();
        PrefsUtil.saveString("DOWNSELECT", AppConstants.bdyDownloadKey);
        downSelectText.setText("百度雲");
    }

    @Override
    public void onCancelClick() {
        downSelectDialog.dismiss();
        PrefsUtil.saveString("DOWNSELECT", AppConstants.xunwenKey);
        downSelectText.setText("詢問");
    }

    private String getCachePath() {
        return "";
    }

    /**
     * Confirming clears Fresco's caches. The size label is then set to the fixed text "0.0"
     * instead of being measured again.
     */
    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("確認删除緩存圖片嗎？删除會加載圖片會變慢");
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
                SetActivity.this.cacheSizeText.setText("0.0");
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注意");
        builder.setMessage("登出後，將失去更好的觀影體驗，確認退出嗎？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        builder.show();
    }

    /**
     * Resets the login flag and the "Suo" flag, sets TOKENID to -1, and blanks the token, user
     * name and password, so PrefsUtil.isLogin is false afterwards.
     */
    private void logout() {
        PrefsUtil.setLogin(false);
        PrefsUtil.saveInt("TOKENID", -1);
        PrefsUtil.saveString("TOKEN", "");
        PrefsUtil.saveString("USERNAME", "");
        PrefsUtil.saveString("PWD", "");
        PrefsUtil.setSuo(false);
        // The result must be set before finish so the calling activity receives code 215 and can
        // react to the logout.
        SetActivity.this.setResult(215, new Intent());
        SetActivity.this.finish();
    }

    /*检测版本更新*/
    private void checkUpdate() {
        // Builds the payload {"v": version code as a string, "quedao": stored QUEDAO value,
        // "type": "simple"}. A version code of 12 is sent as "12".
        JSONObject object = new JSONObject();
        String s = null;
        try {
            object.put("v", String.valueOf(AppUtils.getVersionCode(this)));
            object.put("quedao", PrefsUtil.getString("QUEDAO"));
            object.put("type", "simple");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The JSON text is AES-encrypted by AesCipher and sent as the single form field msg.
            s = AesCipher.encrypt(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder requestBody = new FormEncodingBuilder();
        requestBody.add("msg", s);
        Request request = new Request.Builder()
                .url("https://videohub.example/api/appupdate")
                .post(requestBody.build())
                .build();
        // enqueue runs the call on an OkHttp worker thread, so both callbacks run off the main
        // thread.
        httpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Log.i("php", "请求更新失败");
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The body is read before the status check. It can be read only once, and
                        // it is needed for decryption.
                        String data = response.body().string();
                        if (!response.isSuccessful()) {
                            Log.i("php", "请求更新失败");
                            return;
                        }
                        /*解密*/
                        String results = AesCipher.decrypt(data);
                        Log.i("sdf", "更新内容:" + results);
                        JSONObject jsonObject;
                        try {
                            // Expects {"c":200,"d":{"update":...,"version":...,"url":...}}. Any
                            // other c value shows no dialog, and a missing key throws
                            // JSONException, which is only printed.
                            jsonObject = new JSONObject(results.trim());
                            if (jsonObject.getInt("c") == 200) {
                                JSONObject dataObject = jsonObject.getJSONObject("d");
                                if (dataObject.getString("update").equals("yes")) {
                                    // getString throws if "version" is absent, so a reply without
                                    // it skips the update dialog.
                                    dataObject.getString("version");
                                    final String url = dataObject.getString("url");
                                    // Dialogs must be created on the UI thread, so the code posts
                                    // back to it from the network callback.
                                    SetActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUpdateDialog(url);
                                        }
                                    });
                                } else {
                                    SetActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNoUpdateDialog();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("php", "==============:" + results);
                    }
                });
    }

    /*弹出更新对话框*/
    private void showUpdateDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.new_tip));
        builder.setMessage(getResources().getString(R.string.new_root_tip3));
        builder.setPositiveButton(getResources().getString(R.string.new_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The intent is built with the application context. It is still started through
                // this activity.
                Intent intent = new Intent(MyApplication.getAppContext(), UpDateService.class);
                intent.putExtra("INUPDATEURL", url);
                SetActivity.this.startService(intent);
                AppUtils.showToast(getResources().getString(R.string.new_root_tip4));
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.new_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.showToast(getResources().getString(R.string.toast_set_cancleup));
            }
        });
        builder.show();
    }

    /*弹出无需更新对话框*/
    private void showNoUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.toast_set_tip1));
        builder.setPositiveButton(getResources().getString(R.string.new_confirm), null);
        builder.show();
    }
}
