/*
 * Shows a vertically swiped list of live rooms taken from the launching intent, with one page per
 * VideoItem. The adapter supplies only empty placeholder pages. One shared room layout (player,
 * title, avatar, menu, loading view and chat fragment) is detached and re-added to whichever page
 * settles, which the page transformer detects before calling attachRoomToPage and then loadPage.
 * loadPage either plays the item's own stream at once or fetches room details over HTTP, asking
 * once before loading over mobile data. A main-thread Handler hides the menu on a timer and
 * delivers network results, and the lifecycle methods pause the player or release it.
 */
package com.selnovan.newplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.model.RoomInfo;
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
 * Implements MediaController2 so the player view can call back into start(int), which hides the
 * loading layout.
 */
public class NewZBDetailActivity2 extends AppCompatActivity implements IjkVideoView.MediaController2{
    private RelativeLayout rootContainer;
    /**
     * Replaced by the "INCOMENT" extra in readIntentExtras. Its size is the page count, and each
     * page's view id equals its index in this list.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();
    private VerticalViewPager pager;
    private ImagePagerAdapter adapter;
    private int pageMode = 1;
    private  RelativeLayout menuButton;
    private RelativeLayout menuLayout;
    private ImageView coverImage;
    private ImageView coverVideoImage;

    /**
     * Index of the item whose room is currently attached, or -1 when none is. loadPage uses it to
     * skip releasing the player on the first load, and the network callbacks use it to drop
     * results for a page the user has left.
     */
    private int currentPosition = -1;
    private  AndroidMediaController mediaController;
    private IjkVideoView videoView;

    //房间中显示的Fragment
    private Tesst_Frg chatFragment = Tesst_Frg.newInstance();
    /**
     * Guards the chat fragment so it is added to fragmentContainer only once, however many pages
     * are visited.
     */
    private boolean chatAdded = false;
    private FrameLayout fragmentContainer;
    private ImageView iconImage;
    private TextView titleText;

    /**
     * The message code posted to the handler, whose delivery hides menuLayout.
     */
    private final int hideMenuMessage = 151;
    private ImageView closeButton;
    private LinearLayout loadingLayout;

    /**
     * The mobile-data prompt is offered at most once per activity. After that, non-wifi loads from
     * a roomUrl go ahead only if mobileDataConfirmed was set by that prompt.
     */
    private boolean wifiWarningShown=false;

    /**
     * Page index from the "position" extra, or -1 when absent, in which case the pager stays on
     * page 0.
     */
    private int startPosition;
    //页面是否是竖向。
    private boolean verticalMode = false;
    /**
     * Last position reported by onPageScrolled. When the pager is idle this is the settled page,
     * and transformPage compares page ids against it.
     */
    private int currentPageId;
    private FragmentManager fragmentManager;
    private RelativeLayout guideLayout;
    /**
     * While true, transformPage does not pause the player. It is cleared the first time any page
     * is reported at position exactly 1.
     */
    private boolean firstPage = true;
    private boolean fromHome=false;
    /**
     * Set only for user exits (close button, back). onDestroy uses it to decide between releasing
     * the player and moving it to the background.
     */
    private boolean backPressed;
    /**
     * Set when transformPage attaches the room to a newly settled page and reset on every
     * transform call. The idle-state handler reads it to decide whether to hide the covers itself.
     */
    private boolean pageSelected = false;
    /**
     * The "henshuping" extra (default 1), passed back unchanged when returning to NewZBActivity.
     */
    private int editingMode = 1;
    private OkHttpClient httpClient;
    /**
     * Only the most recent room request is held, and onDestroy cancels it.
     */
    private Call roomCall;
    private boolean mobileDataConfirmed=false;

