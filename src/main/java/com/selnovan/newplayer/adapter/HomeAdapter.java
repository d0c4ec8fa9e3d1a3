/*
 * Builds the home page as a list of sections, picking one of three row layouts for each Series by
 * comparing its seriesId with three AppConstants request codes: live, news or video. Each row
 * hosts a nested grid or horizontal list, whose own adapter is created from that section's
 * episodes. Clicks on "more", load-more, the header icons and nested items are all forwarded to
 * one HomeListener set through setListener. Every handler checks that listener for null, so clicks
 * before setListener do nothing. The public loading and showLoadMore flags are read while rows are
 * built, so a change only shows on the next getView.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.Series;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.ImageLoader;
import com.selnovan.newplayer.weight.HorizontalListView;
import com.selnovan.newplayer.weight.MyGridView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 首页的适配器
 */
public class HomeAdapter extends BaseAdapter {
    private Context context;
    private List<Series> sections;
    private Animation animation;
    public boolean loading = false;
    /**
     * When false, the live section's load-more bar is hidden whatever its contents. When true, the
     * bar shows only if the section has episodes.
     */
    public boolean showLoadMore = true;

    /**
     * 视频更多，新闻更多，直播更多，视频加载更多，直播加载更多
     */
    public interface HomeListener {
        void onVideoMoreClick();

        void onNewsMoreClick();

        void onLiveMoreClick();

        void onVideoLoadMore();

        void onLiveLoadMore();

        /**
         * Called from the news section's header icon with that section's director and
         * currentEpisode.
         */
        void onVideoTitleClick(String desc, int source);

        /**
         * Fired for taps in the video section's grid.
         */
        void onLiveItemClick(int position);

        void onNewsItemClick(int position);

        /**
         * Called from the video section's header icon with that section's description and cover.
         */
        void onNewsTitleClick(String name, String avatar);

        /**
         * Receives the tapped cell's grid position in the live section.
         */
        void onRoomItemClick(int roomName);
    }

    private HomeListener listener;
    private LayoutInflater inflater;

