/*
 * Shows one category of programs as a three-column grid and fills it from an encrypted list
 * service. loadFirstPage and loadNextPage each build a JSON request, encrypt it with AesCipher,
 * post it as the form field msg, then decrypt and parse the reply with JsonParser. The first
 * replaces the list and the second appends to it. OkHttp delivers replies on worker threads, so
 * every change to items, the adapter or the views is posted through handler. The two loaders share
 * pageNum, and refreshCategoryState needs the views from initView and the adapter from initData
 * before it starts a load. Tapping an item opens its details for a logged-in user and otherwise
 * starts login, whose result is passed on to listener.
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
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.xrecyeview.XRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综艺界面
 */
public class Variety_Frg extends BaseFragment implements CommonRecyAdp.ItemSelectListener {

    /**
     * Each instance keeps its own; each loaded page 1 sets it back to 3. It starts at 3
     * because the first load asks for 12 items, which is pages 1 and 2 at the next-page size of 6
     * (2 × 6 = 12). Continuing therefore starts at page 3.
     */
    private int pageNum = 3;
    private XRecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Changed only inside Runnables posted to handler, and each change is followed by
     * notifyDataSetChanged on the adapter built over this list.
     */
    private List<Program> items = new ArrayList<>();
    private CommonRecyAdp adapter;
    private OkHttpClient httpClient;
    /**
     * Set only through newInstance, and its versionCode is the id sent in every request. When it
     * is null, refreshCategoryState shows errorTip and no request is made.
     */
    private Update category;
    private ImageView errorTip;
    /**
     * Receives the login result from onActivityResult; while it is unset, that result is dropped.
     */
    private IntentListener listener;

    /**
     * Used only to post Runnables to the Looper that was current when the fragment was
     * constructed; the overridden handleMessage adds nothing to the default.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Only the category is kept. A null category leaves the fragment showing the error image
     * instead of loading.
     */
    public static Variety_Frg newInstance(String title, Update updateCategory) {
        Variety_Frg fragment_tv_series = new Variety_Frg();
        fragment_tv_series.category = updateCategory;
        return fragment_tv_series;
    }

