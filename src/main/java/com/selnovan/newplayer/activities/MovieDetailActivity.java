/*
 * Shows one movie's details taken from Intent extras. readIntent copies the poster URL, name,
 * actor, year and description into fields, then initData places them on the views, adding label
 * prefixes and a fixed source line. The back image finishes the activity. The play, collect and
 * cache texts each only show a toast naming the action.
 */
package com.selnovan.newplayer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.util.AppUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class MovieDetailActivity extends BaseActivity {

    private ImageView backImage;
    private SimpleDraweeView iconView;
    private TextView nameText, actorText, timeText, fromText, desText;
    private TextView playText, collectText, cacheText;

    /**
     * Filled by readIntent from the AIMGURL, ANAME, AACTOR, ATIME and ADES extras. getStringExtra
     * leaves a field null when its extra is missing.
     */
    private String iconUrl, movieName, actor, time, description;

    private ProgressDialog progressDialog;

    @Override
    protected void initListeners() {
        // The back image gets its own anonymous listener; the three action texts share the
        // listener below.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MovieDetailClickListener listener=new MovieDetailClickListener();
        playText.setOnClickListener(listener);
        collectText.setOnClickListener(listener);
        cacheText.setOnClickListener(listener);
    }

    @Override
    protected void initData() {
        // readIntent must run first, because every line below reads the fields it fills. The actor
        // and year get label prefixes, and the source line is the same fixed text for every movie.
        readIntent();
        Uri uri = Uri.parse(iconUrl);
        // The Fresco view loads the poster from this URI.
        iconView.setImageURI(uri);
        nameText.setText(movieName);
        actorText.setText("主演:" + actor);
        timeText.setText("年代:" + time);
        fromText.setText("来源:网络");
        desText.setText(description);
    }

    private void readIntent() {
        Intent intent = getIntent();
        iconUrl = intent.getStringExtra("AIMGURL");
        movieName = intent.getStringExtra("ANAME");
        actor = intent.getStringExtra("AACTOR");
        time = intent.getStringExtra("ATIME");
        description = intent.getStringExtra("ADES");
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.detail_back_img);
        iconView = (SimpleDraweeView) findViewById(R.id.detail_icon);
        nameText = (TextView) findViewById(R.id.detail_name_txt);
        actorText = (TextView) findViewById(R.id.detail_actor_txt);
        timeText = (TextView) findViewById(R.id.detail_time_txt);
        fromText = (TextView) findViewById(R.id.detail_from_txt);
        desText = (TextView) findViewById(R.id.detail_des_txt);
        playText = (TextView) findViewById(R.id.detail_play);
        collectText = (TextView) findViewById(R.id.detail_col);
        cacheText = (TextView) findViewById(R.id.detail_cache);
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("解析种子中,请稍后");
        // Touches outside the dialog do not close it.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_moviedetail_view;
    }

    class MovieDetailClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Each action only shows a toast; an id not listed here does nothing.
            switch (v.getId()){
                case R.id.detail_play:{
                    AppUtils.showToast("播放");
                    break;
                }
                case R.id.detail_col:{
                    AppUtils.showToast("收藏");
                    break;
                }
                case R.id.detail_cache:{
                    AppUtils.showToast("缓存");

                    break;
                }
            }
        }
    }
}
