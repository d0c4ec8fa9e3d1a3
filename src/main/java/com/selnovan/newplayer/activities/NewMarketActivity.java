/*
 * Drives the home screen: a navigation drawer with a login header, a menu list whose entries open
 * other screens, a QR scanner and a press-Back-twice exit. initViews binds the views, starts
 * SaomaioSevice when shouldCheckUpdate reports a day has passed since the stored scan time, and
 * stores the install channel under QUEDAO. initData reads that channel and, unless it is google,
 * posts an encrypted update check whose reply can open a download dialog. onResume refreshes the
 * header from the login state, and scanning goes through a camera permission request whose code
 * 333 onRequestPermissionsResult handles.
 */
package com.selnovan.newplayer.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.MarketListAdapter;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.qr.QrScan;
import com.selnovan.newplayer.qr.ResultCallback;
import com.selnovan.newplayer.qr.ui.CaptureActivity;
import com.selnovan.newplayer.service.SaomaioSevice;
import com.selnovan.newplayer.service.UpDateService;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.NewMarketList;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMarketActivity extends BaseActivity implements NewMarketList.MarketLoginClickListener {

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private LinearLayout headerLayout;
    private TextView headerText;
    private SimpleDraweeView headerIcon;
    private MarketListAdapter marketAdapter;
    /**
     * True during the two seconds after a first Back press; a second press inside that window
     * finishes the activity.
     */
    private boolean exitPending;
    private Toast exitToast;
    private ImageView menuButton;
    private  NewMarketList marketList;
    private  CaptureActivity captureActivity;
    private  OkHttpClient httpClient;

    /**
     * Labels for MarketListAdapter, filled once in initData.
     */
    private List<String> menuItems=new ArrayList<String>();

    /**
     * Handles no messages; it serves as the queue for the delayed exitResetTask.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initListeners() {
        marketList.setNewMarListInterface(this);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(navigationView);
            }
        });

        // Logged-in users go to settings, others to login, each started for a result with its own
        // request code.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawerLayout.closeDrawers();
                if (PrefsUtil.isLogin()){
                    startActivityForResult(new Intent(NewMarketActivity.this,SetActivity.class),333);
                }else{
                    startActivityForResult(new Intent(NewMarketActivity.this,LoginActivity2.class),321);
                }

            }
        });
        // The drawer is closed first so it is not left open behind the new screen; the
        // local-folder entry passes the other-video folder path under INFILELEIXING.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                drawerLayout.closeDrawers();
                switch (item.getItemId()){

                    case R.id.drawer3_item_coll:
                        startActivity(new Intent(NewMarketActivity.this,CollectActivity.class));
                        break;
                    case R.id.drawer3_item_his:
                        startActivity(new Intent(NewMarketActivity.this,PlayHisActivity.class));
                        break;
                    case R.id.drawer3_item_local:
                        startActivity(new Intent(NewMarketActivity.this,DownLoaclActivity.class).putExtra("INFILELEIXING", AppConstants.otherVideoSource));
                        break;
                    case R.id.drawer3_item_feedback:
                        startActivity(new Intent(NewMarketActivity.this,FeedBackActivity.class));
                        break;
                    case R.id.drawer3_item_set:
                        startActivityForResult(new Intent(NewMarketActivity.this,SetActivity.class),333);

                        break;
                    case R.id.drawer3_item_erweima:
                        requestScan();
                        break;
                }

                return true;
            }
        });

        marketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cases are list positions; positions with no case, such as 0 and 2, do nothing
                // here.
                switch (position){

                    case 1:
                       requestScan();
                       break;
                   case 3:
                       startActivity(new Intent(NewMarketActivity.this,CollectActivity.class));
                       break;
                    case 4:
                        startActivity(new Intent(NewMarketActivity.this,PreSaomiaoActivty.class));
                        break;

                    case 5:
                        startActivity(new Intent(NewMarketActivity.this,PlayHisActivity.class));
                        break;

                    case 6:
                        startActivity(new Intent(NewMarketActivity.this,FeedBackActivity.class));
                        break;
                    case 7:
                        startActivityForResult(new Intent(NewMarketActivity.this,SetActivity.class),333);
                        break;
                    case 8:
                        startActivity(new Intent(NewMarketActivity.this,TestActvitiyScroll.class));
                        break;
                }

            }
        });


    }

    @Override
    protected void initData() {

        // Skips the server update check for the google channel; the channel is the value initViews
        // saved under QUEDAO.
        if (!PrefsUtil.getString("QUEDAO").equals("google")){

            checkUpdate();
        }

        // A null tint keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);

        String[] menuString=new String[]{"二維碼掃描","下載清單","我的書籤","資料夾","最近瀏覽","意見回饋","個人設置","新增功能"};

      for (int i=0;i<menuString.length;i++){
          menuItems.add(menuString[i]);
      }

        marketAdapter=new MarketListAdapter(this,menuItems);

        marketList.setAdapter(marketAdapter);

    }

    @Override
    protected void initViews() {

        Log.i("xcz","时间:"+ AppUtils.formatDuration(System.currentTimeMillis()-PrefsUtil.getScanTime()));
        // A stored scan time of -1 skips the service; otherwise shouldCheckUpdate both decides
        // and, when it returns true, records the new time.
        if (PrefsUtil.getScanTime()!=-1){
            if (shouldCheckUpdate()){
                Intent intent = new Intent(this, SaomaioSevice.class);
                startService(intent);
            }
        }

        Log.i("xcz","3600*1000:" + AppUtils.formatDuration(3600 * 1000));
        Log.i("xcz","saomiaoshijian:" + PrefsUtil.getScanTime());
        Log.i("xcz","current:" + System.currentTimeMillis());

        // One client per activity, used by checkUpdate.
        httpClient=new OkHttpClient();

        // Saved here so checkUpdate can send it in the request body.
        PrefsUtil.saveString("QUEDAO",AppUtils.getChannel(this));

        // Only logs; it has no effect on the screen.
        if ("海街日记.BD1280高清日语中字.mp4".contains("海街日记.BD1280高清日语中字")){

            Log.i("fsd","包含");
        }else{

            Log.i("fsd","不包含");
        }


        navigationView= (NavigationView) findViewById(R.id.newmarket_navigation_view);
        drawerLayout= (DrawerLayout) findViewById(R.id.newmarket_draw);
        // The header is inflated into the drawer in code, so its views are found through
        // headerLayout rather than the activity.
        headerLayout= (LinearLayout) navigationView.inflateHeaderView(R.layout.rel_nav_header);
        headerIcon= (SimpleDraweeView) headerLayout.findViewById(R.id.nav_header_icon);
        headerText= (TextView) headerLayout.findViewById(R.id.nav_header_txt);

        menuButton= (ImageView) findViewById(R.id.newmarket_celan);
         marketList= (NewMarketList) findViewById(R.id.newmarket_list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_market_view;
    }

    /**
     * Runs on each return to the screen, so a login or nickname change made elsewhere shows
     * without a restart.
     */
    @Override
    protected void onResume() {
        super.onResume();
           updateHeader();
        marketList.refreshHeader(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 333:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startScan();
                    PrefsUtil.setCamera(true);
                }else{
                    AppUtils.showToast(getResources().getString(R.string.toast_root_tip2));
                    PrefsUtil.setCamera(false);
                }

                break;
            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ifAlert=false;
        // Back is always consumed: it closes an open drawer or runs the two-press exit. Example: a
        // press at 0 ms shows the toast and schedules the reset for 2000 ms; a second press at
        // 1500 ms cancels the reset and the toast and finishes, while one at 2500 ms starts the
        // cycle again.
        if (keyCode==KeyEvent.KEYCODE_BACK){

            if (drawerLayout.isDrawerOpen(navigationView)){
                drawerLayout.closeDrawers();
            }else{

                if (exitPending){

                    handler.removeCallbacks(exitResetTask);
                    if (exitToast!=null){
                        exitToast.cancel();
                    }
                   finish();
                }else{

                    exitPending=true;
                    if (exitToast==null){
                        // Created once and reused, so repeated presses show the same toast
                        // instance.
                        exitToast=Toast.makeText(this, getResources().getString(R.string.toast_root_tip1), Toast.LENGTH_SHORT);
                    }
                    exitToast.show();
                  handler.postDelayed(exitResetTask,2000);
                }
            }
            ifAlert=true;
        }else{
            ifAlert=super.onKeyDown(keyCode, event);
        }

        return ifAlert;
    }

    /**
     * Ends the exit window and hides the toast.
     */
    private Runnable exitResetTask=new Runnable() {
        @Override
        public void run() {
            exitPending=false;
            if (exitToast!=null){
                exitToast.cancel();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When the camera permission is missing, the scan starts from onRequestPermissionsResult after
     * a grant instead of here.
     */
    private void requestScan() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 333);
        } else {
            startScan();
        }

    }
    private  void  startScan(){
        QrScan.getInstance().scan(this, new ResultCallback() {
            @Override
            public void onResult(Context context, String result) {

                // An empty result shows the failure tip without closing the scanner.
                if (!TextUtils.isEmpty(result)) {

                    // share links carry a Base64 encoded address after the prefix
                    if (result.contains("http://link.videos.example/")) {
                        // Drops the first 28 characters and Base64-decodes the rest with default
                        // flags; malformed Base64 throws IllegalArgumentException, which shows the
                        // failure tip and returns with the scanner still open.
                        String quanjie = result.substring(28);
                        Log.i("nhu", "result:" + quanjie);
                        byte[] bytes;
                        try {
                            bytes = Base64.decode(quanjie, 0);
                        } catch (IllegalArgumentException e) {
                            AppUtils.showToast("掃描失敗，請確定圖片為二維碼");
                            return;
                        }
                        // The decoded bytes become the address to open, read with the platform
                        // default charset.
                        result = new String(bytes);
                    }

                    // Records the scanned address in play history with -1 for the other four
                    // fields, then casts the callback context to CaptureActivity to close the
                    // scanner before opening the address in WebActivity under INWEB.
                    LocalDataDao.savePlayHistory("-1","-1","-1","-1",result);
                    captureActivity=(CaptureActivity)context;
                    QrScan.getInstance().close(captureActivity);
                    Intent intent=new Intent(NewMarketActivity.this,WebActivity.class);
                    intent.putExtra("INWEB",result);
                    startActivity(intent);


                } else {
                    AppUtils.showToast("掃描失敗，請確定圖片為二維碼");
                }

            }
        });
    }
    private void updateHeader(){

        if (PrefsUtil.isLogin()){
           String name=PrefsUtil.getString("NICKNAME");
            if (!TextUtils.isEmpty(name)){
                headerText.setText(name);
            }else{
                headerText.setText(getResources().getString(R.string.new_root_tip1));
            }
            headerIcon.setImageURI(Uri.parse("res:// /2130837750"));
        }else{
            headerText.setText(getResources().getString(R.string.new_root_tip2));
            headerIcon.setImageURI(Uri.parse("res:// /2130903202"));

        }

    }

    @Override
    public void onLoginClick() {

       if (PrefsUtil.isLogin()){


           startActivityForResult(new Intent(this,SetActivity.class),333);
       }else{
           startActivityForResult(new Intent(this,LoginActivity2.class),321);
       }

    }

    /**
     * Builds v, quedao and type as JSON, encrypts it with AesCipher and posts it as form field
     * msg. A JSON error is printed and the request still goes out with the fields already added.
     * The reply is decrypted and parsed; only c equal to 200 together with d.update equal to yes
     * leads to the dialog.
     */
    private  void checkUpdate(){

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("v", String.valueOf(AppUtils.getVersionCode(NewMarketActivity.this)));
            jsonObject.put("quedao",PrefsUtil.getString("QUEDAO"));
            jsonObject.put("type","simple");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonStr=jsonObject.toString();
        String result=null;
        {
            try {
                 result=AesCipher.encrypt(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FormEncodingBuilder builder=new FormEncodingBuilder();
        builder.add("msg", result);

        Request request=new Request.Builder()
                .url("https://videos.example/api/appupdate")
                .post(builder.build())
                .build();

       // OkHttp runs these callbacks off the main thread, so the dialog is shown through
       // runOnUiThread.
       httpClient.newCall(request).enqueue(new Callback() {
           @Override
           public void onFailure(Request request, IOException e) {

               Log.i("php","请求更新失败");

           }

           @Override
           public void onResponse(Response response) throws IOException {
               if (response.isSuccessful()){

                   String res=response.body().string();
                   String base=AesCipher.decrypt(res);

                   try {
                       // Trimmed first so whitespace around the decrypted text does not stop
                       // parsing.
                       JSONObject updateObj=new JSONObject(base.trim());

                       int code=updateObj.getInt("c");

                       if (code==200){

                           JSONObject data=updateObj.getJSONObject("d");
                           boolean update="yes".equals(data.getString("update"));
                           if (update){

                               String version=data.getString("version");
                               final String url=data.getString("url");

                               runOnUiThread(new Runnable() {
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

                   Log.i("php","==============:"+base);
               }else{
                   // Unsuccessful replies are only closed to release the response; nothing is
                   // shown to the user.
                   response.body().close();
               }
           }
       });

    }
    /**
     * Confirm shows a tip and starts UpDateService from the application context with the download
     * address under INUPDATEURL; cancel has no listener and just closes the dialog.
     */
    private void showUpdateDialog(final String url){

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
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

        builder.setNegativeButton(getResources().getString(R.string.new_cancle),null);
        builder.show();

    }

    /**
     * Returns true when more than a day has passed since the stored scan time and then stores the
     * current time, so it returns true at most once per 24 hours. Example: a time stored 25 hours
     * ago gives 90,000,000 ms, over 86,400,000, so it returns true and restarts the count.
     */
    private boolean shouldCheckUpdate(){

        boolean ifshow=false;
        long saomiaoshijian=PrefsUtil.getScanTime();

        if (System.currentTimeMillis()-saomiaoshijian>24*60*60*1000){
            ifshow=true;
            long current=System.currentTimeMillis();
            PrefsUtil.setScanTime(current);
        }

        return ifshow;
    }

}
