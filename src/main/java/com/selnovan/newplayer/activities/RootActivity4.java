/*
 * Runs the app's main screen: four tab fragments share one container and a bottom navigation bar
 * switches between them by showing one and hiding the rest. At startup initViews creates the HTTP
 * client, asks the server for an app update unless the stored channel is "google", builds the bar
 * and then the fragments, and prepares ThunderAgent. setupTabListener reads both the bar and the
 * fragments, so it depends on initViews having run first. Fragment callbacks start permission
 * requests, QR scanning and a torrent file chooser. Their results come back through request codes
 * 333 (camera), 100 (storage) and 360 (chosen file).
 */
package com.selnovan.newplayer.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.fragments.Second_Channel;
import com.selnovan.newplayer.fragments.Second_Local_Frg;
import com.selnovan.newplayer.fragments.Second_Mine;
import com.selnovan.newplayer.fragments.Second_Shouye2_Frg;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.libtorrent.dialogs.filemanager.FileManagerConfig;
import com.selnovan.newplayer.qr.QrScan;
import com.selnovan.newplayer.qr.ResultCallback;
import com.selnovan.newplayer.qr.ui.CaptureActivity;
import com.selnovan.newplayer.service.UpDateService;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.cyvolio.athundersdk.PartnerStrategy;
import com.cyvolio.athundersdk.ThunderAgent;
import com.cyvolio.athundersdk.ThunderError;
import com.cyvolio.athundersdk.ThunderListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RootActivity4 extends BaseActivity implements Second_Local_Frg.ScanListener, Second_Shouye2_Frg.QrClickListener{

    private AHBottomNavigation bottomNavigation;

    private FragmentManager fragmentManager;
    private Second_Shouye2_Frg homeFrag;
    private Second_Channel channelFrag;
    private Second_Mine mineFrag;
    private Second_Local_Frg localFrag;

    private Toast exitToast;
    private boolean exitPending;
    private OkHttpClient httpClient;

    private CaptureActivity captureActivity;

    /**
     * Used only to post and cancel exitResetTask on the main thread. handleMessage adds nothing,
     * so no messages are sent to it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Posted 2000 ms after a first back press. It clears the pending state and hides the tip, so a
     * later back press starts the two-press sequence again.
     */
    private Runnable exitResetTask = new Runnable() {

        @Override
        public void run() {
            exitPending = false;
            if (exitToast != null) {
                exitToast.cancel();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.new_root_view;
    }

    @Override
    protected void initListeners() {
        setupTabListener();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

        String str[] = new String[]{"aaaa","bbbbb","ccc","dd","sa","sdw","zzzzzzz","wdd","dwqd","dwdq"};

        List list = new ArrayList();

        for (int i = 0;i<str.length;i++){
            list.add(str[i]);
        }

        Log.i("hij","是否包含:"+list.contains("aaaa"));

        Log.i("sdf","时间:"+AppUtils.formatDuration(17));
        Log.i("sdf","时间:"+AppUtils.formatDuration(147));
        Log.i("sdf","时间:"+AppUtils.formatDuration(3605));

        Log.i("hij","是否有网:"+AppUtils.isNetworkAvailable());

        httpClient = new OkHttpClient();

        Log.i("zb","版本号:"+AppUtils.getVersionCode(this));
        // The update check is skipped entirely for the "google" channel. Every other channel
        // value, including an empty one, goes to the server.
        if (!PrefsUtil.getString("QUEDAO").equals("google")) {
            checkUpdate();
        }

        // The bar must exist before initListeners attaches the tab listener, and the fragments
        // must exist before any tab is switched.
        setupBottomNavigation();
        setupFragments();

        initThunderAgent();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back needs two presses within 2000 ms to finish the activity. Example: a press at t=0 sets
     * exitPending, shows the tip and schedules exitResetTask for t=2000. A second press at t=1500
     * removes that task and finishes. A press at t=2500 finds exitPending false and starts over.
     * Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (exitPending) {
                handler.removeCallbacks(exitResetTask);
                if (exitToast != null) {
                    exitToast.cancel();
                }
                // goto exit
                finish();
            } else {
                exitPending = true;
                if (exitToast == null) {
                    exitToast = Toast.makeText(this, getResources().getString(R.string.toast_root_tip1), Toast.LENGTH_SHORT);
                }
                exitToast.show();
                handler.postDelayed(exitResetTask, 2000);
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // Request code 360 comes from onRefreshRequested. When the chooser is cancelled, data
            // is null and nothing is played. Otherwise the path and name extras go straight to the
            // player.
            case 360:
                if (null != data){
                    String path = data.getStringExtra("INPATH");
                    Log.i("zxc","path:" + path);
                    String name = data.getStringExtra("INVIDEONAME");
                    Log.i("zxc","name:" + name);
                    playVideo(path,name);
                }
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            // Code 333 comes from requestCameraPermission. On a grant the scan starts at once, and
            // the outcome is stored with PrefsUtil.setCamera either way.
            case 333:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrScan();
                    PrefsUtil.setCamera(true);
                } else {
                    AppUtils.showToast(getResources().getString(R.string.toast_root_tip2));
                    PrefsUtil.setCamera(false);
                }
                break;
            case 100:
                // Code 100 comes from requestStoragePermission. Only grantResults[0], the
                // write-storage result because it is first in the request array, is checked; the
                // location result is ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    localFrag.scanNextFolder();
                } else {
                    Log.i("sdf","申请读写权限失败");
                    localFrag.showNoPermission();
                }
                break;
        }
    }

    public void playVideo(String path,String videoName){
        VideoActivity2.intentTo(this,path,videoName);
    }
    //fragment相关------------------------------------------------------------------------------------------------
    private void setupFragments(){
        homeFrag = Second_Shouye2_Frg.newInstance("首页");
        homeFrag.setQrClickListener(this);
        channelFrag = Second_Channel.newInstance("分类");
        mineFrag = Second_Mine.newInstance("我的");
        localFrag = Second_Local_Frg.newInstance("本地");
        localFrag.setListener(this);

        fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.new_root_content,homeFrag);
        fragmentTransaction.add(R.id.new_root_content,channelFrag);
        fragmentTransaction.add(R.id.new_root_content,mineFrag);
        fragmentTransaction.add(R.id.new_root_content,localFrag);

        fragmentTransaction.show(homeFrag);
        fragmentTransaction.hide(channelFrag);
        fragmentTransaction.hide(mineFrag);
        fragmentTransaction.hide(localFrag);

        fragmentTransaction.commit();

    }
    //tab栏相关------------------------------------------------------------------------------------------------

    private void setupBottomNavigation(){
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.new_root_bottom_navigation);


        // Bar order is home, channel, tab4 (local files), then tab3 (mine). The tab listener
        // relies on this: position 2 shows localFrag and position 3 shows mineFrag.
        com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem tab1 = new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(getResources().getString(R.string.second_tab1),R.mipmap.new_index);
        com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem tab2 = new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(getResources().getString(R.string.second_tab2),R.mipmap.new_pindao);
        com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem tab4 = new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(getResources().getString(R.string.second_tab4),R.mipmap.wenjianjia_dilan);
        com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem tab3 = new com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem(getResources().getString(R.string.second_tab3),R.mipmap.new_me);

        bottomNavigation.addItem(tab1);
        bottomNavigation.addItem(tab2);
        bottomNavigation.addItem(tab4);
        bottomNavigation.addItem(tab3);

        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(RootActivity4.this,R.color.base_white));
        bottomNavigation.setAccentColor(ContextCompat.getColor(RootActivity4.this,R.color.new_bottom_press));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(RootActivity4.this,R.color.rel_deeper_gray));

        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setColored(false);
        // Index 0 matches the home fragment that setupFragments leaves visible.
        bottomNavigation.setCurrentItem(0);
    }

    private void setupTabListener(){

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Reselecting the current tab does nothing. Each branch shows one fragment and
                // hides the other three, so exactly one is visible after the commit.
                if (!wasSelected){
                    FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                    if (position == 0){
                        mFragmentTransaction.show(homeFrag);
                        mFragmentTransaction.hide(mineFrag);
                        mFragmentTransaction.hide(channelFrag);
                        mFragmentTransaction.hide(localFrag);
                    }else if (position == 1){
                        mFragmentTransaction.show(channelFrag);
                        mFragmentTransaction.hide(mineFrag);
                        mFragmentTransaction.hide(homeFrag);
                        mFragmentTransaction.hide(localFrag);
                    }else if (position == 2){
                        mFragmentTransaction.show(localFrag);
                        mFragmentTransaction.hide(mineFrag);
                        mFragmentTransaction.hide(homeFrag);
                        mFragmentTransaction.hide(channelFrag);
                        // The local tab refreshes its lock display each time it becomes visible,
                        // and not when the tab is only reselected.
                        localFrag.refreshLockVisibility();
                    }else if (position == 3){
                        mFragmentTransaction.show(mineFrag);
                        mFragmentTransaction.hide(localFrag);
                        mFragmentTransaction.hide(homeFrag);
                        mFragmentTransaction.hide(channelFrag);
                    }

                    mFragmentTransaction.commit();
                }

                // Returning true lets the bar accept the selection even when it was a reselect.
                return true;
            }
        });
    }

    //权限相关------------------------------------------------------------------------------------------------
    private void requestCameraPermission(){
        // If the camera permission is already granted the scan starts directly. Otherwise the
        // result arrives in onRequestPermissionsResult under code 333.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 333);
        } else {
            startQrScan();
        }
    }
    /**
     * Confirming passes the download URL to UpDateService as INUPDATEURL and shows a toast. Cancel
     * only closes the dialog.
     */
    private void showUpdateDialog(final String url){
        AlertDialog.Builder builder = new AlertDialog.Builder(RootActivity4.this);
        builder.setTitle(getResources().getString(R.string.new_tip));
        builder.setMessage(getResources().getString(R.string.new_root_tip3));
        builder.setPositiveButton(getResources().getString(R.string.new_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AppUtils.showToast(getResources().getString(R.string.new_root_tip4));
                Intent intent = new Intent(MyApplication.getAppContext(), UpDateService.class);
                intent.putExtra("INUPDATEURL",url);
                startService(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.new_cancle), null);
        builder.show();
    }
    /**
     * Sends the version code (as a string) and the channel as JSON, AES-encrypted with AesCipher,
     * in the form field "msg". The reply is decrypted and parsed: only when "c" is 200 and
     * d.update equals "yes" is d.url offered in the update dialog. A failed request or a JSON
     * error is only logged.
     */
    private void checkUpdate(){

        //2.构建json数据
        JSONObject j = new JSONObject();

        try{
            j.put("v",String.valueOf(AppUtils.getVersionCode(this)));
            j.put("quedao",PrefsUtil.getString("QUEDAO"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        //3.加密
        String result = null;

        try{
            result = AesCipher.encrypt(j.toString());
        }catch(Exception e){
            e.printStackTrace();
        }

        //向php服务器提交数据
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("msg",result);
        Request request = new Request.Builder().url("https://videos.example/api/appupdate").post(formBody.build()).build();
        //4.发送请求
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php","请求更新失败");
            }

            @Override
            public void onResponse(Response response)  throws IOException {

                if (response.isSuccessful()){
                    // The body is read once here with string(), which also consumes it. Missing
                    // keys throw JSONException, and the catch below swallows it.
                    String str = AesCipher.decrypt(response.body().string());
                    try {
                        JSONObject jsonObject = new JSONObject(str.trim());
                        int statusCode = jsonObject.getInt("c");
                        if (statusCode == 200){

                            JSONObject dataObject = jsonObject.getJSONObject("d");
                            String isUpdate = dataObject.getString("update");

                            if (isUpdate.equals("yes")){
                                String version = dataObject.getString("version");
                                final String url = dataObject.getString("url");

                                RootActivity4.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateDialog(url);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.i("php","==============:" +str);
                } else {
                    // Non-successful responses are closed without reading, so the connection is
                    // released.
                    response.body().close();
                }
            }
        });
    }
    /**
     * Write-storage and fine-location permissions are requested together under code 100. When
     * write access is already granted, the local fragment scans at once, provided it has been
     * created.
     */
    private void requestStoragePermission(){

        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION}, 100);


        } else {

            if (null != localFrag){
                localFrag.scanNextFolder();
            }

        }

    }
    //扫描相关--------------------------------------------------------------------------------------------------
    private void startQrScan(){

        // QrScan calls back with the capture screen as context. Empty results only show a toast
        // and leave the scanner open.
        QrScan.getInstance().scan(this, new ResultCallback() {

            @Override
            public void onResult(final Context context, String result) {
                if (!TextUtils.isEmpty(result)) {
                    // If the result contains the link prefix checked here, the first 28 characters
                    // are dropped and the rest is Base64-decoded into the text that gets opened.
                    // If the decode fails, a toast is shown and nothing is saved or opened.
                    if (result.contains("http://link.videos.example/")){
                        result = result.substring(28);
                        Log.i("nhu","result:"+result);

                        byte[] d;
                        try {
                            d = Base64.decode(result,Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            AppUtils.showToast("掃描失敗，請確定圖片為二維碼");
                            return;
                        }
                        result = new String(d);
                    }
                    // Every accepted result is saved to play history with "-1" for the other
                    // fields, then the scanner is closed and WebActivity opens the text under
                    // INWEB.
                    LocalDataDao.savePlayHistory("-1", "-1", "-1", "-1", result);
                    // The callback's context is the scanner activity; it is cast so that QrScan
                    // can close it.
                    captureActivity = (CaptureActivity) context;
                    QrScan.getInstance().close(captureActivity);

                    Intent intent1 = new Intent(RootActivity4.this, WebActivity.class);
                    intent1.putExtra("INWEB", result);
                    startActivity(intent1);
                }else {
                    AppUtils.showToast("掃描失敗，請確定圖片為二維碼");
                }
            }

        });

    }
    //实现接口----------------------------------------------------------------------------------------------------
    @Override
    public void onQrClick() {
        // The home fragment's QR button starts the camera permission check, which leads to
        // startQrScan.
        requestCameraPermission();
    }

    @Override
    public void onDataReady() {
        // The local fragment asks for storage access through this callback before scanning
        // folders.
        requestStoragePermission();
    }

    @Override
    public void onRefreshRequested() {

        // Opens OpenVideoActivity as a file chooser limited to the "torrent" extension. The picked
        // file returns through onActivityResult under code 360.
        Intent intent = new Intent(this, OpenVideoActivity.class);
        List<String> filterExtensions = new ArrayList<>();
        filterExtensions.add("torrent");
        FileManagerConfig config = new FileManagerConfig(null, getString(R.string.torrent_file_chooser_title), filterExtensions, 0);
        intent.putExtra("config", config);
        startActivityForResult(intent, 360);
    }
    //迅雷相关------------------------------------------------------------------------------------------------------
    private void initThunderAgent(){
        // ThunderAgent.prepare is called, and then a listener is attached to a new
        // PartnerStrategy. Both listener outcomes only log and show a long toast on the UI thread.
        PartnerStrategy partnerStrategy = new PartnerStrategy();
        ThunderAgent.prepare();

        Log.i("ThunderTask","initThunderAgent");

        partnerStrategy.setThunderListener(new ThunderListener() {
            @Override
            public void onThunderAgentPrepared() {

                Log.i("ThunderTask","onThunderAgentPrepared");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RootActivity4.this, "迅雷下载SDK准备就绪!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onThunderAgentPrepareError(ThunderError thunderError) {
                Log.i("ThunderTask","onThunderAgentPrepareError - error: "+  thunderError);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RootActivity4.this, "迅雷下载SDK错了!", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }
}
