/*
 * Adapts the framework MediaController to IMediaController and adds views that are shown alongside
 * the controller, then hidden and forgotten the next time it hides.
 */
package com.selnovan.newplayer.ijkplayer.widget.media;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

import java.util.ArrayList;

/**
 * The framework MediaController as an IMediaController. showOnce shows a view until the controller
 * hides.
 */
public class AndroidMediaController extends MediaController implements IMediaController {
    private ArrayList<View> mShowOnceArray = new ArrayList<View>();

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    @Override
    public void hide() {
        super.hide();
        // Every view registered since the last hide goes GONE and the list is emptied, so each
        // showOnce call lasts for a single showing.
        for (View view : mShowOnceArray)
            view.setVisibility(View.GONE);
        mShowOnceArray.clear();
    }

    @Override
    public void showOnce(View view) {
        mShowOnceArray.add(view);
        view.setVisibility(View.VISIBLE);
        show();
    }
}
