/*
 * Shows live-room VideoItems as grid cells with a cover, title, host name and viewer count. When
 * an item has roomInfo, getView fills the cell from it. Otherwise it blanks the text and calls
 * loadRoomInfo, which fetches item.roomUrl with OkHttp off the UI thread. The callback posts work
 * to a Handler, parses the body with JsonParser.parseLiveRoom, stores the result in the list
 * element and through LocalDataDao.saveHomeCache, and fills the cell. Each holder records the
 * position it was last bound to, and a response touches its views only while that still matches.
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

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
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
 * 直播间
 */

public class RoomGridAdapter2 extends BaseAdapter {

    /**
     * The caller's list. loadRoomInfo writes type and roomInfo back into its elements, so the
     * next bind of the same position takes the roomInfo branch and makes no new request.
     */
    private List<VideoItem> rooms;
    private LayoutInflater inflater;
    private Context context;

    public RoomGridAdapter2(Context context, List<VideoItem> rooms) {
        this.rooms = rooms;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one VideoItem, reusing the holder kept in the view tag. The cover from item.cover
     * is set first; a non-empty roomInfo.coverUrl then replaces it. The title prefers item.title
     * and falls back to roomInfo.roomName.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        VideoItem item = rooms.get(position);

        final RoomViewHolder holder;
        if (convertView == null) {
            holder = new RoomViewHolder();
            convertView = inflater.inflate(R.layout.new_zhibodetail_grid_item, null);
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.zbgrid_item_icon2);
            holder.container = (LinearLayout) convertView.findViewById(R.id.zbgrid_item_lin2);
            holder.title = (TextView) convertView.findViewById(R.id.zbgrid_item_roomname2);
            holder.hostName = (TextView) convertView.findViewById(R.id.zbgrid_item_who2);
            holder.viewerCount = (TextView) convertView.findViewById(R.id.zbgrid_item_num2);
            convertView.setTag(holder);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
        // Stored on every bind; loadRoomInfo's callbacks compare against it to tell whether this
        // cell still shows their position after being recycled.
        holder.position = position;

        // An empty cover leaves whatever image the recycled cell showed before, until
        // roomInfo.coverUrl or a later bind replaces it.
        if (!TextUtils.isEmpty(item.cover)) {
            ImageLoader.loadImage(item.cover, holder.cover);
        }

        if (item.roomInfo != null) {
            // Here personNum is shown as stored; only the response path in loadRoomInfo passes it
            // through AppUtils.formatPlayCount.
            holder.viewerCount.setText(item.roomInfo.personNum);
            holder.hostName.setText(item.roomInfo.hostName);
            if (!TextUtils.isEmpty(item.title)) {
                holder.title.setText(item.title);
            } else {
                holder.title.setText(item.roomInfo.roomName);
            }
            if (!TextUtils.isEmpty(item.roomInfo.coverUrl)) {
                ImageLoader.loadImage(item.roomInfo.coverUrl, holder.cover);
            }
        } else {
            // Cleared first so a recycled cell does not show the previous room while the request
            // runs. Until a response stores roomInfo, every bind of this position sends another
            // request.
            holder.viewerCount.setText("");
            holder.hostName.setText("");
            holder.title.setText("");
            loadRoomInfo(holder, item.roomUrl, position);
        }

        return convertView;
    }


    /**
     * The no-argument constructor binds the Handler to the Looper of the thread that builds the
     * adapter, so posted Runnables run there. Building it on a thread without a Looper throws.
     * handleMessage adds nothing, since only post is used.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * roomId receives item.roomUrl. Every outcome other than a parsed RoomInfo shows "-" and 未知:
     * onFailure, status 500, errno not "0", a null parse result, or a JSONException.
     */
    private void loadRoomInfo(final RoomViewHolder holder, String roomId, final int position) {

        Log.i("zb","getzhibourl");

        // enqueue returns at once; OkHttp runs the request and this callback on its own worker
        // thread, which is why every view update below goes through handler.post.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(roomId).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cell now shows another position, so this late failure must not
                        // overwrite it.
                        if (holder.position != position) return;
                        holder.viewerCount.setText("-");
                        holder.hostName.setText("未知");
                        holder.title.setText("未知");
                    }
                });
            }
            @Override
            public void onResponse(Response respone) throws IOException {
                // A response body can be read only once, so it is read here into a final String
                // that the posted Runnable can still use after onResponse returns.
                final String body = respone.body().string();
                Log.i("zb","xxx:"+body);
                int code = respone.code();
                Log.i("php","responsecode:"+code);
                // Only status 500 is handled here. Any other status goes to the JSON path: a 404
                // with an HTML body makes new JSONObject throw, and the catch shows "-" and 未知.
                if(code==500){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.position != position) return;
                            holder.viewerCount.setText("-");
                            holder.hostName.setText("未知");
                            holder.title.setText("未知");
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing runs inside the posted Runnable, so on the Handler's thread,
                            // not OkHttp's.
                            try {
                                JSONObject object = new JSONObject(body);
                                // getString throws JSONException when errno is absent, which also
                                // ends in the catch below.
                                if (object.getString("errno").equals("0")) {
                                    RoomInfo info = JsonParser.parseLiveRoom(body);
                                    if (info != null) {
                                        // The list element and the cache are updated whether or
                                        // not the cell still shows this position; only the view
                                        // updates are guarded.
                                        rooms.get(position).type = AppConstants.newZbKey;
                                        rooms.get(position).roomInfo = info;
                                        LocalDataDao.saveHomeCache(rooms.get(position));
                                        if (holder.position == position) {
                                            holder.viewerCount.setText(AppUtils.formatPlayCount(info.personNum));
                                            holder.hostName.setText(info.hostName);
                                            holder.title.setText(info.roomName);
                                        }
                                    } else {
                                        if (holder.position != position) return;
                                        holder.viewerCount.setText("-");
                                        holder.hostName.setText("未知");
                                        holder.title.setText("未知");
                                    }
                                } else {
                                    if (holder.position != position) return;
                                    holder.viewerCount.setText("-");
                                    holder.hostName.setText("未知");
                                    holder.title.setText("未知");
                                }
                            } catch (JSONException e) {
                                if (holder.position == position) {
                                    holder.viewerCount.setText("-");
                                    holder.hostName.setText("未知");
                                    holder.title.setText("未知");
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * View cache for one cell; position is the last position bound into it, read by the response
     * callbacks.
     */
    class RoomViewHolder {
        SimpleDraweeView cover;
        TextView title;
        TextView hostName;
        TextView viewerCount;
        LinearLayout container;
        int position;
    }
}
