/*
 * Shows a vertically swiped list of live rooms passed in through the intent, with one player, one
 * header and one chat fragment shared by every page. The pager's pages are empty placeholders
 * whose view id equals their index. When a new index comes to rest at position 0, the page
 * transformer detaches rootView from its old page, runs loadRoomInto and attaches rootView to that
 * page. playItem resets the cover, menu and player, then either plays a stream directly or, when
 * the item has a roomUrl, goes through a wifi check and an OkHttp request; the request's result is
 * posted to the main thread and dropped unless its page is still lastLoadedId. Player info events
 * hide the covers and spinner, errors or completion show a notice that closes the activity on
 * confirm, and backPressed decides in onDestroy whether playback is released or moved to the
 * background.
 */
package com.selnovan.newplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.model.RoomInfo;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.CircleTransformation;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.fragments.Tesst_Frg;
import com.selnovan.newplayer.ijkplayer.widget.media.AndroidMediaController;
import com.selnovan.newplayer.ijkplayer.widget.media.IjkVideoView;
import com.selnovan.newplayer.ijkplayer.widget.media.MeasureHelper;
import com.selnovan.newplayer.weight.VerticalViewPager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播详情页面
 */
public class NewZBDetailActivity extends AppCompatActivity implements IjkVideoView.MediaController2 {

    /**
     * The pages hold no content of their own; the single shared rootView is moved into whichever
     * page settles as current.
     */
    private VerticalViewPager pager;
    private RoomPagerAdapter pagerAdapter;

    // 视频列表
    private ArrayList<VideoItem> items = new ArrayList<>();

    private int mode = 1;

    /**
     * One client is reused for every room-info request that fetchAndPlay makes.
     */
    private OkHttpClient httpClient;

    // 上一次加载的视频id
    private int lastLoadedId = -1;
    // 第一个页面
    private boolean firstPage = true;
    // 翻页后加载新房间时为true
    private boolean pageChanged = false;

    /**
     * This single chat fragment is added once into fragmentContainer, which sits inside rootView,
     * so it moves from page to page together with the player.
     */
    private Tesst_Frg roomFragment = Tesst_Frg.newInstance();
    // 房间聊天室容器
    private FrameLayout fragmentContainer;
    // 片段view的父容器
    private RelativeLayout rootView;
    private FragmentManager fragmentManager;
    /**
     * Set once the add transaction has been committed, so loadRoomInto adds the fragment only on
     * the first load.
     */
    private boolean fragmentAdded = false;

    /**
     * Lives inside rootView. The same player serves every room: playItem releases it and
     * setVideoPath gives it the new room's stream.
     */
    private IjkVideoView videoView;

    // 封面图片
    private ImageView coverImage;
    /**
     * Used when an item has no cover of its own and is filled from roomInfo.coverUrl. Whether this
     * image or coverImage is raised during a drag follows coverIsVideo.
     */
    private ImageView coverVideoImage;
    // 直播标题
    private TextView titleText;
    // 主播头像
    private ImageView iconImage;
    //返回键
    private ImageView closeButton;

    // 主播加载是菊花转
    private LinearLayout loadingLayout;

    // menu按钮相关的view
    private RelativeLayout menuLayout;
    private RelativeLayout menuButton;
    private AndroidMediaController mediaController;
    /**
     * The only message uiHandler handles. Each time the menu is shown, any pending copy is removed
     * and a new one is posted, so the hide delay restarts from the latest show.
     */
    private final int MSG_HIDE_MENU = 151;
    /**
     * Page index from the position extra. It is -1 when the extra is absent, and then initPager
     * leaves the pager on its first page.
     */
    private int startPosition;

    /**
     * Set the first time playItem meets a non-wifi network for an item with a roomUrl, so the data
     * warning is offered at most once per activity.
     */
    private boolean wifiWarned = false;

