/*
 * Builds the profile screen: initView looks up the icon, the login tip and six row layouts,
 * initData loads the icon, and initListener gives all six rows one shared click listener. The
 * login, history and favourites rows open other activities. The login one is opened for a result
 * with request code 321, which onActivityResult routes to handleLoginResult so the returned user
 * name appears in the tip.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.CollectActivity;
import com.selnovan.newplayer.activities.LoginActivity;
import com.selnovan.newplayer.activities.PlayHisActivity;
import com.selnovan.newplayer.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class Mine_Frg extends BaseFragment {

    private SimpleDraweeView iconView;
    private TextView loginTip;
    private LinearLayout loginLayout, downloadLayout, settingsLayout, recordLayout, feedbackLayout, collectLayout;

    public static Mine_Frg newInstance(String arg) {
        return new Mine_Frg();
    }

    @Override
    protected void initListener() {
        // Uses the layouts found in initView, so initView must have run first or these calls throw
        // NullPointerException.
        MineClickListener listener = new MineClickListener();
        downloadLayout.setOnClickListener(listener);
        settingsLayout.setOnClickListener(listener);
        loginLayout.setOnClickListener(listener);
        feedbackLayout.setOnClickListener(listener);
        collectLayout.setOnClickListener(listener);
        recordLayout.setOnClickListener(listener);

    }

    @Override
    protected void initData() {
        // The drawee view loads images from a URI, so the icon is given as a parsed resource URI
        // rather than as a drawable.
        Uri uri = Uri.parse("res:// /2130837721");
        iconView.setImageURI(uri);
    }

    @Override
    protected void initView() {
        iconView = (SimpleDraweeView) rootView.findViewById(R.id.mine_icon);
        loginTip = (TextView) rootView.findViewById(R.id.mine_logintip);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.mine_login_lin);
        downloadLayout = (LinearLayout) rootView.findViewById(R.id.mine_download_lin);
        settingsLayout = (LinearLayout) rootView.findViewById(R.id.mine_set_lin);
        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.mine_feedback_lin);
        recordLayout = (LinearLayout) rootView.findViewById(R.id.mine_record_lin);
        collectLayout = (LinearLayout) rootView.findViewById(R.id.mine_col_lin);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_mine_frg;
    }


    class MineClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Settings and feedback only show a toast. The download row gets this listener but has
            // no case here, so tapping it does nothing.
            switch (v.getId()) {
                case R.id.mine_login_lin:
                    AppUtils.showToast("登录");
                    // Request code 321 must match the case in onActivityResult that hands the
                    // returned intent to handleLoginResult.
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), 321);
                    break;
                case R.id.mine_set_lin:
                    AppUtils.showToast("设置");
                    break;
                case R.id.mine_feedback_lin:
                    AppUtils.showToast("用户反馈");
                    break;
                case R.id.mine_record_lin:
                    AppUtils.showToast("播放记录");
                    startActivity(new Intent(getActivity(), PlayHisActivity.class));
                    break;
                case R.id.mine_col_lin:
                    AppUtils.showToast("我喜欢的");
                    startActivity(new Intent(getActivity(), CollectActivity.class));
                    break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 321:
                handleLoginResult(data);
                break;
        }
    }

    /**
     * A null intent or a missing or empty INNAME extra leaves the tip as it is. resultCode is not
     * passed in, so only the extra decides.
     */
    private void handleLoginResult(Intent data) {
        if (data != null) {
            String loginUser = data.getStringExtra("INNAME");
            if (!TextUtils.isEmpty(loginUser)) {
                loginTip.setText(loginUser);
                // Once a name is shown the login row stops taking clicks, so the login screen
                // cannot be opened again from here.
                loginLayout.setClickable(false);
            }
        }
    }


}
