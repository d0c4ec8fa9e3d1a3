/*
 * Plays one video full screen through IjkVideoView. The source comes from the "videoPath" extra or
 * from a VIEW or SEND intent, and playback resumes at the "videocurt" position once the view calls
 * start(int). A main-thread Handler carries the timed steps: auto-hiding the top, bottom and lock
 * bars, hiding the aspect-ratio label, showing the battery percent, and the mShowProgress loop
 * that keeps the 0–1000 seek bar and time labels in step with the player. Leaving through the back
 * image, or a second back press within two seconds, stores the position in local history, in the
 * activity result and through an upload service. It also sets mBackPressed so onStop releases the
 * player. While locked, taps show only the lock bar and back is refused.
 */
package com.selnovan.newplayer.ijkplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Account;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.ijkplayer.application.Settings;
import com.selnovan.newplayer.ijkplayer.content.RecentMediaStorage;
import com.selnovan.newplayer.ijkplayer.services.UpLoadService;
import com.selnovan.newplayer.ijkplayer.widget.media.AndroidMediaController;
import com.selnovan.newplayer.ijkplayer.widget.media.IjkVideoView;
import com.selnovan.newplayer.ijkplayer.widget.media.MeasureHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Registered with the video view through setMediaController2, so the view can call start(int),
 * playOrPasue() and videocomplete() on this screen.
 */
public class VideoActivity2 extends AppCompatActivity implements IjkVideoView.MediaController2 {

    /**
     * Loading indicator, made visible on MEDIA_INFO_BUFFERING_START and invisible again on
     * MEDIA_INFO_BUFFERING_END.
     */
    private LinearLayout mLoadView;
    private String mVideoTitle;
    //上方布局
    private TextView title;
    //下方布局
    private ImageButton playpauseimg;
    private TextView currenttxt;
    private TextView totaltxt;
    private SeekBar mSeekBar;
    private IjkVideoView mVideoView;
    private String mVideoType;
    /**
     * Resume position from the "videocurt" extra, in the same unit as getDuration(); -1 when the
     * extra is absent, which start(int) treats as "play from the beginning".
     */
    private long curtime;
    //布局
    private RelativeLayout top_rel;
    private RelativeLayout bottom_rel;
    /**
     * Holds the two lock images; it is the only bar show() makes visible while isLock is true.
     */
    private RelativeLayout lockrel;
    private ViewGroup mRightDrawer;
    private TableLayout mHudView;

    private Settings mSettings;

    private static final String TAG = "VideoActivity";
    private static final String BATTERY_CHANGED_ACTION = "android.intent.action.BATTERY_CHANGED";

    /**
     * Message codes for mHandler; a BATTERY message carries the battery percent as a String in
     * obj.
     */
    private static final int BATTERY = 31;
    private static final int TIME = 30;
    private static final int HIDEMENU = 33;
    private static final int SCALE = 34;
    private static final int HIDEFRAM = 35;

    private Uri mVideoUri;
    private String mVideoPath;

    private DrawerLayout mDrawerLayout;
    private TextView scaletxt;//画面比例
    private TextView novoicetxt;//静音
    private TextView textViewTime;//标题时间
    private TextView textViewBattery;//标题电量
    private ImageView img_Battery;//电池
    private ImageView backimg;

    //Toast
    private TextView mToastTextView;//画面比例Toast

    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;

    /**
     * start(int) sets this to false before toggling, so the first toggle after playback starts
     * shows the controls; mShowProgress stops rescheduling itself while it is false.
     */
    private boolean mShowing = true;
    private boolean mShowingLock = true;
    /**
     * True while the user drags the seek bar; setProgress() then returns 0 without touching the
     * views, and mShowProgress stops rescheduling.
     */
    private boolean mDragging;

    /**
     * Highest STREAM_MUSIC index, read once in initLigthVoiceControll; onVolumeSlide clamps to it
     * and uses it for the percent label.
     */
    private int mMaxVolume;
    /**
     * -1 means no volume baseline has been captured. endGesture() resets it to -1.
     */
    private int mVolume = -1;
    private int mMuteVolume;//静音前的音量，jingyin()存、bujingying()恢复
    /**
     * Brightness baseline for a slide gesture; a negative value means none has been captured, and
     * endGesture() sets it back to -1.
     */
    private float mBrightness = -1f;

