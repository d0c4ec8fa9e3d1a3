/*
 * An inline video player: an IjkVideoView fills the frame, and a half-transparent bar along the
 * bottom holds a play/pause toggle and a one-line title. play() loads a URL and starts it. Each
 * control call hands off to the IjkVideoView and then sets the button icon from the view's target
 * state. The sound choice is kept in soundEnabled and applied to the media player whenever one
 * exists.
 */
package com.selnovan.newplayer.weight.listVedio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.ijkplayer.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The feed's inline player: an IjkVideoView with a bottom bar holding a play/pause button and
 * the title. getState returns the IjkVideoView state (4 = paused).
 */
public class VideoPlayer extends FrameLayout {
    private final IjkVideoView videoView;
    private final LinearLayout controller;
    private final ImageView playButton;
    private final TextView titleText;
    /**
     * Kept across videos so that play() can apply it to each new media player.
     */
    private boolean soundEnabled = true;

    public VideoPlayer(Context context) {
        super(context);
        videoView = new IjkVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        float density = context.getResources().getDisplayMetrics().density;
        controller = new LinearLayout(context);
        controller.setOrientation(LinearLayout.HORIZONTAL);
        controller.setGravity(Gravity.CENTER_VERTICAL);
        // An alpha of 0x80 gives black at about half opacity.
        controller.setBackgroundColor(0x80000000);
        playButton = new ImageView(context);
        // Starts with the pause icon; updatePlayButton corrects it after each call.
        playButton.setImageResource(R.drawable.mediacontroller_pause);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by the actual playing state, not by the icon shown.
                if (isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                updatePlayButton();
            }
        });
        controller.addView(playButton, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setSingleLine(true);
        controller.addView(titleText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void play(String url, String title) {
        titleText.setText(title);
        videoView.setVideoPath(url);
        // Reapplies the stored sound choice to whatever media player exists after setting the
        // path.
        setSoundEnabled(soundEnabled);
        videoView.start();
        updatePlayButton();
    }

    public boolean isPlaying() {
        // The media player is queried only when isInPlaybackState is true; otherwise this returns
        // false.
        return videoView.isInPlaybackState() && videoView.mMediaPlayer.isPlaying();
    }

    public int getState() {
        return videoView.mCurrentState;
    }

    public void pause() {
        videoView.pause();
        updatePlayButton();
    }

    public void stop() {
        videoView.stopPlayback();
        updatePlayButton();
    }

    public void release() {
        videoView.release(true);
    }

    public void setCompletionListener(OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener);
    }

    public void setShowContoller(boolean show) {
        // GONE also gives up the bar's space in the layout.
        controller.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        // With no media player, the choice is only stored. A volume of 0 mutes both channels, and
        // 1 plays them at full volume.
        if (videoView.mMediaPlayer != null) {
            float volume = enabled ? 1f : 0f;
            videoView.mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Landscape hides the status bar so the player can fill the screen; portrait shows it again.
     */
    public void onOrientationChanged(Configuration newConfig) {
        // Only an Activity context has a window to change; any other context leaves the flags
        // alone.
        if (getContext() instanceof Activity) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Brings the icon in line with the player and forces a new layout and redraw.
     */
    public void refreshView() {
        updatePlayButton();
        requestLayout();
        invalidate();
    }

    private void updatePlayButton() {
        // Keyed on mTargetState rather than isPlaying(); any target state other than STATE_PLAYING
        // shows the play icon.
        playButton.setImageResource(videoView.mTargetState == IjkVideoView.STATE_PLAYING
                ? R.drawable.mediacontroller_pause : R.drawable.mediacontroller_play);
    }

    /**
     * A local name for Ijk's completion listener, passed straight on to the IjkVideoView.
     */
    public interface OnCompletionListener extends IMediaPlayer.OnCompletionListener {
    }
}
