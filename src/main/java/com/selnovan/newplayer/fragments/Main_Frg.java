/*
 * Home screen fragment showing a RecyclerView of channels passed to newInstance, with a header
 * banner built from the first three tags. When categories is empty it shows an error image
 * instead. Otherwise MainRecyAdapter renders the channels and is wrapped by MainHeadRecyAdp, which
 * carries the banner as a header view. Banner and video taps open the detail screen when logged in
 * and the login screen when not. Only a video tap waits for a result (code 329), which goes to the
 * IntentListener set through setListener; "more" taps go to the MoreClickListener set through
 * setLoginListener.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.VideoDetailActivity2;
import com.selnovan.newplayer.adapter.DividerItemDecoration;
import com.selnovan.newplayer.adapter.MainHeadRecyAdp;
import com.selnovan.newplayer.adapter.MainRecyAdapter;
import com.selnovan.newplayer.callback.IntentListener;
import com.selnovan.newplayer.model.Channel;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.model.Tag;
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Main_Frg extends com.selnovan.newplayer.fragments.BaseFragment implements MainRecyAdapter.OnMainItemListener {
    private RecyclerView recyclerView;
    private MainRecyAdapter adapter;
    private List<Channel> categories = new ArrayList<>();
    private List<Tag> banners = new ArrayList<>();
    private MoreClickListener moreListener;

    private MainHeadRecyAdp headerAdapter;
    private ImageView errorTip;
    private ProgressBar progressBar;


    /**
     * Keeps the caller's lists as they are; the banner gets data only when tags has at least three
     * entries.
     */
    public static Main_Frg newInstance(String title, List<Tag> tags, List<Channel> categories) {
        Main_Frg homeFragment = new Main_Frg();
        homeFragment.banners = tags;
        homeFragment.categories = categories;
        return homeFragment;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {

        // Builds three lists of three Program entries each from MediaCatalog arrays, with an image
        // URL in title and text in startTime and endTime; each array needs at least three entries.
        Program p_1 = null;
        List<Program> page_recs_1 = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            p_1 = new Program();
            p_1.title = MediaCatalog.bannerUrls[i];
            p_1.startTime = MediaCatalog.animeTitles[i];
            p_1.endTime = MediaCatalog.animeSynopses[i];
            page_recs_1.add(p_1);
        }
        Program p_2 = null;
        List<Program> page_recs_2 = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            p_2 = new Program();
            p_2.title = MediaCatalog.galleryUrls[i];
            p_2.startTime = MediaCatalog.tvSeriesTitles[i];
            p_2.endTime = MediaCatalog.tvSeriesSynopses[i];
            page_recs_2.add(p_2);
        }
        Program p_3 = null;
        List<Program> page_recs_3 = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            p_3 = new Program();
            p_3.title = MediaCatalog.tvSeriesImageUrls[i];
            p_3.startTime = MediaCatalog.varietyTitles[i];
            p_3.endTime = MediaCatalog.varietySynopses[i];
            page_recs_3.add(p_3);
        }

        String[] strings = new String[]{"动漫", "电影", "电视", "综艺"};

        for (int i = 0; i < 2; i++) {
            Channel category = new Channel();
            category.name = strings[i];
            category.programs = page_recs_1;
            category.icon = "最新最快最好看的";
        }
        for (int i = 0; i < 1; i++) {
            Channel category = new Channel();
            category.name = strings[i + 2];
            category.programs = page_recs_2;
            category.icon = "最新最快最好看的";
        }
        Channel category = new Channel();
        category.name = "综艺";
        category.programs = page_recs_3;
        category.icon = "最新最快最好看的";
        // An empty categories list shows the error image and builds no adapter or banner.
        if (categories.size() == 0) {
            Log.i("zxc", "mData:" + categories.size());

            progressBar.setVisibility(View.INVISIBLE);
            errorTip.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            adapter = new MainRecyAdapter(getContext(), categories);
            adapter.setOnMainItemListener(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            // initBanner wraps adapter, so adapter must be assigned before this call.
            initBanner();

            // The wrapper built in initBanner replaces the plain adapter, so the banner header
            // sits above the channel rows.
            recyclerView.setAdapter(headerAdapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        }
    }

    @Override
    protected void initView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.main2_recyc);
        errorTip = (ImageView) rootView.findViewById(R.id.main2_error_tip);
        progressBar = (ProgressBar) rootView.findViewById(R.id.main2_pb);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_main2_frg;
    }

    /**
     * lazyLoadData runs each time the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("zxc", "MainFrg:setUserVisibleHint:子加载" + isVisibleToUser);
        if (getUserVisibleHint()) {
            Log.i("zxc", "MainFrg:真是加载数据:子加载");
            lazyLoadData();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 329 is the login started from onVideoClicked; the result Intent, which may be null,
            // is passed on whatever resultCode says.
            case 329:
                if (loginListener != null) {
                    Log.i("zxc", "=从主页登录的=");
                    loginListener.handleIntent(data);
                }
                break;

        }
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        Log.i("zxc", "MainFrg:lazyLoadData子加载");
    }


    /**
     * Builds the header banner. The click guard requires at least three tags, matching the three
     * pages set below, and position indexes banners directly. A logged-out tap opens login without
     * waiting for a result, unlike onVideoClicked.
     */
    void initBanner() {
        headerAdapter = new MainHeadRecyAdp(adapter, getContext());
        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.rel_home_frg_header, null);

        BGABanner banner = (BGABanner) headerView.findViewById(R.id.banner_guide_content);
        banner.setDelegate(new BGABanner.Delegate<CardView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, CardView itemView, String model, int position) {
                //点击了轮播
                // 继续跳转
                if (null != banners && banners.size() >= 3) {
                    if (PrefsUtil.isLogin()) {
                        Tag tag = banners.get(position);
                        Intent newIntent = new Intent(getContext(), VideoDetailActivity2.class);
                        // tag.name is also the banner image URL, since the names are the models
                        // passed to setData.
                        newIntent.putExtra("INID", tag.count);
                        newIntent.putExtra("INPIC", tag.name);
                        startActivity(newIntent);
                    } else {
                        Intent intent = new Intent(getContext(), LoginActivity2.class);
                        startActivity(intent);
                    }
                }
            }
        });


        banner.setAdapter(new BGABanner.Adapter<CardView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, CardView itemView, String model, int position) {
                Log.i("vvc", model);//图片地址

                // model is the tag name; Glide loads it with this fragment as lifecycle owner and
                // shows fail_img on error.
                ImageView sdvItemImgContent = (ImageView) itemView.findViewById(R.id.sdv_item_fresco_content);
                Glide
                        .with(Main_Frg.this)
                        .load(model)
                        .error(R.drawable.fail_img)
                        .into(sdvItemImgContent);
            }
        });
        // With fewer than three tags the banner gets no data, but the header is still added below.
        if (banners.size() >= 3)
            banner.setData(R.layout.rel_home_frecso_item, Arrays.asList(banners.get(0).name,banners.get(1).name,banners.get(2).name),
                    Arrays.asList(banners.get(0).color, banners.get(1).color, banners.get(2).color));

        //添加头部View
        headerAdapter.addHeaderView(headerView);


    }

    @Override
    public void onVideoClicked(int position, int videoIndex) {
        if (PrefsUtil.isLogin()) {
            // videoIndex picks the channel and position the program inside it; its index and title
            // go to the detail screen.
            Program playItem = categories.get(videoIndex).programs.get(position);
            Intent intent = new Intent(getContext(), VideoDetailActivity2.class);
            intent.putExtra("INID", playItem.index);
            intent.putExtra("INPIC", playItem.title);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), LoginActivity2.class);
            startActivityForResult(intent, 329);
        }

    }

    @Override
    public void onMoreClicked(int position) {
        if (null != moreListener)
            moreListener.onMoreClick(position);
    }

    private IntentListener loginListener;

    /**
     * Sets the listener that receives onMoreClicked positions.
     */
    public void setLoginListener(MoreClickListener listener) {
        moreListener = listener;
    }

    public void setListener(IntentListener loginListener) {
        Log.i("zxc", "执行了main的setListener");
        this.loginListener = loginListener;
    }

    public interface MoreClickListener {
        void onMoreClick(int position);
    }
}