    private View mVolumeBrightnessLayout;
    private ImageView mOperationBg;
    private TextView mOperationTv;
    private AndroidMediaController mMediaController;


    private ImageView leftlockimg;
    private ImageView rightlockimg;

    /**
     * True during the two-second window after a first back press; a second press inside the window
     * leaves the screen.
     */
    private boolean isOnKeyBacking;
    private Toast mBackToast;
    /**
     * Set before every finish() the user triggers, so onStop releases the player instead of
     * sending it to background play.
     */
    private boolean mBackPressed;

    private boolean isLock = false;
    private boolean isJingYin = false;

    /**
     * Builds the intent whose "videoPath" and "videoTitle" extras onCreate reads back.
     */
    public static Intent newIntent(Context context, String path, String titlename) {
        Intent intent = new Intent(context, VideoActivity2.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("videoTitle", titlename);
        return intent;
    }

    /**
     * Same as above plus the "videocurt" resume position, which onCreate stores in curtime.
     */
    public static Intent newIntent(Context context, String path, String titlename, long curtime) {
        Intent intent = new Intent(context, VideoActivity2.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("videoTitle", titlename);
        intent.putExtra("videocurt", curtime);
        return intent;
    }

    public static void intentTo(Context context, String path, String titlename) {
        context.startActivity(newIntent(context, path, titlename));
    }

    /**
     * Starts the player for a result with request code 753; backIntent() answers with result code
     * 111 and a "curtime" extra.
     */
    public static void intentTo(AppCompatActivity activity, String path, String titlename, long curtime) {
        activity.startActivityForResult(newIntent(activity, path, titlename, curtime), 753);
    }


    private String TAG2 = "zzc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rel_player_view);
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSettings = new Settings(this);

        //路径、标题、类型
        mVideoPath = getIntent().getStringExtra("videoPath");
        mVideoTitle = getIntent().getStringExtra("videoTitle");
        mVideoType = getIntent().getStringExtra("videotype");
        // -1 is the "no resume position" marker that start(int) checks.
        curtime = getIntent().getLongExtra("videocurt", -1);

        Intent intent = getIntent();
        String intentAction = intent.getAction();
        // An ACTION_VIEW data string replaces any "videoPath" extra. For ACTION_SEND the stream
        // URI is kept in mVideoUri. Below ICS only an android.resource URI can be turned into a
        // path; any other scheme finishes the screen. On ICS and later the URI string is the path,
        // as VIEW's data string is.
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                mVideoPath = mVideoUri.toString();
                // Below ICS only an android.resource URI becomes a path; a missing, content or
                // other scheme ends the screen before the receiver is registered.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String scheme = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        Log.e(TAG, "Null unknown scheme\n");
                        finish();
                        return;
                    }
                    if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        Log.e(TAG, "Can not resolve content below Android-ICS\n");
                        finish();
                        return;
                    } else {
                        Log.e(TAG, "Unknown scheme " + scheme + "\n");
                        finish();
                        return;
                    }
                }
            }
        }

        // Records the source in the recent-media list without blocking the UI thread, assuming
        // saveUrlAsync works as its name says.
        if (!TextUtils.isEmpty(mVideoPath)) {
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }

        // Native libraries must be loaded before the player is created. native_profileBegin is
        // paired with native_profileEnd in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        mLoadView = (LinearLayout) findViewById(R.id.play_load_view);
        // Registered here and unregistered in onDestroy; the battery text is filled by the first
        // broadcast the receiver gets.
        registerBoradcastReceiver();
        initLigthVoiceControll();
        // initPlayView may derive mVideoTitle from the path, and it starts playback; the later
        // init calls only bind views and listeners.
        initPlayView();
        initMenuView();
        initLock();
        initData();
        initListener();
    }

    private void initLock() {
        lockrel = (RelativeLayout) findViewById(R.id.play_lockrel);
        leftlockimg = (ImageView) findViewById(R.id.play_leftlockimg);
        rightlockimg = (ImageView) findViewById(R.id.play_rightlockimg);
    }

    /**
     * Binds the volume/brightness overlay with its label hidden, and reads the music stream's
     * maximum index for later clamping.
     */
    private void initLigthVoiceControll() {
        mVolumeBrightnessLayout = (RelativeLayout) findViewById(R.id.operation_volume_brightness);
        mOperationBg = (ImageView) findViewById(R.id.operation_bg);
        mOperationTv = (TextView) findViewById(R.id.operation_tv);
        mOperationTv.setVisibility(View.GONE);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (!handled) {
            int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
            switch (actionMask) {
                case MotionEvent.ACTION_UP:
                    endGesture();
                    break;
            }
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Clearing both baselines makes the next slide read fresh volume and brightness values. The
     * pending HIDEMENU is removed first so only one hide is queued.
     */
    private void endGesture() {
        mVolume = -1;
        mBrightness = -1f;
        mHandler.removeMessages(HIDEMENU);
        mHandler.sendEmptyMessageDelayed(HIDEMENU, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLock) {
                AppUtils.showToast("\u8acb\u5148\u89e3\u9664\u8367\u5e55\u9396\u5b9a");
                toggleMediaControlsVisiblity();
            } else {
                if (isOnKeyBacking) {
                    mHandler.removeCallbacks(onBackTimeRunnable);
                    if (mBackToast != null) {
                        mBackToast.cancel();
                    }
                    // prefinish() calls backIntent() again, so the result extras hold the position
                    // at that later moment.
                    backIntent();
                    upDataVideoInfo();
                    prefinish();
                    // Must be set before finish() so that onStop releases the player.
                    mBackPressed = true;
                    finish();
                } else {
                    isOnKeyBacking = true;
                    if (mBackToast == null) {
                        mBackToast = Toast.makeText(this, "再按一次返回", Toast.LENGTH_SHORT);
                    }
                    mBackToast.show();
                    // After two seconds onBackTimeRunnable disarms the window, so a later press
                    // starts over.
                    mHandler.postDelayed(onBackTimeRunnable, 2000);
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Closes the double-press window and dismisses the pending toast.
     */
    private Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnKeyBacking = false;
            if (mBackToast != null) {
                mBackToast.cancel();
            }
        }
    };

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    /**
     * Pauses playback and stops the progress loop. The player is released unless background play
     * is enabled and the screen was not left by the user going back. In that case it enters
     * background mode instead.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mVideoView.mMediaPlayer.pause();
        // Stops the progress loop so no updates are posted while the screen is stopped.
        mHandler.removeCallbacks(mShowProgress);
        if (mBackPressed || !mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }
        // Ends the native profiling begun in onCreate.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onDestroy() {
        // The receiver may not be registered, for example when onCreate finished early on an
        // unsupported SEND scheme. The IllegalArgumentException from unregisterReceiver is caught
        // so teardown continues.
        super.onDestroy();
        try {
            unregisterReceiver(batteryBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the title chosen by onCreate or derived in initPlayView.
     */
    private void initData() {
        title.setText(mVideoTitle);
    }

    private void initPlayView() {
        Log.i("xxs", "mPath:" + mVideoPath);
        // Without a title, the last path segment is used, e.g. "/sdcard/Movies/a.mp4" gives
        // "a.mp4".
        if (TextUtils.isEmpty(mVideoTitle) && mVideoPath != null) {
            String[] s = mVideoPath.split("/");
            mVideoTitle = s[s.length - 1];
        }
        Log.i("xxs", "title:" + mVideoTitle);

        mMediaController = new AndroidMediaController(this, false);
        mVideoView = (IjkVideoView) findViewById(R.id.play_videoview);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setMediaController2(this);

        // A non-null path wins over mVideoUri. For SEND the path already holds the URI string, so
        // setVideoURI is reached only when the path is null and a URI exists.
        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
        } else if (mVideoUri != null) {
            mVideoView.setVideoURI(mVideoUri);
        } else {
            Log.e(TAG, "Null Data Source\n");
            finish();
            return;
        }

        // Any player error shows a non-cancelable dialog whose only button finishes the screen. An
        // invalid progressive-playback error gets its own message, and the rest share a generic
        // one. Returning true reports the error as handled.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Resources res = getResources();
                String message;
                if (what == IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                    message = res.getString(R.string.VideoView_error_text_invalid_progressive_playback);
                } else {
                    String text1 = "frmaework_err:";
                    Log.i("xxc", text1 + what);
                    message = res.getString(R.string.VideoView_error_text_unknown1);
                }
                new AlertDialog.Builder(VideoActivity2.this)
                        .setTitle(R.string.rel_error)
                        .setMessage(message)
                        .setPositiveButton(R.string.VideoView_error_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                })
                        .setCancelable(false)
                        .show();
                return true;
            }
        });

        // At the end of the media the bar is filled to its 1000 maximum, the saved entry is
        // updated and the screen closes.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                mSeekBar.setProgress(1000);
                upDataVideoInfo();
                finish();
            }
        });

        // Only the buffering start and end events change the UI; the rest are logged, and
        // returning false leaves them to any other handling.
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Log.d(TAG2, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        Log.d(TAG2, "MEDIA_INFO_VIDEO_RENDERING_START:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mLoadView.setVisibility(View.VISIBLE);
                        Log.d(TAG2, "MEDIA_INFO_BUFFERING_START:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mLoadView.setVisibility(View.INVISIBLE);
                        Log.d(TAG2, "MEDIA_INFO_BUFFERING_END:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                        Log.d(TAG2, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Log.d(TAG2, "MEDIA_INFO_BAD_INTERLEAVING:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Log.d(TAG2, "MEDIA_INFO_NOT_SEEKABLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Log.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                        Log.d(TAG2, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                        Log.d(TAG2, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        Log.d(TAG2, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        Log.d(TAG2, "MEDIA_INFO_AUDIO_RENDERING_START:");
                        break;
                }
                return false;
            }
        });

        mVideoView.start();
    }

    /**
     * The seek bar runs from 0 to 1000, so progress is per-mille of the duration throughout this
     * class.
     */
    private void initMenuView() {
        scaletxt = (TextView) findViewById(R.id.play_scale);
        mToastTextView = (TextView) findViewById(R.id.toast_text_view);
        novoicetxt = (TextView) findViewById(R.id.play_novoice);
        textViewTime = (TextView) findViewById(R.id.play_time);
        textViewBattery = (TextView) findViewById(R.id.play_Battery);
        img_Battery = (ImageView) findViewById(R.id.play_imgBattery);

        top_rel = (RelativeLayout) findViewById(R.id.play_toprel);
        bottom_rel = (RelativeLayout) findViewById(R.id.play_bottom_rel);
        backimg = (ImageView) findViewById(R.id.play_backimg);
        title = (TextView) findViewById(R.id.play_title);

        playpauseimg = (ImageButton) findViewById(R.id.play_play_pause);
        currenttxt = (TextView) findViewById(R.id.play_time_current);
        totaltxt = (TextView) findViewById(R.id.play_time_total);
        mSeekBar = (SeekBar) findViewById(R.id.play_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mSeekBar.setMax(1000);

    }

    /**
     * One shared listener routes the clicks by view id.
     */
    private void initListener() {
        VideoClick mVideoClick = new VideoClick();
        scaletxt.setOnClickListener(mVideoClick);
        backimg.setOnClickListener(mVideoClick);
        playpauseimg.setOnClickListener(mVideoClick);
        leftlockimg.setOnClickListener(mVideoClick);
        rightlockimg.setOnClickListener(mVideoClick);
        novoicetxt.setOnClickListener(mVideoClick);
    }

    @Override
    public void start(int duration) {
        mShowing = false;
        if (curtime == -1) {
            mSeekBar.setProgress(0);
            mHandler.post(mShowProgress);
        } else {
            long total = mVideoView.mMediaPlayer.getDuration();
            if (total > 0) {
                // The duration can be 0 or unknown here; the guard avoids dividing by it, and the
                // 1000L factor keeps the product in long.
                mSeekBar.setProgress((int) (1000L * curtime / total));
            }
            mVideoView.mMediaPlayer.seekTo((int) curtime);
            mHandler.post(mShowProgress);
        }
        currenttxt.setText(AppUtils.formatDuration(curtime == -1 ? 0 : curtime));
        totaltxt.setText(AppUtils.formatDuration(mVideoView.mMediaPlayer.getDuration()));
        toggleMediaControlsVisiblity();
    }

    @Override
    public void playOrPasue() {

    }

    @Override
    public void videocomplete() {
        finish();
    }

    /**
     * The back image runs the same save sequence as a double back press. The mute view toggles
     * isJingYin, saving or restoring the volume, and both lock images flip the lock.
     */
    class VideoClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_backimg:
                    upDataVideoInfo();
                    prefinish();
                    mBackPressed = true;
                    finish();
                    break;
                case R.id.play_scale:
                    sacleType();
                    break;
                case R.id.play_novoice:
                    if (isJingYin) {
                        isJingYin = false;
                        bujingying();
                    } else {
                        isJingYin = true;
                        jingyin();
                    }
                    break;
                case R.id.play_play_pause:
                    setPlayOrPasue();
                    break;
                case R.id.play_leftlockimg:
                    initlockorno();
                    break;
                case R.id.play_rightlockimg:
                    initlockorno();
                    break;
            }
        }

    }

    /**
     * Drives mMediaPlayer directly, so it also writes the view's mCurrentState and mTargetState to
     * keep the view's own state machine consistent.
     */
    private void setPlayOrPasue() {
        if (mVideoView.mMediaPlayer.isPlaying()) {

            if (mVideoView.isInPlaybackState()) {
                if (mVideoView.mMediaPlayer.isPlaying()) {
                    mVideoView.mMediaPlayer.pause();
                    mVideoView.mCurrentState = mVideoView.STATE_PAUSED;
                    playpauseimg.setImageResource(R.drawable.mediacontroller_play);
                }
            }
            // The target state is recorded even when the player is not yet in a playback state, so
            // the view knows what is wanted once it gets there.
            mVideoView.mTargetState = mVideoView.STATE_PAUSED;

        } else {
            if (mVideoView.isInPlaybackState()) {
                mVideoView.mMediaPlayer.start();
                mVideoView.mCurrentState = mVideoView.STATE_PLAYING;
                // Resuming reposts the progress loop, because the loop stops rescheduling while
                // playback is paused.
                mHandler.post(mShowProgress);
                playpauseimg.setImageResource(R.drawable.mediacontroller_pause);
            }
            mVideoView.mTargetState = mVideoView.STATE_PLAYING;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Clearing mShowing also stops mShowProgress at its next tick.
     */
    private void hide() {
        mShowing = false;
        top_rel.setVisibility(View.INVISIBLE);
        bottom_rel.setVisibility(View.INVISIBLE);
        lockrel.setVisibility(View.INVISIBLE);
    }

    /**
     * When locked, only the lock bar appears and no progress loop is posted. When unlocked, all
     * bars appear, the clock is refreshed (only here) and the loop restarts. Both paths queue a
     * hide five seconds later.
     */
    private void show() {
        Log.i("php", "isLock:" + isLock);
        if (isLock) {
            mShowing = true;
            mHandler.removeMessages(HIDEMENU);
            mHandler.sendEmptyMessageDelayed(HIDEMENU, 5000);
            lockrel.setVisibility(View.VISIBLE);
        } else {
            mHandler.post(mShowProgress);
            // Drops any queued hide so the five-second timer restarts from this show.
            mHandler.removeMessages(HIDEMENU);
            mShowing = true;
            top_rel.setVisibility(View.VISIBLE);
            bottom_rel.setVisibility(View.VISIBLE);
            lockrel.setVisibility(View.VISIBLE);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String time = formatter.format(new Date());
            textViewTime.setText(time);
            mHandler.sendEmptyMessageDelayed(HIDEMENU, 5000);
        }
    }

    private void toggleMediaControlsVisiblity() {
        Log.i("php", "toggleMediaControlsVisiblity:" + isShowing());
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Created while the activity is being built on the main thread, so its messages and posted
     * runnables run on the UI thread and may touch views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BATTERY:
                    // obj is the percent String built by the battery receiver.
                    setBattery(msg.obj.toString());
                    break;
                case HIDEMENU:
                    if (isShowing()) {
                        hide();
                    }
                    break;
                case SCALE:
                    mToastTextView.setVisibility(View.INVISIBLE);
                    break;
                case HIDEFRAM:
                    mVolumeBrightnessLayout.setVisibility(View.GONE);
                    mOperationTv.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reschedules itself aligned to the next whole second: at position 12345 it waits 1000 - 345 =
     * 655 and runs again near 13000. It stops while dragging, while the controls are hidden or
     * while paused. show(), resume and the end of a drag post it again.
     */
    private final Runnable mShowProgress = new Runnable() {
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mVideoView.mMediaPlayer != null && mVideoView.mMediaPlayer.isPlaying()) {
                mHandler.postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };

    /**
     * Maps the playback position to per-mille, e.g. 45000 of 180000 gives 250. It returns the raw
     * position for the loop's alignment, or 0 when there is no player or a drag is in progress.
     */
    private int setProgress() {
        if (mVideoView.mMediaPlayer == null || mDragging) {
            return 0;
        }
        int position = (int) mVideoView.mMediaPlayer.getCurrentPosition();
        int duration = (int) mVideoView.mMediaPlayer.getDuration();
        if (mSeekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
            }
            int percent = mVideoView.getBufferPercentage();
            // The buffer percentage, 0 to 100, is scaled by 10 onto the 0–1000 bar.
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        if (totaltxt != null) {
            totaltxt.setText(AppUtils.formatDuration(duration));
        }
        if (currenttxt != null) {
            currenttxt.setText(AppUtils.formatDuration(position));
        }
        return position;
    }

    /**
     * Dragging pauses the loop. Each user change seeks at once to duration * progress / 1000, e.g.
     * progress 500 of a 600000 duration seeks to 300000. Progress set by code is ignored, so
     * setProgress() does not cause seeks.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            Log.i("zxc,", "onStartTrackingTouch");
            mDragging = true;
            mHandler.removeCallbacks(mShowProgress);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            Log.i("zxc,", "onProgressChanged");
            if (!fromuser) {
                return;
            }
            long newposition = (mVideoView.mMediaPlayer.getDuration() * progress) / 1000;
            mVideoView.mMediaPlayer.seekTo((int) newposition);
            if (currenttxt != null) {
                currenttxt.setText(AppUtils.formatDuration(newposition));
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            Log.i("zxc,", "onStopTrackingTouch");
            // Clearing mDragging first lets setProgress() update the views again before the loop
            // restarts.
            mDragging = false;
            setProgress();
            mHandler.post(mShowProgress);
        }
    };

    /**
     * Converts the raw level to a percent with level * 100 / scale, e.g. 45 of 50 gives 90. A
     * missing scale defaults to 100, and the result goes to mHandler as a BATTERY message.
     */
    private BroadcastReceiver batteryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = 0;
            String action = intent.getAction();
            if (BATTERY_CHANGED_ACTION.equals(action)) {
                level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                Message message = new Message();
                message.obj = "" + level * 100 / scale;
                message.what = BATTERY;
                mHandler.sendMessage(message);
            }

        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(BATTERY_CHANGED_ACTION);
        registerReceiver(batteryBroadcastReceiver, intentFilter);
    }

    /**
     * Parses the percent string and picks an icon by band: below 30 uses battery_15, 30–44
     * battery_30, 45–59 battery_45, 60–74 battery_60, 75–89 battery_75, and 90 or more battery_90.
     */
    public void setBattery(String battery) {
        if (textViewTime != null && img_Battery != null) {
            textViewBattery.setText(battery + "%");
            int i = Integer.valueOf(battery);

            if (i < 15) {
                img_Battery.setImageDrawable(getResources().getDrawable(R.mipmap.battery_15));
            }
            if (i < 30 && i >= 15) {
                img_Battery.setImageDrawable(getResources().getDrawable(R.mipmap.battery_15));
            }
            if (i < 45 && i >= 30) {
                img_Battery.setImageDrawable(getResources().getDrawable(R.mipmap.battery_30));
            }
            if (i < 60 && i >= 45) {
                img_Battery.setImageDrawable(getResources().getDrawable(R.mipmap.battery_45));
            }
            if (i < 75 && i >= 60) {
                img_Battery.setImageDrawable(getResources().getDrawable(R.mipmap.battery_60));
            }
            if (i < 90 && i >= 75) {
                img_Battery.setImageDrawable(getResources().getDrawable(R.mipmap.battery_75));
            }
            if (i >= 90) {
                img_Battery.setImageDrawable(getResources().getDrawable(R.mipmap.battery_90));
            }
        }
    }

    /**
     * Asks the video view to cycle its aspect ratio and shows the returned label. The label hides
     * one second later via SCALE, and removing the pending SCALE first makes rapid taps extend the
     * display.
     */
    private void sacleType() {
        mHandler.removeMessages(SCALE);
        String text = MeasureHelper.getAspectRatioText(this, mVideoView.toggleAspectRatio());
        Log.i("zxc", "aspectRatioText:" + text);
        mToastTextView.setText(text);
        mMediaController.showOnce(mToastTextView);
        mToastTextView.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(SCALE, 1000);
    }

    /**
     * Writes back the volume saved in mMuteVolume by jingyin(). Flag 0 shows no system volume UI.
     */
    private void bujingying() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMuteVolume, 0);
    }

    /**
     * Saves the current music volume for bujingying(), then sets it to 0 with flag 0, so no system
     * volume UI appears.
     */
    private void jingyin() {
        mMuteVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    /**
     * onDown returns true, so onTouchEvent reports ACTION_DOWN as handled. A confirmed single tap,
     * one not followed by a second tap, toggles the controls, and a double tap is consumed without
     * any action.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleMediaControlsVisiblity();
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent arg0) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Sets result code 111 with the current position under "curtime" for the caller started by
     * intentTo with request code 753.
     */
    private void backIntent() {
        Intent intent = new Intent();
        intent.putExtra("curtime", mVideoView.mMediaPlayer.getCurrentPosition());

        setResult(111, intent);
    }

    /**
     * Stores the current position in three places: a play-history entry, an Account-shaped record
     * and an UpLoadService start. Each reads getCurrentPosition() separately.
     */
    private void prefinish() {
        backIntent();
        Account info = new Account();
        info.username = mVideoTitle;
        info.password = String.valueOf(mVideoView.mMediaPlayer.getCurrentPosition());
        info.avatar = mVideoPath;
        // The Account fields carry the video data: title, position string, path and type. The
        // token holds the title only for the local type and is empty otherwise.
        info.nickname = mVideoType;
        if (mVideoType != null && mVideoType.equals(AppConstants.localTypeKey)) {
            info.token = mVideoTitle;
        } else {
            info.token = "";
        }

        String url = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1491020388&di=e435931d344f9b57f1fd49dc72c84942&imgtype=jpg&er=1&src=http%3A%2F%2Fpic.58pic.com%2F58pic%2F14%2F60%2F80%2F52x58PICgTD_1024.jpg";
        // The fixed image URL above is stored with the position string, the current date, the
        // title and the path.
        LocalDataDao.savePlayHistory(url,
                String.valueOf(mVideoView.mMediaPlayer.getCurrentPosition()),
                AppUtils.getCurrentDate(),
                mVideoTitle,
                mVideoPath);

        LocalDataDao.saveNewPlayHistory(info);

        // The service receives the position under "shichang" and the title under "_id".
        Intent intent2 = new Intent(this, UpLoadService.class);
        intent2.putExtra("shichang", String.valueOf(mVideoView.mMediaPlayer.getCurrentPosition()));
        intent2.putExtra("_id", mVideoTitle);
        startService(intent2);

    }

    /**
     * Adds percent of the maximum volume to the baseline captured at the gesture's start. For
     * example, max 15, baseline 6 and percent 0.2 give 3 + 6 = 9. That picks volmn_60 and shows
     * 60%. The result is clamped to 0..max, and the icon bands use the raw index, not the percent.
     */
    private void onVolumeSlide(float percent) {
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
            mOperationTv.setVisibility(View.VISIBLE);
        }
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        if (index >= 10) {
            mOperationBg.setImageResource(R.mipmap.volmn_100);
        } else if (index >= 5 && index < 10) {
            mOperationBg.setImageResource(R.mipmap.volmn_60);
        } else if (index > 0 && index < 5) {
            mOperationBg.setImageResource(R.mipmap.volmn_30);
        } else {
            mOperationBg.setImageResource(R.mipmap.volmn_no);
        }
        int i = (int) ((double) index / (double) mMaxVolume * 100.0D);
        String s = i + "%";
        mOperationTv.setText(s);

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /**
     * The first call of a gesture captures the window brightness as the baseline, replacing an
     * unset (negative) or zero value with 0.5. Each call sets baseline + percent, clamped to
     * 0.01..1. For example, 0.5 + 0.25 = 0.75 shows "75%" with light_80. Below 10% the icon is
     * left as it was.
     */
    private void onBrightnessSlide(float percent) {
        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f)
                mBrightness = 0.50f;
            if (mBrightness < 0.01f)
                mBrightness = 0.01f;
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
            mOperationTv.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        getWindow().setAttributes(lpa);
        mOperationTv.setText((int) (lpa.screenBrightness * 100) + "%");
        if (lpa.screenBrightness * 100 >= 90) {
            mOperationBg.setImageResource(R.mipmap.light_100);
        } else if (lpa.screenBrightness * 100 >= 80 && lpa.screenBrightness * 100 < 90) {
            mOperationBg.setImageResource(R.mipmap.light_90);
        } else if (lpa.screenBrightness * 100 >= 70 && lpa.screenBrightness * 100 < 80) {
            mOperationBg.setImageResource(R.mipmap.light_80);
        } else if (lpa.screenBrightness * 100 >= 60 && lpa.screenBrightness * 100 < 70) {
            mOperationBg.setImageResource(R.mipmap.light_70);
        } else if (lpa.screenBrightness * 100 >= 50 && lpa.screenBrightness * 100 < 60) {
            mOperationBg.setImageResource(R.mipmap.light_60);
        } else if (lpa.screenBrightness * 100 >= 40 && lpa.screenBrightness * 100 < 50) {
            mOperationBg.setImageResource(R.mipmap.light_50);
        } else if (lpa.screenBrightness * 100 >= 30 && lpa.screenBrightness * 100 < 40) {
            mOperationBg.setImageResource(R.mipmap.light_40);
        } else if (lpa.screenBrightness * 100 >= 20 && lpa.screenBrightness * 100 < 30) {
            mOperationBg.setImageResource(R.mipmap.light_30);
        } else if (lpa.screenBrightness * 100 >= 10 && lpa.screenBrightness * 100 < 20) {
            mOperationBg.setImageResource(R.mipmap.light_20);
        }
    }

    /**
     * Flips the lock and swaps both lock icons; show() and onKeyDown read isLock to limit the
     * controls and block back.
     */
    private void initlockorno() {
        if (isLock) {
            isLock = false;
            leftlockimg.setImageResource(R.mipmap.jiesuo_zuo);
            rightlockimg.setImageResource(R.mipmap.jiesuo_you);
        } else {
            isLock = true;
            leftlockimg.setImageResource(R.mipmap.suoding_zuo);
            rightlockimg.setImageResource(R.mipmap.suoding_you);
        }
    }

    /**
     * Updates the locally stored entry for this path, if one exists: progress is set to 1 and
     * remark to the current position as a string. When no entry matches, nothing is written.
     */
    private void upDataVideoInfo() {
        PlayItem playItem = LocalDataDao.findMyselfVideo(mVideoPath);
        Log.i("vvc", "路径:" + mVideoPath);
        if (playItem != null) {
            playItem.progress = 1;
            playItem.remark = String.valueOf(mVideoView.mMediaPlayer.getCurrentPosition());
            LocalDataDao.updateMyselfVideo(playItem);
        }

    }

}
