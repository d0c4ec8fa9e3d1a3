/*
 * Shows one video's detail screen. It takes a video id from the launching intent or from a
 * deep-link URI, posts an AES-encrypted JSON request for the detail and another for the comment
 * list, and binds the decoded result into the header, the synopsis, three recommendation tiles and
 * an inline comment list. OkHttp callbacks run off the main thread, so they hand all view work to
 * the shared handler; the torrent download thread also reports its result through it. Like and
 * dislike taps update the inline list at once and then post to the server, and a rejected like is
 * reverted. A small ijkplayer section drives a seek bar scaled 0..1000 and reschedules itself
 * about once per second while playing.
 */
package com.selnovan.newplayer.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.CommentAdapter;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.Comment;
import com.selnovan.newplayer.model.Detail;
import com.selnovan.newplayer.model.Notice;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.ijkplayer.widget.media.IjkVideoView;
import com.selnovan.newplayer.weight.MyListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements the comment adapter's callbacks for like, dislike and link taps, and the video view's
 * MediaController2 callbacks, of which only start(int) does any work here.
 */
public class VideoDetailActivity extends BaseActivity  implements CommentAdapter.CommentActionListener,IjkVideoView.MediaController2{
    // TextView数据:视频名字,评论内容,相关视频名字
    // ImageView数据:电影图标,相关视频图
    private NestedScrollView scrollView;

    private ImageView backImage;//返回
    private TextView nameText;//显示电影名字
    private TextView introsText;//剧情描述
    private ImageView introsMoreImage;//扩展图标
    private ImageView relatedImage1;//相关视频1的图片
    private ImageView relatedImage2;
    private ImageView relatedImage3;
    private ImageView movieIcon;//电影图标
    private TextView relatedText1;//相关视频的文本
    private TextView relatedText2;
    private TextView relatedText3;
    private ImageView shareImage;//分享
    private ImageView collectImage;//收藏
    private TextView aboutText;//展示相关视频
    private TextView likeText;//更新时间
    private TextView allCommentText;//全部评论
    private MyListView commentListView;//评论列表
    private TextView xkText;
    private ImageView sendCommentImage;//发表评论
    private RelativeLayout noCommentLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private RelativeLayout loadLayout;

    /**
     * Last parsed detail, null until the first detail response is parsed and again after a parse
     * that returns null. shareVideo, toggleCollect and openRelatedVideo check it for null;
     * bindDetail, bindRecommendations and onLinkClicked expect it to be set.
     */
    private Detail detail;
    private String coverUrl;//电影封面，用于初始化ImageView
    /**
     * Set by the back image and the back key. onDestroy reads it to fully release the player
     * instead of switching to background play.
     */
    private boolean exitRequested;
    /**
     * Tracks the synopsis state and is flipped only by setTranslucentStatus, which the expand icon
     * passes its current value to.
     */
    private boolean introsExpanded = false;     //  判断简介描述是否扩展了

    /**
     * Rebuilt on every successful detail parse with one placeholder Notice per page, numbered from
     * 1 to detail.pageCount; visibleEpisodes holds the first six of those numbers at most.
     */
    private List<Notice> episodes = new ArrayList<>();//剧集列表,数量等于pageCount
    private List<Notice> visibleEpisodes = new ArrayList<>();
    private boolean pendingLoad = false;

    /**
     * Comments taken from detail.episodes and shown inline through the adapter; the like and
     * dislike flags and counts are changed in place on these objects.
     */
    private ArrayList<Comment> relatedVideos = new ArrayList<>();//详情中带的评论,显示在列表中
    /**
     * Full comment list from the commentlist request (page 1, up to 80 items), handed to
     * CommentActivity; lists returned with request code 368 are appended to it.
     */
    private ArrayList<Comment> comments = new ArrayList<>();//评论列表

    /**
     * -1 means no id is known; loadDetail and refreshComments skip their requests in that case.
     */
    private int videoId;//视频id
    private String videoName = "";
    private com.squareup.okhttp.OkHttpClient httpClient;
    private CommentAdapter adapter;
    private ProgressDialog parseProgressDialog;
    private ProgressDialog loadingDialog;

    // 视频部分--------------------------------------------------------------------------------------
    private IjkVideoView videoView;
    private SeekBar seekBar;
    private ImageView playImage;

    private boolean playerInitialized;
    /**
     * Playback position in ms to jump to after playFromTime restarts the video; -1 means no
     * pending seek, and start(int) resets it to -1 when it consumes it.
     */
    private long seekTarget = -1;
    /**
     * True while the user drags the seek bar; it makes updateProgressBar leave the bar alone and
     * stops progressUpdater from rescheduling.
     */
    private boolean seeking;
    private boolean progressEnabled = true;


    private NotificationManager notificationManager;


