/*
 * Shows one category's programs in a three-column grid with pull-to-refresh and load-more. Each
 * action puts a JSON query through AesCipher.encrypt and posts it with OkHttp as the msg form
 * field to the same list endpoint. The reply is decrypted on OkHttp's callback thread, and
 * parsing, list changes and the end of loading are posted through handler. refreshData replaces
 * videoList and resets pageNum, while loadMore appends to the list and advances the counter, so
 * the two share that state. Tapping an item opens the detail screen when logged in, or else a
 * login screen whose result goes to the listener given to setCallback.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.VideoDetailActivity2;
import com.selnovan.newplayer.adapter.CommonRecyAdp;
import com.selnovan.newplayer.adapter.DividerGridItemDecoration;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.callback.IntentListener;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.model.Update;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.xrecyeview.XRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Movie_Frg extends BaseFragment implements CommonRecyAdp.ItemSelectListener {

    /**
     * Set only by newInstance. Its versionCode is sent as the id of every list query, and when it
     * is null initList turns the list's gestures off.
     */
    private Update category;
    private List<Program> videoList = new ArrayList<>();
    private ProgressBar progressBar;
    private ImageView errorTip;
    private CommonRecyAdp adapter;
    private OkHttpClient httpClient;
    private XRecyclerView recyclerView;
    // a refresh loads 12 items, so loading more in pages of 6 goes on at page 3
    private int pageNum = 3;
    private IntentListener listener;


    /**
     * Bound to the looper of the thread that constructs the fragment. The OkHttp callbacks use it
     * only to post Runnables that touch views, videoList and adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public static Movie_Frg newInstance(String arg, Update category) {
        Movie_Frg frg = new Movie_Frg();
        frg.category = category;
        return frg;
    }

    @Override
    protected void initListener() {
        // adapter is created in initData, so this must run after initData or it throws
        // NullPointerException.
        adapter.setItemSelectListener(this);
    }

    @Override
    protected void initData() {
        // Pull-down reloads page 1 and reaching the end fetches the next page. Both gestures are
        // switched on or off in initList depending on category.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        adapter = new CommonRecyAdp(getContext(), videoList);
        // Three columns match the divider decoration below, and the page sizes of 12 and 6 fill 4
        // and 2 full rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext(), 3));
        // Runs last because the request it may start ends in callbacks that use adapter and
        // recyclerView, which are set above.
        initList();
    }

    @Override
    protected void initView() {
        // httpClient and the views are created here, so initView must come before initData, whose
        // initList may send a request at once.
        httpClient = new OkHttpClient();
        progressBar = (ProgressBar) rootView.findViewById(R.id.movie_pb);
        errorTip = (ImageView) rootView.findViewById(R.id.movie_error_tip);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.movie_recy);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_movie2_frg;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("zxc", "movie是不是第一次:" + MyApplication.featureFlagFour);
        if (getUserVisibleHint()) {
            if (MyApplication.featureFlagFour) {
            }
        }
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 329:
                // listener stays null until setCallback is called, and in that case the login
                // result is dropped.
                if (listener != null) {
                    listener.handleIntent(data);
                }
                break;
        }
    }

    private void initList() {
        // refreshData and loadMore read category.versionCode, so with no category both gestures
        // are disabled and the error image replaces the progress bar.
        if (category != null) {
            Log.i("pdd", "movie:分类不空");
            videoList.clear();
            refreshData();
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);
        } else {
            Log.i("pdd", "Variety:分类为不空");
            progressBar.setVisibility(View.INVISIBLE);
            errorTip.setVisibility(View.VISIBLE);
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setLoadingMoreEnabled(false);
        }
    }


    /**
     * Asks for page 1 with 12 items. category must be non-null, because its versionCode is read
     * before anything is sent.
     */
    public void refreshData() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", category.versionCode);
            json.put("page_size", "12");
            json.put("page_num", "1");
            json.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cipher = null;
        try {
            cipher = AesCipher.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("msg", cipher);
        Request request = new Request.Builder()
                .url("http://media-api.example/api/vodlist")
                .post(formBody.build())
                .build();
        // enqueue returns at once and the Callback runs later on an OkHttp worker thread, which is
        // why every view change below goes through handler.post.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // refreshComplete is called on a network failure too, so the refresh
                        // started by the gesture is always ended. videoList is left untouched.
                        recyclerView.refreshComplete();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read here, before the status check and off the UI thread. An OkHttp
                // body can be read only once.
                final String content = response.body().string();
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.refreshComplete();
                            AppUtils.showToast("拉取數據失敗，服務器錯誤，建議重新登入");
                        }
                    });
                } else {
                    Log.i("php", "==============" + content);
                    // Decryption stays on the worker thread, and only the plaintext is captured by
                    // the UI Runnable.
                    final String plainText = AesCipher.decrypt(content);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoList.clear();
                            // Resetting to 3 makes the next loadMore ask for items 13 to 18, right
                            // after the 12 just loaded.
                            pageNum = 3;
                            List<Program> data = new ArrayList<>();
                            data = JsonParser.parseVideoList(plainText);
                            videoList.addAll(data);
                            adapter.notifyDataSetChanged();
                            recyclerView.refreshComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Appends the next 6-item page of the same category. It uses pageNum as it stands when the
     * request is built and advances it only once a page arrives.
     */
    public void loadMore() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", category.versionCode);
            json.put("page_size", "6");
            json.put("page_num", String.valueOf(pageNum));
            json.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String cipher = null;
        try {
            cipher = AesCipher.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("msg", cipher);
        Request request = new Request.Builder()
                .url("http://media-api.example/api/vodlist")
                .post(formBody.build())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure pageNum keeps its value, so the next load-more asks for the
                        // same page again.
                        recyclerView.loadMoreComplete();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String content = response.body().string();
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.loadMoreComplete();
                            AppUtils.showToast("拉取數據失敗，服務器錯誤，建議重新登入");
                        }
                    });
                } else {
                    Log.i("php", "==============" + content);
                    final String plainText = AesCipher.decrypt(content);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            List<Program> data = new ArrayList<>();
                            data = JsonParser.parseVideoList(plainText);
                            videoList.addAll(data);
                            adapter.notifyDataSetChanged();
                            recyclerView.loadMoreComplete();
                            // Advanced only after a successful page. For example, it goes from 3
                            // to 4, so the following call asks for items 19 to 24.
                            pageNum++;
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onItemSelected(int id, String pic) {
        if (PrefsUtil.isLogin()) {
            Intent intent = new Intent(getContext(), VideoDetailActivity2.class);
            intent.putExtra("INID", id);
            intent.putExtra("INPIC", pic);
            startActivity(intent);
        } else {
            // Request code 329 ties the login result to onActivityResult, which forwards the
            // returned intent to listener.
            startActivityForResult(new Intent(getContext(), LoginActivity2.class), 329);
        }
    }

    public void setCallback(IntentListener listener) {
        this.listener = listener;
    }
}
