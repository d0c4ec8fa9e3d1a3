/*
 * Shows live rooms in a grid. Each cell is filled from the VideoItem's stored roomInfo or, when it
 * has none, from room JSON fetched with OkHttp from roomUrl. The network callback does not run on
 * the main thread, so results are posted to a Handler bound to the thread that created the
 * adapter. Each view update first checks that the holder still shows the same position. A
 * successful fetch stores the parsed RoomInfo on the item, marks it with newZbKey and saves it
 * through LocalDataDao, so later binds take the stored branch instead of fetching again.
 */
package com.selnovan.newplayer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.RoomInfo;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.ImageLoader;
import com.selnovan.newplayer.util.JsonParser;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播布局适配器
 */
public class LiveGridAdapter extends BaseAdapter {
    private Context context;
    private List<VideoItem> items;
    private LayoutInflater inflater;

    public LiveGridAdapter(Context context, List<VideoItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LiveGridViewHolder holder;
        final VideoItem item = items.get(position);
        if (convertView == null) {
            holder = new LiveGridViewHolder();
            convertView = inflater.inflate(R.layout.new_secondsy_zbgrid_item, null);
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.zbgrid_item_icon);
            holder.container = (LinearLayout) convertView.findViewById(R.id.zbgrid_item_lin);
            holder.roomName = (TextView) convertView.findViewById(R.id.zbgrid_item_roomname);
            holder.who = (TextView) convertView.findViewById(R.id.zbgrid_item_who);
            holder.num = (TextView) convertView.findViewById(R.id.zbgrid_item_num);
            convertView.setTag(holder);
        } else {
            holder = (LiveGridViewHolder) convertView.getTag();
        }
        // Recording the bound position lets the async callbacks notice that a recycled cell now
        // shows another item and skip writing stale text into it.
        holder.position = position;
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
        // Even positions get an 8dp left margin and odd ones an 8dp right margin; for example,
        // position 0 gets left and position 3 gets right. Both margins are set in each branch
        // because a recycled cell may still carry the other parity's values.
        if (position % 2 == 0) {
            llp.leftMargin = AppUtils.dpToPx(context, 8.0F);
            llp.rightMargin = 0;
            holder.container.setLayoutParams(llp);
        } else {
            llp.leftMargin = 0;
            llp.rightMargin = AppUtils.dpToPx(context, 8.0F);
            holder.container.setLayoutParams(llp);
        }
        // The cover is loaded first. If roomInfo has a coverUrl, that image is loaded into the
        // same view afterwards.
        if (!TextUtils.isEmpty(item.cover)) ImageLoader.loadImage(item.cover, holder.icon);
        // The texts are cleared before fetching so a recycled cell does not show the previous room
        // while it waits. Every bind of an item without roomInfo starts its own request.
        if (item.roomInfo == null) {
            holder.num.setText("");
            holder.who.setText("");
            holder.roomName.setText("");
            loadRoomInfo(holder, item.roomUrl, position);
        } else {
            holder.num.setText(AppUtils.formatPlayCount(item.roomInfo.personNum));
            holder.who.setText(item.roomInfo.hostName);
            // A non-empty item title takes precedence over the room name from roomInfo.
            if (!TextUtils.isEmpty(item.title)) {
                holder.roomName.setText(item.title);
            } else {
                holder.roomName.setText(item.roomInfo.roomName);
            }

            if (!TextUtils.isEmpty(item.roomInfo.coverUrl)) {
                ImageLoader.loadImage(item.roomInfo.coverUrl, holder.icon);
            }
        }
        return convertView;
    }

    /**
     * Requests roomUrl asynchronously. A network failure, HTTP 500, an errno other than "0", a
     * null parse result or malformed JSON each show "-" and 未知 (unknown) in the cell, provided it
     * still shows this position.
     */
    private void loadRoomInfo(final LiveGridViewHolder holder, final String roomUrl, final int position) {
        Log.i("zb", "getzhibourl");
        com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
        final com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url(roomUrl).build();
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.position != position) return;
                        holder.num.setText("-");
                        holder.who.setText("未知");
                        holder.roomName.setText("未知");
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // The body is read as a string on the callback thread before posting. The posted
                // runnable then parses that string on the handler's thread.
                final String body = response.body().string();
                Log.i("zb", "xxx:" + body);
                int code = response.code();
                Log.i("php", "responsecode:" + code);
                if (code == 500) {
                    // views may only be touched on the main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.position != position) return;
                            holder.num.setText("-");
                            holder.who.setText("未知");
                            holder.roomName.setText("未知");
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(body);
                                // errno is read as a string and compared with "0". A missing errno
                                // key makes getString throw JSONException, which lands in the
                                // catch branch.
                                if (!object.getString("errno").equals("0")) {
                                    if (holder.position != position) return;
                                    holder.num.setText("-");
                                    holder.who.setText("未知");
                                    holder.roomName.setText("未知");
                                } else {
                                    RoomInfo info = JsonParser.parseLiveRoom(body);
                                    if (info != null) {
                                        // The item is updated and saved even if the cell has since
                                        // been recycled, so the data is right for the next bind.
                                        // Only the view update is skipped.
                                        items.get(position).type = AppConstants.newZbKey;
                                        items.get(position).roomInfo = info;
                                        LocalDataDao.saveHomeCache(items.get(position));
                                        if (holder.position != position) return;
                                        holder.num.setText(AppUtils.formatPlayCount(info.personNum));
                                        holder.who.setText(info.hostName);
                                        holder.roomName.setText(info.roomName);
                                    } else {
                                        if (holder.position != position) return;
                                        holder.num.setText("-");
                                        holder.who.setText("未知");
                                        holder.roomName.setText("未知");
                                    }
                                }
                            } catch (JSONException e) {
                                if (holder.position == position) {
                                    holder.num.setText("-");
                                    holder.who.setText("未知");
                                    holder.roomName.setText("未知");
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    class LiveGridViewHolder {
        SimpleDraweeView icon;
        TextView roomName;
        TextView who;
        TextView num;
        LinearLayout container;
        int position;
    }

    /**
     * Built with the default constructor, so it uses the Looper of the thread that constructs the
     * adapter. Runnables are posted to it, and handleMessage adds nothing beyond the base
     * behaviour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