    /**
     * Created on the main thread during construction, so runnables posted from OkHttp callbacks
     * and the download thread run on the UI thread. Message what 3 means the torrent was saved and
     * obj holds its full path; what 4 means the download failed. The parse dialog is dismissed
     * before the switch, so any message closes it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(parseProgressDialog.isShowing()){
                parseProgressDialog.dismiss();
            }
            switch (msg.what){
                case 3:
                    AppUtils.showToast("解析下載成功");
                    Log.i("zxc", "完整路径:"+(String)msg.obj);
                    break;
                case 4:
                    AppUtils.showToast("解析下載失敗");
                    break;
            }
        }
    };

    /**
     * Refreshes the bar, then schedules the next run to land near the next whole second of
     * playback: at position 2350 ms the delay is 1000 - 350 = 650 ms. It stops rescheduling while
     * the user drags, when progress is disabled, or when the player is absent or not playing;
     * togglePlayPause, start(int) and onStopTrackingTouch restart it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            final int position = updateProgressBar();
            if (!seeking && progressEnabled) {
                if (videoView.mMediaPlayer != null && videoView.mMediaPlayer.isPlaying()) {
                    handler.postDelayed(progressUpdater, 1000 - position % 1000);
                }
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i("zxc,","onStartTrackingTouch");
            seeking = true;
            // Cancels the pending tick so the thumb is not moved under the user's finger during
            // the drag.
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i("zxc,","onProgressChanged");
            if (fromUser) {
                // Progress is per-mille of the duration: progress 250 on a 120000 ms video seeks
                // to 30000 ms. The 1000L keeps the product in long arithmetic, and multiplying
                // before dividing keeps the result precise.
                long newPosition = videoView.mMediaPlayer.getDuration() * progress / 1000L;
                videoView.mMediaPlayer.seekTo((int) newPosition);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i("zxc,","onStopTrackingTouch");
            // The flag is cleared first because updateProgressBar does nothing while seeking is
            // true; the tick loop is then restarted.
            seeking = false;
            updateProgressBar();
            handler.post(progressUpdater);
        }
    };

    /**
     *  初始化电影详情界面接口点击事件
     */
    @Override
    protected void initListeners(){
        // One ClickHandler instance serves all ten views and dispatches on the clicked view's id.
        ClickHandler clickHandler = new ClickHandler();
        backImage.setOnClickListener(clickHandler);
        introsText.setOnClickListener(clickHandler);
        introsMoreImage.setOnClickListener(clickHandler);
        shareImage.setOnClickListener(clickHandler);
        collectImage.setOnClickListener(clickHandler);
        relatedImage1.setOnClickListener(clickHandler);
        relatedImage2.setOnClickListener(clickHandler);
        relatedImage3.setOnClickListener(clickHandler);
        allCommentText.setOnClickListener(clickHandler);
        sendCommentImage.setOnClickListener(clickHandler);

    }
    @Override
    protected void initData(){

         // The id defaults to -1 when the extra is missing. The cover passed in is shown at once;
         // a successful detail load later replaces it with detail.cover.
         Intent intent = getIntent();
         videoId =  intent.getIntExtra("INID",-1);
         coverUrl = intent.getStringExtra("INPIC");
        Glide.with(this).load(coverUrl).error(R.drawable.fail_img).into(movieIcon);

        //  评论初始化
        adapter = new CommentAdapter(this, relatedVideos);
        // The adapter is given relatedVideos; setRelatedVideos refills that list in place and the
        // like and dislike handlers call notifyDataSetChanged after editing its items.
        adapter.setListener(this);
        commentListView.setAdapter(adapter);

        // A data URI carries the id in its id query parameter and takes precedence over the INID
        // extra; Integer.valueOf throws a NumberFormatException if that parameter is missing or
        // not a number.
        if(intent.getData() != null){
            loadDetailById(Integer.valueOf(intent.getData().getQueryParameter("id")).intValue());
        }else{
            loadDetail();
            Log.i("vsc", "没有uri");
        }
        // Runs after the load call, so on the URI path videoId has already been set by
        // loadDetailById.
        refreshComments();
        // The collect icon reflects whether the local database returns a collection entry for this
        // id.
        if(LocalDataDao.findCollectionById(videoId) != null){
            collectImage.setImageResource(R.mipmap.yishoucang);
        }else{
            collectImage.setImageResource(R.mipmap.shoucang);
        }
        int count = AppUtils.clickCount / 6;
    }

    /**
     *  初始化电影详情界面的基本View
     */
    @Override
    protected void initViews(){
        // Cancels any notification shown under id 1193046 when this screen opens.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1193046);
        // One OkHttp client is created here and used by every request this activity sends, so it
        // must exist before initData triggers the first load.
        httpClient = new com.squareup.okhttp.OkHttpClient();
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK);
        scrollView = (NestedScrollView)findViewById(R.id.videodetail_scroll);
        noCommentLayout = (RelativeLayout)findViewById(R.id.videodetail_nopinglun_rel);
        backImage = (ImageView)findViewById(R.id.videodetail_backimg);
        introsText = (TextView)findViewById(R.id.videodetail_intros);
        introsMoreImage = (ImageView)findViewById(R.id.videodetail_introsmore);
        relatedImage1 = (ImageView)findViewById(R.id.videodetail_img1);
        relatedImage2 = (ImageView)findViewById(R.id.videodetail_img2);
        relatedImage3 = (ImageView)findViewById(R.id.videodetail_img3);
        movieIcon = (ImageView)findViewById(R.id.videodetail_movie_icon);
        relatedText1 = (TextView)findViewById(R.id.videodetail_txt1);
        relatedText2 = (TextView)findViewById(R.id.videodetail_txt2);
        relatedText3 = (TextView)findViewById(R.id.videodetail_txt3);
        appBarLayout = (AppBarLayout)findViewById(R.id.videodetail_appbar);
        loadLayout = (RelativeLayout)findViewById(R.id.videodetail_load_rel);
        allCommentText = (TextView)findViewById(R.id.videodetail_comment_alltxt);
        commentListView =(MyListView) findViewById(R.id.videodetail_coment_listview);
        xkText = (TextView)findViewById(R.id.videodetail_xk_txt);
        sendCommentImage = (ImageView)findViewById(R.id.videodetail_send_txt);
        nameText = (TextView)findViewById(R.id.videodetail_name);
        shareImage = (ImageView)findViewById(R.id.videodetail_share_txt);
        collectImage = (ImageView)findViewById(R.id.videodetail_coll_txt);
        likeText = (TextView)findViewById(R.id.videodetail_dz_txt);
        aboutText = (TextView)findViewById(R.id.videodetail_about);

