/*
 * Runs the home screen: a tabbed pager of five content pages, a side drawer with a user header and
 * menu, and buttons for search, QR scanning and closing. initViews binds the views, saves the
 * channel value and starts background services. initData then may check for an app update, routes
 * any launch intent to playback or a detail screen, and fetches the encrypted home feed.
 * setupPages turns the parsed category, banner and channel lists into the pages, and initListeners
 * wires the clicks. initData and initListeners both use fields that initViews sets, so initViews
 * must run first. Login and settings screens report back through onActivityResult and
 * handleIntent, which refresh the drawer header.
 */
package com.selnovan.newplayer.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.ViewPagerAdapter;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.callback.Callback;
import com.selnovan.newplayer.callback.IntentListener;
import com.selnovan.newplayer.model.Channel;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.model.Tag;
import com.selnovan.newplayer.model.Update;
import com.selnovan.newplayer.fragments.Comic_Frg;
import com.selnovan.newplayer.fragments.Main_Frg;
import com.selnovan.newplayer.fragments.Movie_Frg;
import com.selnovan.newplayer.fragments.TV_Frg;
import com.selnovan.newplayer.fragments.Variety_Frg;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.qr.QrScan;
import com.selnovan.newplayer.qr.ResultCallback;
import com.selnovan.newplayer.qr.ui.CaptureActivity;
import com.selnovan.newplayer.service.NotifationService;
import com.selnovan.newplayer.service.SaomaioSevice;
import com.selnovan.newplayer.service.UpDateService;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.HttpManager;
import com.selnovan.newplayer.util.PrefsUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IntentListener, Callback and Main_Frg.MoreClickListener so the pages can report login
 * results and "more" clicks back here; setupPages registers this activity as the listener on each
 * page.
 */
public class RootActivity2 extends BaseActivity implements IntentListener, Callback, Main_Frg.MoreClickListener {
    private CaptureActivity captureActivity;
    private OkHttpClient httpClient;
    private NavigationView navigation;
    private NotificationManager notificationManager;
    private LinearLayout heanderView;
    private TextView nameText;
    private SimpleDraweeView icon;
    /**
     * Tab titles, matched by position with the fragments in mDatas when the adapter is built.
     */
    private List<String> mTitle = new ArrayList();
    /**
     * Page fragments, cleared and rebuilt on each setupPages call.
     */
    private List<Fragment> mDatas = new ArrayList();
    /**
     * Channels parsed from the feed's "cnt" array; only channels with at least one program are
     * added, and the list goes to the main page.
     */
    private List<Channel> mData = new ArrayList();
    /**
     * Banner entries parsed from the feed's "flashes" array, passed to the main page.
     */
    private List<Tag> bannders = new ArrayList();
    private boolean isToastShowing = false;
    private Toast toast = null;
    private int messageNum = 0;

    /**
     * Categories parsed from the feed's "categories" array, each held in an Update with the
     * category name in versionName and its id in versionCode; setupPages reads them by index.
     */
    private List<Update> list = new ArrayList();
    private DrawerLayout drawerLayout;
    private int pageSize = 0;

    private ImageView cleanButton;
    private ImageView searchButton;
    private ImageView qrButton;
    private ProgressDialog loadingDialog;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int selectedTab;