    private boolean coverIsVideo = false;
    /**
     * Becomes true only when the user accepts the data warning. Later non-wifi pages then fetch
     * their room without asking again.
     */
    private boolean userConfirmed = false;
    private RelativeLayout guideLayout;
    /**
     * Read from the isshouye extra. When true, leaving by the close button or the back key reopens
     * NewZBActivity before finishing.
     */
    private boolean isHomePage = false;
    /**
     * Sent back in the henshuping extra when NewZBActivity is reopened. It defaults to 1 when the
     * intent does not carry it.
     */
    private int editorType = 1;

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper.
     * Network callbacks post through it before touching views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_MENU:
                    menuLayout.setVisibility(View.INVISIBLE);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // configureWindow must run before setContentView because window features have to be
        // requested before content is set. initViews must finish before bindListeners, which uses
        // the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(configureWindow());
        initViews();
        scheduleInitialHide();
        bindListeners();
    }

    protected void bindListeners() {
        //点击menu按钮
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(View.VISIBLE);
                // Clearing the pending hide first means a second tap restarts the five second
                // timer instead of letting an earlier hide fire early.
                uiHandler.removeMessages(MSG_HIDE_MENU);
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks a user exit so onDestroy stops and releases the player instead of moving
                // it to the background.
                backPressed = true;
                // Only a home-page entry reopens NewZBActivity. In every case the activity then
                // finishes.
                if(isHomePage){
                    Intent intent = new Intent(NewZBDetailActivity.this,NewZBActivity.class);
                    intent.putExtra("henshuping",editorType);
                    startActivity(intent);
                }

                finish();
            }
        });
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideLayout.setVisibility(View.INVISIBLE);
                // The stored flag keeps initViews from showing the guide again on later visits.
                PrefsUtil.setFirstZb(false);
            }
        });

    }

    protected void scheduleInitialHide() {
        // The first hide comes after three seconds. After that, playItem and the menu button post
        // it with a five second delay.
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 3000);
    }


    protected void initViews() {
        // Order matters here. The native library is loaded before initPlayer creates the player,
        // and readIntent fills items and startPosition before initPager sets the adapter and the
        // current item.
        httpClient = new OkHttpClient();
        loadNativeLibrary();
        readIntent();

        pager = (VerticalViewPager) findViewById(R.id.zbdetail_vpager);
        // Inflated without a parent. It holds the player, title, avatar, menu, covers and chat
        // container, and it is attached to a page only in loadRoomInto.
        rootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.new_zbdetail_root_container, null);

        titleText = (TextView) rootView.findViewById(R.id.zbdetail_txt);
        fragmentContainer = (FrameLayout) rootView.findViewById(R.id.zbdetail_fragment_container);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.zbdetail_load);
        menuLayout = (RelativeLayout) rootView.findViewById(R.id.zbdetail_menu_rel);
        menuButton = (RelativeLayout) rootView.findViewById(R.id.menubtn);
        closeButton = (ImageView) rootView.findViewById(R.id.zbdetail_close);
        iconImage = (ImageView) rootView.findViewById(R.id.zbdetail_icon);
        guideLayout= (RelativeLayout) rootView.findViewById(R.id.zbdetail_yindaorel);
        // The guide starts hidden in the layout and is shown until the user taps it away once.
        if (PrefsUtil.isFirstZb()){
            guideLayout.setVisibility(View.VISIBLE);
        }

        coverImage = (ImageView) rootView.findViewById(R.id.zbdetail_zezhaotupian);
        coverVideoImage = (ImageView) rootView.findViewById(R.id.zbdetail_zhezhaoshupin);

        pagerAdapter = new RoomPagerAdapter();
        // 获取fragmentmanager
        fragmentManager = getSupportFragmentManager();
        // fragmentManager is assigned before initPager, so it is ready when the first page to
        // settle triggers loadRoomInto.
        initPlayer();
        initPager();
    }

    public int configureWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen with no title bar. The layout id is returned so that onCreate sets it as
        // content after the feature request.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.new_zbdetaiil_view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key on a home-page entry is intercepted. Any other key, and back on other
        // entries, goes to the default handling, which for back reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isHomePage) {
            backPressed = true;
            Intent intent = new Intent(NewZBDetailActivity.this, NewZBActivity.class);
            intent.putExtra("henshuping",editorType);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean backPressed;

    @Override
    public void onBackPressed() {
        // Marks the exit as user-driven before the default back handling finishes the activity.
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the underlying media player directly, if one exists, after it was paused in
        // onPause or onStop.
        if (videoView != null && videoView.mMediaPlayer != null) {
            videoView.mMediaPlayer.start();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("dds","onPause");
        // Pauses without releasing, so onResume can continue the same stream.
        if (videoView.mMediaPlayer != null){
            videoView.mMediaPlayer.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("dds","onStop");
        if (videoView.mMediaPlayer != null){
            videoView.mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset to -1 so that any room request still in flight, whose position is zero or more,
        // fails the position check and drops its result.
        lastLoadedId = -1;
        if (videoView.mMediaPlayer != null){
            videoView.mMediaPlayer.pause();
        }
        // backPressed separates a user exit (back or close) from other reasons for destruction. Only in
        // those other cases, and only when background play is enabled, does playback continue in
        // the background. Otherwise the player is stopped and released.
        if (!backPressed && videoView.isBackgroundPlayEnabled()) {
            videoView.enterBackground();
        } else {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }
        // Pairs with native_profileBegin in loadNativeLibrary.
        IjkMediaPlayer.native_profileEnd();
    }

    private void loadNativeLibrary() {
        // Loads ijkplayer's native libraries before initPlayer creates any player through the
        // IjkVideoView.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {

        videoView = (IjkVideoView) rootView.findViewById(R.id.zbdetail_my_ijkplay);
        mediaController = new AndroidMediaController(this, false);
        videoView.setMediaController(mediaController);
        // Registers this activity for the MediaController2 callbacks below, which only log or do
        // nothing.
        videoView.setMediaController2(this);
        showAspectRatio();
        // 播出出错
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {

                // Any playback error is shown as the host having gone off shift, and confirming
                // finishes the activity. Returning true marks the error as handled here.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewZBDetailActivity.this);
                builder.setTitle("提示");
                builder.setMessage("該主播已經下班，點擊確定返回");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.show();
                return true;
            }
        });
        // 播放完成
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

                // The end of the stream is treated like an error: the same notice is shown, and
                // confirming finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewZBDetailActivity.this);
                builder.setTitle("提示");
                builder.setMessage("该主播已经下班,点击确定返回");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.show();

            };
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int i, int i1) {
                // Only three codes change the UI. Buffering end and audio rendering start hide the
                // spinner and both covers, video rendering start hides only the covers, and every
                // other code is just logged.
                switch (i) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.d("mck", "MEDIA_INFO_BUFFERING_START: i1:" + i1 + ",i" + i);
                        break;

                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        loadingLayout.setVisibility(View.INVISIBLE);
                        coverImage.setVisibility(View.INVISIBLE);
                        coverVideoImage.setVisibility(View.INVISIBLE);
                        Log.d("mck", "MEDIA_INFO_BUFFERING_END: i1:" + i1 + ",i" + i);
                        break;

                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d("mck", "MEDIA_INFO_VIDEO_RENDERING_START: i1:" + i1 + ",i" + i);
                        coverImage.setVisibility(View.INVISIBLE);
                        coverVideoImage.setVisibility(View.INVISIBLE);
                        break;

                    case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.d("mck", "MEDIA_INFO_BAD_INTERLEAVING:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Log.d("mck", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                        Log.d("mck", "MEDIA_INFO_NETWORK_BANDWIDTH: i1:" + i1 + ",i" + i);
                        break;
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Log.d("mck", "MEDIA_INFO_NOT_SEEKABLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                        Log.d("mck", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                        Log.d("mck", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        Log.d("mck", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + i1);
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        Log.d("mck", "MEDIA_INFO_AUDIO_RENDERING_START:" + i1);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        coverImage.setVisibility(View.INVISIBLE);
                        coverVideoImage.setVisibility(View.INVISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Log.d("mck", "MEDIA_INFO_METADATA_UPDATE:");
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * 初始化pager及视图
     */
    private void initPager() {

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("vvc",
                        "mCurrentId == " + position + ", positionOffset == " + positionOffset
                                + ", positionOffsetPixels == " + positionOffsetPixels);
                // currentId holds the latest position reported here. It is the index the
                // transformer compares page ids against.
                currentId = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                Log.i("vvc", "state:" + state);
                // At rest, pageChanged is false when this settle did not load a new room, meaning
                // the user came back to the same page, so the covers raised during the drag are
                // removed. The player is restarted either way.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (!pageChanged) {
                        coverVideoImage.setVisibility(View.INVISIBLE);
                        coverImage.setVisibility(View.INVISIBLE);
                    }
                    if (videoView != null)
                        videoView.start();
                }
                Log.i("vvc", "onPageScrollStateChanged:" + state);
            }
        });

        pager.setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {
                // Called for each attached page on every scroll step. Its position is the page's
                // offset from the current one, and 0.0 means fully in place.
                ViewGroup parent = (ViewGroup) page;
                Log.i("vvc", "page.id == " + page.getId() + ", position == " + position);
                // The cover that is raised during a drag depends on coverIsVideo. playItem sets it
                // per item from whether cover is empty.
                if (coverIsVideo) {
                    if (coverVideoImage.getVisibility() == View.INVISIBLE) {
                        coverVideoImage.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (coverImage.getVisibility() == View.INVISIBLE) {
                        coverImage.setVisibility(View.VISIBLE);
                    }
                }

                // Cleared on every call and set again only by a call that loads a new room. At
                // idle it therefore tells whether the last transform loaded one.
                pageChanged = false;
                // 不是第一个页面时滑动中暂停播放
                if (videoView != null) {
                    // While firstPage is true, transforms do not pause the player. Once any page
                    // is seen at exactly 1.0, firstPage turns false and every later transform
                    // pauses playback.
                    if (!firstPage) {
                        videoView.pause();
                    }
                    if (firstPage && position == 1.0f) {
                        firstPage = false;
                    }
                }
                // 当前view的position是0.0
                // 翻页之后，之前的view并没有被remove，所以需要remove掉不是当前view的字view
                if (position < 0.0f && parent.getId() != currentId) {
                    // Pages at a negative position whose id is not currentId lose the view with id
                    // room_container, if it is still attached to a parent.
                    View targetView = parent.findViewById(R.id.room_container);
                    if (null != targetView && null != targetView.getParent()
                            && targetView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) targetView.getParent()).removeView(targetView);
                    }
                }
                // A room loads only when the page with index currentId sits exactly at 0.0 and
                // differs from lastLoadedId. Example: lastLoadedId is 2 and the user settles on
                // page 3, so page 3 reaches 0.0 with currentId 3 and loads; later calls for page 3
                // match lastLoadedId and do nothing. Because lastLoadedId starts at -1, page 0 at
                // rest with currentId 0 also qualifies.
                if (parent.getId() == currentId && 0.0f == position && currentId != lastLoadedId) {
                    Log.i("vvc", "翻页了");
                    pageChanged = true;
                    // 确保rootView的父控件为null，不然会出异常
                    if (rootView.getParent() != null && rootView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) rootView.getParent()).removeView(rootView);
                    }
                    // rootView has no parent at this point, so it can be added to this page.
                    loadRoomInto(parent, currentId);
                }
            }
        });
        pager.setAdapter(pagerAdapter);

        // The transformer's load check then runs for the requested page.
        if (startPosition != -1) {
            pager.setCurrentItem(startPosition);
        }

    }

    /**
     * 读取intent携带的参数
     */
    private void readIntent() {

        if (null != getIntent()) {
            // Default values are used for any extra the intent does not carry.
            editorType = getIntent().getIntExtra("henshuping", 1);
            isHomePage = getIntent().getBooleanExtra("isshouye", false);
            Log.i("zb", "getIntent不为空");
            // items is replaced by the list from the INCOMENT extra. Its size becomes the
            // adapter's page count.
            items = (ArrayList<VideoItem>) getIntent().getSerializableExtra("INCOMENT");

            // coverIsVideo is first set from item 0: an empty cover means the drag uses
            // coverVideoImage. playItem sets it again for each room it loads.
            if (items.size() > 0) {

                if (!TextUtils.isEmpty(items.get(0).cover)) {
                    coverIsVideo = false;
                } else {
                    coverIsVideo = true;
                }
            }

            startPosition = getIntent().getIntExtra("position", -1);
        } else {
            Log.i("zb", "getintent为空");
        }
    }

    private int currentId;

    /**
     * Adds the chat fragment on the first call only, then starts playback for id, then attaches
     * rootView to the page. Last, it records id in lastLoadedId, which both the transformer and
     * the network callbacks check.
     */
    private void loadRoomInto(ViewGroup view, int id) {
        Log.i("vvc", "loadVideoAndChatRoom:" + id);
        if (!fragmentAdded) {
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved, where a plain commit would throw.
            fragmentManager.beginTransaction().add(fragmentContainer.getId(), roomFragment)
                    .commitAllowingStateLoss();
            fragmentAdded = true;
        }
        playItem(id);
        //加载到view中
        view.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        lastLoadedId = id;
    }

    private void playItem(final int position) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = simpleDateFormat.format(curDate);

        // Each room load shows the menu again and restarts its five second hide.
        uiHandler.removeMessages(MSG_HIDE_MENU);
        menuLayout.setVisibility(View.VISIBLE);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 5000);
        // With an empty cover, the room's coverUrl goes into coverVideoImage and coverIsVideo
        // becomes true. Otherwise the item's cover goes into coverImage. The transformer raises
        // whichever image matches.
        if (TextUtils.isEmpty(items.get(position).cover)) {
            coverIsVideo = true;
            Glide.with(NewZBDetailActivity.this)
                    .load(items.get(position).roomInfo.coverUrl).into(coverVideoImage);
        } else {
            coverIsVideo = false;
            Glide.with(NewZBDetailActivity.this).load(items.get(position).cover).into(coverImage);
        }
        // Releases the previous room's player before the new path is set.
        if (position >= 0)
            videoView.release(true);
        // The spinner stays up until the info listener sees buffering end or audio start, or until
        // a failed room request hides it.
        loadingLayout.setVisibility(View.VISIBLE);

        // Without a roomUrl, the item already carries its roomInfo. Its stream plays directly,
        // with no request and no data warning.
        if (TextUtils.isEmpty(items.get(position).roomUrl)) {
            Log.i("zb", "直播地址:" + items.get(position).roomInfo.streamUrl);
            titleText.setText(items.get(position).roomInfo.roomName);
            Glide.with(NewZBDetailActivity.this)
                    .load(items.get(position).roomInfo.avatar)
                    .transform(new BitmapTransformation[]{new CircleTransformation(NewZBDetailActivity.this)})
                    .error(R.drawable.nopic2)
                    .into(iconImage);
            videoView.setVideoPath(items.get(position).roomInfo.streamUrl);
            videoView.start();
        } else {
            // 不是wifi需要提醒
            if (AppUtils.isWifi()) {
                // 是wifi，请求直播间信息后播放
                fetchAndPlay(position);
            } else if (!wifiWarned) {
                // Set before the mobile check, so the prompt is never offered again even when no
                // dialog is shown. After that, later non-wifi pages fetch only if userConfirmed is
                // true; otherwise no request is made and the spinner remains visible.
                wifiWarned = true;
                if (AppUtils.isMobile()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewZBDetailActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("當前不是wifi網絡，可能消耗您大量流量是否繼續播放？");
                    builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            userConfirmed = true;
                            fetchAndPlay(position);
                        }
                    });
                    // Cancel just closes the dialog. userConfirmed stays false, and this room is
                    // not fetched.
                    builder.setNegativeButton("取消", null);
                    AlertDialog dialog = builder.create();
                    // A touch outside the dialog cannot dismiss it, so the user has to choose a
                    // button.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                }
            } else if (userConfirmed) {
                fetchAndPlay(position);
            }

        }

    }

    @Override
    public void start(int i) {
        // MediaController2 callback; it only logs.
        Log.i("ads", "start");
    }

    @Override
    public void playOrPasue() {

    }

    @Override
    public void videocomplete() {
    }

    /**
     * Serves one blank page per item. The shared rootView is moved into a page later by the
     * transformer rather than by this adapter.
     */
    class RoomPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("zxc", "instantiateItem:" + position);
            View returnView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.test_img_view, null);
            // The page id equals its index. This lets destroyItem find the page and lets the
            // transformer compare a page with currentId and lastLoadedId.
            returnView.setId(position);
            container.addView(returnView);
            return returnView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is looked up by the id set in instantiateItem rather than by using the
            // object passed in.
            View targetView = container.findViewById(position);
            container.removeView(targetView);
        }

    }

    private void fetchAndPlay(final int position) {
        Log.i("zb", ":::" + items.get(position).roomUrl);
        // Does nothing when roomUrl is empty; playItem only calls this for items that have one.
        if (!TextUtils.isEmpty(items.get(position).roomUrl)) {
            Request request = new Request.Builder().url(items.get(position).roomUrl).build();
            // enqueue runs the request off the main thread. Every outcome is posted to uiHandler
            // before any view is touched.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request call, IOException e) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result if the user has paged to another room, or if
                            // onDestroy reset lastLoadedId, while the request was running.
                            if (position != lastLoadedId) {
                                return;
                            }
                            Glide.with(NewZBDetailActivity.this).load(Integer.valueOf(R.drawable.nopic2)).into(iconImage);
                            titleText.setText("未知");
                            loadingLayout.setVisibility(View.INVISIBLE);
                        }
                    });

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is read before the status is checked. Only code 500 counts as a
                    // server failure; every other code goes on to JSON parsing.
                    final String json = response.body().string();
                    Log.i("zb", "xxx:" + json);
                    int responsecode = response.code();
                    Log.i("php", "responsecode:" + responsecode);

                    if (responsecode == 500) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (position != lastLoadedId) {
                                    return;
                                }
                                Glide.with(NewZBDetailActivity.this)
                                        .load(Integer.valueOf(R.drawable.nopic2))
                                        .into(iconImage);
                                titleText.setText("未知");
                                loadingLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (position != lastLoadedId) {
                                    return;
                                }
                                try {
                                    // Success needs errno to be the string 0. A body that is not
                                    // JSON, or one without errno, throws JSONException and takes
                                    // the placeholder path below.
                                    if (new JSONObject(json).getString("errno").equals("0")) {
                                        final RoomInfo roomInfo = JsonParser.parseLiveRoom(json);
                                        if (null != roomInfo) {
                                            titleText.setText(roomInfo.roomName);
                                            // Uses the application context for this load, while
                                            // the circle transform is built with the activity.
                                            Glide.with(MyApplication.getAppContext())
                                                    .load(roomInfo.avatar)
                                                    .error(R.drawable.nopic2)
                                                    .transform(new BitmapTransformation[]{new CircleTransformation(NewZBDetailActivity.this)})
                                                    .into(iconImage);
                                            // The spinner is left visible here; the info listener
                                            // hides it once playback buffers or renders audio.
                                            videoView.setVideoPath(roomInfo.streamUrl);
                                            videoView.start();
                                        } else {
                                            Glide.with(MyApplication.getAppContext())
                                                    .load(Integer.valueOf(R.drawable.nopic2))
                                                    .into(iconImage);
                                            titleText.setText("未知");
                                            loadingLayout.setVisibility(View.INVISIBLE);
                                        }
                                    } else {
                                        Glide.with(MyApplication.getAppContext())
                                                .load(Integer.valueOf(R.drawable.nopic2))
                                                .into(iconImage);
                                        titleText.setText("未知");
                                        loadingLayout.setVisibility(View.INVISIBLE);
                                    }

                                } catch (JSONException e) {
                                    Glide.with(MyApplication.getAppContext())
                                            .load(Integer.valueOf(R.drawable.nopic2))
                                            .into(iconImage);
                                    titleText.setText("未知");
                                    loadingLayout.setVisibility(View.INVISIBLE);
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    private void showAspectRatio() {
        // Called once, from initPlayer. toggleAspectRatio's return value is turned into a label
        // that is only logged.
        String aspectRatioText = MeasureHelper.getAspectRatioText(this, videoView.toggleAspectRatio());
        Log.i("zxc", "aspectRatioText:" + aspectRatioText);
    }
}