        // Both dialogs are built once here and later only shown or dismissed; the parse dialog is
        // shown before a download and closed by the handler.
        parseProgressDialog = new ProgressDialog(this);
        parseProgressDialog.setMessage("正在解析種子");
        parseProgressDialog.setCanceledOnTouchOutside(false);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("加載數據中");
        loadingDialog.setCanceledOnTouchOutside(false);
        if (playerInitialized) {
            startPlayback();
        }
    }

    /**
     * Routes clicks by view id; the three recommendation images map to program indices 0, 1 and 2.
     */
    class ClickHandler implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.videodetail_backimg:
                    // Marks an explicit exit and, when the login screen returned a non-empty name,
                    // sends it back with result code 367 before finishing.
                    exitRequested = true;
                    if(!TextUtils.isEmpty(videoName)){
                        Intent intent = new Intent();
                        intent.putExtra("INNAME", videoName);
                        setResult(367, intent);
                    }
                    finish();

                    break;
                case R.id.videodetail_pasueimg:
                    togglePlayPause();
                    break;
                case R.id.videodetail_scale:
                    // Reads the current position in ms and passes it to the full-screen player
                    // along with the path and title.
                    long time = videoView.mMediaPlayer.getCurrentPosition();
                    Log.i("zxc","播放时间是:"+time);
                    VideoActivity2.intentTo(VideoDetailActivity.this,"/storage/emulated/0/待删/海街日记.BD1280高清日语中字.mp4", "海街日记",time);
                    break;
                case R.id.videodetail_noplay_lin:
                    // Downloading requires a logged-in user; otherwise the login screen opens with
                    // request code 321, whose result readSearchName handles.
                    if(PrefsUtil.isLogin()){
                        parseProgressDialog.show();
                        startDownload( "http://torrent.google.com.btba.xiaoeryi.com/upload/2016/06/04/【BT吧】[1080p]-驯龙高手番外篇:龙的礼物-Dragons: Gift of the Night Fury-2GB.torrent");
                    }else{
                        startActivityForResult(new Intent(VideoDetailActivity.this,LoginActivity2.class),321);
                    }
                    break;
                case R.id.videodetail_share_txt:
                    shareVideo();
                    break;
                case R.id.videodetail_coll_txt:
                    toggleCollect();

                    break;
                case R.id.videodetail_introsmore:
                    // Passes the current state, so an expanded synopsis collapses and a collapsed
                    // one expands.
                    setTranslucentStatus(introsExpanded);
                    break;
                case R.id.videodetail_send_txt:
                    // Opens the full comment screen with the current list; comments it returns
                    // under request code 368 are appended in onActivityResult.
                    Intent intent = new Intent(VideoDetailActivity.this,CommentActivity.class);
                    intent.putExtra("INCOMENT",comments);
                    intent.putExtra("INID",videoId);
                    startActivityForResult(intent,368);
                    break;
                case R.id.videodetail_comment_alltxt:
                    Intent intent1 = new Intent(VideoDetailActivity.this,CommentActivity.class);
                    // Copies like and dislike counts from the inline list into the full list
                    // first, so taps made on this screen show up on the full screen.
                    syncCommentLikes();
                    intent1.putExtra("INCOMENT",comments);
                    intent1.putExtra("INID",videoId);
                    startActivityForResult(intent1,368);
                    break;
                case R.id.videodetail_img1:
                    openRelatedVideo(0);
                    break;
                case R.id.videodetail_img2:
                    openRelatedVideo(1);
                    break;
                case R.id.videodetail_img3:
                    openRelatedVideo(2);
                    break;
                default:break;
            }
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.rel_videodetail_view2;
    }

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, as openRelatedVideo uses, an instance already on top receives
     * the new intent here and reloads for the new id instead of a second instance being started.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("zxc", "newIntent:onNewIntent");
        if (intent != null) {
            if (intent.getData() != null) {
                loadDetailById(Integer.valueOf(intent.getData().getQueryParameter("id")).intValue());
            } else {
                handleNewIntent(intent);
            }
        }
    }

    /**
     * 用新的intent重新加载详情并刷新收藏图标
     * @param intent 存有id信息
     */
    protected void handleNewIntent(Intent intent) {
        // loadDetailFromIntent stores the new id in videoId before the collect icon is checked
        // below, so the icon matches the new video.
        loadDetailFromIntent(intent);
        intent.getIntExtra("INID", -1);
        if(LocalDataDao.findCollectionById(videoId) != null){
            collectImage.setImageResource(R.mipmap.yishoucang);
        }else{
            collectImage.setImageResource(R.mipmap.shoucang);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 119 follows the forced login after a 500 detail response and retries the load; 321 reads
        // the name returned by the login screen; 368 appends comments from CommentActivity; 753
        // restarts playback at the returned time.
        switch (requestCode){
            case 119:
                loadDetail();
                break;
            case 321:
                readSearchName(data);
                break;
            case 368:
                if(data != null){
                    Intent intent = data;
                    // A null or empty list leaves comments unchanged; otherwise the items are
                    // appended after the ones already held.
                    ArrayList<Comment> list = (ArrayList<Comment>)intent.getSerializableExtra("INCOMENT");
                    if(list != null && list.size() != 0){
                        comments.addAll(list);
                    }
                }
                break;
            case 753:
                if(data != null){
                    Log.i("zxc","===FULLSCREEN===");
                   long curtime = data.getLongExtra("curtime",-1);
                    // A missing curtime arrives as -1, which playFromTime stores as the no-seek
                    // value, so playback restarts from the beginning.
                    playFromTime(curtime);
                }
            default:break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a name to return, back finishes with result 367 and consumes the key; without one,
        // exitRequested is still set and the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitRequested = true;
            if(!TextUtils.isEmpty(videoName)){
                Intent intent = new Intent();
                intent.putExtra("INNAME", videoName);
                setResult(367, intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores the name returned by the login screen; the back image and the back key return it to
     * the caller when it is non-empty.
     */
    private void readSearchName(Intent data) {
        if(data == null){
            Log.i("zxc","没有数据");
        }else{
            videoName = data.getStringExtra("INNAME");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the progress tick and stops the player when the screen is no longer visible,
        // guarded by playerInitialized.
        if (playerInitialized) {
            handler.removeCallbacks(progressUpdater);
            videoView.mMediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerInitialized) {
            // The player is released on an explicit exit or when background play is off; otherwise
            // the view switches to background play.
            if (exitRequested || !videoView.isBackgroundPlayEnabled()) {
                videoView.stopPlayback();
                videoView.release(true);
                videoView.stopBackgroundPlay();
            } else {
                videoView.enterBackground();
            }
            // Ends the native profiling that startPlayback began.
            IjkMediaPlayer.native_profileEnd();
        }
    }


    /**
     * Maps the parsed detail onto the screen: area becomes the toolbar title, language fills
     * xkText, updateTime fills the date line and title fills the synopsis.
     */
    private void bindDetail() {
        Log.i("php", "videoDetail.des:" + detail.title);
        collapsingToolbar.setTitle(detail.area);
        xkText.setText(detail.language);
        // Both the literal string "null" and an empty value hide the date line; equals runs before
        // the empty check, so updateTime must be non-null here.
        if(detail.updateTime.equals("null") || TextUtils.isEmpty(detail.updateTime)){
            likeText.setVisibility(View.INVISIBLE);
        }else{
            likeText.setText(detail.updateTime);
        }
        // The synopsis falls back to a placeholder and hides the expand icon when title is empty,
        // null or the text "null".
        if(!TextUtils.isEmpty(detail.title)){
            if(detail.title.equals("null")){
                introsText.setText(getResources().getString(R.string.new_vdetail_tip1));
                introsMoreImage.setVisibility(View.INVISIBLE);
            }else{
                introsText.setText(detail.title);
                introsMoreImage.setVisibility(View.VISIBLE);
            }
        }else{
            introsText.setText(getResources().getString(R.string.new_vdetail_tip1));
            introsMoreImage.setVisibility(View.INVISIBLE);

        }
    }

    /**
     *  绑定相关视频
     */
    private void bindRecommendations() {
        // Needs at least three programs; with fewer, no tile is filled and the about text shows a
        // placeholder. Each Program's startTime is used as the caption and its title as the image
        // URL given to Glide.
        if (detail.programs != null&&detail.programs.size()>=3) {
            relatedText1.setText(detail.programs.get(0).startTime);
            Log.i("zxc", "more:" + detail.programs.get(0).startTime);
            relatedText2.setText(detail.programs.get(1).startTime);
            relatedText3.setText(detail.programs.get(2).startTime);
            Glide.with(this).load(detail.programs.get(0).title).error(R.drawable.fail_img).into(relatedImage1);
            Glide.with(this).load(detail.programs.get(1).title).error(R.drawable.fail_img).into(relatedImage2);
            Glide.with(this).load(detail.programs.get(2).title).error(R.drawable.fail_img).into(relatedImage3);
        }else{
            aboutText.setText(getResources().getString(R.string.new_vdetail_ttip2));
        }
    }

    /**
     * Loads the native ijkplayer libraries once per process and starts profiling, which onDestroy
     * ends. A max of 1000 matches the per-mille scale used by updateProgressBar and the seek
     * listener.
     */
    private void startPlayback(){
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setMax(1000);

        videoView.setVideoPath("/storage/emulated/0/待删/海街日记.BD1280高清日语中字.mp4");
        videoView.start();
    }

    /**
     * Restarts the video from the start and stores the requested time; start(int) later performs
     * the seek and clears seekTarget.
     */
    private void playFromTime(long time){
        videoView.stopPlayback();
        videoView.setVideoPath("/storage/emulated/0/待删/海街日记.BD1280高清日语中字.mp4");
        videoView.start();
        seekTarget = time;
    }

    /**
     * 设置简介显示行数
     * @param isExpaned
     */
    private void setTranslucentStatus(boolean isExpaned) {
        // true collapses the synopsis to 3 lines with the down arrow; false expands it to 50 lines
        // with the up arrow. The flag is updated to match, so the next tap reverses the change.
        if(isExpaned){
            introsText.setMaxLines(3);
            introsMoreImage.setImageResource(R.mipmap.xiala);
            introsExpanded = false;
        }else{
            introsExpanded = true;
            introsText.setMaxLines(50);
            introsMoreImage.setImageResource(R.mipmap.shangla);
        }
    }

    /**
     *  分享地址
     */
    public void shareVideo(){
        // Sends detail.status as plain text through the system chooser; nothing happens before a
        // detail has loaded or when status is empty.
        if(detail != null && !TextUtils.isEmpty(detail.status)){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, detail.status);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "分享至"));
        }
    }

    /**
     *  收藏或取消收藏
     */
    private void toggleCollect(){
        // Tags are joined with no separator, so ["a","b"] is stored as "ab". The icon and the
        // toast follow the boolean returned by saveCollection: true shows the collected icon,
        // false the uncollected one.
        if(detail != null){
            int id = videoId;
            String tagsString = "";
            for(int i = 0; i<detail.tags.size();i++){
                tagsString+=detail.tags.get(i);
            }
            if(LocalDataDao.saveCollection(id,detail.cover, detail.area, AppUtils.getCurrentDate(),"",tagsString)){
                collectImage.setImageResource(R.mipmap.yishoucang);
                AppUtils.showToast(getResources().getString(R.string.new_vdetail_tip3));
            }else{
                collectImage.setImageResource(R.mipmap.shoucang);
                AppUtils.showToast(getResources().getString(R.string.new_vdetail_tip4));
            }
        }
    }

    /**
     * 评论列表传回的喜欢按钮
     * @param position
     */
    @Override
    public void onLikeClicked(int position) {
        // The flag and count change before the server answers; likeComment calls undoLike to
        // revert them on a network failure, an error status or a body code other than 200. A tap
        // on a comment that is already liked only refreshes the list.
        if(!relatedVideos.get(position).liked){
            relatedVideos.get(position).liked = true;
            relatedVideos.get(position).likeCount++;
            likeComment(relatedVideos.get(position).id);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 评论列表传回的不喜欢按钮
     * @param position
     */
    @Override
    public void onDislikeClicked(int position) {
        // Same immediate update for dislikes; reportComment shows a toast on failure and leaves
        // the flag and count as set here.
        if(!relatedVideos.get(position).disliked){
            relatedVideos.get(position).disliked = true;
            relatedVideos.get(position).dislikeCount++;
            reportComment(relatedVideos.get(position).id);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLinkClicked(String url) {
        Log.i("vvc","clickcontent");
        // Opens the tapped link in WebActivity with the video id and detail.area as the name, so
        // detail must already be loaded.
        Intent intent = new Intent(this,WebActivity.class);
        intent.putExtra("INWEB",url);
        intent.putExtra("INVIDEOID",videoId);
        intent.putExtra("INVIDEONAME",detail.area);
        startActivity(intent);
    }

    /**
     *  把列表中评论的赞踩数同步到全部评论中
     */
    private void syncCommentLikes() {
        // Matches comments across the two lists by id with a nested scan, so the work grows with
        // the product of both sizes; ids found in only one list are left alone. Inline comment ids
        // must be non-null because equals is called on them.
        for (int i=0;i<relatedVideos.size();i++){
            Comment comment = relatedVideos.get(i);
            for (int k = 0;k<comments.size();k++){
                if(comment.id.equals(comments.get(k).id)){
                    comments.get(k).dislikeCount = comment.dislikeCount;
                    comments.get(k).likeCount = comment.likeCount;
                }
            }
        }
    }

    private void openRelatedVideo(int position) {
        // Positions beyond the end of programs are ignored. The intent targets this same activity
        // with SINGLE_TOP, so it is handled through onNewIntent when this instance is on top; the
        // synopsis is collapsed, the scroll returned to the top and the app bar expanded for the
        // new content.
        if (detail != null && detail.programs != null && position < detail.programs.size()) {
            setTranslucentStatus(true);
            Program program = detail.programs.get(position);
            Intent intent = new Intent(this, VideoDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("INID", program.index);
            startActivity(intent);
            // Posting defers the scroll until the view's already queued work has run.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }

            });
            appBarLayout.setExpanded(true, true);
        }
    }

    /**================================================================================
     *  视频部分-------------------------------------------------------------------------
     */
    private void togglePlayPause() {
        // Per the inline notes, mCurrentState 4 is paused and 3 is playing. mTargetState records
        // the requested state even when the player is not in a playback state and nothing else
        // changes.
        if (videoView.mMediaPlayer.isPlaying()) {
            if (videoView.isInPlaybackState()) {
                if (videoView.mMediaPlayer.isPlaying()) {
                    videoView.mMediaPlayer.pause();
                    videoView.mCurrentState = 4;//暂停
                    playImage.setImageResource(R.mipmap.play);
                }
            }
            videoView.mTargetState = 4;
        } else {
            if (videoView.isInPlaybackState()) {
                videoView.mMediaPlayer.start();
                videoView.mCurrentState = 3;//播放中
                    // Resuming restarts the progress tick, which stops rescheduling itself while
                    // the player is paused.
                    handler.post(progressUpdater);
                playImage.setImageResource(R.mipmap.stop);
            }
            videoView.mTargetState = 3;
        }
    }

    /**
     * 更新video播放的时间进度
     * @return 当前播放位置
     */
    private int updateProgressBar(){
        // Converts the position to the 0..1000 scale: 45000 ms of 180000 ms gives 250. A zero or
        // negative duration skips the primary progress, which also avoids a division by zero. The
        // buffer percentage 0..100 is multiplied by 10 to share the same scale. Returns 0 while
        // seeking or when there is no player.
        int position = 0;
        if(videoView.mMediaPlayer != null && !seeking){
            position = (int)videoView.mMediaPlayer.getCurrentPosition();
            final int duration = (int) videoView.mMediaPlayer.getDuration();

            if(seekBar != null){
                if(duration>0){
                    final long pos = 1000L * position/duration;
                    seekBar.setProgress((int)pos);
                }
                final int percent =  videoView.getBufferPercentage();
                seekBar.setSecondaryProgress(percent*10);
            }
        }
        return  position;
    }

    @Override
    public void start(int levelFlag) {
        // When playFromTime left a target, seekTarget is cleared before seeking so a later call
        // does not jump again; in both cases the tick loop begins.
        if(seekTarget == -1){
            seekBar.setProgress(levelFlag);
        }else{
            long target = seekTarget;
            seekTarget = -1;
            seekBar.setProgress(levelFlag);
            videoView.mMediaPlayer.seekTo(target);
        }
        handler.post(progressUpdater);
    }

    @Override
    public void playOrPasue() {

    }

    @Override
    public void videocomplete() {

    }

    /**
     *  下载部分
     */

    /**
     * 用url中的文件名下载到种子目录
     * @param url
     */
    private void startDownload(String url){
        // The last URL segment becomes the file name, e.g. a/b/c.torrent gives c.torrent; split
        // drops trailing empty strings, so a/b/ gives b. The transfer runs on a new thread because
        // Android does not allow network I/O on the main thread.
        final String [] fullPath = url.split("/");
        final String fileName = fullPath[fullPath.length-1];
        Log.i("pdd","长度:"+fullPath.length);
        new Thread(){
            @Override
            public void run() {
                super.run();
                downloadToFile(url, fileName);
            }
        }.start();
    }

    /**
     * 下载文件并写入种子目录,IO出错时提示失败
     */
    private void downloadToFile(String url,String fileName) {
        Log.i("TTT","downloadapk");
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        // Writes into AppConstants.torrentDir; FileOutputStream does not create missing parent
        // directories, so that directory must already exist.
        String path = AppConstants.torrentDir;
        try {
            // 根据地址设置参数，获取in数据流
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 5 s to connect and 10 s per read; a timeout throws an IOException and ends in
            // the failure message.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.connect();
            is = conn.getInputStream();
            // getInputStream above already throws for statuses of 400 and up, which leads to the
            // IOException branch and message 4. Any other code besides 200 is only logged and
            // sends no message to the handler.
            if (conn.getResponseCode() == 200) {
                File file = new File(path, fileName);
                fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                // Copies through a 1 MiB buffer until read returns -1 at the end of the stream.
                byte[] bytes = new byte[1024 * 1024];
                int length = 0;
                while ((length = bis.read(bytes)) != -1) {
                    fos.write(bytes, 0, length);
                }
                Log.i("TTT","UTIL下载完成");
                // The streams are closed here and again in finally; closing a stream that is
                // already closed has no effect.
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // what 3 carries the full saved path, which the handler logs before showing the
                // success toast.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = AppConstants.torrentDir+"/"+fileName;
                handler.sendMessage(msg);
            }else{
                Log.e("AAA","连接出错");
            }

        } catch (IOException e) {
            // Both catch branches send what 4, so the handler dismisses the dialog and shows the
            // failure toast.
            handler.sendEmptyMessage(4);
            Log.i("TTT","IO错误:"+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Log.i("TTT","Exception"+e.toString());
            e.printStackTrace();
            handler.sendEmptyMessage(4);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 因为影片名字会变所以要用传过来的参数去重新查信息
     */
    public void loadDetail() {
        // Builds {id, tokenid, token, quedao} from the stored session, encrypts it with AesCipher
        // and posts it as form field msg. A 500 response logs the user out by clearing the stored
        // credentials and opens the login screen with request code 119, whose result calls
        // loadDetail again. Other non-2xx codes go through onFailure; a success is decrypted, then
        // parsed and bound on the main thread.
        loadLayout.setVisibility(View.VISIBLE);
        int _id = videoId;
        Log.i("vva", "_id:"+_id);
        // With no id no request is sent; the loading layout is hidden and an error toast is shown.
        if(_id == -1){
            loadingDialog.dismiss();
            loadLayout.setVisibility(View.INVISIBLE);
            AppUtils.showToast(getResources().getString(R.string.toast_error3));
        }else{
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id",_id);
                jsonObject.put("tokenid",PrefsUtil.getInt("TOKENID"));
                jsonObject.put("token",PrefsUtil.getString("TOKEN"));
                jsonObject.put("quedao",PrefsUtil.getString("QUEDAO"));
                Log.i("zxc","id:"+_id+",tokenid:"+PrefsUtil.getInt("TOKENID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = null;
            try {
                // An encryption error is printed and leaves str null.
                str = AesCipher.encrypt(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            FormEncodingBuilder formBody = new FormEncodingBuilder();
            formBody.add("msg",str);
            Request request = new Request.Builder().url("http://videoapi.example/api/voddetail").post(formBody.build()).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i("php","==========onFailure:"+e.toString()+",code:");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadLayout.setVisibility(View.INVISIBLE);
                            AppUtils.showToast(getResources().getString(R.string.toast_error4));
                        }
                    });


                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is read on OkHttp's background thread before the status check;
                    // every view update below is posted to handler.
                    final String res = response.body().string();
                    if(response.code() == 500){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadLayout.setVisibility(View.INVISIBLE);
                                PrefsUtil.setLogin(false);
                                PrefsUtil.saveInt("TOKENID",-1);
                                PrefsUtil.saveString("TOKEN","");
                                PrefsUtil.saveString("USERNAME","");
                                PrefsUtil.saveString("PWD","");
                                PrefsUtil.setSuo(false);
                                startActivityForResult(new Intent(VideoDetailActivity.this,LoginActivity2.class),119);
                                AppUtils.showToast(getResources().getString(R.string.toast_error2));
                            }
                        });
                    }else if(!response.isSuccessful()){
                        // Non-2xx codes other than 500 reuse the failure path and show the network
                        // error toast.
                        onFailure(response.request(), new IOException("HTTP " + response.code()));
                    }else{
                        Log.i("php","=============="+ AesCipher.decrypt(res));
                        final String msg = AesCipher.decrypt(res);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadLayout.setVisibility(View.INVISIBLE);
                                // Both episode lists are cleared before parsing, so a parse that
                                // returns null leaves them empty with detail set to null.
                                episodes.clear();
                                visibleEpisodes.clear();
                                detail = JsonParser.parseVideoDetail(msg.trim());
                                if(detail != null){
                                    // One placeholder per page: pageCount 9 gives numbers 1..9 in
                                    // episodes and 1..6 in visibleEpisodes; pageCount 4 gives 1..4
                                    // in both lists.
                                    for(int i=0;i<detail.pageCount;i++){
                                        Notice notice = new Notice();
                                        notice.content = "xxx";
                                        notice.title = "xxx";
                                        notice.read = false;
                                        notice.type = i+1;
                                        episodes.add(notice);
                                    }
                                    if(episodes.size() > 6){
                                        for(int i = 0;i<6;i++){
                                            Notice notice = new Notice();
                                            notice.content = "xxx";
                                            notice.title = "xxx";
                                            notice.read = false;
                                            notice.type = i+1;
                                            visibleEpisodes.add(notice);
                                        }
                                    }else{
                                        for(int i = 0;i<episodes.size();i++){
                                            Notice notice = new Notice();
                                            notice.content = "xxx";
                                            notice.title = "xxx";
                                            notice.read = false;
                                            notice.type = i+1;
                                            visibleEpisodes.add(notice);
                                        }
                                    }
                                    // Loads the cover with the application context, while the
                                    // other two loaders use the activity.
                                    Glide.with(getApplicationContext()).load(detail.cover).error(R.drawable.fail_img).into(movieIcon);
                                    Log.i("vvc", "下载地址:"+detail.director);
                                    // Binds the header text, then the recommendation tiles, then
                                    // the inline comments from detail.episodes.
                                    bindDetail();
                                    bindRecommendations();
                                    setRelatedVideos(detail.episodes);
                                }else{
                                    AppUtils.showToast(getResources().getString(R.string.toast_error3));
                                }
                            }
                        });

                    }
                }
            });
        }

    }

    /**
     * 因为影片名字会变所以要用传过来的参数去重新查信息
     * @param intent 存有id信息
     */
    public void loadDetailFromIntent(Intent intent) {
        // Same request and binding as loadDetail, but the id comes from the given intent, is
        // stored into videoId, and the comment list is refreshed for it before the detail request
        // is sent.
        loadLayout.setVisibility(View.VISIBLE);
        int _id = intent.getIntExtra("INID", -1);
        videoId = _id;
        if(_id == -1){
            loadingDialog.dismiss();
            AppUtils.showToast(getResources().getString(R.string.toast_error3));
        }else{
            refreshComments();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id",_id);
                jsonObject.put("tokenid",PrefsUtil.getInt("TOKENID"));
                jsonObject.put("token",PrefsUtil.getString("TOKEN"));
                jsonObject.put("quedao",PrefsUtil.getString("QUEDAO"));
                Log.i("zxc","id:"+_id+",tokenid:"+PrefsUtil.getInt("TOKENID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = null;
            try {
                str = AesCipher.encrypt(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            FormEncodingBuilder formBody = new FormEncodingBuilder();
            formBody.add("msg",str);
            Request request = new Request.Builder().url("http://videoapi.example/api/voddetail").post(formBody.build()).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i("php","==========onFailure:"+e.toString()+",code:");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadLayout.setVisibility(View.INVISIBLE);
                            AppUtils.showToast(getResources().getString(R.string.toast_error4));
                        }
                    });

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String res = response.body().string();
                    if(response.code() == 500){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Like loadDetail's 500 branch, this clears the stored session and
                                // opens the login screen with request code 119, but it does not
                                // call PrefsUtil.setSuo(false).
                                loadLayout.setVisibility(View.INVISIBLE);
                                PrefsUtil.setLogin(false);
                                PrefsUtil.saveInt("TOKENID",-1);
                                PrefsUtil.saveString("TOKEN","");
                                PrefsUtil.saveString("USERNAME","");
                                PrefsUtil.saveString("PWD","");
                                AppUtils.showToast(getResources().getString(R.string.toast_error2));
                                startActivityForResult(new Intent(VideoDetailActivity.this,LoginActivity2.class),119);

                            }
                        });
                    }else if(!response.isSuccessful()){
                        onFailure(response.request(), new IOException("HTTP " + response.code()));
                    }else{
                        Log.i("php","=============="+ AesCipher.decrypt(res));
                        final String msg = AesCipher.decrypt(res);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadLayout.setVisibility(View.INVISIBLE);
                                episodes.clear();
                                visibleEpisodes.clear();
                                detail = JsonParser.parseVideoDetail(msg.trim());
                                if(detail != null){
                                    for(int i=0;i<detail.pageCount;i++){
                                        Notice notice = new Notice();
                                        notice.content = "xxx";
                                        notice.title = "xxx";
                                        notice.read = false;
                                        notice.type = i+1;
                                        episodes.add(notice);
                                    }
                                    if(episodes.size() > 6){
                                        for(int i = 0;i<6;i++){
                                            Notice notice = new Notice();
                                            notice.content = "xxx";
                                            notice.title = "xxx";
                                            notice.read = false;
                                            notice.type = i+1;
                                            visibleEpisodes.add(notice);
                                        }
                                    }else{
                                        for(int i = 0;i<episodes.size();i++){
                                            Notice notice = new Notice();
                                            notice.content = "xxx";
                                            notice.title = "xxx";
                                            notice.read = false;
                                            notice.type = i+1;
                                            visibleEpisodes.add(notice);
                                        }
                                    }
                                    Glide.with(VideoDetailActivity.this).load(detail.cover).error(R.drawable.fail_img).into(movieIcon);
                                    bindDetail();
                                    bindRecommendations();
                                    setRelatedVideos(detail.episodes);
                                }else{
                                    AppUtils.showToast(getResources().getString(R.string.toast_error3));
                                }
                            }
                        });

                    }
                }
            });
        }

    }


    /**
     * Deep-link variant: stores the given id in videoId, refreshes the comment list, then sends
     * the same detail request as loadDetail and binds the result the same way.
     */
    public void loadDetailById(int id) {
        loadLayout.setVisibility(View.VISIBLE);
        int _id = id;
        videoId = _id;
        if(id == -1){
            loadingDialog.dismiss();
            AppUtils.showToast(getResources().getString(R.string.toast_error3));
        }else{
            refreshComments();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id",_id);
                jsonObject.put("tokenid",PrefsUtil.getInt("TOKENID"));
                jsonObject.put("token",PrefsUtil.getString("TOKEN"));
                jsonObject.put("quedao",PrefsUtil.getString("QUEDAO"));
                Log.i("zxc","id:"+_id+",tokenid:"+PrefsUtil.getInt("TOKENID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = null;
            try {
                str = AesCipher.encrypt(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            FormEncodingBuilder formBody = new FormEncodingBuilder();
            formBody.add("msg",str);
            Request request = new Request.Builder().url("http://videoapi.example/api/voddetail").post(formBody.build()).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i("php","==========onFailure:"+e.toString()+",code:");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadLayout.setVisibility(View.INVISIBLE);
                            AppUtils.showToast(getResources().getString(R.string.toast_error4));
                        }
                    });

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String res = response.body().string();
                    if(response.code() == 500){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadLayout.setVisibility(View.INVISIBLE);
                                PrefsUtil.setLogin(false);
                                PrefsUtil.saveInt("TOKENID",-1);
                                PrefsUtil.saveString("TOKEN","");
                                PrefsUtil.saveString("USERNAME","");
                                PrefsUtil.saveString("PWD","");
                                AppUtils.showToast(getResources().getString(R.string.toast_error2));
                                startActivityForResult(new Intent(VideoDetailActivity.this,LoginActivity2.class),119);

                            }
                        });
                    }else if(!response.isSuccessful()){
                        onFailure(response.request(), new IOException("HTTP " + response.code()));
                    }else{
                        Log.i("php","=============="+ AesCipher.decrypt(res));
                        final String msg = AesCipher.decrypt(res);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadLayout.setVisibility(View.INVISIBLE);
                                episodes.clear();
                                visibleEpisodes.clear();
                                detail = JsonParser.parseVideoDetail(msg.trim());
                                if(detail != null){
                                    for(int i=0;i<detail.pageCount;i++){
                                        Notice notice = new Notice();
                                        notice.content = "xxx";
                                        notice.title = "xxx";
                                        notice.read = false;
                                        notice.type = i+1;
                                        episodes.add(notice);
                                    }
                                    if(episodes.size() > 6){
                                        for(int i = 0;i<6;i++){
                                            Notice notice = new Notice();
                                            notice.content = "xxx";
                                            notice.title = "xxx";
                                            notice.read = false;
                                            notice.type = i+1;
                                            visibleEpisodes.add(notice);
                                        }
                                    }else{
                                        for(int i = 0;i<episodes.size();i++){
                                            Notice notice = new Notice();
                                            notice.content = "xxx";
                                            notice.title = "xxx";
                                            notice.read = false;
                                            notice.type = i+1;
                                            visibleEpisodes.add(notice);
                                        }
                                    }
                                    Glide.with(VideoDetailActivity.this).load(detail.cover).error(R.drawable.fail_img).into(movieIcon);
                                    bindDetail();
                                    bindRecommendations();
                                    setRelatedVideos(detail.episodes);
                                }else{
                                    AppUtils.showToast(getResources().getString(R.string.toast_error3));
                                }


                            }
                        });

                    }
                }
            });
        }

    }

    /**
     * 加载评论列表
     */
    private void refreshComments() {
        // Requests page 1 with a page size of 80, both sent as strings, for videoId; no token is
        // sent. A decoded body with c == 200 replaces comments on the main thread; a 500 response,
        // another code or bad JSON leaves comments as it was. Other error statuses are not checked
        // here and go straight to decryption.
        if(videoId != -1){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id",videoId);
                jsonObject.put("page_size",String.valueOf(80));
                jsonObject.put("page_num",String.valueOf(1));
                jsonObject.put("quedao",PrefsUtil.getString("QUEDAO"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = null;
            try {
                str = AesCipher.encrypt(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            FormEncodingBuilder formBody = new FormEncodingBuilder();
            formBody.add("msg",str);
            Request request = new Request.Builder().url("http://videoapi.example/api/commentlist").post(formBody.build()).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.i("php","==========onFailure:"+e.toString()+",code:");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            AppUtils.showToast(getResources().getString(R.string.toast_error4));
                        }
                    });

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final String res = response.body().string();
                    if(response.code() == 500){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }else{
                        Log.i("php","=============="+ AesCipher.decrypt(res));
                        final String msg = AesCipher.decrypt(res);
                        // A null decryption result skips parsing with no message to the user.
                        if(msg != null){
                            try {
                                JSONObject root = new JSONObject(msg.trim());
                                final int code = root.getInt("c");
                                final String message = root.getString("m");
                                if(code == 200){
                                    final List<Comment> parsed = JsonParser.parseComments(msg.trim());
                                    Log.i("php","comments:"+parsed.size());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            comments.clear();
                                            comments.addAll(parsed);
                                            Log.i("vvc", "评论:"+comments.size());
                                        }
                                    });

                                }else{
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }

                    }
                }
            });
        }

    }

    /**
     * 根据是否有评论切换评论列表和无评论提示
     */
    private void updateCommentVisibility() {
        // An empty inline list hides the list and the all-comments link and shows the no-comment
        // layout; otherwise the reverse.
        if (relatedVideos.size() == 0) {
            commentListView.setVisibility(View.GONE);
            noCommentLayout.setVisibility(View.VISIBLE);
            allCommentText.setVisibility(View.GONE);
        } else {
            commentListView.setVisibility(View.VISIBLE);
            noCommentLayout.setVisibility(View.GONE);
            allCommentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears and refills relatedVideos instead of replacing the field, then refreshes the adapter
     * and the empty-state views; the argument must be non-null because addAll throws on null.
     */
    private void setRelatedVideos(List<Comment> relatedVideos2) {
        relatedVideos.clear();
        relatedVideos.addAll(relatedVideos2);
        adapter.notifyDataSetChanged();
        updateCommentVisibility();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * Posts the encrypted {id, tokenid, token, quedao} to the commentbright path. A network
     * failure, a 500 response or a body code other than 200 calls undoLike to revert the change
     * onLikeClicked made; c == 200 shows the server's message. A body that is not valid JSON is
     * only printed and the like stays.
     */
    private void likeComment(final String id) {
        Log.i("php", "赞id:"+id);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("tokenid",PrefsUtil.getInt("TOKENID"));
            jsonObject.put("token",PrefsUtil.getString("TOKEN"));
            jsonObject.put("quedao",PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = null;
        try {
            str = AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("msg",str);
        Request request = new Request.Builder().url("http://videoapi.example/api/commentbright").post(formBody.build()).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        undoLike(id);
                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip4));
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String res = response.body().string();
                if(response.code() == 500){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            undoLike(id);
                            AppUtils.showToast(getResources().getString(R.string.toast_error1));
                        }
                    });
                }else if(!response.isSuccessful()){
                    // Other error statuses reuse onFailure, which also reverts the like.
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                }else{
                    Log.i("php","=============="+ AesCipher.decrypt(res));
                    final String msg = AesCipher.decrypt(res);
                    if(msg != null){
                        try {
                            JSONObject root = new JSONObject(msg.trim());
                            final int code = root.getInt("c");
                            final String message = root.getString("m");
                            Log.i("php","code:"+code);
                            if(code == 200){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showToast(message);
                                    }
                                });
                            }else{
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        undoLike(id);
                                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip4)+":"+message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reverts the first liked comment whose id matches; TextUtils.equals also accepts null ids. If
     * a new detail load has replaced the list and the id is gone, the list is only refreshed.
     */
    private void undoLike(String id) {
        for (Comment c : relatedVideos) {
            if (c.liked && TextUtils.equals(c.id, id)) {
                c.liked = false;
                c.likeCount--;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same encrypted request as likeComment, sent to the commentdark path; every failure only
     * shows a toast, and the flag and count set by onDislikeClicked stay as they are.
     */
    private void reportComment(String id) {
        Log.i("php", "举报id:"+id);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("tokenid",PrefsUtil.getInt("TOKENID"));
            jsonObject.put("token",PrefsUtil.getString("TOKEN"));
            jsonObject.put("quedao",PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = null;
        try {
            str = AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("msg",str);
        Request request = new Request.Builder().url("http://videoapi.example/api/commentdark").post(formBody.build()).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip5));
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String res = response.body().string();
                if(response.code() == 500){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast(getResources().getString(R.string.toast_error1));
                        }
                    });
                }else if(!response.isSuccessful()){
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                }else{
                    Log.i("php","=============="+ AesCipher.decrypt(res));
                    final String msg = AesCipher.decrypt(res);
                    if(msg != null){
                        try {
                            JSONObject root = new JSONObject(msg.trim());
                            final int code = root.getInt("c");
                            final String message = root.getString("m");
                            Log.i("php","举报code:"+code);
                            if(code == 200){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showToast(message);
                                    }
                                });
                            }else{
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.showToast(getResources().getString(R.string.toast_comment_tip5)+":"+message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

}
