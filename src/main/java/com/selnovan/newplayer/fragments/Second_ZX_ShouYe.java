/*
 * Builds the news home page around a banner carousel. initView finds the pager and the other views
 * and sets the pager's looping, transform and auto-scroll options. initData then fills five banner
 * entries from fixed arrays and attaches the adapter, with this fragment as its click listener.
 * The marquee, grid and list views are found but get no data here, and banner clicks do nothing.
 */
package com.selnovan.newplayer.fragments;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.UItraPagerAdaoter2;
import com.selnovan.newplayer.model.Tag;
import com.selnovan.newplayer.ultarviewpager.UltraViewPager;
import com.selnovan.newplayer.ultarviewpager.transformer.UltraDepthScaleTransformer;
import com.selnovan.newplayer.weight.MarqueeText;
import com.selnovan.newplayer.weight.MyGridView;
import com.selnovan.newplayer.weight.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯的首页
 */
public class Second_ZX_ShouYe extends BaseFragment implements UItraPagerAdaoter2.OnPageClickListener {
    private UltraViewPager pager;
    private MarqueeText marqueeText;
    private MyGridView hotGrid;
    private MyListView listView;
    private UItraPagerAdaoter2 adapter;
    /**
     * One Tag per banner, handed to UItraPagerAdaoter2.
     */
    private List<Tag> banners = new ArrayList<>();

    public static Second_ZX_ShouYe newInstance(String title) {
        Second_ZX_ShouYe cFragment = new Second_ZX_ShouYe();
        return cFragment;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {

        String[] imgurls = new String[]{
                "http://media.example/uploads/images/d0/53/ab47301a.jpeg",
                "http://media.example/uploads/images/d0/19/c9cebf19.jpeg",
                "http://media.example/uploads/images/d0/4/e3da9f61.jpeg",
                "http://media.example/uploads/images/d0/33/0d34e8e9.jpeg",
                "http://media.example/uploads/images/d0/8/55358cea.jpeg"
        };
        String[] titlesss = new String[]{"网球王子", "大话西游", "爱情公寓", "一球成名", "教父"};

        // Each Tag's color field holds the title and its name field holds the image URL. The two
        // arrays are matched by index, so titlesss must be at least as long as imgurls.
        for (int i = 0; i < imgurls.length; i++) {
            Tag model = new Tag();
            model.color = titlesss[i];
            model.name = imgurls[i];
            banners.add(model);
        }

        adapter = new UItraPagerAdaoter2(getContext(), banners);
        adapter.setOnPageClickListener(this);
        pager.setAdapter(adapter);


    }

    @Override
    protected void initView() {
        pager = (UltraViewPager) rootView.findViewById(R.id.zxshouye_ultrapager);

        marqueeText = (MarqueeText) rootView.findViewById(R.id.zxshouye_martext);
        hotGrid = (MyGridView) rootView.findViewById(R.id.zxshouye_remengrid);
        listView = (MyListView) rootView.findViewById(R.id.zxshouye_list);

        // Pager options are set here, before initData attaches the adapter.
        initBanner();
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_zx_shouye_view;
    }

    /**
     * Runs from initView, after pager has been found, and turns on infinite looping, multi-screen
     * display, the depth-scale page transform and auto-scroll.
     */
    private void initBanner() {
        pager.setInfiniteRatio(100);
        pager.setMultiScreen(0.58f);

        pager.setPageTransformer(false, new UltraDepthScaleTransformer());

        pager.setInfiniteLoop(true);

        pager.setAutoScroll(5000);
    }

    /**
     * Empty, so tapping a banner has no effect.
     */
    @Override
    public void onPageClick(int position) {

    }
}