    @Override
    protected void initListener() {
        adapter.setItemSelectListener(this);
        // Pull to refresh reloads page 1 and replaces the list; scrolling to the end appends the
        // page at pageNum.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadFirstPage();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();

            }
        });
    }

    @Override
    protected void initData() {
        adapter = new CommonRecyAdp(getContext(), items);
        // Three columns, and the divider decoration is given the same count so its lines match the
        // grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext(), 3));
        refreshCategoryState();
    }

    @Override
    protected void initView() {
        httpClient = new OkHttpClient();
        progressBar = (ProgressBar) rootView.findViewById(R.id.variety_pb);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.variety_recy);
        errorTip = (ImageView) rootView.findViewById(R.id.variety_error_tip);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_variety2_frg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 329 is the request code onItemSelected uses when it launches the login screen. data may
        // be null if that screen finishes without setting a result.
        switch (requestCode) {
            case 329:
                if (listener != null)
                    listener.handleIntent(data);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible, featureFlagThree is cleared, so this check passes
        // once for each time the flag is set elsewhere.
        if (getUserVisibleHint()) {
            if (MyApplication.featureFlagThree) {
                MyApplication.featureFlagThree = false;
                if (progressBar != null) {

                }
            }
        }
    }

    @Override
    protected void lazyLoadData() {
        // The fallback is posted on the same handler as the network results, so it never runs at
        // the same time as a result being applied.
        super.lazyLoadData();
        // After 2000 ms, 21 entries fill the list if no real page has come by then. Both
        // MediaCatalog arrays need at least 21 elements, or the loop throws an index error.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
                if (items.isEmpty()) {
                    for (int i = 0; i < 21; i++) {
                        Program program = new Program();
                        program.title = MediaCatalog.movieTitles[i];
                        program.startTime = MediaCatalog.varietyTitles[i];
                        items.add(program);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, 2000);
    }

    /**
     * Dereferences progressBar, errorTip and recyclerView, so initView must have run first. It is
     * called from initData so the adapter exists before loadFirstPage's results are posted.
     */
    private void refreshCategoryState() {
        // Page 1 is requested before both gestures are switched on. Because the reply arrives
        // later, a short first page can still switch them off again.
        if (category != null) {
            items.clear();
            Log.i("pdd", "Variety:分类为空");
            loadFirstPage();
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);
        } else {
            // Without a category nothing is requested: the spinner gives way to the error image
            // and both gestures are disabled.
            Log.i("pdd", "Variety:分类为不空");
            progressBar.setVisibility(View.INVISIBLE);
            errorTip.setVisibility(View.VISIBLE);
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    /**
     * Requires a non-null category. Asks for page 1 with 12 items, which covers pages 1 and 2 at
     * the next-page size of 6. Errors while building or encrypting the request are only printed.
     */
    public void loadFirstPage() {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", category.versionCode);
            object.put("page_size", "12");
            object.put("page_num", "1");
            object.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = null;
        try {
            json = AesCipher.encrypt(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("msg", json);
        Request request = new Request.Builder()
                .url("http://media.example/api/vodlist")
                .post(formBody.build())
                .build();
        // enqueue runs the callbacks on OkHttp worker threads, which is why every view update
        // below goes through handler.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure only stops the refresh indicator; the list keeps whatever it
                // held.
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.refreshComplete();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read into a string before the status is checked, and it is used only
                // on success.
                final String data = response.body().string();
                // Any status but a successful one counts as a server error. Only a successful
                // body is decrypted and parsed as a list.
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.refreshComplete();
                            AppUtils.showToast("拉取數據失敗，服務器錯誤，建議重新登入");
                        }
                    });
                } else {
                    Log.i("php", "==============" + data);
                    // Decryption happens on the worker thread; only parsing and the list update
                    // run on the handler thread.
                    final String decrypt = AesCipher.decrypt(data);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.refreshComplete();
                            // The list is emptied before the check, so the parsed page replaces
                            // the old contents. If the page holds fewer than 9 items, pull
                            // refresh and load-more are both switched off.
                            items.clear();
                            pageNum = 3;
                            List<Program> items_temp = new ArrayList<>();
                            items_temp = JsonParser.parseVideoList(decrypt);
                            items.addAll(items_temp);
                            adapter.notifyDataSetChanged();
                            // For example, a category with 8 items gives 8 < 9 and leaves both
                            // gestures off. A full page of 12 keeps them as refreshCategoryState
                            // set them.
                            if (items.size() < 9) {
                                recyclerView.setPullRefreshEnabled(false);
                                recyclerView.setLoadingMoreEnabled(false);
                            }
                        }
                    });

                }

            }
        });
    }

    /**
     * Sends the same request as loadFirstPage, but with page_size 6 and page_num taken from
     * pageNum, and appends the reply. After a 12-item first load, the first call asks for page 3,
     * which is items 13 to 18, and pageNum then becomes 4.
     */
    public void loadNextPage() {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", category.versionCode);
            Log.i("vvc", "fenleiid:" + category.versionName);
            object.put("page_size", "6");
            // Uses this instance's counter, so the first next-page request asks for page 3 with
            // 6 items.
            object.put("page_num", String.valueOf(pageNum));
            object.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = null;
        try {
            json = AesCipher.encrypt(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("msg", json);
        Request request = new Request.Builder()
                .url("http://media.example/api/vodlist")
                .post(formBody.build())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only ends the load-more indicator; items and pageNum stay as they were.
                        recyclerView.loadMoreComplete();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String data = response.body().string();
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.loadMoreComplete();
                            AppUtils.showToast("拉取數據失敗，服務器錯誤，建議重新登入");
                        }
                    });
                } else {
                    Log.i("php", "==============" + data);
                    final String decrypt = AesCipher.decrypt(data);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is cleared and the gestures are left alone here. An empty
                            // page adds nothing but still advances pageNum.
                            List<Program> items_temp = new ArrayList<>();
                            items_temp = JsonParser.parseVideoList(decrypt);
                            items.addAll(items_temp);
                            adapter.notifyDataSetChanged();
                            recyclerView.loadMoreComplete();
                            // Advanced only after a successful response is appended. A failed or
                            // error request leaves it unchanged, so the next attempt asks for the
                            // same page.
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
            startActivityForResult(new Intent(getContext(), LoginActivity2.class), 329);
        }
    }

    public void setListener(IntentListener listener) {
        // Replaces any earlier listener; passing null makes onActivityResult drop the login
        // result.
        this.listener = listener;
    }
}
