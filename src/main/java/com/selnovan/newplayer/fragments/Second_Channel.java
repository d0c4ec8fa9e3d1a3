/*
 * Channel menu of five tappable tiles, all handled by one click listener that branches on the view
 * id. Three tiles open activities and the other two show the same toast. initView finds the tiles,
 * and it must run before initListener, which registers the listener on them.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.NewShortActivty;
import com.selnovan.newplayer.activities.NewZBActivity;
import com.selnovan.newplayer.activities.RootActivity2;
import com.selnovan.newplayer.util.AppUtils;

public class Second_Channel extends BaseFragment {
    private RelativeLayout shortLayout;
    private RelativeLayout liveLayout;
    private RelativeLayout infoLayout;
    private RelativeLayout articleLayout;
    private RelativeLayout picLayout;

    public static Second_Channel newInstance(String params) {
        // Returns a fresh fragment with no arguments or fields set.
        return new Second_Channel();
    }

    @Override
    protected void initListener() {
        // One listener instance serves all five tiles and tells them apart by id.
        ChannelClickListener listener = new ChannelClickListener();
        shortLayout.setOnClickListener(listener);
        infoLayout.setOnClickListener(listener);
        liveLayout.setOnClickListener(listener);
        articleLayout.setOnClickListener(listener);
        picLayout.setOnClickListener(listener);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        shortLayout = (RelativeLayout) rootView.findViewById(R.id.new_channel_short_rel);
        liveLayout = (RelativeLayout) rootView.findViewById(R.id.new_channel_live_rel);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.new_channel_info_rel);
        picLayout = (RelativeLayout) rootView.findViewById(R.id.new_channel_pic_rel);
        articleLayout = (RelativeLayout) rootView.findViewById(R.id.new_channel_article_rel);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_channel_frg;
    }

    /**
     * A non-static inner class, so it can call the fragment's startActivity and getContext
     * directly.
     */
    class ChannelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The cases use the same ids that initView looks up; a view with any other id falls
            // through and nothing happens.
            switch (view.getId()) {
                case R.id.new_channel_short_rel:
                    startActivity(new Intent(getContext(), NewShortActivty.class));
                    break;
                case R.id.new_channel_live_rel:
                    startActivity(new Intent(getContext(), NewZBActivity.class));
                    break;
                case R.id.new_channel_info_rel:
                    // The info tile opens RootActivity2, not an activity matching its own name.
                    startActivity(new Intent(getContext(), RootActivity2.class));
                    break;
                case R.id.new_channel_article_rel:
                    // The article and picture tiles open nothing and only show the same toast
                    // text.
                    AppUtils.showToast("敬请期待");
                    break;
                case R.id.new_channel_pic_rel:
                    AppUtils.showToast("敬请期待");
                    break;
            }
        }
    }
}
