// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (not served; a native decoder): a plain
// player that decodes nothing but goes through the player states, with a position that advances with time.
package tv.danmaku.ijk.media.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.selnovan.newplayer.ijkplayer.widget.media.IjkLibLoader;

import java.io.File;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";
    // With no decoder the length of a file is taken from its size at 1 Mbit/s; a stream gets a fixed length.
    private static final long BYTES_PER_SECOND = 1000 * 1000 / 8;
    private static final long MIN_FILE_DURATION = 60 * 1000;
    private static final long STREAM_DURATION = 10 * 60 * 1000;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            PAUSED = 5, COMPLETED = 6, STOPPED = 7, ERROR = 8, END = 9;

    /**
     * Callbacks always run on the main looper. The library posts to the looper of the thread that
     * created the player and falls back to the main looper only when that thread has none.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = IDLE;
    private String mDataSource;
    private long mDataSize = -1;
    private long mDuration;
    private long mPosition;
    private long mStartedAt;
    private boolean mRenderingStarted;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    // No native libraries to load or profile in this stand-in.
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (mState != IDLE)
            throw new IllegalStateException("setDataSource in state " + mState);
        mDataSource = path;
        mDataSize = -1;
        mState = INITIALIZED;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            setDataSource(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (afd == null)
                throw new IOException("cannot open " + uri);
            long size = afd.getLength();
            afd.close();
            setDataSource(uri.toString());
            mDataSize = size;
        } else {
            setDataSource(uri.toString());
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mState != INITIALIZED && mState != STOPPED)
            throw new IllegalStateException("prepareAsync in state " + mState);
        mState = PREPARING;
        mHandler.post(mPrepareRunnable);
    }

    private final Runnable mPrepareRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState != PREPARING)
                return;
            long size = mDataSize;
            if (size < 0 && !mDataSource.contains("://")) {
                File file = new File(mDataSource);
                if (!file.isFile()) {
                    Log.e(TAG, "no such file: " + mDataSource);
                    notifyError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    return;
                }
                size = file.length();
            }
            // A local file of 3,750,000 bytes gives 3,750,000 × 1000 / 125,000 = 30,000 ms, which
            // is raised to the 60,000 ms minimum. The library reads the length from the media
            // instead.
            mDuration = size < 0 ? STREAM_DURATION : Math.max(MIN_FILE_DURATION, size * 1000 / BYTES_PER_SECOND);
            mPosition = 0;
            mState = PREPARED;
            if (mOnPreparedListener != null)
                mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
            if (mOnBufferingUpdateListener != null)
                mOnBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
        }
    };

    private final Runnable mCompletionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState != STARTED)
                return;
            long position = getCurrentPosition();
            if (position < mDuration) {
                mHandler.postDelayed(this, mDuration - position);
                return;
            }
            mPosition = mDuration;
            mState = COMPLETED;
            if (mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    private final Runnable mRenderingStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnInfoListener != null && (mState == STARTED || mState == PAUSED))
                mOnInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    };

    private void notifyError(int what, int extra) {
        mState = ERROR;
        mHandler.removeCallbacks(mCompletionRunnable);
        boolean handled = mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
        if (!handled && mOnCompletionListener != null)
            mOnCompletionListener.onCompletion(this);
    }

    @Override
    public void start() throws IllegalStateException {
        if (mState == COMPLETED)
            mPosition = 0;
        else if (mState != PREPARED && mState != PAUSED)
            return;
        mState = STARTED;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mCompletionRunnable);
        mHandler.postDelayed(mCompletionRunnable, mDuration - mPosition);
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            // The rendering-start info is sent once per data source, on the first start, without
            // any frame being drawn. reset() clears the flag.
            mHandler.post(mRenderingStartRunnable);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mState != STARTED)
            return;
        mPosition = getCurrentPosition();
        mState = PAUSED;
        mHandler.removeCallbacks(mCompletionRunnable);
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mState < PREPARED || mState > STOPPED)
            return;
        mPosition = getCurrentPosition();
        mState = STOPPED;
        mHandler.removeCallbacks(mCompletionRunnable);
    }

    @Override
    public boolean isPlaying() {
        return mState == STARTED;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (mState < PREPARED || mState > COMPLETED)
            return;
        mPosition = Math.max(0, Math.min(msec, mDuration));
        if (mState == COMPLETED)
            mState = PAUSED;
        if (mState == STARTED) {
            mStartedAt = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mCompletionRunnable);
            mHandler.postDelayed(mCompletionRunnable, mDuration - mPosition);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mState == STARTED)
            return Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mStartedAt);
        return mState >= PREPARED && mState <= STOPPED ? mPosition : 0;
    }

    @Override
    public long getDuration() {
        return mState >= PREPARED && mState <= STOPPED ? mDuration : 0;
    }

    // Nothing is decoded, so there is no sound to set the volume of.
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void release() {
        reset();
        mState = END;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mState = IDLE;
        mDataSource = null;
        mDataSize = -1;
        mDuration = 0;
        mPosition = 0;
        mRenderingStarted = false;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
