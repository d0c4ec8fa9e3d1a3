/*
 * Shows an image banner as the list header. The attribute constructor inflates a header layout,
 * wires the BGABanner with a click delegate and a Glide-backed adapter, gives it three image
 * addresses with matching titles, and adds it above the list items. The context-only constructor
 * adds no header.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;

import java.util.Arrays;
import java.util.List;

/**
 * 首页listview
 */
public class HomeListView extends ListView {

    private View header;
    private BGABanner banner;
    public HomeListView(Context context) {
        super(context);
    }

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        initBanner();
    }

    /**
     * banner
     */
    private void initBanner() {
        header = View.inflate(getContext(), R.layout.rel_home_frg_header, null);
        banner = (BGABanner) header.findViewById(R.id.banner_guide_content);
        banner.setDelegate(new BGABanner.Delegate<CardView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, CardView itemView, String model, int position) {
                // position is zero-based, so the first page shows 1 in the toast.
                Toast.makeText(banner.getContext(), "点击了第" + (position + 1) + "页", Toast.LENGTH_SHORT).show();
            }
        });
        banner.setAdapter(new BGABanner.Adapter<CardView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, CardView itemView, String model, int position) {
                ImageView simpleDraweeView = (ImageView) itemView.findViewById(R.id.sdv_item_fresco_content);
                // model is the image address for this page; Glide loads it into the item's
                // ImageView and shows fail_img if the load fails.
                Glide.with(HomeListView.this.getContext()).load(model).error(R.drawable.fail_img).into(simpleDraweeView);
            }
        });

        // setData pairs each image with the title at the same index, so both lists need the same
        // length and order.
        List<String> imgs = Arrays.asList(new String[]{
                "https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=45548487,450621413&fm=21&gp=0.jpg",
                "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1489382297&di=f28eb23da0eaeb022a6d0f9ca0cf2a82&imgtype=jpg&er=1&src=http%3A%2F%2Fimgsrc.baidu.com%2Fforum%2Fpic%2Fitem%2F9d82d158ccbf6c8167b3da56bc3eb13532fa408c.jpg",
                "https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=2259659023,433614633&fm=21&gp=0.jpg"
        });
        List<String> titles = Arrays.asList(new String[]{
                "【正片】星际穿越免费观看",
                "【正片】蝙蝠侠黑暗骑士崛起",
                "【花絮】荧幕硬汉的故事"
        });
        // Each banner page is inflated from rel_home_frecso_item, which must contain
        // sdv_item_fresco_content for the adapter's lookup.
        banner.setData(R.layout.rel_home_frecso_item, imgs, titles);

        addHeaderView(header);
    }
}
