/*
 * Shows a nested list of four hot-live categories built from local placeholder data, then sends
 * one background request for a video list whose result is only logged. initView has to run before
 * initData, because it creates the HTTP client and finds the list view. initData hands that list
 * view its adapter and then calls loadHotVideos, which uses the client. The categories list is
 * filled once in initData, and the request callback, which runs on an OkHttp worker thread, does
 * not change it or touch any view.
 */
package com.selnovan.newplayer.fragments;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.HotLiveAdapter;
import com.selnovan.newplayer.model.Album;
import com.selnovan.newplayer.model.Track;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.MyNestListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Second_ZBHot_Frg extends BaseFragment {
    private OkHttpClient httpClient;
    private MyNestListView listView;
    private HotLiveAdapter adapter;
    /**
     * One Album per category, handed to HotLiveAdapter in initData.
     */
    private List<Album> categories = new ArrayList<>();

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Index i picks both the category name and MediaCatalog.thumbnailUrls[i], so that array
        // needs at least four entries or the loop throws ArrayIndexOutOfBoundsException.
        String[] titlesss = new String[]{"乡野", "颜值", "游戏", "美食"};
        for (int i = 0; i < 4; i++) {
            Album bigModel = new Album();
            bigModel.name = titlesss[i];
            List<Track> smllList = new ArrayList<>();
            // Every category gets four identical tracks that reuse the category's thumbnail URL,
            // which is stored in imageUrl.
            for (int z = 0; z < 4; z++) {
                Track smallModel = new Track();
                smallModel.imageUrl = MediaCatalog.thumbnailUrls[i];
                smallModel.viewerCount = "300";
                smallModel.title = "啦啦啦啦啦";
                smllList.add(smallModel);
            }
            bigModel.songs=smllList;
            categories.add(bigModel);
        }

        adapter = new HotLiveAdapter(getContext(), categories);
        // The adapter is attached before loadHotVideos, so the placeholder categories are already
        // showing while the request runs.
        listView.setAdapter(adapter);
        loadHotVideos();

    }

    @Override
    protected void initView() {
        httpClient = new OkHttpClient();
        listView = (MyNestListView) rootView.findViewById(R.id.zb_hot_list);

    }

    @Override
    public int getLayoutId() {
        return R.layout.new_frg_zb_hot;
    }


    //获取数据
    public void loadHotVideos() {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "3");
            jsonObject.put("page", "0-10");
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
        formBody.add("page", "0-10");
        Request request = new Request.Builder().url("http://media.example/apigetvideo/getv").post(formBody.build()).build();

        Log.i("vvc", "地址:http://media.example/apigetvideo/getv");


        // enqueue returns at once; both callbacks run on an OkHttp background thread, so any view
        // change made from them would have to be posted to the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {

                Log.i("php", "==========onFailure:" + e.toString() + ",code:");

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A response body can be read only once, so it is kept in a string for both the
                // log and the parser.
                final String responseString = response.body().string();
                Log.i("php", "xxx:" + responseString);
                int code = response.code();
                Log.i("php", "responsecode:" + code);

                // Only successful (2xx) statuses go to the parser; every other status counts as
                // failure.
                if (response.isSuccessful()) {


                    // The response is parsed with the key "VBK3JKUIF" and each title is only
                    // logged; categories and the adapter stay as initData built them.
                    List<VideoItem> videoItems = JsonParser.parseVideoListByKey(responseString, "VBK3JKUIF");
                    for (int i = 0; i < videoItems.size(); i++) {
                        Log.i("php", "shortsp:" + videoItems.get(i).title);
                    }

                }

            }
        });


    }

}
