/*
 * Plays a URI through an IjkMediaPlayer inside a black frame, tracking where the player is
 * (mCurrentState) and what the caller asked for (mTargetState). setVideoPath or setVideoURI opens
 * a new player and prepares it asynchronously. A start, pause or seekTo made before preparation
 * ends only records the request, and the prepared listener then applies the pending seek and
 * start. One static slot holds the single player left running in the background.
 */
package com.selnovan.newplayer.ijkplayer.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.selnovan.newplayer.ijkplayer.application.Settings;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over an IjkMediaPlayer. The players read and drive mMediaPlayer, mCurrentState and
 * mTargetState directly; MediaController2 hears start(duration) once prepared and videocomplete()
 * at the end.
 */
public class IjkVideoView extends FrameLayout {
    private String TAG = "IjkVideoView";

    public interface MediaController2 {
        void start(int duration);

        void playOrPasue();

        void videocomplete();
    }

    /**
     * isInPlaybackState counts PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as ready; in
     * ERROR, IDLE and PREPARING, calls only record a target.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * The order toggleAspectRatio cycles through; mCurrentAspectRatioIndex holds a position in
     * this array, not a ratio code.
     */
    private static final int[] s_allAspectRatio = {
            MeasureHelper.AR_ASPECT_FIT_PARENT,
            MeasureHelper.AR_ASPECT_FILL_PARENT,
            MeasureHelper.AR_ASPECT_WRAP_CONTENT,
            MeasureHelper.AR_16_9_FIT_PARENT,
            MeasureHelper.AR_4_3_FIT_PARENT};

    // Holds the player left playing by enterBackground, as the background service would.
    private static IMediaPlayer sBackgroundPlayer;

    public IMediaPlayer mMediaPlayer = null;
    public int mCurrentState = STATE_IDLE;
    public int mTargetState = STATE_IDLE;

    private Uri mUri;
    /**
     * Milliseconds to seek to once the player is prepared; 0 means there is none, and setVideoURI
     * resets it for each new source.
     */
    private int mSeekWhenPrepared;
    private int mCurrentBufferPercentage;
    private int mCurrentAspectRatioIndex = 0;
    private boolean mEnableBackgroundPlay;

    private IMediaController mMediaController;
    private MediaController2 mMediaController2;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        setBackgroundColor(Color.BLACK);
        // Read only here, so isBackgroundPlayEnabled does not see changes made later in
        // SettingsActivity.
        mEnableBackgroundPlay = new Settings(context).getEnableBackgroundPlay();
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Does nothing without a URI. The old player is released with its target kept, so an earlier
     * start() still applies to the new player. All listeners are set before prepareAsync so that
     * no callback is missed.
     */
    private void openVideo() {
        if (mUri == null)
            return;
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mCurrentBufferPercentage = 0;
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.prepareAsync();
            // Set only after prepareAsync returns; if setDataSource throws, the state goes
            // straight to ERROR instead.
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // The failure goes through the same path as a player error, so the controller hides
            // and any outside listener gets MEDIA_ERROR_UNKNOWN with extra 0.
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    // The real view opens the player again when its surface comes back; here that is the window
    // showing again after a release (onStop releases it on Home), so the same path plays on.
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // mMediaPlayer is null after stopPlayback or release, while mUri survives both; start()
        // then sets the target to PLAYING, so the reopened player plays once it is prepared, even
        // if it was paused before.
        if (visibility == VISIBLE && mMediaPlayer == null && mUri != null) {
            openVideo();
            start();
        }
    }

    public void setMediaController(IMediaController controller) {
        // The old controller is hidden so it does not stay on screen; the new one is enabled only
        // if the player is already ready, and onPrepared enables it otherwise.
        if (mMediaController != null)
            mMediaController.hide();
        mMediaController = controller;
        if (mMediaController != null)
            mMediaController.setEnabled(isInPlaybackState());
    }

    public void setMediaController2(MediaController2 controller2) {
        mMediaController2 = controller2;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            if (mMediaController != null)
                mMediaController.setEnabled(true);
            // The seek runs first so playback starts at the saved position; the state is now
            // PREPARED, so seekTo goes to the player and clears the pending value. For example,
            // seekTo(30000) during preparation starts playback at 30 s.
            int seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0)
                seekTo(seekToPosition);
            if (mTargetState == STATE_PLAYING)
                start();
            if (mMediaController2 != null)
                mMediaController2.start((int) mp.getDuration());
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            // Both states become COMPLETED, so a later start() finds a ready player and plays it
            // again.
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null)
                mMediaController.hide();
            if (mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(mMediaPlayer);
            if (mMediaController2 != null)
                mMediaController2.videocomplete();
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            if (mOnInfoListener != null)
                mOnInfoListener.onInfo(mp, arg1, arg2);
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Log.d(TAG, "Error: " + framework_err + "," + impl_err);
            // After an error, isInPlaybackState is false, so start, pause and seekTo only record
            // targets until a new source is opened.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null)
                mMediaController.hide();
            if (mOnErrorListener != null)
                mOnErrorListener.onError(mMediaPlayer, framework_err, impl_err);
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // Unlike release, this stops the player first and always clears the target; mUri is
            // kept, so the next time the window becomes visible the same URI is reopened and
            // started.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * With cleartargetstate false, as openVideo passes it, mTargetState is kept, so a pending
     * start survives the player being replaced.
     */
    public void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate)
                mTargetState = STATE_IDLE;
        }
    }

    public void start() {
        // When the player is not ready, this only sets the target; onPrepared calls start again
        // once preparation ends.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a playing player is paused, but the target always becomes PAUSED, so a pause during
        // preparation keeps onPrepared from starting playback.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        // When the player is not ready, the position is kept for onPrepared; a later seekTo before
        // preparation ends replaces it.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public int getBufferPercentage() {
        // 0 when there is no player; otherwise the last percent reported, which openVideo resets
        // to 0.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    public boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    public int toggleAspectRatio() {
        // Advances and wraps the index, then returns the ratio code: from index 0 it returns
        // AR_ASPECT_FILL_PARENT (1), and from index 4 it wraps to 0 and returns
        // AR_ASPECT_FIT_PARENT (0).
        mCurrentAspectRatioIndex++;
        mCurrentAspectRatioIndex %= s_allAspectRatio.length;
        return s_allAspectRatio[mCurrentAspectRatioIndex];
    }

    public boolean isBackgroundPlayEnabled() {
        return mEnableBackgroundPlay;
    }

    public void enterBackground() {
        // With no player open, this releases whatever the slot held and leaves it empty.
        setBackgroundPlayer(mMediaPlayer);
    }

    public void stopBackgroundPlay() {
        setBackgroundPlayer(null);
    }

    // Only one player plays in the background: the one left before is stopped and released.
    private static void setBackgroundPlayer(IMediaPlayer mp) {
        // Passing the player already held leaves it running; only a different player is stopped
        // and released.
        if (sBackgroundPlayer != null && sBackgroundPlayer != mp) {
            if (sBackgroundPlayer.isPlaying())
                sBackgroundPlayer.stop();
            sBackgroundPlayer.release();
        }
        sBackgroundPlayer = mp;
    }
}
