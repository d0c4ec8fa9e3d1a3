/*
 * Pages through a list of Tag items in a ViewPager, creating one layout_child view per page on
 * demand and removing it when the pager discards that page. Each page shows its position number as
 * text and an image that Glide loads from the Tag's name, with a fallback drawable. Taps on a page
 * reach the OnPageClickListener with that page's position.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Tag;

import java.util.List;

public class UItraPagerAdaoter2 extends PagerAdapter {

    private List<Tag> items;
    private Context context;

    private OnPageClickListener pageListener;


    public UItraPagerAdaoter2(Context context, List<Tag> strs) {

        this.items = strs;
        this.context = context;

    }


    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Pages are keyed by the view itself, because instantiateItem returns the same view it
        // added to the container.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // 加载页卡内容
        LinearLayout view = (LinearLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.layout_child, null);

        TextView titleText = (TextView) view.findViewById(R.id.pager_textview);


        // Shows the zero-based page index, so the third page shows 2.
        titleText.setText(position+"");
        view.setId(R.id.item_id);

        ImageView imgView = (ImageView) view.findViewById(R.id.pager_img);

        Glide.with(context).load(items.get(position).name).error(R.drawable.nopicture)
                .into(imgView);

        view.setOnClickListener(new PageClickHandler(position));
        switch (position) {
        }

        // The view must be added to the container before it is returned, because the pager matches
        // it to its key only through isViewFromObject.
        container.addView(view);

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast matches instantiateItem, which returns a LinearLayout.
        container.removeView((LinearLayout) object);
    }


    class PageClickHandler implements View.OnClickListener {
        private int position;
        public PageClickHandler(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            Log.i("ddm", "点击了页面");

            if (pageListener != null) {
                pageListener.onPageClick(position);
            }

        }
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.pageListener = listener;
    }

}
