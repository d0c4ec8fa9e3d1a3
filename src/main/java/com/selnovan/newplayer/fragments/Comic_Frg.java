/*
 * Shows one category of videos as a three-column grid, loaded page by page from a remote list
 * service. The first page (12 items) replaces the list on pull-to-refresh and on first load, and
 * load-more appends pages of 6 that pageNum tracks. Each request is a JSON body encrypted with
 * AesCipher and sent as a form field. The reply is decrypted on OkHttp's worker thread, and the
 * list is then changed on handler's thread. Selecting an item opens the detail screen when logged
 * in, or the login screen with request code 329, whose result goes to resultListener.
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
import com.selnovan.newplayer.callback.Callback;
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

public class Comic_Frg extends BaseFragment implements CommonRecyAdp.ItemSelectListener ,XRecyclerView.LoadingListener{
    /**
     * The next page requested by load-more. Page 1 uses page_size 12 and load-more uses 6. With
     * offset = (page_num - 1) * page_size, page 3 of size 6 starts at item 13, right after page
     * 1's 12 items. Each instance keeps its own counter, and each loaded page
     * 1 sets it back to 3.
     */
    private int pageNum=3;
    private CommonRecyAdp adapter;
    /**
     * Its versionCode is sent as the request "id"; when null, loadData shows the error tip and
     * disables paging.
     */
    private Update category;
    /**
     * The adapter's backing list; it is only cleared and refilled in place.
     */
    private List<Program> comics = new ArrayList<>();
    private XRecyclerView recyclerView;
    private ProgressBar progressBar;
    private IntentListener resultListener;
    private Callback refreshInterface;
    /**
     * Created in initView and shared by both fetch methods.
     */
    private OkHttpClient httpClient;
    private boolean loaded = false;
    private ImageView errorTip;
    /**
     * Message 598 ends the load-more spinner; fetchNextPage sends it when the network call fails.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 598:
                    recyclerView.loadMoreComplete();
                    break;
            }
        }
    };
    /**
     * The first argument is unused; the category is stored directly in a field.
     */
    public static Comic_Frg newInstance(String ignored, Update c) {
        Comic_Frg frg = new Comic_Frg();
        frg.category = c;
        return frg;
    }

    @Override
    protected void initListener() {
        adapter.setItemSelectListener(this);
        // This anonymous listener drives paging: pull-to-refresh reloads page 1 and load-more
        // requests pageNum.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                fetchFirstPage();
            }

            @Override
            public void onLoadMore() {
                fetchNextPage();
            }
        });
        errorTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(refreshInterface!=null){
                    Log.i("zxc","listener不为空");

                }else{
                    Log.i("zxc","refershinter为空");

                }
            }
        });
    }

    @Override
    protected void initData(){
        // The adapter is created here, and initListener calls adapter.setItemSelectListener, so
        // initListener must run after this method.
        adapter = new CommonRecyAdp(getContext(), comics);
        // The span count of 3 matches the divider decoration's count below.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext(), 3));
        recyclerView.setLoadingMoreEnabled(true);
        loadData();
    }

    @Override
    protected void initView() {
        httpClient = new OkHttpClient();
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.comic_recy);
        progressBar = (ProgressBar) rootView.findViewById(R.id.comic_pb);
        errorTip = (ImageView) rootView.findViewById(R.id.comic_error_tip);
    }


    @Override
    public int getLayoutId() {
        return R.layout.rel_comic2_frg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 329 is the request code used by onItemSelected to launch login; the returned Intent
            // goes to resultListener only if one was set.
            case 329:
                if (resultListener != null) {
                    resultListener.handleIntent(data);
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // MyApplication.featureFlagOne is cleared the first time this fragment becomes visible
        // while the flag is set.
        if (getUserVisibleHint()&& MyApplication.featureFlagOne) {
            MyApplication.featureFlagOne = false;
        }
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // Demo entries appear after a 2000 ms delay, unless a real page has come by then.
        // animeTitles must be at least as long as bannerUrls, because both are indexed with the
        // same i.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (comics.isEmpty()) {
                    for (int i = 0; i < MediaCatalog.bannerUrls.length; i++) {
                        Program p = new Program();
                        p.title = MediaCatalog.bannerUrls[i];
                        p.startTime = MediaCatalog.animeTitles[i];
                        comics.add(p);
                    }
                }
                progressBar.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();

            }
        }, 2000);
    }


    private void loadData(){
        Log.i("zxc","-------loadData-------------");
        // Both fetch methods read category.versionCode, so with no category no request is made,
        // and pull and load-more are disabled so the list cannot trigger them.
        if(category!=null) {
            comics.clear();
            Log.i("pdd", "Comic:不为空");
            fetchFirstPage();
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);
            errorTip.setVisibility(View.INVISIBLE);

        }else{
            Log.i("pdd", "Comic:为空");
            progressBar.setVisibility(View.INVISIBLE);
            errorTip.setVisibility(View.VISIBLE);
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setLoadingMoreEnabled(false);
        }

    }


    public void fetchFirstPage(){
        // All values are sent as strings, and quedao comes from preferences; the whole JSON is
        // encrypted and posted as the form field "msg".
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",category.versionCode);
            Log.i("vvc","fenleiid:"+category.versionCode);
            jsonObject.put("page_size","12");
            jsonObject.put("page_num","1");
            jsonObject.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json=null;
        try {
            json= AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FormEncodingBuilder builder=new FormEncodingBuilder();
        builder.add("msg",json);
        Request.Builder s = new Request.Builder().url("http://vod.example/api/vodlist").post(builder.build());
        Request request =s.build();
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, so every view
        // change is posted to handler.
        httpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //停止刷新
                        recyclerView.refreshComplete();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read in full before the status is checked, on either path.
                final String body = response.body().string();

                // When the reply is not successful, the current list is kept and only the refresh
                // indicator stops.
                if(!response.isSuccessful()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //停止刷新
                            recyclerView.refreshComplete();
                            AppUtils.showToast("拉取數據失敗，服務器錯誤，建議重新登入");
                        }
                    });
                }else{
                    Log.i("php", "==============" + body);

                    // Decryption runs on the worker thread, and only the decrypted text is handed
                    // to the main-thread Runnable.
                    final String decrypted = AesCipher.decrypt(body);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //停止刷新
                            recyclerView.refreshComplete();
                            // Clearing and refilling happen in one Runnable before a single
                            // notify, so the grid never draws the cleared list on its own.
                            comics.clear();
                            pageNum = 3;
                            List<Program> fetched = new ArrayList<Program>();
                            fetched = JsonParser.parseVideoList(decrypted);
                            comics.addAll(fetched);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }


            }
        });

    }



    /**
     * Same request as fetchFirstPage, except page_size is 6 and page_num comes from pageNum; with
     * pageNum 3 the field is "3".
     */
    public void fetchNextPage(){
        Log.i("php","num:"+pageNum);

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",category.versionCode);
            jsonObject.put("page_size","6");
            jsonObject.put("page_num",String.valueOf(pageNum));
            jsonObject.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json=null;
        try {
            json= AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FormEncodingBuilder builder=new FormEncodingBuilder();
        builder.add("msg",json);
        Request.Builder s = new Request.Builder().url("http://vod.example/api/vodlist").post(builder.build());
        Request request =s.build();

        httpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request call, IOException e) {

                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                // Ends load-more through message 598 instead of a posted Runnable; the list and
                // pageNum are left unchanged.
                handler.sendEmptyMessage(598);

            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String body = response.body().string();

                if(!response.isSuccessful()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.loadMoreComplete();
                            AppUtils.showToast("拉取數據失敗，服務器錯誤，建議重新登入");
                        }
                    });
                }else{
                    Log.i("php", "==============" + body);

                    final String decrypted = AesCipher.decrypt(body);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Parsed items are appended after the existing ones, which keeps
                            // earlier pages in place.
                            List<Program> fetched = new ArrayList<Program>();
                            fetched = JsonParser.parseVideoList(decrypted);
                            comics.addAll(fetched);
                            adapter.notifyDataSetChanged();
                            recyclerView.loadMoreComplete();
                            // The counter advances only after results were appended. Failure or an
                            // error status leaves it unchanged, so the same page is requested next time.
                            pageNum++;
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onItemSelected(int id, String picurl) {
        // Logged in: the detail screen receives the item's id as INID and picture URL as INPIC.
        // Otherwise the login screen starts for result 329.
        if (PrefsUtil.isLogin()) {
            Intent intent = new Intent(getContext(), VideoDetailActivity2.class);
            intent.putExtra("INID", id);
            intent.putExtra("INPIC", picurl);
            startActivity(intent);
        } else {
            Intent i = new Intent(getContext(), LoginActivity2.class);
            startActivityForResult(i, 329);
        }
    }


    /**
     * These are not registered as the loading listener. The anonymous one from initListener
     * handles paging.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    public void setResultListener(IntentListener listener) {
        this.resultListener = listener;
    }



    /**
     * Stored only; in this class it is read just by the error tip's click handler, which logs
     * whether it is set.
     */
    public void setRefreshInterface(Callback refreshInterface){
        Log.i("vvs","setFrgRefreshInterface");
        this.refreshInterface=refreshInterface;
    }
}
