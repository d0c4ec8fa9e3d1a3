/*
 * Builds a home-screen fragment with a banner, an article list and four single-row grids, filled
 * partly from fixed MediaCatalog arrays and partly from four asynchronous requests started in
 * initData. findViews, called from initView, assigns every view that initData and initListener
 * use, so it has to run first. OkHttp callbacks run off the UI thread and post their view work
 * through the fragment's handler. Parsed results go into shared lists (shortDetails, liveDetails,
 * liveUrls, infoItems, bannerItems), which the click listeners later read or pass to detail
 * activities. The destroyed flag, set in onDestroy, stops some callbacks from touching views after
 * teardown.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.bumptech.glide.Glide;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.NewSecondActivity;
import com.selnovan.newplayer.activities.NewShortActivty;
import com.selnovan.newplayer.activities.NewShortDetailActivity;
import com.selnovan.newplayer.activities.NewZBActivity;
import com.selnovan.newplayer.activities.NewZBDetailActivity;
import com.selnovan.newplayer.activities.RootActivity2;
import com.selnovan.newplayer.activities.VideoDetailActivity;
import com.selnovan.newplayer.adapter.ArticleListAdapter;
import com.selnovan.newplayer.adapter.ChannelListAdapter;
import com.selnovan.newplayer.adapter.NewsAdapter;
import com.selnovan.newplayer.adapter.NewsListAdapter;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.model.ArticleItem;
import com.selnovan.newplayer.model.Channel;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.model.Tag;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.HttpManager;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.MyGridView;
import com.selnovan.newplayer.weight.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Second_Shouye extends BaseFragment {
    private TextView infoTab, articleTab, pictureTab, liveTab, videoTab;
    private MyListView articleList;
    private MyGridView infoGrid, videoGrid, liveGrid, pictureGrid;
    /**
     * Banner entries: name is what the banner loads as an image, color is the caption and count is
     * the id sent as INID on click. Seeded by fillBannerItems, replaced by the loadInfoList
     * callback and appended to by loadHomeIndex.
     */
    private List<Tag> bannerItems = new ArrayList<>();
    private List<ArticleItem> articleItems, pictureItems;
    private List<ArticleItem> videoItems, liveItems;

    private List<ArticleItem> infoItems;
    private ArticleListAdapter articleAdapter;
    private NewsAdapter infoAdapter;

    private NewsListAdapter videoAdapter;
    private ChannelListAdapter liveAdapter;

    private ChannelListAdapter pictureAdapter;

    private ImageView qrImage;

    /**
     * Every item parsed by loadVideoList, passed whole as INCOMENT on a video click, while only
     * the first six become cells; repeated loads append rather than replace.
     */
    private ArrayList<VideoItem> shortDetails = new ArrayList<>();
    /**
     * Every item parsed by loadLiveList, sent as INCOMENT together with liveUrls and the clicked
     * position.
     */
    private ArrayList<VideoItem> liveDetails = new ArrayList<>();

    /**
     * Path of every parsed live item, in the same order as liveDetails, so the grid position also
     * indexes this list.
     */
    private ArrayList<String> liveUrls = new ArrayList<>();

    /**
     * Set in onDestroy; the banner and home-index callbacks check it before any work, the live
     * callback only before building its grid.
     */
    private boolean destroyed = false;


    @Override
    public int getLayoutId() {
        return R.layout.new_frg_shouye;
    }

    /**
     * Registers one ClickHandler on the five tab headers and the QR image, plus item handlers on
     * three grids; every view used here comes from findViews.
     */
    @Override
    protected void initListener() {
        ClickHandler clickHandler = new ClickHandler();
        infoTab.setOnClickListener(clickHandler);
        articleTab.setOnClickListener(clickHandler);
        pictureTab.setOnClickListener(clickHandler);
        liveTab.setOnClickListener(clickHandler);
        videoTab.setOnClickListener(clickHandler);
        qrImage.setOnClickListener(clickHandler);

        liveGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The live grid shows the first items of liveDetails in order, so the clicked
                // position is a valid index into both the URL list and the detail list sent here.
                Intent intent3 = new Intent(getContext(), NewZBDetailActivity.class);
                intent3.putExtra("position", position);
                intent3.putStringArrayListExtra("urls", liveUrls);
                intent3.putExtra("INCOMENT", liveDetails);
                startActivity(intent3);
            }
        });

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // videoItems holds the first six entries of shortDetails in the same order, so
                // position maps to the matching detail entry.
                ArticleItem channel = videoItems.get(position);
                Intent intent2 = new Intent(getContext(), NewShortDetailActivity.class);
                intent2.putExtra("INNAME",channel.name);
                intent2.putExtra("INPATH",channel.path);
                intent2.putExtra("INSPTYPE","VAP4BFE3U");
                intent2.putExtra("INID", 0);
                intent2.putExtra("xsad", channel.extra);
                // INPOSITION is the cell position plus two, e.g. the first cell sends 2 and the
                // third sends 4; INID is always 0 here.
                intent2.putExtra("INPOSITION",position+2);
                intent2.putExtra("INCOMENT",shortDetails);
                // Only the first image URL is sent, and only when the item has at least one.
                if(channel.imageUrls!=null && channel.imageUrls.size()>=1) {
                    intent2.putExtra("INICONURL",channel.imageUrls.get(0));
                }
                startActivity(intent2);

            }
        });

        infoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logged-in users open the detail screen for the clicked item's id; anyone else is
                // sent to the login screen with request code 329 instead.
                if (PrefsUtil.isLogin()) {
                    ArticleItem article = infoItems.get(position);
                    Intent intent4 = new Intent(getContext(), VideoDetailActivity.class);
                    intent4.putExtra("INID",article.id);
                    if(article.imageUrls!=null && article.imageUrls.size()>=1) {
                        intent4.putExtra("INPIC",article.imageUrls.get(0));
                    }
                    startActivity(intent4);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity2.class);
                    startActivityForResult(intent, 329);
                }
            }
        });
    }

    /**
     * The three lists are created before the requests because the callbacks append to them, and
     * loadHomeIndex clears infoItems as soon as it is called. Banner content depends on arrival
     * order: loadInfoList clears bannerItems and then builds the banner, whereas loadHomeIndex
     * only appends, and its flashes appear only if they arrive before that clear.
     */
    @Override
    protected void initData() {
        liveItems = new ArrayList<>();
        videoItems = new ArrayList<>();
        infoItems = new ArrayList<>();
        loadInfoList();
        loadHomeIndex();
        loadVideoList();
        loadLiveList();
        initArticleList();
        initPictureGrid();
    }

    @Override
    protected void initView() {
        // fillBannerItems touches no views, so it can run before findViews.
        fillBannerItems();
        findViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Each view lookup here must succeed for the layout from getLayoutId, because the other
     * methods dereference these fields without null checks.
     */
    private void findViews() {
        infoTab = rootView.findViewById(R.id.new_frg_shouye_zixun);
        infoGrid = rootView.findViewById(R.id.new_frg_shouye_zixun_grid);

        videoTab = rootView.findViewById(R.id.new_frg_shouye_yingshi);
        videoGrid = rootView.findViewById(R.id.new_frg_shouye_yingshi_grid);

        liveTab = rootView.findViewById(R.id.new_frg_shouye_zhibo);
        liveGrid = rootView.findViewById(R.id.new_frg_shouye_zhibo_grid);

        pictureTab = rootView.findViewById(R.id.new_frg_shouye_tupian);
        pictureGrid = rootView.findViewById(R.id.new_frg_shouye_tupian_grid);

        articleTab = rootView.findViewById(R.id.new_frg_shouye_wenzhang);
        articleList = rootView.findViewById(R.id.new_frg_shouye_wenzhang_list);
        qrImage = (ImageView) rootView.findViewById(R.id.new_root_qr);

    }

    /**
     * Seeds three entries from the first three gallery URLs with counts 10, 11 and 12, so
     * MediaCatalog.galleryUrls must hold at least three entries.
     */
    private void fillBannerItems() {
        for (int i = 0; i < 3; i++) {
            Tag tag = new Tag();
            tag.name = MediaCatalog.galleryUrls[i];
            tag.color = "好看真好看";
            tag.count = 10 + i;
            bannerItems.add(tag);
        }
    }

    /**
     * Called only from the loadInfoList callback, after bannerItems has been refilled, so the
     * banner appears only once that request succeeds.
     */
    private void initBanner() {
        BGABanner banner = rootView.findViewById(R.id.new_frg_shouye_banner);
        banner.setDelegate(new BGABanner.Delegate<CardView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, CardView itemView, String model, int position) {
                // Mirrors the guard before setData: with fewer than three entries no data was set.
                // Only three models are supplied, so position stays between 0 and 2.
                if (bannerItems == null || bannerItems.size() < 3) return;
                if (PrefsUtil.isLogin()) {
                    Tag tag = bannerItems.get(position);

                    Intent intent4 = new Intent(getContext(), VideoDetailActivity.class);
                    // tag.count serves as the detail id and tag.name as the picture URL.
                    intent4.putExtra("INID", tag.count);
                    intent4.putExtra("INPIC", tag.name);
                    startActivity(intent4);

                } else {
                    Intent intent = new Intent(getContext(), LoginActivity2.class);
                    startActivity(intent);
                }
            }
        });
        banner.setAdapter(new BGABanner.Adapter<CardView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, CardView itemView, String model, int position) {
                Log.i("vvc", model);
                ImageView target = itemView.findViewById(R.id.sdv_item_fresco_content);
                // Glide.with(fragment) ties the image load to this fragment's lifecycle; a failed
                // load shows fail_img instead.
                Glide.with(Second_Shouye.this)
                        .load(model).error(R.drawable.fail_img).into(target);
            }
        });
        // The first list gives the models (image URLs) and the second the tip texts (the color
        // fields); only the first three entries are shown, even when more are present.
        if (bannerItems.size() >= 3)
            banner.setData(R.layout.rel_home_frecso_item, Arrays.asList(bannerItems.get(0).name, bannerItems.get(1).name, bannerItems.get(2).name), Arrays.asList(bannerItems.get(0).color, bannerItems.get(1).color, bannerItems.get(2).color));
    }

    /**
     * Six fixed cells from the catalog titles and thumbnails, so featuredTitles and thumbnailUrls
     * each need at least six entries.
     */
    private void initPictureGrid() {
        pictureItems = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ArticleItem item = new ArticleItem();
            item.title = MediaCatalog.featuredTitles[i];
            List<String> imgList = new ArrayList<>();
            imgList.add(MediaCatalog.thumbnailUrls[i]);
            item.imageUrls = imgList;
            pictureItems.add(item);
        }
        pictureAdapter = new ChannelListAdapter(getContext(), pictureItems);

        setupGrid(pictureGrid, pictureItems, 3, pictureAdapter, -30);
    }

    //布置网格
    private void setupGrid(GridView videoGrid, List list, int num, BaseAdapter adapter, int delta) {
        // Places every item in one row: column width w = clickCount / num + delta, and grid width
        // = item count × w. E.g. clickCount 1000, num 3, delta -30 gives 333 - 30 = 303 (integer
        // division), and six items make the grid 1818 wide. An empty list gives a width of 0.
        int w = AppUtils.clickCount / num + delta;
        int width = list.size() * w;
        // LinearLayout.LayoutParams is used, so this sizing assumes the grid sits inside a
        // LinearLayout.
        videoGrid.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));

        videoGrid.setColumnWidth(w);
        // NO_STRETCH keeps each column exactly w wide, so the row matches the width set above.
        videoGrid.setStretchMode(GridView.NO_STRETCH);

        // One column per item is what keeps everything on a single row.
        videoGrid.setNumColumns(list.size());
        videoGrid.setAdapter(adapter);
    }

    /**
     * Three fixed articles built from the first three anime titles, each with the same three
     * bannerUrls images and fixed counts of 30 and 40; nothing here is fetched.
     */
    private void initArticleList() {
        articleItems = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ArticleItem item = new ArticleItem();
            item.title = MediaCatalog.animeTitles[i];
            item.commentCount = "30";
            item.viewCount = "40";
            List<String> imgList = new ArrayList<>();
            for (int j = 0; j < 3; j++) {
                imgList.add(MediaCatalog.bannerUrls[j]);
            }
            item.imageUrls = imgList;
            articleItems.add(item);
        }
        articleAdapter = new ArticleListAdapter(getContext(), articleItems);
        articleList.setAdapter(articleAdapter);
    }


    /**
     * Requests videos asynchronously and turns up to the first six parsed items into cells of a
     * grid sized with num 2 and delta 100.
     */
    private void loadVideoList() {
        OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("type", "1");
            json.put("page", "0-6");
            json.put("token", PrefsUtil.getString("TOKEN"));
            json.put("tokenid", PrefsUtil.getInt("TOKENID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = null;
        try {
            msg = AesCipher.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
        // The request carries only these two form fields, type 0 and page 0-15.
        formBodyBuilder.add("type", "0");
        formBodyBuilder.add("page", "0-" + 15);
        RequestBody formBody = formBodyBuilder.build();

        final Request request = new Request.Builder().url("http://media-host.example/apigetvideo/getv")
                .post(formBody)
                .build();
        Log.i("vvc", "地址:" + "http://media-host.example/apigetvideo/getv");
        // enqueue runs the call on an OkHttp worker thread, so both callbacks run off the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request arg0, IOException arg1) {
                Log.i("php", "==========onFailure:" + arg1.toString() + ",code:");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String xxx = response.body().string();
                Log.i("php", "xxx:" + xxx);
                int responsecode = response.code();
                Log.i("php", "responsecode:" + responsecode);
                // Only status 500 is dropped; any other status still has its body parsed.
                if (responsecode == 500) {
                    return;
                }

                final List<VideoItem> items = JsonParser.parseVideoListByKey(xxx, "VAP4BFE3U");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread. All parsed items go to shortDetails, but
                        // at most six become cells, e.g. 15 items give 15 details and 6 cells.
                        shortDetails.addAll(items);
                        // Both branches build identical cells; the first stops at six, and the
                        // second takes every item when fewer than six arrive.
                        if (items.size() >= 6) {
                            for (int i = 0; i < 6; i++) {
                                VideoItem item = items.get(i);
                                final ArticleItem channel = new ArticleItem();
                                List<String> imgList = new ArrayList<>();
                                imgList.add(item.cover);
                                channel.imageUrls = imgList;
                                channel.name = item.title;
                                channel.path = item.path;
                                channel.time = item.publishTime;
                                channel.extra = item.source;
                                videoItems.add(channel);
                                Log.i("sdf","prtime:"+item.publishTime);
                            }
                        } else {
                            for (int i = 0; i < items.size(); i++) {
                                VideoItem item = items.get(i);
                                final ArticleItem channel = new ArticleItem();
                                List<String> imgList = new ArrayList<>();
                                imgList.add(item.cover);
                                channel.imageUrls = imgList;
                                channel.name = item.title;
                                channel.path = item.path;
                                channel.time = item.publishTime;
                                channel.extra = item.source;
                                videoItems.add(channel);
                                Log.i("sdf","prtime:"+item.publishTime);
                            }
                        }

                        // Built with the application context, unlike the other grids, which use
                        // getContext().
                        videoAdapter = new NewsListAdapter(MyApplication.getAppContext(), videoItems);
                        setupGrid(videoGrid, videoItems, 2, videoAdapter, 100);
                    }
                });

            }
        });
    }

    /**
     * Picks one of four category ids at random, asks for page 1 with four items, sends the
     * AES-encrypted JSON as the single msg form field, and rebuilds the banner from the decrypted
     * reply.
     */
    private void loadInfoList() {
        int[] types = {102, 106, 101, 104};
        // nextInt(4) yields 0 to 3, which is always a valid index into types.
        int x = new Random().nextInt(4);
        if (x >= types.length) x = 3;


        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("id", types[x]);
            json.put("page_size", "4");
            json.put("page_num", "1");
            json.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = null;
        try {
            msg = AesCipher.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
        // The whole encrypted JSON travels as this one form field.
        formBodyBuilder.add("msg", msg);
        RequestBody formBody = formBodyBuilder.build();

        final Request request = new Request.Builder().url("http://media-host.example/api/vodlist")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request arg0, IOException arg1) {
                Log.i("php", "==========onFailure:" + arg1.toString() + ",code:");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String xxx = response.body().string();
                if (!response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    Log.i("php", "==============" + xxx);
                    // Decryption happens on the worker thread; only the list and view updates are
                    // posted.
                    final String data = AesCipher.decrypt(xxx);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips all work once the fragment is destroyed, because initBanner
                            // reads rootView.
                            if (destroyed) {
                                return;
                            }
                            // Clearing drops the seeded entries and any flashes that loadHomeIndex
                            // has already appended, so the banner shows only this reply's
                            // programs.
                            bannerItems.clear();
                            List<ArticleItem> list = new ArrayList<>();
                            final List<Program> programs = JsonParser.parseVideoList(data);
                            for (int i = 0; i < programs.size(); i++) {
                                Program program = programs.get(i);
                                Tag tag = new Tag();
                                // Each program maps to a banner entry: index becomes the click id,
                                // startTime the caption, and title the image that the banner
                                // loads.
                                tag.count = program.index;
                                tag.color = program.startTime;
                                tag.name = program.title;
                                bannerItems.add(tag);
                            }
                            // initBanner sets data only when at least three programs came back.
                            initBanner();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the home index through HttpManager, decrypts it, appends its flashes to bannerItems,
     * and fills the info grid from the results of at most two categories.
     */
    private void loadHomeIndex() {
        // Cleared because this method only appends; initData creates the list just before calling
        // it.
        infoItems.clear();
        HttpManager.get("http://media-host.example/api/index", new HttpManager.ResponseCallback<String>() {
            @Override
            public void onFailure2(Request request, Exception e) {
                Log.i("zxc", "e:" + e.toString());
            }

            @Override
            public void onSuccess(String response) {
                if (destroyed) {
                    return;
                }
                Log.i("zxc", "hand:" + response);
                final String str = AesCipher.decrypt(response);
                try {
                    // An empty decrypted string returns before the grid is built.
                    if (TextUtils.isEmpty(str)) {
                        return;
                    }
                    // Expects a d object holding categories, flashes and cnt. Any missing key
                    // throws JSONException, which ends parsing but still falls through to build
                    // the grid with the items gathered so far.
                    JSONObject jsonObject = (new JSONObject(str)).getJSONObject("d");
                    JSONArray categories = jsonObject.getJSONArray("categories"); //目录
                    JSONArray flashes = jsonObject.getJSONArray("flashes");

                    for (int i = 0; i < flashes.length(); i++) {
                        Tag item = new Tag();
                        JSONObject object = flashes.getJSONObject(i);
                        item.name = object.getString("img");
                        item.color = object.getString("ttl");
                        // Each flash's id is read from the nested url.val.id.
                        item.count = object.getJSONObject("url").getJSONObject("val").getInt("id");
                        bannerItems.add(item);
                    }

                    JSONArray array = jsonObject.getJSONArray("cnt");
                    // Takes one or two categories: a length of 1 gives 1, 2 gives 2, and 3 or more
                    // is capped at 2, e.g. five categories use only the first two.
                    int size = array.length() >= 3 ? 2 : array.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject object = array.getJSONObject(i);
                        Channel channel = new Channel();
                        channel.name = object.getString("category");
                        channel.icon = "最新最快最好看的";
                        List<ArticleItem> list = new ArrayList<>();
                        JSONArray results = object.getJSONArray("results");
                        for (int j = 0; j < results.length(); j++) {
                            final JSONObject item = results.getJSONObject(j);
                            Program program = new Program();
                            // img, ttl, des and the nested url.val.id go into the program and are
                            // then copied into an info cell as image, title, description and id.
                            program.title = item.getString("img");
                            Log.i("zxc", "url:" + program.title);
                            program.startTime = item.getString("ttl");
                            program.description = item.getString("des");
                            program.index = item.getJSONObject("url").getJSONObject("val").getInt("id");

                            ArticleItem channel2 = new ArticleItem();
                            List<String> imgList = new ArrayList<>();
                            imgList.add(program.title);
                            channel2.imageUrls = imgList;
                            channel2.id = program.index;
                            channel2.title = program.startTime;
                            channel2.description = program.description;
                            infoItems.add(channel2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after a parse error as well, so a partial list still becomes a grid sized
                // with num 3 and delta -10.
                infoAdapter = new NewsAdapter(getContext(), infoItems);
                setupGrid(infoGrid, infoItems, 3, infoAdapter, -10);
            }
        });
    }

    /**
     * Posts type 3 with page 0-50 to the same endpoint as loadVideoList, keeps every parsed item
     * and path for the detail screen, and shows at most six cells.
     */
    private void loadLiveList() {
        OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        try {
            json.put("type", "3");
            json.put("page", "0-100");
            json.put("token", PrefsUtil.getString("TOKEN"));
            json.put("tokenid", PrefsUtil.getInt("TOKENID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = null;
        try {
            msg = AesCipher.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, json.toString());
        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
        formBodyBuilder.add("type", "3");
        formBodyBuilder.add("page", "0-50");
        RequestBody formBody = formBodyBuilder.build();

        final Request request = new Request.Builder().url("http://media-host.example/apigetvideo/getv")
                .post(formBody)
                .build();
        Log.i("vvc", "地址:" + "http://media-host.example/apigetvideo/getv");
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request arg0, IOException arg1) {
                Log.i("php", "==========onFailure:" + arg1.toString() + ",code:");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String xxx = response.body().string();
                Log.i("zb", "xxx:" + xxx);
                int responsecode = response.code();
                Log.i("php", "responsecode:" + responsecode);
                // As in loadVideoList, only status 500 stops processing.
                if (responsecode == 500) {
                    return;
                }

                // Uses parseFileInfoList, not the key-based parser used for the video grid.
                final List<VideoItem> items = JsonParser.parseFileInfoList(xxx);
                Log.i("php", "zb:" + items.size());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // liveDetails and liveUrls take every item while the grid gets at most
                        // six, e.g. 20 items give 20 details, 20 URLs and 6 cells.
                        liveDetails.addAll(items);

                        if (items.size() >= 6) {
                            for (int i = 0; i < 6; i++) {
                                VideoItem item = items.get(i);
                                final ArticleItem channel = new ArticleItem();
                                List<String> imgList = new ArrayList<>();
                                imgList.add(item.cover);
                                channel.imageUrls = imgList;
                                channel.title = item.title;
                                channel.path = item.path;
                                liveItems.add(channel);
                            }
                        } else {
                            for (int i = 0; i < items.size(); i++) {
                                VideoItem item = items.get(i);
                                final ArticleItem channel = new ArticleItem();
                                List<String> imgList = new ArrayList<>();
                                imgList.add(item.cover);
                                channel.imageUrls = imgList;
                                channel.title = item.title;
                                channel.path = item.path;
                                liveItems.add(channel);
                            }
                        }


                        // Paths are collected in parse order, so liveUrls stays index-aligned with
                        // liveDetails.
                        for (int i = 0; i < items.size(); i++) {
                            VideoItem item = items.get(i);
                            liveUrls.add(item.path);
                        }  //设置好了接口URLs

                        // Checked only after the lists are filled, so just the adapter and grid
                        // work is skipped once the fragment is destroyed.
                        if (destroyed) {
                            return;
                        }
                        liveAdapter = new ChannelListAdapter(getContext(), liveItems);
                        setupGrid(liveGrid, liveItems, 3, liveAdapter, -30);
                    }
                });

            }
        });
    }


    /**
     * Routes the four tab header ids with cases to their listing activities and the QR image to
     * the QrClickListener; the picture tab has no case and its clicks fall to default.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.new_root_qr:
                    // Only notifies when a listener has been set.
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                    break;
                case R.id.new_frg_shouye_zixun:
                    startActivity(new Intent(getContext(), RootActivity2.class));
                    break;
                case R.id.new_frg_shouye_yingshi:
                    startActivity(new Intent(getContext(), NewShortActivty.class));
                    break;
                case R.id.new_frg_shouye_zhibo:
                    startActivity(new Intent(getContext(), NewZBActivity.class));
                    break;

                case R.id.new_frg_shouye_wenzhang:

                    startActivity(new Intent(getContext(), NewSecondActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives QR image clicks through ClickHandler.
     */
    private QrClickListener clickListener;

    public interface QrClickListener {
        void onClick();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * callbacks use it only through post, so their runnables run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
