/*
 * Shows a fixed list of article entries that are built in memory, not fetched, in an XRecyclerView
 * with pull-to-refresh and load-more turned off. initView finds the recycler view, and initData
 * calls loadItems, which fills the list, creates the adapter and attaches it, so initView must run
 * first. A tap on an entry's comment control opens the article detail activity.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.NewWZDetailActivity;
import com.selnovan.newplayer.adapter.WZRecyAdp;
import com.selnovan.newplayer.model.ArticleItem;
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.xrecyeview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself on the adapter as the comment-click listener.
 */
public class SecondWZ_Frg extends BaseFragment implements WZRecyAdp.OnCommentClickListener {

    private WZRecyAdp adapter;
    /**
     * This initial list is replaced by loadItems before any adapter sees it.
     */
    private List<ArticleItem> items = new ArrayList<>();
    private XRecyclerView recyclerView;

    public static SecondWZ_Frg newInstance(String arg) {
        SecondWZ_Frg fragment = new SecondWZ_Frg();
        return fragment;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        loadItems();
    }

    @Override
    protected void initView() {
        Log.i("zxc", "initView");
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.wz_recy);

        // With both off, the list shows only what loadItems builds and never grows.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_frg_wz;
    }


    /**
     * Six identical blocks each add three items, giving 18 in all; item i of a block takes
     * animeTitles[i], so the titles run 0, 1, 2 six times over.
     */
    private void loadItems() {
        Log.i("zxc", "initRecy");
        // A fresh list means a second call rebuilds the 18 items rather than appending to the old
        // ones.
        items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ArticleItem item = new ArticleItem();
            item.title = MediaCatalog.animeTitles[i];
            // The counts are fixed strings, the same for every item.
            item.commentCount = "30";
            item.viewCount = "40";
            List<String> urls = new ArrayList<>();
            // Every item gets the same first three banner URLs, so bannerUrls and animeTitles each
            // need at least three entries.
            for (int j = 0; j < 3; j++) {
                urls.add(MediaCatalog.bannerUrls[j]);
            }
            item.imageUrls = urls;
            items.add(item);
        }

        // Same as the first block; these are items 3 to 5.
        for (int i = 0; i < 3; i++) {
            ArticleItem item = new ArticleItem();
            item.title = MediaCatalog.animeTitles[i];
            item.commentCount = "30";
            item.viewCount = "40";
            List<String> urls = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                urls.add(MediaCatalog.bannerUrls[j]);
            }
            item.imageUrls = urls;
            items.add(item);
        }

        // Same again, items 6 to 8, followed by three more blocks for items 9 to 17.
        for (int i = 0; i < 3; i++) {
            ArticleItem item = new ArticleItem();
            item.title = MediaCatalog.animeTitles[i];
            item.commentCount = "30";
            item.viewCount = "40";
            List<String> urls = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                urls.add(MediaCatalog.bannerUrls[j]);
            }
            item.imageUrls = urls;
            items.add(item);
        }

        for (int i = 0; i < 3; i++) {
            ArticleItem item = new ArticleItem();
            item.title = MediaCatalog.animeTitles[i];
            item.commentCount = "30";
            item.viewCount = "40";
            List<String> urls = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                urls.add(MediaCatalog.bannerUrls[j]);
            }
            item.imageUrls = urls;
            items.add(item);
        }

        for (int i = 0; i < 3; i++) {
            ArticleItem item = new ArticleItem();
            item.title = MediaCatalog.animeTitles[i];
            item.commentCount = "30";
            item.viewCount = "40";
            List<String> urls = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                urls.add(MediaCatalog.bannerUrls[j]);
            }
            item.imageUrls = urls;
            items.add(item);
        }

        for (int i = 0; i < 3; i++) {
            ArticleItem item = new ArticleItem();
            item.title = MediaCatalog.animeTitles[i];
            item.commentCount = "30";
            item.viewCount = "40";
            List<String> urls = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                urls.add(MediaCatalog.bannerUrls[j]);
            }
            item.imageUrls = urls;
            items.add(item);
        }

        // Logs 18 with the blocks as written.
        Log.i("zxc", "....:" + items.size());
        // The adapter is built only after the list is complete and receives the list itself.
        adapter = new WZRecyAdp(getContext(), items);

        adapter.setOnCommentClickListener(this);

        // The layout manager is set before the adapter, so the adapter has a layout to fill as
        // soon as it is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCommentClick(int x) {
        // The position passed in is not used, so every tap opens the same detail screen with no
        // extras.
        startActivity(new Intent(getContext(), NewWZDetailActivity.class));
    }
}
