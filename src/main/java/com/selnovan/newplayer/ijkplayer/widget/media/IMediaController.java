/*
 * Playback-control surface a video view drives: show or hide it with an optional timeout, attach
 * it to an anchor view and player, and enable or disable it.
 */
package com.selnovan.newplayer.ijkplayer.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    public void hide();

    public boolean isShowing();

    public void setAnchorView(View view);

    public void setEnabled(boolean enabled);

    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    public void show();
    public void show(int timeout);
    public void showOnce(View view);
}
