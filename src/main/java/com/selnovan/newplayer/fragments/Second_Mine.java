/*
 * Shows a profile tab with an avatar and a text line that reflect whether the user is logged in,
 * plus rows that each open another screen. initView looks up every view from rootView, and
 * initListener attaches one shared MineClickListener to the avatar and the six rows. initData
 * draws the logged-out avatar, and onResume redraws the avatar and text from PrefsUtil each time
 * the fragment resumes. Taps are routed by view id to a login or settings screen, or to one of
 * several other activities.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.FeedBackActivity;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.NewLocalDetailActivity;
import com.selnovan.newplayer.activities.PlayHisActivity;
import com.selnovan.newplayer.activities.PreSaomiaoActivty;
import com.selnovan.newplayer.activities.SetActivity;
import com.selnovan.newplayer.activities.TestActvitiyScroll;
import com.selnovan.newplayer.util.CircleTransformation;
import com.selnovan.newplayer.util.PrefsUtil;

public class Second_Mine extends BaseFragment {


    private ImageView icon;
    private TextView tip;
    /**
     * Each row is a clickable container; what it opens is decided by its id in MineClickListener,
     * not by the field name.
     */
    private LinearLayout download, collection, history, feedback, settings, local;

    public static Second_Mine newInstance(String fromTag) {
        return new Second_Mine();
    }

    /**
     * Needs initView to have assigned every field first, or setOnClickListener throws
     * NullPointerException. The tip text gets no listener and ignores taps.
     */
    @Override
    protected void initListener() {

        MineClickListener listener = new MineClickListener();
        icon.setOnClickListener(listener);
        local.setOnClickListener(listener);
        download.setOnClickListener(listener);
        feedback.setOnClickListener(listener);
        collection.setOnClickListener(listener);

        settings.setOnClickListener(listener);

        history.setOnClickListener(listener);


    }

    @Override
    protected void initData() {
        // CircleTransformation crops the image to a circle; this is the same logged-out image that
        // onResume's else branch loads, so onResume replaces it with the state-dependent one.
        Glide.with(this).load(R.mipmap.weidenglu).transform(new BitmapTransformation[]{new CircleTransformation(getContext())}).into(icon);
    }

    @Override
    protected void initView() {

        icon = (ImageView) rootView.findViewById(R.id.new_mine_icon);
        tip = (TextView) rootView.findViewById(R.id.new_mine_tip);
        download = (LinearLayout) rootView.findViewById(R.id.new_mine_down);
        collection = (LinearLayout) rootView.findViewById(R.id.new_mine_coll);
        history = (LinearLayout) rootView.findViewById(R.id.new_mine_his);
        feedback = (LinearLayout) rootView.findViewById(R.id.new_mine_feedback);
        settings = (LinearLayout) rootView.findViewById(R.id.new_mine_set);
        local = (LinearLayout) rootView.findViewById(R.id.new_mine_local);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_mine_frg;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Login state is read again on every resume rather than cached, so a login or logout done
        // in another activity shows here once the user comes back.
        if (PrefsUtil.isLogin()) {
            Glide.with(this).load(R.drawable.logo).transform(new BitmapTransformation[]{new CircleTransformation(getContext())}).into(icon);
            // The nickname comes from the preference key NICKNAME, which this class only reads.
            tip.setText(PrefsUtil.getString("NICKNAME"));
        } else {
            Glide.with(this).load(R.mipmap.weidenglu).transform(new BitmapTransformation[]{new CircleTransformation(getContext())}).into(icon);
           tip.setText("點擊頭像登入");
        }

    }

    /**
     * An inner, non-static class, so onClick can call the enclosing fragment's startActivity and
     * getContext.
     */
    class MineClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Ids without a case, such as the tip text, do nothing here.
            switch (v.getId()) {
                case R.id.new_mine_icon:
                    // Login is checked at tap time, so a logged-in user goes to the same
                    // SetActivity as the settings row, and everyone else goes to LoginActivity2.
                    if(PrefsUtil.isLogin()){
                        startActivity(new Intent(getContext(), SetActivity.class));
                    }else {
                        startActivity(new Intent(getContext(), LoginActivity2.class));
                    }

                    break;
                case R.id.new_mine_coll:
                    // The collection row opens NewLocalDetailActivity.
                    startActivity(new Intent(getContext(), NewLocalDetailActivity.class));
                    break;
                case R.id.new_mine_down:
                    // The download row opens TestActvitiyScroll.
                    startActivity(new Intent(getContext(), TestActvitiyScroll.class));
                    break;
                case R.id.new_mine_his:
                    startActivity(new Intent(getContext(), PlayHisActivity.class));
                    break;
                case R.id.new_mine_feedback:
                    startActivity(new Intent(getContext(), FeedBackActivity.class));
                    break;
                case R.id.new_mine_set:
                    startActivity(new Intent(getContext(), SetActivity.class));
                    break;
                case R.id.new_mine_local:
                    // The local row opens PreSaomiaoActivty.
                    startActivity(new Intent(getContext(), PreSaomiaoActivty.class));
                    break;
            }

        }
    }
}
