/*
 * Hosts the main screen: a side drawer with a profile header and menu, and a three-item bottom bar
 * that switches between two fragments added once into the same container. initViews binds the
 * drawer, header and fragments, so it has to run before initListeners and initData, which use
 * them. Launch intents and later intents are routed either to a detail screen by the INID extra or
 * to the player by their data URI. Results from login, settings, detail and playback-picker
 * screens refresh the drawer header or start playback. A password dialog decides whether the local
 * tab stays locked when the lock preference is set.
 */
package com.selnovan.newplayer.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.fragments.Local_Frg;
import com.selnovan.newplayer.fragments.ShouYe_Frg;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.service.NotifationService;
import com.selnovan.newplayer.weight.PasswordDialog;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 首页
 */

public class RootActivity3 extends BaseActivity implements Local_Frg.LocalFragmentListener, ShouYe_Frg.ActionListener, PasswordDialog.PasswordDialogBuilder.OnPasswordListener {
    /**
     * Matches the code checked in onRequestPermissionsResult, where the parameter of the same name
     * hides this field.
     */
    private final int requestCode = 258;

    /**
     * Built once, when the class loads, from the external storage root.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() +"/imvideo/log/";
    private NotificationManager notificationManager;
    private AHBottomNavigation bottomNavigation;
    private FragmentManager fragmentManager;
    private ShouYe_Frg homeFragment;
    private Local_Frg localFragment;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private LinearLayout navHeader;
    private SimpleDraweeView navIcon;
    private TextView navNameText;


    @Override
    public int getLayoutId() {
        return R.layout.rel_root_view2;
    }

    @Override
    protected void initViews() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // bindViews comes first because setDrawerListeners, refreshProfile and updateUserProfile
        // all use the views it assigns.
        bindViews();
        setupFragments();
        setupBottomNavigation();

        // Diagnostic logging only; none of these results are kept.
        Log.i("xxs", "当前是否有网:" + AppUtils.isNetworkAvailable());
        Log.i("xxs", "当前网络是mobile吗:" + AppUtils.isMobile());
        Log.i("xxs", "当前网络是wifi吗:" + AppUtils.isWifi());
        Log.i("xxs", "大写变小写:" + AppUtils.toLowerCase("AAACSDWWQ"));
        Log.i("xxs", "小写变大写:" + AppUtils.toUpperCase("adsadadads"));

        // Runs on every initViews; starting a service that is already running only delivers
        // another start command to it.
        startService(new Intent(this, NotifationService.class));

        // The returned size is discarded here.
        AppUtils.getImageCacheSize(this);
    }

    /**
     * Created during field initialisation on the main thread, so it uses that thread's looper; it
     * exists to post and cancel exitRunnable.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * True only during the two-second window after a first Back press; exitRunnable resets it.
     */
    private boolean exiting;
    private Toast toast;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(drawerLayout.isDrawerOpen(navigationView)){
                drawerLayout.closeDrawers();
            } else if(exiting){
                // Removes the pending reset so it cannot fire after finish.
                handler.removeCallbacks(exitRunnable);
                if(toast != null){
                    toast.cancel();
                }
                finish();
            } else {
                exiting = true;
                // The toast is built once and reused, so repeated presses cancel and show the same
                // instance.
                if(toast == null){
                    toast = Toast.makeText(this,"再按一次返回",Toast.LENGTH_SHORT);
                }
                toast.show();
                handler.postDelayed(exitRunnable,2000);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the exit window when the two-second delay ends and hides the toast.
     */
    private Runnable exitRunnable = new Runnable(){
        @Override
        public void run() {
            exiting = false;
            if(toast != null){
                toast.cancel();
            }
        }
    };

    @Override
    protected void initListeners() {
        setDrawerListeners();
        setTabListener();
    }

    @Override
    protected void initData() {
        Log.i("show","initData");
        // Routing the launch intent happens before the header is filled from preferences.
        handleLaunchIntent();
        // A null tint list keeps the menu icons in their own colours instead of a single tint.
        navigationView.setItemIconTintList(null);
        refreshProfile();
    }

    // ==================================fragment和智能底部导航===============================================================================

    private void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.rel_root3_draw);
        navigationView = (NavigationView) findViewById(R.id.rel_root3_navigation_view);
        // The header is inflated here rather than taken from the layout, and the cast requires its
        // root view to be a LinearLayout.
        navHeader = (LinearLayout) navigationView.inflateHeaderView(R.layout.rel_nav_header);
        navIcon = (SimpleDraweeView) navHeader.findViewById(R.id.nav_header_icon);
        navNameText = (TextView) navHeader.findViewById(R.id.nav_header_txt);
    }

    /**
     * Both fragments are added once, with the local one hidden; tab switches then use show and
     * hide, so each fragment keeps its state instead of being recreated.
     */
    private void setupFragments(){
        fragmentManager = getFragmentManager();
        homeFragment = ShouYe_Frg.newInstance("主页",this);
        homeFragment.setListener(this);
        localFragment = Local_Frg.newInstance("本地",this);
        localFragment.setPlayCallback(this);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_view,homeFragment);
        transaction.add(R.id.content_view,localFragment);

        transaction.hide(localFragment);
        transaction.show(homeFragment);

        transaction.commit();
    }

    private void setupBottomNavigation(){
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        // Items are added in order, so positions 0, 1 and 2 in setTabListener refer to these three
        // items.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getResources().getString(R.string.rel_tab1), R.mipmap.shipin_dilan);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getResources().getString(R.string.rel_tab2), R.mipmap.down_dilan);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getResources().getString(R.string.rel_tab3), R.mipmap.bendi_dilan);

        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.base_white));
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.rel_delete_txt));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.rel_deeper_gray));
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setForceTint(true);

        bottomNavigation.setColored(false);
        // Position 0 matches the home fragment that setupFragments leaves visible.
        bottomNavigation.setCurrentItem(0);
    }

    private void setDrawerListeners() {
        // The header click depends on login state: settings opens with 333 and login with 321, and
        // onActivityResult handles both codes.
        navHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                if(PrefsUtil.isLogin()){
                    startActivityForResult(new Intent(RootActivity3.this, SetActivity.class),333);
                } else {
                    startActivityForResult(new Intent(RootActivity3.this, LoginActivity2.class),321);
                }
            }
        });
        // Only the settings entry expects a result (333), so that a logout done there updates the
        // header; returning true marks the item handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.navigation_item_coll:
                        startActivity(new Intent(RootActivity3.this, CollectActivity.class));
                        break;
                    case R.id.navigation_item_his:
                        startActivity(new Intent(RootActivity3.this, PlayHisActivity.class));
                        break;
                    case R.id.navigation_item_feedback:
                        startActivity(new Intent(RootActivity3.this, FeedBackActivity.class));
                        break;
                    case R.id.navigation_item_set:
                        startActivityForResult(new Intent(RootActivity3.this, SetActivity.class),333);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void setTabListener(){
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Reselecting the current tab does nothing, and the listener still returns true.
                if(!wasSelected){
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                   // Only positions 0 and 2 change fragments; position 1 commits an empty
                   // transaction.
                   if(position == 0){
                        Log.i("TAG","主页");
                        transaction.show(homeFragment);
                        if(localFragment != null) transaction.hide(localFragment);
                   } else if(position == 2){
                       Log.i("TAG","我的");
                       // With the lock preference set, the fragment is locked before the dialog
                       // opens, and onConfirm or onCancel then decides whether it stays locked.
                       if(PrefsUtil.isSuo()){
                           localFragment.setLocked(true);
                           showLoginDialog();
                       }
                       if(localFragment == null){
                           localFragment = Local_Frg.newInstance("我的",RootActivity3.this);
                           transaction.add(R.id.content_view,localFragment);
                           transaction.show(localFragment);
                       } else {
                           transaction.show(localFragment);
                           transaction.hide(homeFragment);
                       }
                   }
                   transaction.commit();
                }
                return true;
            }
        });
    }

    /**
     * Used for the 360 result, which passes the path and name extras from the returned data.
     */
    public void playVideo(String path, String name) {
        VideoActivity2.intentTo(this, path, name);
    }

    @Override
    public void onPlay(String path, String name) {
        VideoActivity2.intentTo(this, path, name);
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onClearClicked() {
       drawerLayout.openDrawer(navigationView);
    }

    @Override
    public void onSearchClicked() {
        if(PrefsUtil.isLogin()){
            openSearch("一条狗的人生");
        } else {
            startActivityForResult(new Intent(RootActivity3.this, LoginActivity2.class),321);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        updateUserProfile(intent);
    }

    /**
     * A non-empty INID opens the detail screen; otherwise the intent's data URI, if any, is
     * forwarded to the player.
     */
    private void handleLaunchIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String id = intent.getStringExtra("INID");
            if (!TextUtils.isEmpty(id)) {
                openVideoDetail(id);
            } else {
                playFromLaunchIntent();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(!TextUtils.isEmpty(intent.getStringExtra("INID"))){
            openVideoDetail(intent.getStringExtra("INID"));
        } else {
            playFromIntent(intent);
        }
    }

    private void openVideoDetail(String id) {
        Intent intent = new Intent(this, VideoDetailActivity.class);
        // Integer.valueOf throws NumberFormatException for a non-numeric id. The extra is stored
        // as an int, so "42" arrives as 42 and must be read back as an int.
        intent.putExtra("INID", Integer.valueOf(id));
        startActivityForResult(intent, 367);
    }

    private void playFromIntent(Intent intent){
        if(intent != null){
            Uri uri = intent.getData();
            if (uri != null) {
                Log.i("xxs", "uri:" + uri.toString());
                // This is the same Intent object, not a copy; setClass only retargets it, so the
                // data URI and extras reach VideoActivity2 unchanged.
                Intent newIntent = intent;
                newIntent.setClass(this, VideoActivity2.class);
                startActivity(newIntent);
            } else {
                Log.i("xxs","uri为空");
            }
        } else {
            Log.i("xxs","intent为空");
        }
    }

    private void playFromLaunchIntent(){
        if(getIntent() != null ){
            Uri uri = getIntent().getData();
            if (uri != null) {
                Log.i("xxs", "uri:" + uri.toString());
                // Retargets the activity's own launch intent in place before starting the player
                // with it.
                Intent newIntent = getIntent();
                newIntent.setClass(this, VideoActivity2.class);
                startActivity(newIntent);
            } else {
                Log.i("xxs","uri为空");
            }
        } else {
            Log.i("xxs","intent为空");
        }
    }

    public void openSearch(String search) {
        // The query travels under the ASEACH key, and the fade transition replaces the default
        // activity animation.
        Intent intent = new Intent(this, SeachActivity.class);
        intent.putExtra("ASEACH", search);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A null result only logs. The name shown comes from the NICKNAME preference, not from the
     * intent, while the icon comes from INICONURL, or from a fixed resource URI when that extra is
     * empty.
     */
    private void updateUserProfile(Intent intent){
        if (intent == null) {
            Log.i("zxc","没有数据");
        } else {
            // The INNAME value is read but not used.
            intent.getStringExtra("INNAME");
            String userIcon = intent.getStringExtra("INICONURL");
            String nickName = PrefsUtil.getString("NICKNAME");
            if(!TextUtils.isEmpty(nickName)){
                navNameText.setText(nickName);
            } else {
                navNameText.setText("匿名");
            }
            if(!TextUtils.isEmpty(userIcon)){
                navIcon.setImageURI(Uri.parse(userIcon));
            } else {
                navIcon.setImageURI(Uri.parse("res:// /2130837750"));
            }
        }
    }

    /**
     * Used after the settings screen returns and the user is no longer logged in.
     */
    private void showLoggedOut() {
        navNameText.setText("未登錄");
        navIcon.setImageURI(Uri.parse("res:// /2130903202"));
    }

    /**
     * Rebuilds the header from preferences alone. Because onResume runs after onActivityResult,
     * the fixed icon set here replaces any icon URL that updateUserProfile has just applied.
     */
    private void refreshProfile() {
        if (PrefsUtil.isLogin()) {
            String nickName = PrefsUtil.getString("NICKNAME");
            Log.i("xxc","nickname:"+nickName);
            if (!TextUtils.isEmpty(nickName)) {
                navNameText.setText(nickName);
            } else {
                navNameText.setText("匿名");
            }
            navIcon.setImageURI(Uri.parse("res:// /2130837750"));
        } else {
            navNameText.setText("未登錄");
            navIcon.setImageURI(Uri.parse("res:// /2130903202"));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 321:
                updateUserProfile(data);
                break;
            case 333:
                if(!PrefsUtil.isLogin()){
                    showLoggedOut();
                }
                break;
            case 360:
                if(data != null){
                    String videoPath = data.getStringExtra("INPATH");
                    Log.i("zxc","path:"+videoPath);
                    String videoName = data.getStringExtra("INVIDEONAME");
                    Log.i("zxc","name:"+videoName);
                    playVideo(videoPath,videoName);
                }
                break;
            case 367:
               updateUserProfile(data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 258:
                // The length check guards the index, because an interrupted request can report an
                // empty results array.
                Log.i("zxc","申请权限之后:"+""+(grantResults.length > 0 ? grantResults[0] : ""));
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("zxc","=======申请权限成功=======");
                } else {
                    Log.i("zxc","=======申请权限失败=======");
                    Log.i("zxc","请求权限失败");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("xxc","onResume");
        refreshProfile();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Created on first use and then reused for later lock prompts.
     */
    private PasswordDialog loginDialog;

    private void showLoginDialog() {
        // The first call creates the dialog through the builder and caches it; later calls show
        // the cached instance.
        if (loginDialog == null) {
            PasswordDialog.PasswordDialogBuilder loginBuilder = new PasswordDialog.PasswordDialogBuilder(this);
            loginBuilder.setListener(this);
            loginDialog = loginBuilder.build();
        } else {
            loginDialog.show();
        }
    }

    @Override
    public void onConfirm(String pwd) {
        // The entered password's hash is compared with the stored PWD preference. Any mismatch
        // keeps the local fragment locked.
        loginDialog.dismiss();
        String passWord = PrefsUtil.getString("PWD");
        // equals is called on the hash, so a missing PWD preference gives a mismatch rather than
        // an exception, and the fragment stays locked.
        if(AppUtils.hashPassword(pwd).equals(passWord)){
            localFragment.setLocked(false);
        } else {
            localFragment.setLocked(true);
        }
    }

    @Override
    public void onCancel() {
        loginDialog.dismiss();
        localFragment.setLocked(true);
    }
}
