/*
 * Plays one short video inline with its own control bar (play and pause, a seek bar and time
 * labels), a placeholder comment list and a horizontal grid of up to three related videos fetched
 * by an HTTP POST. initViews reads the launch intent, loads the native player, wires the player
 * and then finds the remaining views; initData builds the adapters and starts the first
 * related-video request. When a video finishes, the activity either offers to close (no related
 * items) or runs a five-second countdown that plays the first related item. Choosing a related
 * item saves the outgoing video to play history, switches the player source and requests a new
 * page. The fields position and pageNum carry paging state between requests, while controlsShown
 * and seeking decide whether the handler-driven progress updater keeps rescheduling itself.
 */
package com.selnovan.newplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.CommentAdapter2;
import com.selnovan.newplayer.adapter.NewsListAdapter;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.Account;
import com.selnovan.newplayer.model.ArticleItem;
import com.selnovan.newplayer.model.Comment;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.ijkplayer.widget.media.AndroidMediaController;
import com.selnovan.newplayer.ijkplayer.widget.media.IjkVideoView;
import com.selnovan.newplayer.weight.MyGridView;
import com.selnovan.newplayer.weight.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NewShortDetailActivity extends BaseActivity implements IjkVideoView.MediaController2 {
    /**
     * Sent as the "type" form field by loadItems; -1 when the launch intent has no INID extra.
     */
    private int typeId;
    private NewsListAdapter gridAdapter;
    private MyGridView gridView;
    /**
     * Related items shown in the grid; refilled by loadItems, cleared by playItem, and checked on
     * completion to choose between the close dialog and the countdown.
     */
    private List<ArticleItem> shortList;
    private OkHttpClient httpClient;
    /**
     * Starts equal to position; loadItems sends (pageNum + 1) + "-5" as the page and adds 6 after
     * each non-empty response, so a start of 3 requests "4-5" first and then "10-5".
     */
    private int pageNum;
    private ImageView scaleButton;
    private IjkVideoView videoView;
    /**
     * Duration and position in milliseconds, refreshed by updateProgress while the user is not
     * dragging the seek bar.
     */
    private int duration;
    private int currentPos;
    private String spType;
    private AndroidMediaController mediaController;
    private TextView titleView;
    private LinearLayout loadingView;
    private ImageView playButton;

    private TextView curTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;

    /**
     * Starts true; start() sets it false and then calls toggleControls, which shows the bar and
     * schedules the auto-hide. progressUpdater only reschedules itself while this is true.
     */
    private boolean controlsShown = true;
    private String logTag = "zzc";
    /**
     * Message code for the delayed auto-hide that showControls posts to handler.
     */
    private final int hideMessage = 543;
    /**
     * Passed to startActivityForResult for the full-screen player; onActivityResult matches the
     * literal 1542, so the two values must stay equal.
     */
    private final int requestCode = 1542;
    /**
     * The path and title of the video now playing; written to play history and passed to the
     * full-screen player.
     */
    private String currentPath;
    private String currentTitle;
    /**
     * Taken from INPOSITION (default 3), raised by 3 after each non-empty load and by the clicked
     * index in playItem; playNext uses it as an index into comments, and onCompletion only starts
     * the countdown when it is not -1.
     */
    private int position;
    /**
     * Seconds left before the automatic next play; reset to 5 by playItem, playNext and the start
     * of a seek drag.
     */
    private int countdown = 5;
    /**
     * Replaced in readIntent by the INCOMENT extra; playNext reads the next video from it.
     */
    private ArrayList<VideoItem> comments = new ArrayList<VideoItem>();
    private HorizontalScrollView scrollView;
    private String source;
    private TextView sourceText;
    private TextView timeText;
    private TextView emptyText;
    private LinearLayout timelineLayout;
    /**
     * Set when the user starts dragging the seek bar and cleared when a countdown begins; the
     * countdown skips the automatic play while it is true.
     */
    private boolean userTouching;
    private LinearLayout menuLayout;
    /**
     * Resume point in milliseconds from INBFTIME, or -1 to play from the start; start() uses it
     * once and then sets it back to -1.
     */
    private long startTime = -1;
    private RelativeLayout playArea;
    private String inPath;
    private String inName;
    private String iconUrl;
    private MyListView commentList;
    private List<Comment> commentItems = new ArrayList<Comment>();
    private CommentAdapter2 commentAdapter;
    /**
     * When true, both back paths open NewShortActivty before finishing instead of simply
     * returning.
     */
    private boolean fromHome;
    /**
     * True while the seek bar thumb is dragged, so updateProgress and progressUpdater do not
     * overwrite the user's position.
     */
    private boolean seeking;
    private boolean keepPlaying;
    private ImageView backButton;
    //展位加载
    private ImageView loadingImage;
    private RelativeLayout loadingLayout;
    private Animation loadAnim;

    @Override
    protected void initListeners() {
        // A single ClickListener handles every button and picks its action from the view id.
        ClickListener listener = new ClickListener();
        backButton.setOnClickListener(listener);
        scaleButton.setOnClickListener(listener);
        playButton.setOnClickListener(listener);
        playArea.setOnClickListener(listener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops a running countdown so it cannot also call playItem(0) after the user has
                // chosen an item.
                countdownTimer.cancel();
                timelineLayout.setVisibility(View.INVISIBLE);
                playItem(position);
            }
        });
    }

    @Override
    protected void initData() {
        initAdapters();
    }

    @Override
    protected void initViews() {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must exist before initData runs, because initAdapters ends in loadItems, which uses this
        // client.
        httpClient = new OkHttpClient();
        // Order matters: readIntent supplies inPath and source, the native libraries must load
        // before the player is created, and findViews shows currentTitle, which initPlayer
        // assigns.
        readIntent();
        loadPlayerLibs();
        initPlayer();
        findViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_shortdetail_view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDock;
        if (keyCode == KeyEvent.KEYCODE_BACK && fromHome) {
            startActivity(new Intent(NewShortDetailActivity.this, NewShortActivty.class));
            finish();
            isDock = true;
        } else {
            isDock = super.onKeyDown(keyCode, event);
        }
        return isDock;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1542:
                if (data != null) {
                    long curTime = data.getLongExtra("curtime", -1);
                    if (curTime != -1) {
                        seekAndStart(curTime);
                    } else {
                        videoView.mMediaPlayer.start();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only if the target state is still playing, so a pause chosen by the user
        // survives leaving and returning.
        if (videoView != null && videoView.mMediaPlayer != null && videoView.mTargetState == IjkVideoView.STATE_PLAYING) {
            videoView.mMediaPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses without changing mTargetState, which is what lets onResume decide whether to
        // restart.
        if (videoView.mMediaPlayer != null) {
            videoView.mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records the video being left in play history: nickname holds the source constant, avatar
        // the path, token the icon URL, password the position in milliseconds as text (0 without a
        // player), and username the title.
        Account account = new Account();
        account.nickname = AppConstants.systemSource;
        account.avatar = currentPath;
        account.token = iconUrl;
        if (videoView != null && videoView.mMediaPlayer != null) {
            account.password = String.valueOf(videoView.mMediaPlayer.getCurrentPosition());
        } else {
            account.password = String.valueOf(0);
        }
        account.username = currentTitle;
        LocalDataDao.saveNewPlayHistory(account);
        if (videoView.mMediaPlayer != null) {
            videoView.mMediaPlayer.pause();
        }
        // Stops the countdown and the progress loop before the player is released, so neither
        // touches the player afterwards.
        countdownTimer.cancel();
        handler.removeCallbacks(progressUpdater);
        // Without keepPlaying and with background play enabled, the video is handed to background
        // playback; otherwise it is stopped and fully released.
        if (!keepPlaying && videoView.isBackgroundPlayEnabled()) {
            videoView.enterBackground();
        } else {
            videoView.stopPlayback();
            videoView.release(true);
            videoView.stopBackgroundPlay();
        }
        // Ends the native profiling session that loadPlayerLibs began.
        IjkMediaPlayer.native_profileEnd();
    }

    private void findViews() {
        // Runs after initPlayer, because the title set at the end of this method comes from
        // currentTitle, which initPlayer assigns.
        timelineLayout = (LinearLayout) findViewById(R.id.sp_detail_timelin);
        scrollView = (HorizontalScrollView) findViewById(R.id.sp_detail_xg_scroll);
        emptyText = (TextView) findViewById(R.id.sp_detail_zanwuxiang);
        timeText = (TextView) findViewById(R.id.sp_detail_timetxt);
        backButton = (ImageView) findViewById(R.id.sp_detail_backimg);
        gridView = (MyGridView) findViewById(R.id.sp_detail_xggrid);
        sourceText = (TextView) findViewById(R.id.sp_detail_soucre);
        commentList = (MyListView) findViewById(R.id.sp_detail_pllist);
        titleView = (TextView) findViewById(R.id.sp_detail_title);
        loadingImage = (ImageView) findViewById(R.id.spdetail_startloading_img);
        loadingLayout = (RelativeLayout) findViewById(R.id.spdetail_startloading_rel);
        loadAnim = AnimationUtils.loadAnimation(this, R.anim.pb);

        titleView.setText(currentTitle);
        sourceText.setText("来自:" + source);
    }

    private void loadPlayerLibs() {
        // Loads the ijkplayer native libraries with the default loader before any player is
        // created, then opens a profiling session that onDestroy closes.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    private void readIntent() {
        // Missing extras fall back to: isshouye false, INID -1, INBFTIME -1 and INPOSITION 3;
        // pageNum copies position so the first page request follows from it.
        if (getIntent() != null) {
            fromHome = getIntent().getBooleanExtra("isshouye", false);
            inPath = getIntent().getStringExtra("INPATH");
            inName = getIntent().getStringExtra("INNAME");
            spType = getIntent().getStringExtra("INSPTYPE");
            typeId = getIntent().getIntExtra("INID", -1);
            iconUrl = getIntent().getStringExtra("INICONURL");
            startTime = getIntent().getLongExtra("INBFTIME", -1);
            position = getIntent().getIntExtra("INPOSITION", 3);
            pageNum = position;
            source = getIntent().getStringExtra("xsad");
            comments = (ArrayList<VideoItem>) getIntent().getSerializableExtra("INCOMENT");
        }
    }

    private void initAdapters() {
        // Fills five placeholder comments from tvSeriesSynopses[0..4], so that array needs at
        // least five entries.
        for (int i = 0; i < 5; i++) {
            Comment item = new Comment();
            item.userName = "呵呵哒";
            item.content = MediaCatalog.tvSeriesSynopses[i];
            commentItems.add(item);
        }
        commentAdapter = new CommentAdapter2(this, commentItems);
        commentList.setAdapter(commentAdapter);
        shortList = new ArrayList<ArticleItem>();
        if (shortList.size() == 0) {
        }
        // The grid is first laid out with the empty list, which gives it zero width until
        // loadItems returns results.
        gridAdapter = new NewsListAdapter(this, shortList);
        setupGrid(gridView, shortList, 2, gridAdapter, 100);
        loadItems();
    }

    private void setupGrid(GridView gridview, List<?> adapterdata, int columncount, BaseAdapter adapter, int addwidth) {
        // All items sit in one row: the column count equals the item count and the grid is as wide
        // as every column together. With AppUtils.clickCount at 720, columncount 2 and addwidth
        // 100, each item is 460 px wide and three items give a 1380 px grid inside the horizontal
        // scroller.
        int itemWidth = AppUtils.clickCount / columncount + addwidth;
        int gridviewWidth = adapterdata.size() * itemWidth;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridview.setLayoutParams(params);
        gridview.setColumnWidth(itemWidth);
        // NO_STRETCH keeps each column at exactly itemWidth, so the total width computed above
        // stays correct.
        gridview.setStretchMode(GridView.NO_STRETCH);
        gridview.setNumColumns(adapterdata.size());
        gridview.setAdapter(adapter);
    }

    private void initPlayer() {
        // Binds the player and control views, sets the source and listeners, then starts only with
        // a network: at once on Wi-Fi, after a confirmation dialog on other networks, and not at
        // all (just a toast) when offline.
        playArea = (RelativeLayout) findViewById(R.id.sp_detial_play_rel);
        //初始化视频控制器
        mediaController = new AndroidMediaController(this, false);
        videoView = (IjkVideoView) findViewById(R.id.sp_detail_play_view);
        videoView.setMediaController(mediaController);
        videoView.setMediaController2(this);
        loadingView = (LinearLayout) findViewById(R.id.sp_detail_loadview);
        loadingView.setVisibility(View.INVISIBLE);
        playButton = (ImageView) findViewById(R.id.sp_detail_play_img);
        curTimeText = (TextView) findViewById(R.id.sp_detail_curtime_txt);
        totalTimeText = (TextView) findViewById(R.id.sp_detail_totaltime_txt);
        seekBar = (SeekBar) findViewById(R.id.sp_detail_seekbar);
        scaleButton = (ImageView) findViewById(R.id.sp_detail_scale_img);
        menuLayout = (LinearLayout) findViewById(R.id.sp_detail_menu_lin);

        seekBar.setOnSeekBarChangeListener(seekListener);
        // The seek bar works in thousandths of the duration; updateProgress and onProgressChanged
        // both scale by 1000 to match.
        seekBar.setMax(1000);
        videoView.setVideoPath(inPath);
        currentPath = inPath;
        currentTitle = inName;
        setPlayerListeners();
        if (AppUtils.isNetworkAvailable()) {
            if (AppUtils.isWifi()) {
                startPlayback();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("當前不是wifi網絡，可能消耗您大量流量是否繼續播放？");
                builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPlayback();
                    }
                });
                // Cancelling only dismisses the dialog; the video stays unstarted until the play
                // button is used.
                builder.setNegativeButton("取消", null);
                AlertDialog alertDialog = builder.create();
                // Touching outside the dialog does not close it, so the user has to pick one of
                // the two buttons.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } else {
            AppUtils.showToast("当前没有网络");
        }

    }

    private void startPlayback() {
        // The loading overlay stays visible until the first frame renders, buffering ends or an
        // error is reported.
        loadingView.setVisibility(View.VISIBLE);
        videoView.start();
        if (videoView.mMediaPlayer != null) {
            Log.i("dds", "调节声音");
        }
    }

    private void setPlayerListeners() {
        //加载监听
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Only rendering start and buffering start and end change the UI, by toggling the
                // loading overlay; the other cases are only logged.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Log.d(logTag, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d(logTag, "MEDIA_INFO_VIDEO_RENDERING_START:");
                        loadingView.setVisibility(View.INVISIBLE);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        loadingView.setVisibility(View.VISIBLE);
                        Log.d(logTag, "MEDIA_INFO_BUFFERING_START:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        loadingView.setVisibility(View.INVISIBLE);
                        Log.d(logTag, "MEDIA_INFO_BUFFERING_END:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                        Log.d(logTag, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.d(logTag, "MEDIA_INFO_BAD_INTERLEAVING:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Log.d(logTag, "MEDIA_INFO_NOT_SEEKABLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Log.d(logTag, "MEDIA_INFO_METADATA_UPDATE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                        Log.d(logTag, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                        Log.d(logTag, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        Log.d(logTag, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        Log.d(logTag, "MEDIA_INFO_AUDIO_RENDERING_START:");
                        break;
                }
                return false;
            }
        });
        //播放完成监听
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // With no related items, a dialog offers to close the screen; otherwise the
                // countdown panel slides in.
                if (shortList.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewShortDetailActivity.this);
                    builder.setMessage("播放完成，點擊確認返回");
                    builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewShortDetailActivity.this.finish();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else if (position != -1) {
                    timelineLayout.setVisibility(View.VISIBLE);
                    userTouching = false;
                    Animation loadAnimation = AnimationUtils.loadAnimation(NewShortDetailActivity.this, R.anim.translate_anime);
                    timelineLayout.startAnimation(loadAnimation);
                    // A fresh Timer is needed here because a cancelled java.util.Timer throws
                    // IllegalStateException when asked to schedule again.
                    countdownTimer = new Timer();
                    // The first tick comes after one second and then every second, each run on the
                    // UI thread; starting from 5, the fifth tick reaches 0, cancels the timer and
                    // plays item 0 unless the user touched the seek bar. This relies on countdown
                    // having been reset to 5 earlier.
                    countdownTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    countdown--;
                                    if (countdown == 0) {
                                        countdownTimer.cancel();
                                        if (!userTouching) {
                                            playItem(0);
                                        }
                                    }
                                    timeText.setText(String.valueOf(countdown));
                                }
                            });
                        }
                    }, 1000, 1000);
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Log.i("adf", "不能播放");
                // A playback error only clears the loading overlay; the controls and the countdown
                // are left as they are.
                loadingView.setVisibility(View.INVISIBLE);
                return true;
            }
        });
    }

    //更新seekbar数据
    private int updateProgress() {
        // Returns 0 and changes nothing while seeking or when there is no player; otherwise it
        // refreshes the bar, the time labels and the duration and currentPos fields.
        int position = 0;
        if (videoView.mMediaPlayer != null && !seeking) {
            position = (int) videoView.mMediaPlayer.getCurrentPosition();
            currentPos = position;
            duration = (int) videoView.mMediaPlayer.getDuration();
            if (seekBar != null) {
                if (duration > 0) {
                    // The bar value is thousandths of the duration: at 30000 of 120000 ms it
                    // becomes 250. The long multiplication avoids int overflow, which would start
                    // once position passes about 2147483 ms, and the duration > 0 check avoids
                    // dividing by zero when the length is unknown.
                    long pos = 1000L * position / duration;
                    seekBar.setProgress((int) pos);
                }
                int percent = videoView.getBufferPercentage();
                // The buffer percentage is scaled to the same 0 to 1000 range, so 40 % becomes
                // 400.
                seekBar.setSecondaryProgress(percent * 10);
            }

            if (totalTimeText != null) {
                totalTimeText.setText(AppUtils.formatDuration(duration));
            }
            if (curTimeText != null) {
                curTimeText.setText(AppUtils.formatDuration(position));
            }
        }
        return position;
    }

    //播放或暂停
    private void togglePlayPause() {
        // Writes IjkVideoView's current and target states directly so that onResume keeps the
        // user's choice. Starting also reposts progressUpdater, because the updater stops
        // rescheduling once playback is paused.
        if (videoView.mMediaPlayer.isPlaying()) {
            if (videoView.isInPlaybackState()) {
                if (videoView.mMediaPlayer.isPlaying()) {
                    videoView.mMediaPlayer.pause();
                    videoView.mCurrentState = IjkVideoView.STATE_PAUSED;
                    playButton.setImageResource(R.mipmap.play);
                }
            }
            videoView.mTargetState = IjkVideoView.STATE_PAUSED;
        } else {
            if (videoView.isInPlaybackState()) {
                videoView.mMediaPlayer.start();
                videoView.mCurrentState = IjkVideoView.STATE_PLAYING;
                handler.post(progressUpdater);
                playButton.setImageResource(R.mipmap.stop);
            }
            videoView.mTargetState = IjkVideoView.STATE_PLAYING;
        }
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sp_detial_play_rel:
                    Log.i("vvc", "点击播放界面");
                    toggleControls();
                    break;
                case R.id.sp_detail_play_img:
                    togglePlayPause();
                    break;
                case R.id.sp_detail_scale_img:
                    // Opens the full-screen player at the current position; its result is handled
                    // in onActivityResult under requestCode, and onStop pauses this player in the
                    // meantime.
                    Intent intent = new Intent(NewShortDetailActivity.this, VideoActivity2.class);
                    intent.putExtra("videoPath", currentPath);
                    intent.putExtra("videoTitle", currentTitle);
                    intent.putExtra("videocurt", videoView.mMediaPlayer.getCurrentPosition());
                    intent.putExtra("videotype", AppConstants.systemSource);
                    startActivityForResult(intent, requestCode);
                    break;
                case R.id.sp_detail_backimg:
                    // Matches the hardware Back key when opened from home, but always finishes,
                    // even when not opened from home.
                    if (fromHome) {
                        startActivity(new Intent(NewShortDetailActivity.this, NewShortActivty.class));
                    }
                    finish();
                    break;
            }
        }
    }

    private void toggleControls() {
        // Tapping the video area flips the control bar between hidden and shown.
        if (isControlsVisible()) {
            hideControls();
        } else {
            showControls();
        }
    }

    public boolean isControlsVisible() {
        return controlsShown;
    }

    /**
     * Hides the controls.
     */
    private void hideControls() {
        menuLayout.setVisibility(View.INVISIBLE);
        controlsShown = false;
    }

    /**
     * Shows the controls and sends a new 'hide' message.
     */
    private void showControls() {
        // Restarts the progress loop and replaces any pending hide message, so each tap shows the
        // bar for a fresh five seconds.
        handler.post(progressUpdater);
        handler.removeMessages(hideMessage);
        controlsShown = true;
        menuLayout.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(hideMessage, 5000);
    }

    @Override
    public void playOrPasue() {

    }

    @Override
    public void videocomplete() {

    }

    /**
     * Created in a field initializer on the main thread, so its messages and posted runnables run
     * on the UI thread; loadItems relies on this to get back from OkHttp's callback thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case hideMessage:
                    // Hide the controls once the delay has passed.
                    if (isControlsVisible()) {
                        hideControls();
                    }
                    break;
            }
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int currentPosition = updateProgress();
            // Stops rescheduling while dragging, while the controls are hidden or when playback is
            // not running; showControls, togglePlayPause, start and onStopTrackingTouch restart
            // it.
            if (!seeking && controlsShown && videoView.mMediaPlayer != null) {
                if (videoView.mMediaPlayer.isPlaying()) {
                    // Aligns the next update with the next whole second of playback: at 12345 ms
                    // the delay is 1000 - 345 = 655 ms.
                    handler.postDelayed(progressUpdater, 1000 - (currentPosition % 1000));
                }
            }
        }
    };


    //缓冲或播放滑动监听
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        //开始滑动
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            Log.i("zxc,", "onStartTrackingTouch");
            // Marks the drag and the user's touch, cancels and resets a visible countdown, and
            // stops the progress loop so it cannot move the thumb mid-drag.
            seeking = true;
            userTouching = true;
            if (timelineLayout.getVisibility() == View.VISIBLE) {
                countdownTimer.cancel();
                countdown = 5;
                timelineLayout.setVisibility(View.INVISIBLE);
            }
            handler.removeCallbacks(progressUpdater);
        }

        //滑动中
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            Log.i("zxc,", "onProgressChanged");
            if (fromuser) {
                // Seeks live while the thumb moves: progress 250 of a 120000 ms video gives 120000
                // * 250 / 1000 = 30000 ms.
                long newPosition = (videoView.mMediaPlayer.getDuration() * progress) / 1000L;
                videoView.mMediaPlayer.seekTo((int) newPosition);
                if (curTimeText != null)
                    curTimeText.setText(AppUtils.formatDuration(newPosition));
            }
        }

        //滑动结束
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            Log.i("zxc,", "onStopTrackingTouch");
            // Clears the drag flag first so updateProgress reads the player again before the loop
            // restarts.
            seeking = false;
            updateProgress();
            //更新seekbar数据
            handler.post(progressUpdater);
        }
    };

    @Override
    public void start(int position) {
        // The position argument is ignored; the pending resume time (startTime) is applied once,
        // sets the bar in thousandths, and is reset to -1 so later starts begin from zero.
        // Clearing controlsShown makes the toggle below show the bar and schedule its auto-hide.
        controlsShown = false;
        if (startTime == -1) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(videoView.mMediaPlayer.getDuration() > 0 ? (int) (1000L * startTime / videoView.mMediaPlayer.getDuration()) : 0);
            videoView.mMediaPlayer.seekTo(startTime);
        }
        curTimeText.setText(AppUtils.formatDuration(startTime));
        startTime = -1;
        totalTimeText.setText(AppUtils.formatDuration(videoView.mMediaPlayer.getDuration()));
        handler.post(progressUpdater);
        toggleControls();
    }

    private void seekAndStart(long startTime) {
        // Used when returning from the full-screen player: starts playback and jumps to the
        // position that player reported.
        videoView.start();
        videoView.seekTo((int) startTime);
    }

    private void playNext(String path) {
        // Resets the countdown UI and plays the entry of comments at position when one exists,
        // then advances position for the next call.
        timeText.setText("5");
        countdown = 5;
        timelineLayout.setVisibility(View.INVISIBLE);
        videoView.release(true);
        if (comments.size() > position) {
            videoView.setVideoPath(comments.get(position).path);
            titleView.setText(comments.get(position).title);
            currentPath = comments.get(position).path;
            currentTitle = comments.get(position).title;
        }
        videoView.start();
        this.position++;
    }

    private void playItem(int position) {
        // Saves the outgoing video to history with the same field mapping as onDestroy, resets the
        // countdown UI and releases the player.
        Log.i("sfd", "点击之后position:" + position);
        Account account = new Account();
        account.nickname = AppConstants.systemSource;
        account.avatar = currentPath;
        account.token = iconUrl;
        if (videoView != null && videoView.mMediaPlayer != null) {
            account.password = String.valueOf(videoView.mMediaPlayer.getCurrentPosition());
        } else {
            account.password = "0";
        }
        account.username = currentTitle;
        LocalDataDao.saveNewPlayHistory(account);
        timeText.setText("5");
        countdown = 5;
        timelineLayout.setVisibility(View.INVISIBLE);
        videoView.release(true);
        // Switches source only for an index inside shortList: it takes the item's first image as
        // the new icon, starts playback, adds the index to position, scrolls the grid back to the
        // left and requests the next related page.
        if (position < shortList.size()) {
            videoView.setVideoPath(shortList.get(position).videoPath);
            titleView.setText(shortList.get(position).title);
            currentPath = shortList.get(position).videoPath;
            currentTitle = shortList.get(position).title;
            if (shortList.get(position).imageUrls != null && shortList.get(position).imageUrls.size() > 0) {
                iconUrl = shortList.get(position).imageUrls.get(0);
            }
            videoView.start();
            // Emptied because loadItems refills this same list before rebuilding the grid.
            shortList.clear();
            this.position = this.position + position;
            scrollView.fullScroll(View.FOCUS_LEFT);
            loadItems();
        }
    }

    /**
     * Given an initial Timer so cancel() calls from a grid click or seek drag are valid before any
     * completion; onCompletion replaces it each time.
     */
    private Timer countdownTimer = new Timer();
    /**
     * Same one-second countdown logic as the completion timer, but at zero it calls playNext
     * instead of playItem(0).
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdown--;
                    if (countdown == 0) {
                        countdownTimer.cancel();
                        playNext("");
                    }
                    timeText.setText(String.valueOf(countdown));
                }
            });
        }
    };

    private void loadItems() {
        // Hides the grid and shows the loading animation until the request answers, then shows
        // either the grid or the empty text.
        gridView.setVisibility(View.GONE);
        showLoading();
        Log.i("sfd", "loadmore:" + position);
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.add("type", String.valueOf(typeId));
        //分页
        formBuilder.add("page", (pageNum + 1) + "-5");
        Request request = new Request.Builder().url("http://media.example/apigetvideo/getv").post(formBuilder.build()).build();
        Log.i("vvc", "地址:http://media.example/apigetvideo/getv");
        // OkHttp runs these callbacks off the main thread, so every view change is posted to
        // handler.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        gridView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once before the status check; a 500 shows the empty state, and
                // any other code goes on to JSON parsing.
                String string = response.body().string();
                Log.i("php", "xxx:" + string);
                int responseCode = response.code();
                Log.i("php", "responsecode:" + responseCode);
                if (responseCode == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            gridView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // Parsed by the spType key from the intent; the list built below holds at most
                    // three items.
                    final List<VideoItem> videos = JsonParser.parseVideoListByKey(string, spType);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            shortList.clear();
                            // Keeps only the first three results: five videos give three grid
                            // items, while two give two; each item takes the cover as its only
                            // image.
                            if (videos.size() >= 3) {
                                for (int i = 0; i < 3; i++) {
                                    VideoItem item = videos.get(i);
                                    ArticleItem mItem = new ArticleItem();
                                    List<String> titleList = new ArrayList<String>();
                                    titleList.add(item.cover);
                                    mItem.imageUrls = titleList;
                                    mItem.videoPath = item.path;
                                    mItem.title = item.title;
                                    Log.i("sdf", "名字:" + item.title);
                                    mItem.description = item.topicDesc;
                                    shortList.add(mItem);
                                }
                            } else {
                                for (int i = 0; i < videos.size(); i++) {
                                    VideoItem item = videos.get(i);
                                    ArticleItem mItem = new ArticleItem();
                                    List<String> titleList = new ArrayList<String>();
                                    titleList.add(item.cover);
                                    mItem.imageUrls = titleList;
                                    mItem.videoPath = item.path;
                                    mItem.title = item.title;
                                    Log.i("sdf", "名字:" + item.title);
                                    mItem.description = item.topicDesc;
                                    shortList.add(mItem);
                                }
                            }
                            // An empty result shows the empty text and leaves position and pageNum
                            // unchanged.
                            if (shortList.size() == 0) {

                                gridView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                gridView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                                // After a non-empty load, position grows by 3 and pageNum by 6: a
                                // pageNum of 3 becomes 9, so the next request asks for "10-5".
                                position = position + 3;
                                pageNum = pageNum + 1 + 5;
                                // A new adapter is set and setupGrid recomputes the row width for
                                // the new item count.
                                gridAdapter = new NewsListAdapter(NewShortDetailActivity.this, shortList);
                                setupGrid(gridView, shortList, 2, gridAdapter, 100);
                            }

                        }
                    });
                }
            }
        });

    }

    private void showLoading() {
        // The animation is restarted on every show because hideLoading clears it.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadAnim);
    }

    private void hideLoading() {
        loadingImage.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
    }

}
