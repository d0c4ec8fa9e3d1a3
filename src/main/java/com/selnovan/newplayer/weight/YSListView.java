/*
 * A ListView that can take part in nested scrolling: every NestedScrollingChild method is handed
 * to one NestedScrollingChildHelper, which relays scroll and fling distances to a cooperating
 * parent. The attribute constructor also stacks two headers, in this order: an image banner over
 * the first three MediaCatalog.varietyImageUrls, then a grid of eight category titles.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.HeaderAdapter;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.util.MediaCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YSListView extends ListView implements NestedScrollingChild {
    private NestedScrollingChildHelper childHelper;
    private MyGridView gridView;
    private LinearLayout headerLayout;
    private List<String> categories = new ArrayList<>();
    private HeaderAdapter categoryAdapter;
    private ImageView moreImage;

    public YSListView(Context context) {
        super(context);
        // Gives the code-only constructor working nested scrolling but no headers.
        initNestedScrolling();
    }

    /**
     * Only this constructor creates the headers. The nested-scrolling overrides
     * require childHelper.
     */
    public YSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedScrolling();
        initBanner(context);
        initListHeader(context);
    }

    private void initNestedScrolling() {
        // The helper must exist before the next line runs, since setNestedScrollingEnabled is
        // overridden to call it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    private void initBanner(Context context) {
        final View headerView = LayoutInflater.from(getContext()).inflate(R.layout.rel_home_frg_header,null);
        BGABanner mBanner = (BGABanner) headerView.findViewById(R.id.banner_guide_content);
        // Taps on banner pages are received and dropped.
        mBanner.setDelegate(new BGABanner.Delegate<CardView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, CardView itemViveww, String model, int position) {
            }
        });
        mBanner.setAdapter(new BGABanner.Adapter<CardView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, CardView itemView, String model, int position) {
                Log.i("vvc",model);
                ImageView item_fresco_content = (ImageView) itemView.findViewById(R.id.sdv_item_fresco_content);
                Glide.with(MyApplication.getAppContext()).load(model).error(R.drawable.fail_img).into(item_fresco_content);
            }
        });
        // varietyImageUrls must hold at least three entries; each page is inflated from
        // rel_home_frecso_item, whose card holds sdv_item_fresco_content.
        mBanner.setData(R.layout.rel_home_frecso_item, Arrays.asList(MediaCatalog.varietyImageUrls[0], MediaCatalog.varietyImageUrls[1], MediaCatalog.varietyImageUrls[2]), null);
        addHeaderView(headerView);
    }

    private void initListHeader(Context context) {
        // The cast needs the layout's root to be a LinearLayout; this header sits below the banner
        // because it is added second.
        headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.new_ys_list_header2,null);
        gridView = (MyGridView) headerLayout.findViewById(R.id.ysheader2_grid);
        moreImage = (ImageView) headerLayout.findViewById(R.id.ysheader_moreimg);
        addHeaderView(headerLayout);
        initCategories(context);
    }

    private void initCategories(Context context) {
        // The grid shows these eight titles in this order through HeaderAdapter.
        String[] titles = {"美剧","日剧","韩剧","网络","大陆","网剧","英剧","武侠"};
        for (int i=0;i<titles.length;i++){
            categories.add(titles[i]);
        }
        categoryAdapter = new HeaderAdapter(context,categories);
        gridView.setAdapter(categoryAdapter);
    }


    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        Log.d("NestScrollingView","-----------子View开始滚动---------------");
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        Log.d("NestScrollingView","-----------子View停止滚动---------------");
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        Log.d("NestScrollingView","-----------子View把剩余的滚动距离传给父布局---------------");
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    private int[] scrollConsumed = new int[2];
    private int[] scrollOffset = new int[2];
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        Log.d("NestScrollingView","-----------子View把总的滚动距离传给父布局---------------");
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    /**
     * Reports a fling to the parent along with whether this view consumed it.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Lets the parent take a fling before this view acts on it.
     */
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