    /**
     * Window features have to be requested before content is set, so configureWindow runs inside
     * setContentView's argument. Views must exist before listeners attach and before the hide
     * timer can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(configureWindow());
        initViews();
        scheduleHideMenu();
        setListeners();
    }

    /**
     * The menu button shows the menu and restarts a 5 s hide timer. Removing pending hide messages
     * first stops an older timer from hiding it early.
     */
    protected void setListeners(){
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(RelativeLayout.VISIBLE);
                handler.removeMessages(hideMenuMessage);
                handler.sendEmptyMessageDelayed(hideMenuMessage,5000);
            }
        });
        // Marks a user exit so onDestroy fully releases the player. When opened from home it
        // relaunches NewZBActivity before finishing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed=true;
                if(fromHome){
                    Intent i = new Intent(NewZBDetailActivity2.this,NewZBActivity.class);
                    i.putExtra("henshuping",editingMode);
                    startActivity(i);
                }
                finish();
            }
        });
        // Dismissing the guide stores the flag, so PrefsUtil.isFirstZb() returns false and the
        // guide stays hidden on later opens.
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideLayout.setVisibility(RelativeLayout.INVISIBLE);
                PrefsUtil.setFirstZb(false);
            }
        });
    }
    protected void scheduleHideMenu(){
        handler.sendEmptyMessageDelayed(hideMenuMessage,3000);
    }
    /**
     * The order is significant. Native libraries load before any player use, and the intent extras
     * are read before the pager is set up, because the adapter count and startPosition come from
     * them. The room layout is inflated with no parent so it can later be attached to any page.
     * Only the pager lives in the activity layout.
     */
    protected void initViews(){
        httpClient = new OkHttpClient();
        initPlayerLibraries();
        readIntentExtras();
        pager = (VerticalViewPager) findViewById(R.id.zbdetail_vpager);
        rootContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.new_zbdetail_root_container,null);
        titleText = (TextView) rootContainer.findViewById(R.id.zbdetail_txt);
        fragmentContainer= (FrameLayout) rootContainer.findViewById(R.id.zbdetail_fragment_container);
        loadingLayout = (LinearLayout) rootContainer.findViewById(R.id.zbdetail_load);
        menuLayout = (RelativeLayout) rootContainer.findViewById(R.id.zbdetail_menu_rel);
        menuButton = (RelativeLayout) rootContainer.findViewById(R.id.menubtn);
        closeButton = (ImageView) rootContainer.findViewById(R.id.zbdetail_close);
        iconImage = (ImageView) rootContainer.findViewById(R.id.zbdetail_icon);
        guideLayout = (RelativeLayout) rootContainer.findViewById(R.id.zbdetail_yindaorel);
        if(PrefsUtil.isFirstZb()){
            guideLayout.setVisibility(RelativeLayout.VISIBLE);
        }
        coverImage = (ImageView) rootContainer.findViewById(R.id.zbdetail_zezhaotupian);
        coverVideoImage = (ImageView) rootContainer.findViewById(R.id.zbdetail_zhezhaoshupin);
        adapter = new ImagePagerAdapter();
        fragmentManager = getSupportFragmentManager();
        initVideoPlayer();
        initViewPager();
    }
    /**
     * Returns the layout id for setContentView. requestWindowFeature must run before content is
     * set, which is why this is called in that argument.
     */
    public int configureWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.new_zbdetaiil_view;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKilled=false;
        // When opened from home, back returns to NewZBActivity with the same "henshuping" value.
        // Consuming the key here means onBackPressed never runs, so backPressed is set here for
        // onDestroy.
        if(keyCode== KeyEvent.KEYCODE_BACK&&fromHome){
            backPressed=true;
            Intent i = new Intent(NewZBDetailActivity2.this,NewZBActivity.class);
            i.putExtra("henshuping",editingMode);
            startActivity(i);
            finish();
            isKilled=true;
        }else{
            // Any other key, including back when not opened from home, gets the default handling.
            isKilled=super.onKeyDown(keyCode,event);
        }
        return isKilled;
    }
    /**
     * Marks the exit as user-initiated for onDestroy.
     */
    @Override
    public void onBackPressed() {
        backPressed=true;
        super.onBackPressed();
    }

    /**
     * mMediaPlayer is null until a stream path has been set, or after a release, so playback only
     * resumes when a player exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && videoView.mMediaPlayer != null) {
            videoView.mMediaPlayer.start();
        }
    }
    /**
     * Only pauses here. The player keeps its stream, so onResume can continue it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("dds","onPause");
        if (videoView.mMediaPlayer != null) {
            videoView.mMediaPlayer.pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("dds","onStop");
        if (videoView.mMediaPlayer != null) {
            videoView.mMediaPlayer.pause();
        }
    }

    /**
     * Cancelling the call and clearing the handler stop queued room results and menu timers from
     * touching views after destruction. Setting currentPosition to -1 also makes any callback that
     * posts later return early, since item positions are never negative.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (roomCall != null) {
            roomCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        currentPosition = -1;
        if (videoView.mMediaPlayer != null) {
            videoView.mMediaPlayer.pause();
        }
        // The player is released unless background play is enabled and the exit was not a user
        // exit (back or close).
        if (backPressed || !videoView.isBackgroundPlayEnabled()) {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        } else {
            videoView.enterBackground();
        }
        // Ends the profiling started by native_profileBegin in initPlayerLibraries.
        IjkMediaPlayer.native_profileEnd();
    }
    /**
     * Must run before the IjkVideoView is used, which is why it is the first step of initViews
     * after creating the HTTP client.
     */
    private void initPlayerLibraries() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }
    /**
     * 初始化播放器
     */
    private void initVideoPlayer() {
        videoView = (IjkVideoView) rootContainer.findViewById(R.id.zbdetail_my_ijkplay);
        //设置视频控制
        mediaController = new AndroidMediaController(this, false);

        videoView.setMediaController(mediaController);
        videoView.setMediaController2(this);
        // Advances the view's aspect-ratio mode once at setup and logs the resulting mode's text.
        updateAspectRatio();
        // A playback error shows a prompt whose positive button finishes the activity. Returning
        // true reports the error as handled.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
              AlertDialog.Builder dialog = new AlertDialog.Builder(NewZBDetailActivity2.this);
                dialog.setTitle("提示");
                dialog.setMessage("該主播已經下班，點擊確定返回");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                dialog.show();
                return true;
            }
        });
        // Reaching the end of a live stream is treated as the room having ended, and the user is
        // sent back through the same kind of prompt.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(NewZBDetailActivity2.this);
                dialog.setTitle("提示");
                dialog.setMessage("该主播已经下班,点击确定返回");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                dialog.show();
            }
        });
        // The covers stay visible until the first video frame, or the first audio for audio-only
        // streams. Buffering start and end toggle the loading layout. Returning false leaves the
        // default info handling in place.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d("vvc", "MEDIA_INFO_VIDEO_RENDERING_START:");
                        //当视频加载完成，会自动开始播放


                        coverImage.setVisibility(ImageView.INVISIBLE);
                        coverVideoImage.setVisibility(ImageView.INVISIBLE);


                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Log.d("vvc", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");


                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        //开始进行缓冲
                        loadingLayout.setVisibility(LinearLayout.VISIBLE);
                        Log.d("vvc", "MEDIA_INFO_BUFFERING_START:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        loadingLayout.setVisibility(LinearLayout.INVISIBLE);
                        coverImage.setVisibility(ImageView.INVISIBLE);
                        coverVideoImage.setVisibility(ImageView.INVISIBLE);
                        Log.d("vvc", "MEDIA_INFO_BUFFERING_END:");

                        break;
                    case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                        Log.d("vvc", "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);


                        break;
                    case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.d("vvc", "MEDIA_INFO_BAD_INTERLEAVING:");

                        break;
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Log.d("vvc", "MEDIA_INFO_NOT_SEEKABLE:");

                        break;
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Log.d("vvc", "MEDIA_INFO_METADATA_UPDATE:");

                        break;
                    case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                        Log.d("vvc", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");

                        break;
                    case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                        Log.d("vvc", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");

                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        Log.d("vvc", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);

                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        Log.d("vvc", "MEDIA_INFO_AUDIO_RENDERING_START:");

                        loadingLayout.setVisibility(LinearLayout.INVISIBLE);

                        coverImage.setVisibility(ImageView.INVISIBLE);
                        coverVideoImage.setVisibility(ImageView.INVISIBLE);

                        break;
                }
                return false;
            }
        });
    }

    private void initViewPager(){
        // For ViewPager this position is the first page currently shown. Once the scroll settles
        // it is the selected page, which transformPage then matches by id.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("vvc","mCurrentId == " + position + ", positionOffset == " + positionOffset + ", positionOffsetPixels == " + positionOffsetPixels);
                currentPageId = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // State 0 is SCROLL_STATE_IDLE. If no new page was attached during this scroll,
                // for example when a drag snapped back to the same page, the covers are hidden
                // here. The player is restarted in either case, because transformPage paused it
                // during the scroll.
                if(state == 0){
                    if(!pageSelected) {

                        coverVideoImage.setVisibility(ImageView.INVISIBLE);
                        coverImage.setVisibility(ImageView.INVISIBLE);
                    }
                        if(videoView !=null) {
                            videoView.start();
                        }
                }
                Log.i("vvc","onPageScrollStateChanged:" + state);
            }
        });
        // Called for every attached page on each scroll frame. Position is the page's offset from
        // the current one, so 0 is settled and -1 is one page before. While anything moves it
        // shows the cover for the current mode, clears pageSelected and pauses the player.
        pager.setPageTransformer(false,new ViewPager.PageTransformer(){
            @Override
            public void transformPage(View page, float position) {
                ViewGroup p = (ViewGroup) page;

                Log.i("vvc","page.id == " + page.getId() + ", position == " + position);

                if(verticalMode){
                    if(coverVideoImage.getVisibility()==ImageView.INVISIBLE)
                    coverVideoImage.setVisibility(ImageView.VISIBLE);
                }else{
                    if(coverImage.getVisibility()==ImageView.INVISIBLE)
                    coverImage.setVisibility(ImageView.VISIBLE);
                }
                pageSelected=false;

                if(videoView !=null) {
                    // Skips pausing during the initial layout passes, so the first room can start
                    // without being interrupted.
                    if(!firstPage) {
                        videoView.pause();
                    }
                    if(firstPage&&position==1f){
                        firstPage=false;
                    }
                }

                //移除其他页面中残留的房间布局
                if(position<0&&p.getId()!=currentPageId){
                    View toBeRemoved = p.findViewById(R.id.room_container);
                    if(toBeRemoved!=null&&toBeRemoved.getParent()!=null&&toBeRemoved.getParent() instanceof  ViewGroup)
                    {

                        ((ViewGroup)toBeRemoved.getParent()).removeView(toBeRemoved);
                    }
                }

                //当前页面停稳且尚未加载时，把房间布局移到该页面
                if(p.getId()==currentPageId&&position==0){

                    // Prevents reloading when the already-loaded page settles again. Example: the
                    // user drags page 2 and releases back onto it; currentPosition is still 2, so
                    // nothing reloads and the idle handler resumes playback.
                    if(p.getId()!=currentPosition){

                            pageSelected = true;
                            // A view can have only one parent, and addView throws if it already
                            // has one. The shared layout is therefore detached from the previous
                            // page first.
                            if (rootContainer.getParent() != null && rootContainer.getParent() instanceof ViewGroup) {

                                ((ViewGroup) rootContainer.getParent()).removeView(rootContainer);
                            }
                            attachRoomToPage(p, currentPageId);


                    }
                }
            }
        });
        // The adapter must be set before setCurrentItem, otherwise there are no pages to move to.
        pager.setAdapter(adapter);
        if(startPosition!=-1)
        pager.setCurrentItem(startPosition);
    }

    /**
     * 读取Intent传过来的数据。
     */
    private void readIntentExtras(){
        if(getIntent()!=null) {
            Log.i("zb", "getIntent不为空");
            editingMode = getIntent().getIntExtra("henshuping",1);
            fromHome = getIntent().getBooleanExtra("isshouye",false);
            items = (ArrayList<VideoItem>)getIntent().getSerializableExtra("INCOMENT");
            // Only the first item sets the initial mode (empty cover means vertical). loadPage
            // recomputes it for each item it loads.
            if(items.size()>0){
                if(!TextUtils.isEmpty(items.get(0).cover)){
                    verticalMode=false;
                }else{
                    verticalMode=true;
                }
            }
            startPosition = getIntent().getIntExtra("position",-1);
        }else{
            Log.i("zb","getintent为空");
        }
    }


    /**
     * Adds the chat fragment on first use. commitAllowingStateLoss lets the commit go through even
     * after state has been saved. loadPage runs before currentPosition is updated, so it still
     * sees the previous page. For example, on the first attach it sees -1 and skips the release,
     * and afterwards position becomes current.
     */
    private void attachRoomToPage(ViewGroup parent,int position){
        Log.i("vvc","loadVideoAndChatRoom:" + position);

        //添加聊天
        if(chatAdded == false) {
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.add(fragmentContainer.getId(), chatFragment);
            t.commitAllowingStateLoss();
            chatAdded = true;

        }
        loadPage(position);
        parent.addView(rootContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentPosition = position;

    }

    /**
     * 加载视频地址
     * @param position
     */
    private void loadPage(final int position){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        // Each page change shows the menu again for 5 s, replacing any pending hide.
        handler.removeMessages(hideMenuMessage);
        menuLayout.setVisibility(RelativeLayout.VISIBLE);
        handler.sendEmptyMessageDelayed(hideMenuMessage,5000);
        // Releases the previous page's player before a new path is set. Nothing is released when
        // no page has loaded yet.
        if(currentPosition!=-1){
            videoView.release(true);
        }

        // The loading layout stays up until start(int), a render or buffering-end event, or one of
        // the failure branches hides it.
        loadingLayout.setVisibility(LinearLayout.VISIBLE);

        // Items without their own cover take the cover from roomInfo and use the vertical cover
        // view.
        if (TextUtils.isEmpty(items.get(position).cover)) {
            verticalMode=true;
            Glide.with(this).load(items.get(position).roomInfo.coverUrl).into(coverVideoImage);
        } else {
            verticalMode=false;
            Glide.with(this).load(items.get(position).cover).into(coverImage);

        }
        // With no roomUrl, the item already holds the room's roomName, avatar and streamUrl, so playback
        // starts directly. Otherwise the room is fetched from roomUrl.
        if (TextUtils.isEmpty(items.get(position).roomUrl)) {
            titleText.setText(items.get(position).roomInfo.roomName);
            Glide.with(this).load(items.get(position).roomInfo.avatar).transform(new BitmapTransformation[]{new CircleTransformation(this)}).error(R.drawable.nopic2).into(iconImage);
            videoView.setVideoPath(items.get(position).roomInfo.streamUrl);
            videoView.start();

        } else {
            // On wifi the room is fetched straight away. Otherwise, the first non-wifi load sets
            // wifiWarningShown and prompts only if AppUtils.isMobile() is true. Later non-wifi
            // loads proceed only when the user confirmed that prompt; choosing cancel leaves them
            // unloaded. Items without a roomUrl are unaffected.
            if(AppUtils.isWifi()) {
                loadVideoFromUrl(position);
            }else{
                if(!wifiWarningShown){
                    wifiWarningShown=true;
                    if(AppUtils.isMobile()) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle("提示");
                        dialog.setMessage("當前不是wifi網絡，可能消耗您大量流量是否繼續播放？");
                        dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mobileDataConfirmed = true;
                                loadVideoFromUrl(position);
                            }
                        });
                        dialog.setNegativeButton("取消",null);
                        AlertDialog dlg = dialog.create();
                        // The prompt can't be dismissed by a tap outside it, so the user has to
                        // choose a button.
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.show();
                    }
                }else if(mobileDataConfirmed){
                    loadVideoFromUrl(position);
                }
            }

        }

    }

    /**
     * Invoked by the player view through MediaController2. The code argument is ignored and the
     * loading layout is simply hidden.
     */
    @Override
    public void start(int what) {
        Log.i("ads","start");
        loadingLayout.setVisibility(LinearLayout.INVISIBLE);
    }

    @Override
    public void playOrPasue() {

    }

    @Override
    public void videocomplete() {
    }

    /**
     * 加载视频地址
     * @param position
     */
    private void loadVideoFromUrl(final int position){
        Log.i("zb",":::"+items.get(position).roomUrl);
        if(!TextUtils.isEmpty(items.get(position).roomUrl)){
            Request request = new Request.Builder().url(items.get(position).roomUrl).build();
            roomCall = httpClient.newCall(request);
            roomCall.enqueue(new Callback() {
                @Override
                public void onFailure(Request failedRequest, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (position != currentPosition) {
                                return;
                            }
                            try {
                                Glide.with(NewZBDetailActivity2.this).load(R.drawable.nopic2).into(iconImage);
                                titleText.setText("未知");
                                loadingLayout.setVisibility(LinearLayout.INVISIBLE);
                            }catch (IllegalArgumentException e){

                            }
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    // The body is read before the status is checked. A 500 shows the placeholder,
                    // and any other status is parsed as JSON.
                    final String content = response.body().string();
                    Log.i("zb","xxx:"+content);
                    int responsecode = response.code();
                    Log.i("php","responsecode:"+responsecode);
                    if(responsecode==500){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (position != currentPosition) {
                                    return;
                                }
                                Glide.with(NewZBDetailActivity2.this).load(R.drawable.nopic2).into(iconImage);
                                titleText.setText("未知");
                                loadingLayout.setVisibility(LinearLayout.INVISIBLE);
                            }
                        });
                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (position != currentPosition) {
                                    return;
                                }
                                try {
                                    JSONObject o = new JSONObject(content);

                                    // Success requires an "errno" string equal to "0". A missing
                                    // key throws JSONException and falls to the placeholder branch
                                    // below. These loads use the application context, which keeps
                                    // them from failing for a destroyed activity.
                                    if (!o.getString("errno").equals("0")) {
                                        Glide.with(MyApplication.getAppContext()).load(R.drawable.nopic2).into(iconImage);
                                        titleText.setText("未知");
                                        loadingLayout.setVisibility(LinearLayout.INVISIBLE);
                                    } else {
                                        // parseLiveRoom returns null when the room can't be read,
                                        // which leads to the same placeholder state as an error.
                                        RoomInfo info = JsonParser.parseLiveRoom(content);
                                        if (info != null) {
                                            titleText.setText(info.roomName);
                                            Glide.with(MyApplication.getAppContext()).load(info.avatar).error(R.drawable.nopic2).transform(new BitmapTransformation[]{new CircleTransformation(NewZBDetailActivity2.this)}).into(iconImage);
                                            videoView.setVideoPath(info.streamUrl);
                                            videoView.start();
                                        } else {
                                            Glide.with(MyApplication.getAppContext()).load(R.drawable.nopic2).into(iconImage);
                                            titleText.setText("未知");
                                            loadingLayout.setVisibility(LinearLayout.INVISIBLE);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Glide.with(MyApplication.getAppContext()).load(R.drawable.nopic2).into(iconImage);
                                    titleText.setText("未知");
                                    loadingLayout.setVisibility(LinearLayout.INVISIBLE);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * toggleAspectRatio advances the player's aspect mode and returns it, and MeasureHelper turns
     * that mode into display text for the log.
     */
    private void updateAspectRatio() {
        Log.i("zxc","aspectRatioText:"+MeasureHelper.getAspectRatioText(this, videoView.toggleAspectRatio()));
    }


    //直播页面的ViewPager的adapter
    class ImagePagerAdapter extends PagerAdapter {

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
            Log.i("zxc","instantiateItem:"+position);
            // Inflated without a parent and then added explicitly, so the returned view is the
            // same object the container holds, which isViewFromObject relies on.
            View v = LayoutInflater.from(container.getContext()).inflate(R.layout.test_img_view,null);
            v.setId(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(container.findViewById(position));
        }
    }
    /**
     * Created during construction on the main thread, so both its messages and the runnables
     * posted from network callbacks run on the main thread. The only message it handles is
     * hideMenuMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case hideMenuMessage:
                    menuLayout.setVisibility(RelativeLayout.INVISIBLE);
                    break;
            }

        };
    };
}