    public HomeAdapter(Context context, List<Series> sections) {
        this.context = context;
        this.sections = sections;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Series homeSection = sections.get(position);
        if (homeSection.seriesId == AppConstants.requestCodeThird) {
            Log.i("zb", "进入了直播");
            // Live section (requestCodeThird): header text from title, a "more" link, a load-more
            // bar and a room grid bound through LiveGridAdapter.
            final HomeViewHolder holder = new HomeViewHolder();
            //直播
            convertView = inflater.inflate(R.layout.new_second_shouye_zb_item, null);
            holder.loadMoreLayout = (RelativeLayout) convertView.findViewById(R.id.shouye_zb_item_loadmore);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.shouye_zb_item_grid);
            holder.typeText = (TextView) convertView.findViewById(R.id.shouye_zb_item_type);
            holder.moreText = (TextView) convertView.findViewById(R.id.shouye_zb_item_more);
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onLiveMoreClick();
                }
            });
            // The net effect is that the bar is visible only when showLoadMore is true and
            // episodes is non-empty. For example, showLoadMore true with 0 episodes hides it.
            if (showLoadMore) {
                holder.loadMoreLayout.setVisibility(View.VISIBLE);
                if (homeSection.episodes.size() != 0) {
                    holder.loadMoreLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.loadMoreLayout.setVisibility(View.GONE);
                }
            } else {
                holder.loadMoreLayout.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
            holder.typeText.setText(homeSection.title);
            holder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLiveLoadMore();
                    }
                }
            });
            // This position parameter shadows getView's position. It is the tapped cell's index
            // inside this section's grid.
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) listener.onRoomItemClick(position);
                }
            });
            bindLiveGrid(holder, homeSection.episodes);
        } else if (homeSection.seriesId == AppConstants.requestCodeFirst) {
            // News section (requestCodeFirst): the title comes from title, the avatar icon from
            // director, and the episodes appear in a horizontal list through ScoreListAdapter.
            Log.i("zb", "进入了资讯");
            final HomeViewHolder holder = new HomeViewHolder();
            convertView = inflater.inflate(R.layout.new_second_shouye_zx_item, null);
            holder.newsList = (HorizontalListView) convertView.findViewById(R.id.shouye_zx_item_list);
            holder.titleIcon = (SimpleDraweeView) convertView.findViewById(R.id.shouye_zx_item_titleicon);
            holder.titleText = (TextView) convertView.findViewById(R.id.shouye_zx_item_mingz);
            holder.newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    if (listener != null) listener.onNewsItemClick(position);
                }
            });
            holder.titleText.setText(homeSection.title);
            // director is passed to ImageLoader as the icon's image source, and the same value
            // goes to onVideoTitleClick when the icon is tapped.
            ImageLoader.loadImage(homeSection.director, holder.titleIcon);
            bindNewsList(holder, homeSection.episodes);
            holder.moreText = (TextView) convertView.findViewById(R.id.shouye_zx_item_more);
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onNewsMoreClick();
                }
            });
            holder.titleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onVideoTitleClick(homeSection.director, homeSection.currentEpisode);
                    }
                }
            });
        } else if (homeSection.seriesId == AppConstants.requestCodeSecond) {
            animation = AnimationUtils.loadAnimation(context, R.anim.pb);
            animation.setInterpolator(new LinearInterpolator());
            // Video section (requestCodeSecond): a grid of episodes bound through RoomGridAdapter,
            // with the header icon loaded from director.
            final HomeViewHolder holder = new HomeViewHolder();
            //视频
            convertView = inflater.inflate(R.layout.new_second_shouye_sp_item, null);
            holder.moreText = (TextView) convertView.findViewById(R.id.shouye_sp_item_more);
            holder.typeText = (TextView) convertView.findViewById(R.id.shouye_sp_item_type);
            holder.titleText = (TextView) convertView.findViewById(R.id.shouye_sp_item_title);
            holder.loadMoreLayout = (RelativeLayout) convertView.findViewById(R.id.shouye_sp_item_loadmore);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.shouye_sp_item_grid);
            holder.titleIcon = (SimpleDraweeView) convertView.findViewById(R.id.shouye_sp_item_titleicon);
            holder.onLoadLayout = (RelativeLayout) convertView.findViewById(R.id.shouye_sp_item_onloadrel);
            holder.loadMoreImage = (ImageView) convertView.findViewById(R.id.shouye_sp_item_loadmore_img);
            //头像
            holder.titleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNewsTitleClick(homeSection.description, homeSection.cover);
                    }
                }
            });
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onVideoMoreClick();
                }
            });
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) listener.onLiveItemClick(position);
                }
            });
            holder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onVideoLoadMore();
                }
            });
            if (loading) {
            }
            // The header text comes from cover, while a tap on the icon passes description and
            // cover to onNewsTitleClick.
            holder.titleText.setText(homeSection.cover);
            ImageLoader.loadImage(homeSection.director, holder.titleIcon);
            bindRoomGrid(holder, homeSection.episodes);
        }
        return convertView;
    }

    /**
     * One holder type serves all three layouts, and fields a layout lacks stay null. For example,
     * newsList is only set in the news section.
     */
    class HomeViewHolder {
        TextView typeText;
        TextView moreText;
        MyGridView gridView;
        HorizontalListView newsList;
        RelativeLayout loadMoreLayout;
        SimpleDraweeView titleIcon;
        TextView titleText;
        RelativeLayout onLoadLayout;
        ImageView loadMoreImage;
    }

    //绑定视频gridview
    private void bindRoomGrid(HomeViewHolder holder, List<VideoItem> rooms) {
        RoomGridAdapter adapter = new RoomGridAdapter(context, rooms);
        holder.gridView.setAdapter(adapter);
    }

    //绑定直播gridview
    private void bindLiveGrid(HomeViewHolder holder, List<VideoItem> items) {
        LiveGridAdapter adapter = new LiveGridAdapter(context, items);
        holder.gridView.setAdapter(adapter);
    }

    //绑定新闻listview
    private void bindNewsList(HomeViewHolder holder, List<VideoItem> newsList) {
        if (holder.newsList != null) {
            ScoreListAdapter adapter = new ScoreListAdapter(context, newsList);
            holder.newsList.setAdapter(adapter);
        }
    }

    /**
     * Replaces any previous listener. Passing null turns off all callbacks.
     */
    public void setListener(HomeListener listener) {
        this.listener = listener;
    }
}
