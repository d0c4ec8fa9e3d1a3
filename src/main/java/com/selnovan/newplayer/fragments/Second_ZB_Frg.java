/*
 * Shows a grid of live rooms that switches between two sources on each load. One source is a type
 * 3 video list parsed straight from the API; the other is a type 12 request whose first returned
 * URL is fetched to get a live list. Every successful load replaces allItems, copies its first ten
 * entries into shownItems (which backs the adapter) and records the source in shownMode.
 * onLoadMore then copies further entries from allItems six at a time. Network callbacks reach the
 * views only through handler.post. A tapped item opens one of two detail screens, chosen by
 * shownMode, and receives the full allItems list with the position.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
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
import com.selnovan.newplayer.activities.NewZBDetailActivity;
import com.selnovan.newplayer.activities.NewZBDetailActivity2;
import com.selnovan.newplayer.adapter.RoomGridAdapter2;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.NewGridList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Second_ZB_Frg extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, NewGridList.GridLoadMoreListener {

    private OkHttpClient httpClient;
    private NewGridList gridList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<VideoItem> shownItems = new ArrayList<>();   //显示的list  从allitmes过来
    private ArrayList<VideoItem> allItems = new ArrayList<>();  //保存着的所有
    private ArrayList<String> titles = new ArrayList<>();

    private RoomGridAdapter2 adapter;
    private RelativeLayout loadingLayout;
    private int loadThreshold = 60;

    /**
     * Created on the thread that builds the fragment, the main thread, so runnables posted from
     * OkHttp callbacks run where views may be touched; handleMessage adds nothing of its own.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Number of entries placed in shownItems by the last full load, at most 10.
     */
    private int visibleCount;
    /**
     * Starts at 1 so the first switchAndLoad flips it to 0 and requests type 3 first.
     */
    private int mode = 1;  // 0  3   1  12
    // Source of the data currently in the grid; same values as mode.
    private int shownMode;


    private Animation loadingAnimation;

    private ImageView loadingImage;
    private RelativeLayout errorLayout, startLoadingLayout;

    /**
     * Setting mode here changes which source the first switchAndLoad picks: mode 0 becomes 1 and
     * loads type 12 first, mode 1 becomes 0 and loads type 3.
     */
    public static Second_ZB_Frg newInstance(String title, int mode) {
        Second_ZB_Frg dFragment = new Second_ZB_Frg();
        dFragment.mode = mode;
        return dFragment;
    }

    @Override
    protected void initListener() {

        gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Defaults to NewZBDetailActivity, which also stays in place for any shownMode
                // other than 0 or 1.
                Intent intent = new Intent(getContext(), NewZBDetailActivity.class);

                // shownMode reflects the most recent successful load, so the target screen matches
                // the data currently in the grid.
                if (shownMode == 0) {
                    intent.setClass(getContext(), NewZBDetailActivity2.class);
                } else if (shownMode == 1) {
                    intent.setClass(getContext(), NewZBDetailActivity.class);
                }
                // position indexes shownItems, and shownItems is always a prefix of allItems (both
                // loads and onLoadMore fill it from the start of allItems), so the same index
                // finds the tapped item in the full list sent along.
                intent.putExtra("position", position);
                intent.putExtra("INCOMENT", allItems);  //传递的是所有的
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter reads shownItems, so every later change edits that list in place and calls
        // notifyDataSetChanged instead of replacing the list.
        adapter = new RoomGridAdapter2(getContext(), shownItems);
        gridList.setAdapter(adapter);

        // Hands this fragment to the grid as the load-more receiver, handled in onLoadMore.
        gridList.setZBGridLoadMore(this);

        // First load; with the default mode of 1 this requests type 3.
        switchAndLoad();

    }

    @Override
    protected void initView() {
        httpClient = new OkHttpClient();
        // The linear interpolator keeps the start-up spinner's animation at an even rate.
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pb);
        loadingAnimation.setInterpolator(new LinearInterpolator());

        gridList = (NewGridList) rootView.findViewById(R.id.zb_list);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.zbload);

        startLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.zb_start_loading_rel);


        errorLayout = (RelativeLayout) rootView.findViewById(R.id.zb_error_rel);

        loadingImage = (ImageView) rootView.findViewById(R.id.zb_startloading_img);


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_zbswipe_ly);
        swipeRefreshLayout.setColorSchemeResources(R.color.market_adp, R.color.market_red);
        swipeRefreshLayout.setOnRefreshListener(this);
        showLoading(); //开始的时候


    }

    @Override
    public int getLayoutId() {
        return R.layout.new_frg_zb;
    }

    @Override
    public void onLoadMore() {
        Log.i("afd", "执行了zbloadmore");


        if (shownItems.size() < allItems.size()) {  //剩余的是不是能凑足6个 可以else 加载所有剩余的
            // Adds six more when more than six remain, otherwise everything left. With 10 shown of
            // 20, 16 < 20, so items 10 to 15 are added. With 10 shown of 13, 16 < 13 fails and
            // items 10 to 12 are added. Exactly six left takes the else branch and adds the same
            // six.
            if (shownItems.size() + 6 < allItems.size()) {
                int size = shownItems.size();
                for (int i = size; i < size + 6; i++) {
                    shownItems.add(allItems.get(i));
                }
            } else {
                int size = shownItems.size();
                for (int i = size; i < allItems.size(); i++) {
                    shownItems.add(allItems.get(i));
                }
            }
        } else {
            AppUtils.showToast("当前没有更多");
        }

        // Reset runs on every path, including when nothing was added.
        gridList.resetLoadMore();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onRefresh() {
        // Each pull switches to the other source, so refreshing alternates between type 3 and type
        // 12 instead of reloading the current one.
        switchAndLoad();
        // The refresh indicator is stopped after a fixed 2000 ms, whether or not the request has
        // finished.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000L);
    }

    private void showLoading() {
        startLoadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
    }

    private void hideLoading() {
        startLoadingLayout.setVisibility(View.INVISIBLE);
        loadingImage.clearAnimation();
    }

    private void switchAndLoad() {
        // Toggles mode between 0 and 1: 1 becomes 2 and wraps to 0, 0 becomes 1, -1 becomes 0; a
        // value below -1 passed to newInstance stays negative after the increment and matches
        // neither branch.
        mode++;
        if (mode >= 2) {
            mode = 0;
        }

        if (mode == 0) {
            loadType3();
        } else if (mode == 1) {
            loadType12();
        }
    }

    private void loadType3() {
        // Uses its own local client rather than the httpClient field.
        OkHttpClient httpClient = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "3");
            jsonObject.put("page", "0-100");
            jsonObject.put("token", PrefsUtil.getString("TOKEN"));
            jsonObject.put("tokenid", PrefsUtil.getInt("TOKENID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody.create(JSON, jsonObject.toString());


        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("type", "3");
        formBody.add("page", "0-50");
        Request request = new Request.Builder().url("http://media.example/apigetvideo/getv").post(formBody.build()).build();

        Log.i("vvc", "地址:http://media.example/apigetvideo/getv");


        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {

                Log.i("php", "==========onFailure:" + e.toString() + ",code:");

                // On a network failure the spinners are cleared and load-more is reset, but the
                // grid keeps its previous items and errorLayout stays as it was.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        hideLoading();
                        gridList.resetLoadMore();
                    }
                });


            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String responseString = response.body().string();
                Log.i("zb", "xxx:" + responseString);
                int code = response.code();
                Log.i("php", "responsecode:" + code);

                // Only successful (2xx) statuses are parsed as a list; every other status counts as
                // failure.
                if (!response.isSuccessful()) {  //失败
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            hideLoading();
                            gridList.resetLoadMore();
                        }
                    });

                } else {


                    // Parsing happens on the background thread; only the finished list is handed
                    // to the main thread.
                    final List<VideoItem> videos = JsonParser.parseFileInfoList(responseString);
                    Log.i("php", "zb:" + videos.size());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Both lists are cleared and refilled in the same main-thread
                            // runnable, so shownItems never holds items from a different load than
                            // allItems.
                            allItems.clear();
                            shownItems.clear();

                            allItems.addAll(videos);
                            shownMode = 0;

                            // Shows at most the first ten: 25 results give 10 shown and 15 left
                            // for onLoadMore; 4 results show all 4.
                            if (videos.size() >= 10) {
                                for (int i = 0; i < 10; i++) {
                                    shownItems.add(videos.get(i));
                                    adapter.notifyDataSetChanged();
                                }
                                visibleCount = 10;
                            } else {
                                for (int i = 0; i < videos.size(); i++) {
                                    shownItems.add(videos.get(i));
                                    adapter.notifyDataSetChanged();
                                }
                                visibleCount = videos.size();
                            }


                            titles.clear();
                            for (int i = 0; i < videos.size(); i++) {
                                titles.add(videos.get(i).title);
                            }

                            //隐藏加载动画
                            hideLoading();

                            // The error state is cleared first, so a non-empty result always shows
                            // the grid; an empty one swaps the grid for errorLayout.
                            gridList.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                            if (videos.size() == 0) { //没数据
                                //显示error的

                                gridList.setVisibility(View.INVISIBLE);
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            }
        });
    }


    private void loadType12() {
        OkHttpClient httpClient = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "3");
            jsonObject.put("page", "0-100");
            jsonObject.put("token", PrefsUtil.getString("TOKEN"));
            jsonObject.put("tokenid", PrefsUtil.getInt("TOKENID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody.create(JSON, jsonObject.toString());


        FormEncodingBuilder formBody = new FormEncodingBuilder();
        // Same endpoint as loadType3 but with type 12; the reply is read as a list of URLs, not
        // videos.
        formBody.add("type", "12");
        formBody.add("page", "0-50");
        Request request = new Request.Builder().url("http://media.example/apigetvideo/getv").post(formBody.build()).build();

        Log.i("vvc", "地址:http://media.example/apigetvideo/getv");


        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {

                Log.i("php", "==========onFailure:" + e.toString() + ",code:");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        hideLoading();
                        gridList.resetLoadMore();
                    }
                });


            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String responseString = response.body().string();
                Log.i("zb", "xxx:" + responseString);
                int code = response.code();
                Log.i("php", "responsecode:" + code);

                if (!response.isSuccessful()) {  //失败
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            hideLoading();
                            gridList.resetLoadMore();
                        }
                    });

                } else {


                    // Only the first URL of this list is used.
                    final List<String> urls = JsonParser.parseUrlList(responseString);


                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // An empty URL list ends the chain here without any change to the
                            // views.
                            if (urls.size() > 0) {
                                String url = urls.get(0);
                                // loadFromUrl only enqueues its request, so calling it from the
                                // main thread does not block it.
                                loadFromUrl(url);
                            }

                        }
                    });


                }

            }
        });
    }


    /**
     * Fetches the given URL with a plain GET. If the JSON reply has errno "0", the grid's data is
     * replaced with the parsed live list and shownMode is set to 1.
     */
    private void loadFromUrl(String domain) {


        OkHttpClient client = new OkHttpClient();


        Request d = new Request.Builder()
                .url(domain)
                .build();

        client.newCall(d).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        gridList.resetLoadMore();
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String responseString = response.body().string();
                Log.i("zb", "xxx:" + responseString);
                int code = response.code();
                Log.i("php", "responsecode:" + code);


                // JSON parsing for this source happens inside the posted runnable, on the main
                // thread, unlike loadType3.
                if (response.isSuccessful()) {  //解析成功

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);

                                // getString converts a numeric errno to text, so 0 and "0" both
                                // pass; a missing errno throws JSONException, which the catch
                                // below handles with the views left as they were.
                                String errno = jsonObject.getString("errno");
                                if (!errno.equals("0")) {   //请求失败
                                    // Already on the main thread, so this nested post only defers
                                    // the reset to a later pass of the message loop.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingLayout.setVisibility(View.GONE);
                                            hideLoading();
                                            gridList.resetLoadMore();
                                        }
                                    });

                                } else {

                                    List<VideoItem> videos = JsonParser.parseLiveList(responseString);


                                    new ArrayList<>();

                                    allItems.clear();
                                    allItems.addAll(videos);
                                    // Marks the data as the type 12 source, so clicks open
                                    // NewZBDetailActivity.
                                    shownMode = 1;

                                    shownItems.clear();

                                    if (videos.size() >= 10) {
                                        for (int i = 0; i < 10; i++) {
                                            shownItems.add(videos.get(i));
                                            adapter.notifyDataSetChanged();
                                        }
                                        visibleCount = 10;
                                    } else {
                                        for (int i = 0; i < videos.size(); i++) {
                                            shownItems.add(videos.get(i));
                                            adapter.notifyDataSetChanged();
                                        }
                                        visibleCount = videos.size();
                                    }


                                    titles.clear();
                                    for (int i = 0; i < videos.size(); i++) {
                                        titles.add(videos.get(i).title);
                                    }

                                    //隐藏加载动画
                                    hideLoading();

                                    gridList.setVisibility(View.VISIBLE);
                                    errorLayout.setVisibility(View.GONE);
                                    if (videos.size() == 0) { //没数据
                                        //显示error的

                                        gridList.setVisibility(View.INVISIBLE);
                                        errorLayout.setVisibility(View.VISIBLE);
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    });


                } else {
                    // A non-2xx status goes through the same failure handling as a network error,
                    // with an IOException naming the code, e.g. "HTTP 404".
                    onFailure(response.request(), new IOException("HTTP " + code));
                }


            }
        });


    }


}
