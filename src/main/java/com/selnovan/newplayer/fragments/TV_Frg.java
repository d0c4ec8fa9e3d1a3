/*
 * Shows one category's videos in a three-column XRecyclerView grid with pull-to-refresh and
 * load-more. With a category, initData clears the list and calls loadFirstPage, which asks for
 * page 1 at 12 items; loadNextPage then asks for 6-item pages starting at page 3. Both loaders
 * send their JSON parameters encrypted in the form field "msg" and decrypt the reply on the OkHttp
 * thread. They post parsing and list updates to handler, so items and the adapter change only on
 * its looper. Without a category, both gestures are disabled and an error image is shown. Tapping
 * a video opens its details when the user is logged in, or otherwise the login screen under
 * request code 329, whose result is handed to listener.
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

public class TV_Frg extends BaseFragment implements CommonRecyAdp.ItemSelectListener {
    private XRecyclerView recyclerView;
    /**
     * The adapter holds this same list, so each change is followed by notifyDataSetChanged.
     */
    private List<Program> items = new ArrayList<>();
    private CommonRecyAdp adapter;
    private ProgressBar progressBar;
    private ImageView errorTip;
    private OkHttpClient httpClient;
    /**
     * Null when ShouYe_Frg had no category for this tab. Both loaders read category.versionCode,
     * so they are reached only after updateLoadState has found it non-null and enabled refresh and
     * load-more.
     */
    private Update category;
    /**
     * Each loaded page 1 sets it back to 3. It starts at 3
     * because the first request takes 12 items with page size 12 (items 1–12). With page size 6,
     * page 3 is then items 13–18.
     */
    private int pageNumber = 3;
    /**
     * ShouYe_Frg sets itself here and forwards these intents to its own host listener.
     */
    private IntentListener listener;

    public static TV_Frg newInstance(String title,Update category){
        TV_Frg frg = new TV_Frg();
        frg.category = category;
        return frg;
    }

    @Override
    protected void initListener() {
        // The adapter is created in initData, so initData must run before this method.
        adapter.setItemSelectListener(this);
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
        // With three columns, the 12-item first page fills four rows and each 6-item page fills
        // two.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext(),3));
        // Decides from category whether to start loading or to show the error state.
        updateLoadState();
    }

    @Override
    protected void initView() {
        progressBar = (ProgressBar)rootView.findViewById(R.id.tv2_pb);
        recyclerView = (XRecyclerView)rootView.findViewById(R.id.tv_recy);
        errorTip = (ImageView)rootView.findViewById(R.id.tv2_error_tip);
        httpClient = new OkHttpClient();
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_tv2_frg;
    }

    /*这个方法决定了是否对用户可见，在ViewPager中当切换到某个Fragment时，这个方法会回调
    不管它有没有在前台，所以要做可见性判断*/
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
            // MyApplication.featureFlagTwo is a global flag that is cleared here, so the item
            // count is logged on the first visible switch after the flag is set and not again.
            if(MyApplication.featureFlagTwo){
                Log.i("ccv","dataTV_Frg长度:"+items.size());
                MyApplication.featureFlagTwo =false;
            }
        }
    }

    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // Placeholder items appear after 2000 ms, unless a real page has come by then.
        // tvSeriesTitles must be at least as long as galleryUrls, since both use the same index.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(progressBar!=null){
                    progressBar.setVisibility(View.INVISIBLE);
                }
                // The check runs when the delay ends, so a first page that arrived sooner is kept
                // and no placeholders are added.
                if(items.isEmpty()){
                    for(int i=0;i<MediaCatalog.galleryUrls.length;i++){
                        Program video = new Program();
                        video.title = MediaCatalog.galleryUrls[i];
                        video.startTime = MediaCatalog.tvSeriesTitles[i];
                        items.add(video);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        },2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // 329 is the code onItemSelected uses to open the login screen, so this forwards that
            // screen's result intent.
            case 329:
                if(listener!=null){
                    listener.handleIntent(data);
                }
                break;
        }
    }

    private void updateLoadState(){
        if(category!=null){
            items.clear();
            Log.i("pdd","tv:分类为空");
            loadFirstPage();
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);
        }else {
            Log.i("pdd","tv:分类不为空");
            progressBar.setVisibility(View.INVISIBLE);
            errorTip.setVisibility(View.VISIBLE);
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setLoadingMoreEnabled(false);
        }
    }

    /**
     * Also serves as the pull-to-refresh handler. Asks for the first 12 items of
     * category.versionCode.
     */
    public void loadFirstPage(){
        JSONObject jo = new JSONObject();
        try {
            // The id is sent as a number, and the page values as strings.
            jo.put("id",category.versionCode);//影片分類id
            jo.put("page_size","12");//每頁12項
            jo.put("page_num","1");//第一頁
            // The stored "QUEDAO" preference value goes with every request as quedao.
            jo.put("quedao",PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encodemsg = null;
        try {
            encodemsg = AesCipher.encrypt(jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("msg",encodemsg);
        Request request = new Request.Builder()
                .url("http://vod-service.example/api/vodlist")
                .post(formBody.build())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure only stops the refresh spinner. The list keeps its items and
                // pageNumber is unchanged.
                Log.i("php","==========onFailure:"+e.toString()+",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.refreshComplete();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String checkstr = response.body().string();
                // A non-2xx status stops the spinner and shows a toast, and the list is left as it
                // was.
                if(!response.isSuccessful()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.refreshComplete();
                            AppUtils.showToast("拉取數據失敗，服務器錯誤，建議重新登入");
                        }
                    });

                }else {
                    // Only a successful response code is decrypted and parsed.
                    Log.i("php","=============="+checkstr);
                    // Decryption runs on the OkHttp thread. The text is final so that the posted
                    // runnable can use it.
                    final String decodestr = AesCipher.decrypt(checkstr);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A refresh replaces the list contents and starts load-more again at
                            // page 3.
                            items.clear();
                            pageNumber = 3;
                            List<Program> videos = new ArrayList<>();
                            // The list returned by parseVideoList replaces the empty one made just
                            // above, and its items are appended after the clear.
                            videos = JsonParser.parseVideoList(decodestr);
                            items.addAll(videos);
                            adapter.notifyDataSetChanged();
                            recyclerView.refreshComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts to the looper of the thread that creates the fragment. Both loaders and lazyLoadData
     * use it, so list and view changes do not run on OkHttp threads.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * pos and url come from the adapter and go to the detail screen as the INID and INPIC extras.
     */
    @Override
    public void onItemSelected(int pos, String url) {
        if(PrefsUtil.isLogin()){
            Intent intent = new Intent(getContext(), VideoDetailActivity2.class);
            intent.putExtra("INID",pos);
            intent.putExtra("INPIC",url);
            startActivity(intent);
        }else {
            // Without a login the detail screen is not opened. The login screen's result comes
            // back through onActivityResult under 329.
            startActivityForResult(new Intent(getContext(), LoginActivity2.class),329);
        }
    }

    /**
     * Appends one 6-item page per call. Page n covers items 6(n−1)+1 to 6n, so after page 3 the
     * next call asks for page 4, which is items 19–24.
     */
    public void loadNextPage(){
        Log.i("vvc","fenleiid:"+category.versionCode);
        JSONObject jo = new JSONObject();
        try {
            jo.put("id",category.versionCode);//影片分類id
            jo.put("page_size","6");//每頁6項
            jo.put("page_num",String.valueOf(pageNumber));//第几頁
            jo.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encodemsg = null;
        try {
            encodemsg = AesCipher.encrypt(jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("msg",encodemsg);
        Request request = new Request.Builder()
                .url("http://vod-service.example/api/vodlist")
                .post(formBody.build())
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failure only ends the load-more spinner.
                Log.i("php","==========onFailure:"+e.toString()+",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.loadMoreComplete();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String checkstr = response.body().string();
                if(!response.isSuccessful()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.loadMoreComplete();
                            AppUtils.showToast("拉取數據失敗，服務器錯誤，建議重新登入");
                        }
                    });
                }else {
                    Log.i("php","=============="+checkstr);
                    final String decodestr = AesCipher.decrypt(checkstr);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<Program> videos = new ArrayList<>();
                            videos = JsonParser.parseVideoList(decodestr);
                            // New items go after the existing ones, because the list is not
                            // cleared here.
                            items.addAll(videos);
                            adapter.notifyDataSetChanged();
                            recyclerView.loadMoreComplete();
                            // The page advances only after a successful response has been
                            // handled. A failure or an error status leaves the same page to be
                            // requested again.
                            pageNumber++;
                        }
                    });
                }
            }
        });
    }

    /**
     * ShouYe_Frg passes itself here when it builds the pages.
     */
    public void setListener(IntentListener listener) {
        this.listener = listener;
    }
}
