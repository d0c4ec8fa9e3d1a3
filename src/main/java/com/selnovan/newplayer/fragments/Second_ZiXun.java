/*
 * Shows a pull-to-refresh list of five drama groups, each holding three identical episodes taken
 * from MediaCatalog by group index. The list data and adapter are built in initListener, and the
 * refresh colors and listener are set in initData; both use views found in initView. Pulling to
 * refresh loads nothing new and only stops the indicator after 3000 ms.
 */
package com.selnovan.newplayer.fragments;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.RecommendListAdapter;
import com.selnovan.newplayer.model.Category;
import com.selnovan.newplayer.model.Episode;
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.weight.YSListView;

import java.util.ArrayList;
import java.util.List;

//资讯
public class Second_ZiXun extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    private YSListView listView;
    private RecommendListAdapter adapter;
    private List<Category> groups = new ArrayList<>();

    public static Second_ZiXun newInstance(String title) {
        return new Second_ZiXun();
    }

    @Override
    protected void initListener() {
        String[] gruopNames = new String[]{"美剧", "日剧", "韩剧", "港剧", "大陆"};

        // m picks the group name and the m-th entry of tvSeriesTitles, galleryUrls and
        // tvSeriesSynopses, so each of those arrays needs at least five entries.
        for (int m = 0; m < 5; m++) {
            Category models = new Category();
            models.name = gruopNames[m];
            List<Episode> epslist = new ArrayList<>();
            // The three episodes of a group share the same title, cover and description.
            for (int i = 0; i < 3; i++) {
                Episode childs = new Episode();

                childs.title = MediaCatalog.tvSeriesTitles[m];
                childs.cover = MediaCatalog.galleryUrls[m];
                childs.description = MediaCatalog.tvSeriesSynopses[m];
                epslist.add(childs);
            }
            models.episodes=epslist;
            groups.add(models);
        }

        adapter = new RecommendListAdapter(getContext(), groups);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        swipeRefresh.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefresh.setColorSchemeResources(R.color.colorBottomNavigationAccent,
                R.color.ijk_color_blue_800, R.color.cur_open_torrent_indicator_dark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The new Handler is tied to the main thread that calls onRefresh; the runnable
                // only stops the indicator after three seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 3000);
            }
        });
    }

    @Override
    protected void initView() {
        listView = (YSListView) rootView.findViewById(R.id.zixun_list);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.zixun_swipe);

    }

    @Override
    public int getLayoutId() {
        return R.layout.new_frg_zixun;
    }


}
