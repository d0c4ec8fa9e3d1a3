/*
 * Runs a keyword search and lists the results, fetching further 9-item pages on demand.
 * startSearch sets the progress bar and list visibility and calls doSearch, which saves the word,
 * bumps searchSeq, resets the page counter and posts a query for page 1. When SeachList calls
 * onRefresh, loadMore asks for the page in pageNum with the saved keyword and appends it, dropping
 * the result if a newer search began in the meantime. The OkHttp callbacks decrypt replies off the
 * UI thread and post every view and list change through handler. Tapping a result opens the detail
 * screen, or the login screen when the user is not logged in.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.VideoDetailActivity;
import com.selnovan.newplayer.adapter.SearchResultAdapter;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.SeachList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeachDetail_Frg extends BaseFragment implements SearchResultAdapter.OnItemClickListener, SeachList.SeachRefreshListener {
    private SeachList refreshList;
    private SearchResultAdapter adapter;
    private List<Program> movies = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance. Only the first startSearch in the process leaves
     * the progress bar and list as they are.
     */
    private static boolean firstLoad = true;
    private TextView emptyTip;
    private OkHttpClient httpClient;
    private String keyword;
    /**
     * Static and public, so it is shared across instances. Each new search clears it, and a loaded
     * page that comes back empty sets it.
     */
    public static boolean noMoreData = false;
    /**
     * The next page to request: 1 when a search starts, then one higher after each page that
     * arrives.
     */
    private int pageNum = 1;
    /**
     * Counts searches. loadMore captures it and compares it again later to discard pages that
     * belong to an older search.
     */
    private int searchSeq = 0;

    public static SeachDetail_Frg newInstance(String arg) {
        return new SeachDetail_Frg();
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Ten fixed entries fill movies before any search. The list is kept hidden, and doSearch
        // clears them when its results arrive.
        for (int i = 0; i < 10; i++) {
            Program movie = new Program();
            movie.startTime = "笑傲江湖之东方不败";
            movie.title = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1489391421&di=5402f987e50d090b531ab2f77f7d61d9&imgtype=jpg&er=1&src=http%3A%2F%2Fg.hiphotos.baidu.com%2Fbaike%2Fs%3D220%2Fsign%3D6f9a3777ce5c1038207ec9c08210931c%2Fcf1b9d16fdfaaf517514b6d2845494eef11f7ae3.jpg";
            movie.channel = "李连杰 林青霞 关之琳 李嘉欣 李子雄";
            movie.image = "1992";
            movies.add(movie);
        }
    }

    @Override
    protected void initView() {
        Log.i("zzx", "initView");
        refreshList = (SeachList) rootView.findViewById(R.id.seach_detail_list);
        refreshList.setOnRefreshListener(this);
        adapter = new SearchResultAdapter(getContext(), movies);
        refreshList.setAdapter(adapter);
        // Stays hidden until a search returns at least one item.
        refreshList.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.seach_pb);
        emptyTip = (TextView) rootView.findViewById(R.id.seach_nodata_tip);

        httpClient = new OkHttpClient();

    }


    @Override
    public int getLayoutId() {
        return R.layout.rel_seach_detail_frg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
                break;
        }
    }

    /**
     * Every call after the process's first shows the progress bar and hides the old results until
     * the reply comes.
     */
    public void startSearch(String word) {
        if (firstLoad) {
            firstLoad = false;
        } else {
            progressBar.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.INVISIBLE);
        }
        Log.i("zxc", "开始搜索");
        doSearch(word);
    }

    /**
     * 开始搜索
     */
    public void doSearch(String word) {
        // The word is saved so that loadMore can ask for later pages of the same search.
        keyword = word;
        // Bumping searchSeq makes any loadMore still in flight for the previous word drop its
        // page.
        searchSeq++;
        noMoreData = false;
        // Starts at page 1. The success handler raises it to 2, so the first loadMore asks for
        // items 10 to 18.
        pageNum = 1;
        JSONObject json = new JSONObject();
        try {
            json.put("word", word);
            json.put("page_size", "9");
            json.put("page_num", String.valueOf(pageNum));
            json.put("token", PrefsUtil.getString("TOKEN"));
            json.put("tokenid", PrefsUtil.getInt("TOKENID"));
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
                .url("http://media-api.example/api/vodsearch")
                .post(formBody.build())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The progress bar is hidden for every response, before the status is checked.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                final String content = response.body().string();
                // Status 500 opens the login screen with request code 469, which onActivityResult
                // only passes to the superclass. Any other failing status matches neither branch,
                // so only the progress bar is hidden.
                if (response.code() == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast("拉取数据失败,服务器错误,建议重新登录");
                            startActivityForResult(new Intent(getContext(), LoginActivity2.class), 469);
                        }
                    });
                } else if (response.isSuccessful()) {
                    final String plainText = AesCipher.decrypt(content.trim());
                    Log.i("vvc", "电影信息:" + plainText);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A new search replaces the whole list, including the ten entries from
                            // initData. An empty result shows emptyTip in place of the list.
                            movies.clear();
                            List<Program> data = new ArrayList<>();
                            data = JsonParser.parseRecommendList(plainText);
                            movies.addAll(data);
                            if (movies.size() != 0) {
                                refreshList.setVisibility(View.VISIBLE);
                                emptyTip.setVisibility(View.INVISIBLE);
                            } else {
                                emptyTip.setVisibility(View.VISIBLE);
                                refreshList.setVisibility(View.INVISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            pageNum++;
                        }
                    });
                }
            }
        });
    }


    /**
     * 加载更多的影片
     */
    private void loadMore() {
        // Captured when the request is built and checked against searchSeq once the page arrives.
        final int seq = searchSeq;
        JSONObject json = new JSONObject();
        Log.i("vvc", "num:" + pageNum);
        try {
            json.put("word", keyword);
            json.put("page_size", "9");
            json.put("page_num", String.valueOf(pageNum));
            json.put("token", PrefsUtil.getString("TOKEN"));
            json.put("tokenid", PrefsUtil.getInt("TOKENID"));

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
                .url("http://media-api.example/api/vodsearch")
                .post(formBody.build())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every outcome, failure included, calls resetLoading on the list and
                        // hides the progress bar.
                        refreshList.resetLoading();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList.resetLoading();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                final String content = response.body().string();
                if (response.code() == 500) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshList.resetLoading();
                            AppUtils.showToast("拉取数据失败,服务器错误,建议重新登录");
                        }
                    });
                } else if (response.isSuccessful()) {
                    final String plainText = AesCipher.decrypt(content.trim());
                    Log.i("vvc", "电影信息:" + plainText);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshList.resetLoading();
                            // If doSearch ran after this request was built, searchSeq no longer
                            // equals seq. The page is then dropped, and movies and pageNum stay as
                            // the new search set them.
                            if (seq != searchSeq) {
                                return;
                            }
                            List<Program> data = new ArrayList<>();
                            data = JsonParser.parseRecommendList(plainText);
                            // An empty page marks the end of results. It still passes through
                            // addAll, which adds nothing, and pageNum still advances.
                            if (data.size() == 0) {
                                noMoreData = true;
                            }
                            movies.addAll(data);
                            if (movies.size() != 0) {
                                refreshList.setVisibility(View.VISIBLE);
                                emptyTip.setVisibility(View.INVISIBLE);
                            } else {
                                emptyTip.setVisibility(View.VISIBLE);
                                refreshList.setVisibility(View.INVISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                            // Advanced only on success. For example, after page 2 arrives it
                            // becomes 3, so items 19 to 27 come next.
                            pageNum++;
                        }
                    });
                }
            }
        });
    }

    /**
     * Runnables posted by the OkHttp callbacks run on this handler's thread. A message with what
     * 100 hides the progress bar, redraws the adapter and shows the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                progressBar.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
                refreshList.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onItemClick(int id, String pic) {
        // When the user is not logged in, the login screen is started without a request code, so
        // returning from it does not open the detail screen.
        if (PrefsUtil.isLogin()) {
            Intent intent = new Intent(getContext(), VideoDetailActivity.class);
            intent.putExtra("INPIC", pic);
            intent.putExtra("INID", id);
            startActivity(intent);
        } else {
            startActivity(new Intent(getContext(), LoginActivity2.class));
        }
    }


    @Override
    public void onRefresh() {
        loadMore();
    }

}
