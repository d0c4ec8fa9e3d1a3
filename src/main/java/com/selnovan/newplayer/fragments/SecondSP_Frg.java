/*
 * Shows short videos in two views: a RecyclerView that receives each first-page batch, and a
 * nested list that grows five items at a time. Video lists come from a form POST through OkHttp
 * and are parsed on the callback thread; view changes are then posted through handler. allVideos
 * keeps every fetched item and is sent whole to the detail screen, while shortVideos is the shown
 * subset and loadedCount counts it. initView must run before initData, since initAdapter needs the
 * views and the HTTP client.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.NewShortDetailActivity;
import com.selnovan.newplayer.adapter.NewSPRecAdp2;
import com.selnovan.newplayer.adapter.PreviewListAdapter;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.MyNestListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondSP_Frg extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PreviewListAdapter.PreviewListener, MyNestListView.NestListLoadMoreListener {
    private RelativeLayout loadingLayout, errorLayout;
    private ImageView loadingImage;
    private Animation pb;
    private MyNestListView nestListView;
    private NewSPRecAdp2 recyclerAdapter;
    private RecyclerView recyclerView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Same list instance that shortVideoAdapter displays, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<VideoItem> shortVideos = new ArrayList<>();
    /**
     * Every item from every successful response, in arrival order; onLoadMore copies from here
     * into shortVideos.
     */
    private ArrayList<VideoItem> allVideos = new ArrayList<VideoItem>();

    /**
     * Number of items shown in the nested list, and so the next index into allVideos that
     * onLoadMore reads.
     */
    private int loadedCount;

    private int typeId = 0;
    private OkHttpClient httpClient;
    /**
     * Start of the next form "page" range in loadMoreData; starting at 9, the first range is
     * "10-50" and each successful response adds 50.
     */
    private int pageIndex = 9;
    private PreviewListAdapter shortVideoAdapter;
    /**
     * Carries UI work from the OkHttp callbacks and the timed delays; it is used only through post
     * and postDelayed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Empty here; passed to JsonParser when parsing and to the detail screen.
     */
    private String sortType = "";
    private LinearLayoutManager layoutManager;

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        initAdapter();
    }

    @Override
    protected void initView() {
        httpClient = new OkHttpClient();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.market_adp, R.color.market_red);
        nestListView = (MyNestListView) rootView.findViewById(R.id.sp_recy);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.sp_loading_rel);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.sp_error_rel);
        loadingImage = (ImageView) rootView.findViewById(R.id.sp_startloading_img);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sp_newrecy);
        // These listeners only log adapter positions as rows attach and detach.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                Log.i("yyd", "onChildViewAttachedToWindow:" + recyclerView.getChildAdapterPosition(view));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                Log.i("yyd", "onChildViewDetachedFromWindow:" + recyclerView.getChildAdapterPosition(view));
            }
        });
        pb = AnimationUtils.loadAnimation(getContext(), R.anim.pb);
        // The linear interpolator keeps the loading animation at a constant speed.
        pb.setInterpolator(new LinearInterpolator());

        nestListView.setNewListLoadMore(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_frg_short_view;
    }

    /**
     * Both adapters are attached before the first request, so the response callback can update
     * them.
     */
    private void initAdapter() {
        recyclerAdapter = new NewSPRecAdp2(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        shortVideoAdapter = new PreviewListAdapter(getContext(), shortVideos);
        shortVideoAdapter.setListener(this);
        nestListView.setAdapter(shortVideoAdapter);

        loadFirstPage();
    }

    /**
     * Shows the loading view, then requests the first range with form fields type and page "0-10".
     */
    private void loadFirstPage() {
        showLoading();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("type", "0");
            json.put("page", "0-10");
            json.put("token", PrefsUtil.getString("TOKEN"));
            json.put("tokenid", PrefsUtil.getInt("TOKENID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            AesCipher.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody.create(mediaType, json.toString());

        //创建请求
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("type", typeId + "");
        body.add("page", "0-10");
        Request request = new Request.Builder().url("http://videosite.example/apigetvideo/getv").post(body.build()).build();
        Log.i("vvc", "地址:" + "http://videosite.example/apigetvideo/getv");
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                // On a network failure the loading view is replaced by the error layout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        errorLayout.setVisibility(RelativeLayout.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is read here before the status check.
                String responseStr = response.body().string();
                Log.i("php", "xxx:" + responseStr);
                int responsecode = response.code();
                Log.i("php", "responsecode:" + responsecode);
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            errorLayout.setVisibility(RelativeLayout.VISIBLE);
                        }
                    });
                } else {

                    // Parsing runs on the callback thread; only the finished list is handed to the
                    // UI runnable.
                    final List<VideoItem> videos = JsonParser.parseVideoListByKey(responseStr, sortType);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            errorLayout.setVisibility(RelativeLayout.INVISIBLE);
                            // An empty result shows the error layout even though the request
                            // succeeded.
                            if (videos.size() == 0) {
                                errorLayout.setVisibility(RelativeLayout.VISIBLE);
                            }
                            if (videos.size() != 0) {
                                allVideos.addAll(videos);

                                // The nested list is reset to at most the first five items; for
                                // example, 10 items show 5 and set loadedCount to 5, while 3 items
                                // show 3.
                                shortVideos.clear();
                                if (videos.size() >= 5) {
                                    for (int i = 0; i < 5; i++) {
                                        shortVideos.add(videos.get(i));
                                    }
                                } else {
                                    shortVideos.addAll(videos);
                                }
                                loadedCount = shortVideos.size();
                            }
                            Log.i("adf", "共多少:" + allVideos.size());
                            // The recycler gets the whole batch, even when it is empty.
                            recyclerAdapter.addItems(videos);
                        }
                    });
                }

            }
        });
    }


    /**
     * Requests another range, adds all new items to allVideos and at most five of them to
     * shortVideos; limit forces a list refresh even when nothing arrives.
     */
    private void loadMoreData(final boolean limit) {
        Log.i("sdf", "loadmore:" + loadedCount);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("type", typeId + "");
            json.put("page", loadedCount + "-50");
            json.put("token", PrefsUtil.getString("TOKEN"));
            json.put("tokenid", PrefsUtil.getInt("TOKENID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            AesCipher.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody.create(mediaType, json.toString());
        //创建请求
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("type", typeId + "");
        // pageIndex + 1 is added as numbers before the string join, so 9 gives "10-50", not
        // "91-50".
        body.add("page", pageIndex + 1 + "-50");
        Request request = new Request.Builder().url("http://videosite.example/apigetvideo/getv").post(body.build()).build();
        Log.i("vvc", "地址:" + "http://videosite.example/apigetvideo/getv");
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure only resets the footer; pageIndex is unchanged, so the next
                        // attempt asks for the same range.
                        nestListView.resetFooter();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                Log.i("php", "xxx:" + responseStr);
                int responsecode = response.code();
                Log.i("php", "responsecode:" + responsecode);
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            nestListView.resetFooter();
                        }
                    });
                } else {
                    final List<VideoItem> videos = JsonParser.parseVideoListByKey(responseStr, sortType);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            nestListView.resetFooter();
                            // pageIndex moves on after any successful response, even an empty one.
                            pageIndex = pageIndex + 50;
                            if (videos.size() != 0) {
                                allVideos.addAll(videos);
                                // For example, 50 new items add all 50 to allVideos, the first
                                // five to shortVideos, and 5 to loadedCount.
                                if (videos.size() >= 5) {
                                    for (int i = 0; i < 5; i++) {
                                        shortVideos.add(videos.get(i));
                                    }
                                    loadedCount = loadedCount + 5;
                                } else {
                                    shortVideos.addAll(videos);
                                    loadedCount = loadedCount + videos.size();
                                }
                            } else {
                                Log.i("sdf", "shortSPs:请求的数据空");
                            }
                            // limit is true when onLoadMore found loadedCount past allVideos, so
                            // the list refreshes even when no items arrive.
                            if (limit || videos.size() != 0) {
                                shortVideoAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Passes the tapped item's fields, a 1-based position and the whole allVideos list to the
     * detail screen.
     */
    @Override
    public void onPlayClick(int position) {
        Log.i("sdf", "地址:" + shortVideos.get(position).path);
        Intent intent = new Intent(getContext(), NewShortDetailActivity.class);
        intent.putExtra("INNAME", shortVideos.get(position).title);
        intent.putExtra("INPATH", shortVideos.get(position).path);
        intent.putExtra("INPOSITION", position + 1);
        intent.putExtra("INSPTYPE", sortType);
        intent.putExtra("INID", typeId);
        intent.putExtra("xsad", shortVideos.get(position).source);
        intent.putExtra("INCOMENT", allVideos);
        intent.putExtra("INICONURL", shortVideos.get(position).cover);
        startActivity(intent);
    }

    @Override
    public void onShareClick(int position) {
    }

    /**
     * Runs after a 1.5 s delay and first serves items already in allVideos. It fetches from the
     * server only when fewer than six unshown items remain.
     */
    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, with 20 items in allVideos and loadedCount 5, items 5 to 9 are
                // shown and loadedCount becomes 10; with exactly five left, the strict comparison
                // falls to the else branch.
                if (loadedCount + 5 < allVideos.size()) {
                    for (int i = loadedCount; i < (loadedCount + 5); i++) {
                        shortVideos.add(allVideos.get(i));
                    }
                    loadedCount = loadedCount + 5;
                    shortVideoAdapter.notifyDataSetChanged();
                    nestListView.resetFooter();
                } else {
                    if (loadedCount > allVideos.size()) {
                        loadMoreData(true);
                    } else {
                        // For example, with 10 items in allVideos and loadedCount 5, items 5 to 9
                        // are shown, loadedCount becomes 10, and a further fetch starts.
                        for (int i = loadedCount; i < (allVideos.size()); i++) {
                            shortVideos.add(allVideos.get(i));
                        }
                        loadedCount = allVideos.size();
                        shortVideoAdapter.notifyDataSetChanged();
                        loadMoreData(false);
                    }
                }
                Log.i("adf", "position:" + loadedCount);
            }
        }, 1500);

    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 2000);

    }

    /**
     * Shows the loading layout and starts its animation; hideLoading undoes both.
     */
    private void showLoading() {
        loadingLayout.setVisibility(RelativeLayout.VISIBLE);
        loadingImage.startAnimation(pb);
    }

    private void hideLoading() {
        loadingLayout.setVisibility(RelativeLayout.INVISIBLE);
        loadingImage.clearAnimation();
    }
}