    /**
     * All three callbacks are empty, so changing pages triggers nothing here.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once, when the listener is created, from pageSize and selectedTab as they are
         * at that moment.
         */
        int movedPixelsSlide = (RootActivity2.this.pageSize * 2) + selectedTab;
        int pixels0 = movedPixelsSlide * 2;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }
    }


    /**
     * Only defers to the base Handler, so a message sent to it has no effect here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    private ViewPagerAdapter pagerAdapter;


    /**
     * Every listener is set on a field bound in initViews, so this must run after it.
     */
    @Override
    protected void initListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search needs a logged-in user; otherwise the login screen opens with request
                // code 321, whose result onActivityResult hands to updateUserInfo.
                if (PrefsUtil.isLogin()) {
                    // Opens search with a fixed preset query.
                    openSearch("血战钢锯岭");
                } else {
                    startActivityForResult(new Intent(RootActivity2.this, LoginActivity2.class), 321);
                }
            }
        });
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RootActivity2.this.finish();
            }
        });
        heanderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuts the drawer before leaving, so it is closed when the user comes back.
                drawerLayout.closeDrawers();
                if (PrefsUtil.isLogin()) {
                    // Code 333 lets onActivityResult switch the header to guest mode if the user
                    // logged out in settings.
                    startActivityForResult(new Intent(RootActivity2.this, SetActivity.class), 333);
                } else {
                    startActivityForResult(new Intent(RootActivity2.this, LoginActivity2.class), 321);
                }
            }
        });
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning only starts once the camera permission check passes.
                requestCameraPermission();
            }
        });
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawers();
                // Each listed id opens its own screen; other ids do nothing, and true is returned
                // for every item so the selection counts as handled.
                switch (item.getItemId()) {
                    case R.id.navigation1_item_coll:
                        startActivity(new Intent(RootActivity2.this, CollectActivity.class));
                        break;
                    case R.id.navigation1_item_local:
                        // The downloads screen learns which video source to list from the
                        // INFILELEIXING extra.
                        startActivity(new Intent(RootActivity2.this, DownLoaclActivity.class).putExtra("INFILELEIXING", AppConstants.otherVideoSource));
                        break;
                    case R.id.navigation1_item_his:
                        startActivity(new Intent(RootActivity2.this, PlayHisActivity.class));
                        break;
                    case R.id.navigation1_item_feedback:
                        startActivity(new Intent(RootActivity2.this, FeedBackActivity.class));
                        break;
                    case R.id.navigation1_item_set:
                        startActivityForResult(new Intent(RootActivity2.this, SetActivity.class), 333);
                        break;
                }
                return true;
            }
        });
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());


    }

    @Override
    protected void initData() {
        // A null tint list makes the menu icons keep their own colors instead of one shared tint.
        navigation.setItemIconTintList(null);
        // Reads the channel value saved in initViews; the channel matching this literal skips the
        // update check.
        if (!PrefsUtil.getString("QUEDAO").equals("google")) {
            checkAppUpdate();
        }
        // Header and intent handling both write to views bound in initViews.
        handleStartIntent();
        readLocalBmd();
        ensureDownloadDir();
        refreshUserHeader();

        // Created before either path that reaches setupPages, which dismisses it at its end.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("加載中");
        loadingDialog.setCanceledOnTouchOutside(false);

        // Five titles for the five pages setupPages adds, matched by position.
        mTitle.add("熱門");
        mTitle.add("喜劇");
        mTitle.add("動作");
        mTitle.add("愛情");
        mTitle.add("動畫");

        String[] paths = AppUtils.getStoragePaths(this);
        for (int i = 0; i < paths.length; i++) {
            Log.i("dizhi", "地址是:" + paths[i]);
        }

        AppUtils.getImageCacheSize(this);

        // Offline, the pages are built at once with empty lists; online, setupPages runs from the
        // request callback instead.
        if (AppUtils.isNetworkAvailable()) {
            loadHomeData();
        } else {
            setupPages();
        }

        Log.i("swdw", "KS:" + AppConstants.videoExtensions.get(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns, so login or nickname changes made on other screens
        // show in the header.
        refreshUserHeader();
    }

    @Override
    protected void initViews() {

        // Short-circuit: when the stored scan time is -1, shouldSyncService is not called, so the
        // service does not start and no time is recorded.
        if (PrefsUtil.getScanTime() != -1 && shouldSyncService()) {
            startService(new Intent(this, SaomaioSevice.class));
        }

        // Keeps the text after the first 28 characters of the literal; the log lines below show it
        // and its Base64-decoded form.
        String result = "http://link.vidapp.example/?d3d3dy5iYWlkdS5jb20=".substring(28);

        Log.i("nhu", "result:" + result);

        Log.i("nhu", "aaaaaaaaaaaaaaaaa:" + AppUtils.getChannel(this));
        Log.i("nhu", "====:" + new String(Base64.decode(result, Base64.DEFAULT)));
        // The value saved here is read back in initData to decide on the update check and is sent
        // as "quedao" in the update request.
        PrefsUtil.saveString("QUEDAO", AppUtils.getChannel(this));
        // Used only by checkAppUpdate for the update request.
        httpClient = new OkHttpClient();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startService(new Intent(this, NotifationService.class));


        cleanButton = (ImageView) findViewById(R.id.rel_root2_celan);
        searchButton = (ImageView) findViewById(R.id.rel_root2_seach);
        qrButton = (ImageView) findViewById(R.id.rel_root2_qr);
        viewPager = (ViewPager) findViewById(R.id.rel_root2_viewpager);
        drawerLayout = (DrawerLayout) findViewById(R.id.rel_root2_draw);
        // Locked closed, the drawer cannot be opened by an edge swipe.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        tabLayout = (TabLayout) findViewById(R.id.rel_root2_tabs);
        navigation = (NavigationView) findViewById(R.id.rel_root2_navigation_view);
        // The header is inflated into the navigation view; refreshUserHeader, showGuestHeader and
        // updateUserInfo fill its icon and name.
        heanderView = (LinearLayout) navigation.inflateHeaderView(R.layout.rel_nav_header);
        icon = (SimpleDraweeView) heanderView.findViewById(R.id.nav_header_icon);
        nameText = (TextView) heanderView.findViewById(R.id.nav_header_txt);

        // Both sizes come back as -1 when no SD card is mounted; see getTotalSpace and
        // getAvailableSpace.
        Log.i("zxc", "sdcard空间总大小:" + AppUtils.formatFileSize(getTotalSpace()));
        Log.i("zxc", "sdcard剩余控件大小:" + AppUtils.formatFileSize(getAvailableSpace()));
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_root_view;
    }

    /**
     * Without a call to super, outState stays empty, so the framework saves no view or fragment
     * state for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the toast flag and cancels the current toast if there is one.
     */
    private Runnable isToastRun = new Runnable() {
        @Override
        public void run() {
            isToastShowing = false;
            if (toast != null) {
                toast.cancel();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes: 321 from the login screen, 333 from settings, 367 from the video detail screen.
        // resultCode is ignored, so a canceled screen still reaches updateUserInfo, which only
        // logs when data is null.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 321:
                updateUserInfo(data);
                break;
            case 333:
                // A user who is still logged in after settings keeps the current header.
                if (!PrefsUtil.isLogin()) {
                    showGuestHeader();
                }
                break;
            case 367:
                updateUserInfo(data);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles an intent sent to the running activity the way handleStartIntent handles the
        // launch intent: a non-empty INID opens the detail screen, otherwise a data URI opens the
        // player.
        super.onNewIntent(intent);
        if (!TextUtils.isEmpty(intent.getStringExtra("INID"))) {
            openVideoDetail(intent.getStringExtra("INID"));
        } else {
            openIntentVideo(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the code requestCameraPermission passes. It shares its number with the
            // settings request code, but permission results and activity results arrive through
            // separate callbacks.
            case 333:
                // A canceled request delivers an empty grantResults, which is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrScan();
                    // The outcome, granted or denied, is stored through PrefsUtil.setCamera.
                    PrefsUtil.setCamera(true);
                } else {
                    // Permission Denied
                    AppUtils.showToast(getResources().getString(R.string.toast_root_tip2));
                    PrefsUtil.setCamera(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With no launch intent nothing happens; a non-empty INID extra opens the detail screen,
     * otherwise openLaunchIntent checks for a data URI.
     */
    private void handleStartIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String inid = intent.getStringExtra("INID");
            if (!TextUtils.isEmpty(inid)) {
                openVideoDetail(inid);
            } else {
                openLaunchIntent();
            }
        }
    }

    /**
     * Forwards the intent to the player only when it carries a data URI; otherwise it only logs.
     */
    private void openIntentVideo(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                Log.i("xxs", "uri:" + uri.toString());
                Intent intentTarget = buildVideoIntent(intent);
                startActivity(intentTarget);
            } else {
                Log.i("xxs", "uri为空");
            }
        } else {
            Log.i("xxs", "intent为空");
        }
    }

    private void openLaunchIntent() {
        // Same steps as openIntentVideo, but it reads getIntent() rather than taking an intent as
        // a parameter.
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                Log.i("xxs", "uri:" + uri.toString());
                Intent intentTarget = buildVideoIntent(getIntent());
                startActivity(intentTarget);
            } else {
                Log.i("xxs", "uri为空");
            }
        } else {
            Log.i("xxs", "intent为空");
        }
    }

    /**
     * Copies only the action, data URI and MIME type to VideoActivity2; extras from the source
     * intent are not carried over.
     */
    private Intent buildVideoIntent(Intent source) {
        Intent target = new Intent(this, VideoActivity2.class);
        target.setAction(source.getAction());
        target.setDataAndType(source.getData(), source.getType());
        return target;
    }

    /**
     * The INID string must be a decimal integer: "42" passes 42, while "abc" makes Integer.valueOf
     * throw NumberFormatException. Request code 367 routes the result to updateUserInfo.
     */
    private void openVideoDetail(String parseInt) {
        Intent intent = new Intent(this, VideoDetailActivity.class);
        intent.putExtra("INID", Integer.valueOf(parseInt));
        startActivityForResult(intent, 367);
    }

    private void ensureDownloadDir() {
        File dir = new File(AppConstants.torrentDir);
        // mkdirs also creates any missing parent directories; its return value is not checked.
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * Logged in, the header shows the saved nickname, or a placeholder string when it is empty,
     * with a fixed resource icon. Logged out, it shows the guest string and a different fixed
     * icon, matching showGuestHeader.
     */
    private void refreshUserHeader() {
        if (PrefsUtil.isLogin()) {
            String nikcName = PrefsUtil.getString("NICKNAME");
            if (!TextUtils.isEmpty(nikcName)) {
                nameText.setText(nikcName);
            } else {
                nameText.setText(getResources().getString(R.string.new_root_tip1));
            }
            icon.setImageURI(Uri.parse("res:// /2130837750"));
        } else {
            nameText.setText(getResources().getString(R.string.new_root_tip2));
            icon.setImageURI(Uri.parse("res:// /2130903202"));
        }
    }

    private void showGuestHeader() {
        nameText.setText(getResources().getString(R.string.new_root_tip2));
        icon.setImageURI(Uri.parse("res:// /2130903202"));
    }

    private void updateUserInfo(Intent data) {
        // A null intent only logs. The shown name comes from the saved NICKNAME preference, not
        // from the intent. INNAME is read and discarded, and the icon uses INICONURL when it is
        // non-empty, else the fixed logged-in icon.
        if (data == null) {
            Log.i("zxc", "没有数据");
        } else {
            data.getStringExtra("INNAME");
            String iconUrl = data.getStringExtra("INICONURL");

            String nickName = PrefsUtil.getString("NICKNAME");
            if (!TextUtils.isEmpty(nickName)) {
                nameText.setText(nickName);
            } else nameText.setText("匿名");

            if (!TextUtils.isEmpty(iconUrl)) {
                icon.setImageURI(Uri.parse(iconUrl));
            } else {
                icon.setImageURI(Uri.parse("res:// /2130837750"));
            }
        }
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean isSdCardMounted() {
        // 如果sd卡存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取SD卡可用空间大小，无SD卡时返回-1
     */
    public static long getAvailableSpace() {
        // StatFs returns int values, which are widened into these long locals before the multiply,
        // so the product is computed in long: 2,000,000 blocks × 4,096 bytes = 8,192,000,000,
        // beyond the int range but fine as a long.
        long blockSize = 0;
        long availableBlocks = 0;
        if (isSdCardMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            blockSize = sf.getBlockSize();
            availableBlocks = sf.getAvailableBlocks();
        } else {
            return -1L;
        }
        return availableBlocks * blockSize;
    }

    /**
     * 获取SD卡总空间大小，无SD卡时返回-1
     */
    public static long getTotalSpace() {
        // Same scheme as getAvailableSpace, using the total block count instead of the available
        // one.
        long blockSize = 0;
        long totalBlocks = 0;
        if (isSdCardMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            blockSize = sf.getBlockSize();
            totalBlocks = sf.getBlockCount();
        } else {
            return -1L;
        }
        return totalBlocks * blockSize;
    }

    public void openSearch(String name) {
        Intent intent = new Intent(this, SeachActivity.class);
        intent.putExtra("ASEACH", name);
        startActivity(intent);
        // Replaces the default screen transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onMoreClick(int i) {
        // Called from the main page. i indexes mDatas, so 1 selects the second page, and true
        // scrolls there smoothly.
        viewPager.setCurrentItem(i, true);
    }

    @Override
    public void handleIntent(Intent intent) {
        Log.i("zxc", "主页登录回调");
        // Pages call this after a login, and it reuses the same header update as the login result.
        updateUserInfo(intent);
    }

    /**
     * /storage/emulated/0/Tencent/QQfile_recv/1.bmd
     */
    private void readLocalBmd() {
        // Reads at most 48 bytes from a fixed path with a single read, which may return fewer.
        // Unfilled bytes stay 0 and decode as NUL characters, which trim strips before logging. If
        // the file is missing or any step throws, res stays empty.
        InputStream inputStream = null;

        String res = "";
        try {
            inputStream = new FileInputStream("/storage/emulated/0/Tencent/QQfile_recv/1.bmd");
            int size = 48;
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            res = org.apache.commons.codec.binary.StringUtils.newString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("zxc", "res:" + res.trim());
    }

    private void loadHomeData() {

        // Both the failure path and the success path end in setupPages, so the pages are built
        // with or without feed data.
        HttpManager.get("http://vidapp.example/api/index", new HttpManager.ResponseCallback<String>() {
            @Override
            public void onFailure2(Request request, Exception e) {
                Log.i("zxc", "e:" + e.toString());
                setupPages();

            }

            @Override
            public void onSuccess(String object) {
                Log.i("zxc", "hand:" + object);
                // The body arrives encrypted; an empty decryption means nothing to parse, so pages
                // are built from the current lists.
                String decrypt = AesCipher.decrypt(object);
                try {
                    if (TextUtils.isEmpty(decrypt)) {
                        setupPages();
                        return;

                    }

                    JSONObject jsonObject = new JSONObject(decrypt);
                    // Expected shape: a "d" object holding the "categories", "flashes" and "cnt"
                    // arrays, where each entry keeps its id under url.val.id.
                    JSONObject outObject = jsonObject.getJSONObject("d");

                    JSONArray categories = outObject.getJSONArray("categories");
                    // list is replaced here, while bannders and mData below are appended to and
                    // keep anything added before.
                    list = new ArrayList<>();
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject object1 = categories.getJSONObject(i);
                        Update update = new Update();
                        // Update's fields carry other meanings here: versionName holds the
                        // category name and versionCode its id.
                        update.versionName = object1.getString("category");
                        JSONObject url = object1.getJSONObject("url");
                        JSONObject val = url.getJSONObject("val");
                        update.versionCode = val.getInt("id");
                        list.add(update);
                    }


                    JSONArray slice = outObject.getJSONArray("flashes");
                    for (int i = 0; i < slice.length(); i++) {
                        Tag tag = new Tag();
                        JSONObject flashoutObject = slice.getJSONObject(i);
                        // Tag's fields carry other meanings: name holds "img", color the "ttl"
                        // text, and count the id.
                        tag.name = flashoutObject.getString("img");
                        tag.color = flashoutObject.getString("ttl");
                        JSONObject url = flashoutObject.getJSONObject("url");
                        JSONObject val = url.getJSONObject("val");

                        tag.count = val.getInt("id");
                        bannders.add(tag);
                    }

                    JSONArray cntOut = outObject.getJSONArray("cnt");
                    for (int i = 0; i < cntOut.length(); i++) {
                        JSONObject cntJSONObject = cntOut.getJSONObject(i);

                        Channel channel = new Channel();
                        channel.name = cntJSONObject.getString("category");
                        // Every channel gets the same fixed subtitle, stored in icon.
                        channel.icon = "最新最快最好看的";
                        List<Program> movies = new ArrayList<>();

                        JSONArray resultArray = cntJSONObject.getJSONArray("results");
                        for (int j = 0; j < resultArray.length(); j++) {
                            JSONObject cntOut0index = resultArray.getJSONObject(j);

                            Program program = new Program();
                            // Program's fields carry other meanings: title holds "img", startTime
                            // "ttl", endTime "des", and index the id.
                            program.title = cntOut0index.getString("img");
                            Log.i("zxc", "url:" + program.title);
                            program.startTime = cntOut0index.getString("ttl");
                            program.endTime = cntOut0index.getString("des");

                            JSONObject url = cntOut0index.getJSONObject("url");
                            JSONObject val = url.getJSONObject("val");

                            program.index = val.getInt("id");
                            movies.add(program);
                        }
                        channel.programs = movies;
                        Log.i("zxc", "movies:" + movies.size());
                        if (movies.size() != 0) {
                            mData.add(channel);
                        }
                    }
                    Log.i("zxc", "bannders:" + bannders.size());
                    Log.i("zxc", "mData:" + mData.size());

                } catch (
                        JSONException e
                        )

                {
                    // A JSONException stops parsing where it happens; the lists keep what was
                    // already added, and setupPages still runs with them.
                    e.printStackTrace();
                }
                setupPages();
            }
        });

    }

    private void setupPages() {
        // Clearing first stops repeated calls from piling up pages; a new adapter then replaces
        // the previous one.
        mDatas.clear();

        Main_Frg frg1 = Main_Frg.newInstance("主页", bannders, mData);
        frg1.setLoginListener(this);
        Comic_Frg frg2;
        Movie_Frg movie;
        Variety_Frg variety;
        TV_Frg child;
        // With no categories, each of the four category pages gets null. Otherwise categoryAt
        // gives null past the end: with two categories, Comic and Movie get entries 0 and 1, while
        // Variety (index 3) and TV (index 2) get null.
        if (list.size() == 0) {
            frg2 = Comic_Frg.newInstance("喜剧", null);
            movie = Movie_Frg.newInstance("动作", null);
            variety = Variety_Frg.newInstance("爱情", null);
            child = TV_Frg.newInstance("动画", null);
        } else {
            frg2 = Comic_Frg.newInstance("喜剧", categoryAt(0));
            movie = Movie_Frg.newInstance("动作", categoryAt(1));
            variety = Variety_Frg.newInstance("爱情", categoryAt(3));
            child = TV_Frg.newInstance("动画", categoryAt(2));
        }
        for (int i = 0; i < list.size(); i++) {
            Log.i("sdf", "zis:" + list.get(i).versionCode);
        }
        // Registers this activity with each page so login results and "more" clicks come back
        // here.
        frg1.setListener(this);
        frg2.setResultListener(this);
        movie.setCallback(this);
        child.setListener(this);
        variety.setListener(this);

        // This order sets the page positions: 0 main, 1 Comic, 2 Movie, 3 TV, 4 Variety. The
        // adapter pairs them with mTitle by the same positions.
        mDatas.add(frg1);
        mDatas.add(frg2);
        mDatas.add(movie);
        mDatas.add(child);
        mDatas.add(variety);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTitle, mDatas);

        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager builds the tabs from the adapter's titles and keeps tab and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);

        // Dismisses the dialog created in initData; this is the last step on every path into
        // setupPages.
        loadingDialog.dismiss();
    }

    private Update categoryAt(int i) {
        // A bounds-checked lookup that returns null, rather than throwing, for an index past the
        // end.
        return i < list.size() ? list.get(i) : null;
    }

    private void requestCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        // If the permission is already granted, scanning starts at once. Otherwise the system asks
        // the user, and onRequestPermissionsResult receives the answer under code 333.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 333);
        } else {
            startQrScan();
        }
    }

    private void startQrScan() {
        QrScan.getInstance().scan(this, new ResultCallback() {
            @Override
            public void onResult(Context context, String result) {
                // Links of the app's own short-link host carry a Base64 payload after the prefix
                if (result.contains("http://link.vidapp.example/")) {
                    // Drops the first 28 characters and decodes the rest as Base64; the decoded
                    // text then replaces result.
                    String resultBase64 = result.substring(28);
                    Log.i("nhu", "result:" + resultBase64);
                    try {
                        result = new String(Base64.decode(resultBase64, Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {
                        AppUtils.showToast("掃描失敗，請確定圖片為二維碼");
                        return;
                    }
                }
                // The callback's context is the scanner screen; it is closed before the web screen
                // opens with the text in INWEB.
                captureActivity = (CaptureActivity) context;
                QrScan.getInstance().close(captureActivity);
                Intent intent = new Intent(RootActivity2.this, WebActivity.class);
                intent.putExtra("INWEB", result);
                startActivity(intent);

            }
        });

    }


    private void checkAppUpdate() {
        // Builds JSON with the version code and the saved channel, encrypts it with AesCipher and
        // posts it as form field "msg"; if encryption throws, ss stays null.
        final JSONObject object = new JSONObject();
        try {
            object.put("v", String.valueOf(AppUtils.getVersionCode(this)));
            object.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String ss = null;
        try {
            ss = AesCipher.encrypt(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.add("msg", ss);
        Request request = new Request.Builder()
                .url("https://vidapp.example/api/appupdate")
                .post(formBuilder.build())
                .build();
        // enqueue does not block, and OkHttp calls back on a background thread, so the dialog has
        // to be posted through runOnUiThread.
        httpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                Log.i("php", "请求更新失败");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only a successful response is decrypted and parsed; otherwise the body is just
                // closed.
                if (response.isSuccessful()) {
                    String result = AesCipher.decrypt(response.body().string());
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result.trim());
                        int c = jsonObject.getInt("c");
                        // The dialog appears only when c is 200 and d.update is exactly "yes"; the
                        // download URL comes from d.url, and version is read but unused.
                        if (c == 200) {

                            JSONObject object = jsonObject.getJSONObject("d");
                            boolean update = "yes".equals(object.getString("update"));
                            if (update) {
                                object.getString("version");
                                final String url = object.getString("url");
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

                    Log.i("php", "==============:" + result);
                } else {
                    response.body().close();
                }
            }
        });
    }

    private void showUpdateDialog(final String url) {
        // Confirm shows a toast and starts UpDateService with the URL in INUPDATEURL. Cancel has
        // no listener, so it only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.new_tip));
        builder.setMessage(getResources().getString(R.string.new_root_tip3));
        builder.setPositiveButton(getResources().getString(R.string.new_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppUtils.showToast(getResources().getString(R.string.new_root_tip4));
                // The service intent is built on the application context rather than the activity.
                Intent intent = new Intent(MyApplication.getAppContext(), UpDateService.class);
                intent.putExtra("INUPDATEURL", url);
                startService(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.new_cancle), null);
        builder.show();
    }

    /**
     * 距上次扫描超过一天时返回true，并记录本次时间
     */
    private boolean shouldSyncService() {
        // Example: stored time 1,000 and now 86,400,500 give a period of 86,399,500, not over
        // 86,400,000 (one day in ms), so the result is false and the time stays. At 86,401,001 the
        // period is 86,400,001, so the result is true and now is saved, restarting the wait.
        long time = PrefsUtil.getScanTime();
        long period = System.currentTimeMillis() - time;
        boolean isNeed = period > 86400000L;
        if (isNeed) {
            PrefsUtil.setScanTime(System.currentTimeMillis());
        }
        return isNeed;
    }


}
