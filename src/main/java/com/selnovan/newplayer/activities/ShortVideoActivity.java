/*
 * Builds a tabbed screen of twelve short-video categories, each page a ShortFrgment in a ViewPager
 * linked to a TabLayout. initData runs three steps in order: fill titles, create pages and
 * adapter, then send one encrypted POST for videos. The request asks for type "0" and page "0-10",
 * and its reply is only decrypted and logged.
 */
package com.selnovan.newplayer.activities;

import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.ViewPagerAdapter;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.fragments.ShortFrgment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoActivity extends BaseActivity {

    private ViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;

    private TabLayout tabLayout;

    private List<String> titles = new ArrayList<>();

    private List<Fragment> fragments = new ArrayList<>();

    private OkHttpClient httpClient;

    /**
     * Created during field setup on the main thread, so it is bound to the main looper.
     * handleMessage only passes messages to super.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.rel_layout_shortview;
    }

    @Override
    protected void initViews() {
        httpClient = new OkHttpClient();
        viewPager = (ViewPager) findViewById(R.id.rel_short_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.rel_short_tabs);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        loadTitles();
        setupViewPager();
        loadVideos();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * List order sets tab order, and each title is also passed to its fragment.
     */
    private void loadTitles() {
        titles.add("搞笑");
        titles.add("美女");
        titles.add("新闻");
        titles.add("直播");
        titles.add("萌物");
        titles.add("八卦");
        titles.add("猎奇");
        titles.add("体育");
        titles.add("黑科技");
        titles.add("涨姿势");
        titles.add("二次元");
        titles.add("军武");
    }

    private void setupViewPager() {
        // Creates one fragment per title, so the titles and fragments lists stay index-aligned for
        // the adapter.
        for (int i = 0; i < titles.size(); i++) {
            ShortFrgment shortFrgment = ShortFrgment.newInstance(titles.get(i), this);
            fragments.add(shortFrgment);
        }
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager links tab selection and page swipes in both directions. The next call
        // rebuilds the tabs from the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }


    private void loadVideos() {
        requestVideos();
    }

    /**
     * Request payload {"type":"0","page":"0-10"} is AES-encrypted and sent as the form field msg.
     */
    public void requestVideos() {
        JSONObject object = new JSONObject();
        String s = null;
        try {
            object.put("type", "0");
            object.put("page", "0-10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            s = AesCipher.encrypt(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder requestBody = new FormEncodingBuilder();
        requestBody.add("msg", s);
        Request request = new Request.Builder()
                .url("http://videohub.example/apigetvideo/getv")
                .post(requestBody.build())
                .build();
        httpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Log.i("php", "==========onFailure:" + e.toString() + "," + "code:");
                        // Posts to the main thread through the handler. The runnable has an empty
                        // body.
                        ShortVideoActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The body is read once up front. Any status except 500 logs both the raw
                        // and decrypted text, and a 500 reply is dropped silently.
                        String data = response.body().string();
                        if (response.code() != 500) {
                            Log.i("php", "======原始数据========" + data);
                            Log.i("php", "解析之后的数据:" + AesCipher.decrypt(data));
                        }
                    }
                });
    }
}
