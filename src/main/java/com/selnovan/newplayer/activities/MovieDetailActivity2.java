/*
 * Builds a detail screen with a collapsing toolbar over a two-column staggered grid. initViews
 * installs the toolbar as the action bar, gives it an up arrow that acts like Back, and sets the
 * title colors. initData fills the grid through MyRecyclerViewAdapter with the numbers 1 to 99.
 */
package com.selnovan.newplayer.activities;

import android.graphics.Color;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.MyRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MovieDetailActivity2 extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Two spans laid out vertically, so items fill two columns and the list scrolls down.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        List<Integer> datas = new ArrayList<>();
        // Starts at 1 and stops before 100, giving 99 items.
        for (int i = 1; i < 100; i++) {
            datas.add(i);
        }
        MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(this, datas);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        Log.i("event","--------------------===================");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so this
        // order is needed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon behaves like the Back key.
                onBackPressed();
            }
        });

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        collapsingToolbarLayout.setTitle("CollapsingToolbarLayout");
        // Blue while the bar is expanded, white once it collapses.
        collapsingToolbarLayout.setExpandedTitleColor(Color.BLUE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_movie_detail2;
    }
}
