/*
 * Hosts the main screen: a four-tab bottom navigation bar switches among fragments stacked in
 * root_content, while a search bar and the cacheView image open other activities. The home
 * fragment is added once in initViews; the other three are created on their first selection and
 * afterwards only shown or hidden, so each keeps its view state. When the activity is started
 * with, or later handed, an intent carrying a data URI, that intent is forwarded to
 * VideoActivity2.
 */
package com.selnovan.newplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.fragments.Channel_Frg;
import com.selnovan.newplayer.fragments.Hot_Frg;
import com.selnovan.newplayer.fragments.Mine_Frg;
import com.selnovan.newplayer.fragments.Second_ZX_ShouYe;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class RootActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.rel_root_act;
    }

    /**
     * The body skips the superclass, so nothing is written to outState, fragment state included.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private AHBottomNavigation bottomNav;
    /**
     * The three lazily built fragments stay null until their tab is first chosen; every hide call
     * below checks for that.
     */
    private Mine_Frg mineFrag;
    private Hot_Frg  hotFrag;
    private Second_ZX_ShouYe homeFrag;
    private Channel_Frg channelFrag;
    private FragmentManager fragmentManager;

    private RelativeLayout searchLayout;
    private TextView searchText;
    private SimpleDraweeView cacheView;
    private SimpleDraweeView historyView;
    private String logTag="myvideo";
    private String videoPath = "/storage/emulated/0/Tencent/QQfile_recv/1.bmd";

    /**
     * Dereferences cacheView, bottomNav and searchLayout, so it requires initViews to have run
     * first.
     */
    @Override
    protected void initListeners() {
        cacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity2.intentTo(RootActivity.this, videoPath,"xxxx");
            }
        });
        bottomNav.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Reselecting the current tab does nothing; a new tab gets one transaction that
                // shows its fragment and hides every other one that exists.
                if (!wasSelected) {
                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                    if (position == 0) {
                        Log.i(logTag,"主页");
                        // homeFrag needs no null check because initViews always creates it.
                        fragTransaction.show(homeFrag);
                        if (mineFrag != null) fragTransaction.hide(mineFrag);
                        if (hotFrag!= null) fragTransaction.hide(hotFrag);
                        if (channelFrag != null) fragTransaction.hide(channelFrag);
                     }else if (position == 1) {
                        Log.i(logTag,"热门");
                        // First visit: the fragment is created and added in the same transaction
                        // that shows it and hides the others.
                        if (hotFrag == null) {
                            hotFrag = Hot_Frg.newInstance("频道");
                            fragTransaction.add(R.id.root_content, hotFrag);
                            fragTransaction.show(hotFrag);
                            if (mineFrag != null) fragTransaction.hide(mineFrag);
                            if (channelFrag != null) fragTransaction.hide(channelFrag);
                            fragTransaction.hide(homeFrag);
                        } else {
                            fragTransaction.show(hotFrag);
                            if (mineFrag != null) fragTransaction.hide(mineFrag);
                            if (channelFrag != null) fragTransaction.hide(channelFrag);
                            fragTransaction.hide(homeFrag);
                        }
                    }else if (position == 2) {
                        Log.i(logTag,"热门");
                        if (channelFrag == null) {
                            channelFrag = Channel_Frg.newInstance("频道");
                            fragTransaction.add(R.id.root_content, channelFrag);
                            fragTransaction.show(channelFrag);
                            if (mineFrag != null) fragTransaction.hide(mineFrag);
                            if (hotFrag != null) fragTransaction.hide(hotFrag);
                            fragTransaction.hide(homeFrag);
                        } else {
                            fragTransaction.show(channelFrag);
                            if (mineFrag != null) fragTransaction.hide(mineFrag);
                            if (hotFrag != null) fragTransaction.hide(hotFrag);
                            fragTransaction.hide(homeFrag);
                        }
                    }else if(position == 3){
                        // The fourth item added in initBottomNav maps to position 3.
                        if (mineFrag == null) {
                            mineFrag = Mine_Frg.newInstance("我的");
                            fragTransaction.add(R.id.root_content, mineFrag);
                            fragTransaction.show(mineFrag);
                            if (hotFrag != null) fragTransaction.hide(hotFrag);
                            if (channelFrag != null) fragTransaction.hide(channelFrag);
                            fragTransaction.hide(homeFrag);
                        } else {
                            fragTransaction.show(mineFrag);
                            if (hotFrag != null) fragTransaction.hide(hotFrag);
                            if (channelFrag != null) fragTransaction.hide(channelFrag);
                            fragTransaction.hide(homeFrag);
                        }
                    }
                    fragTransaction.commit();
                }
                // Returning true lets the bar mark the tab as selected, also when it was already
                // selected.
                return true;
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label text is passed through unchanged, so it may be empty.
                String value=searchText.getText().toString();
                openSearch(value);
            }
        });
    }


    @Override
    protected void initData() {
        if(getIntent()!=null){
            Uri uri=getIntent().getData();
            // Without a data URI the activity just shows its tabs; with one, the same intent,
            // extras and data intact, is retargeted to VideoActivity2 and started over this
            // activity.
            if(uri==null){
                Log.i("zxc","uri为空");
            }else{
                Log.i("zxc","uri:"+uri.toString());
                Intent intent=getIntent();
                intent.setClass(this,VideoActivity2.class);
                this.startActivity(intent);
            }
        }else{
            Log.i("zxc","intent为空");
        }
    }

    @Override
    protected void initViews() {
        Log.i("zxc","总时长:"+AppUtils.formatDuration(7610047L));
        // initBottomNav only configures the bar; no fragment exists until homeFrag is added below.
        initBottomNav();
        searchLayout=(RelativeLayout)findViewById(R.id.root_seach_rel);
        searchText=(TextView)findViewById(R.id.root_seach_txt);
        cacheView=(SimpleDraweeView)findViewById(R.id.root_cache);
        cacheView.setImageURI(Uri.parse("res:// /2130837778"));
        historyView=(SimpleDraweeView)findViewById(R.id.root_history);
        historyView.setImageURI(Uri.parse("res:// /2130837779"));
        // Home is added directly here rather than through the tab listener, which is not yet
        // attached when initBottomNav calls setCurrentItem(0).
        fragmentManager = getSupportFragmentManager();
        homeFrag=Second_ZX_ShouYe.newInstance("主页");
        FragmentTransaction fragTransaction=fragmentManager.beginTransaction();
        fragTransaction.add(R.id.root_content,homeFrag);
        fragTransaction.commit();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initBottomNav(){
        bottomNav=(AHBottomNavigation)findViewById(R.id.root_bottom_nav);
        // Item order fixes the positions the tab listener handles: 0 homeFrag, 1 hotFrag, 2
        // channelFrag, 3 mineFrag.
        AHBottomNavigationItem item1=new AHBottomNavigationItem("首页",R.drawable.root_tab_home_img);
        AHBottomNavigationItem item2=new AHBottomNavigationItem("热门",R.drawable.root_tab_hot_img);
        AHBottomNavigationItem item3=new AHBottomNavigationItem("离线",R.drawable.root_tab_channel_img);
        AHBottomNavigationItem item4=new AHBottomNavigationItem("我的",R.drawable.root_tab_mine_img);
        bottomNav.addItem(item1);
        bottomNav.addItem(item2);
        bottomNav.addItem(item3);
        bottomNav.addItem(item4);
        bottomNav.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.base_white));
        bottomNav.setAccentColor(ContextCompat.getColor(this, R.color.ijk_color_blue_600));
        bottomNav.setInactiveColor(ContextCompat.getColor(this, R.color.inactive_bottom_navigation));
        // Keeps the bar fixed instead of letting it slide away while content scrolls.
        bottomNav.setBehaviorTranslationEnabled(false);
        bottomNav.setForceTint(true);
        bottomNav.setColored(false);
        bottomNav.setCurrentItem(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("zxc", "执行了onNewIntent");
        if (intent.getData() == null) {
            return;
        }
        intent.setClass(this, VideoActivity2.class);
        this.startActivity(intent);
    }
    /**
     * Opens the search screen with the given text under "ASEACH" and requests custom enter and
     * exit animations.
     */
    public void openSearch(String value){
        Intent intent3=new Intent(this, SeachActivity.class);
        intent3.putExtra("ASEACH",value);
        startActivity(intent3);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        overridePendingTransition(R.anim.silde_in_right, R.anim.silde_out_left);
    }
}
