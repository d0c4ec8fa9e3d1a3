/*
 * Builds the home screen: a tab bar over a ViewPager that holds a main page and four category
 * pages, plus search and clear buttons whose taps go to an ActionListener set by the host
 * activity. On start it fetches an encrypted index from the server, decrypts it and fills three
 * lists: categories for the four category tabs, banners for the carousel and movie sections for
 * the main page. OkHttp callbacks run off the main thread, so the lists are filled there and each
 * view change is posted through handler. Each path ends in setupViewPager, which builds the pages
 * from whatever was parsed. Intents that the pages report are passed up to the same
 * ActionListener.
 */
package com.selnovan.newplayer.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.RootActivity3;
import com.selnovan.newplayer.adapter.MainRecyAdapter;
import com.selnovan.newplayer.adapter.ViewPagerAdapter;
import com.selnovan.newplayer.callback.Callback;
import com.selnovan.newplayer.callback.IntentListener;
import com.selnovan.newplayer.model.Channel;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.model.Tag;
import com.selnovan.newplayer.model.Update;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *首页分类界面的实现
 */
public class ShouYe_Frg extends BaseFragment2 implements IntentListener, Callback, Main_Frg.MoreClickListener {
    /**
     * Five pages are added in the same order as the tab titles, the categories in list order, so
     * "more" on the main page's section i opens tab i+1. Both lists go to ViewPagerAdapter together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String>  tabTitles = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;
    private ImageView clearButton;
    private ImageView searchButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog loadingDialog;
    private RootActivity3 activity;
    private ProgressBar progressBar;
    /**
     * Holds the sections parsed from "cnt" that have at least one movie, and is handed to the main
     * page.
     */
    private List<Channel> movieSections = new ArrayList<>();
    /**
     * Holds the carousel entries parsed from "flashes", handed to the main page together with
     * movieSections.
     */
    private List<Tag> banners = new ArrayList<>();
    private int selectedIndex = 0;
    private int selectedTab = 0;
    /**
     * Holds the categories parsed from "categories". A successful parse replaces the whole list,
     * and categoryAt reads it by index to give each category tab its Update.
     */
    private List<Update> categories = new ArrayList<>();
    private OkHttpClient httpClient;
    /**
     * The host callback from setListener. The click handler checks it for null, but handleIntent
     * calls it directly, so it must be set before any page reports an intent.
     */
    private ActionListener listener;

    @Override
    protected void initListener() {
        // One handler serves both buttons and tells them apart by view id.
        ClickHandler listener = new ClickHandler();
        searchButton.setOnClickListener(listener);
        clearButton.setOnClickListener(listener);
    }

    @Override
    protected void initData() {
        // The titles are added before either branch runs, because setupViewPager hands tabTitles
        // to the adapter in both cases.
        addTabTitles();
        // Without a network the pager is built at once with empty pages. With one,
        // fetchHomeData's callbacks build it.
        if(!AppUtils.isNetworkAvailable()){
            setupViewPager();
        }else {
            showLoadingAndFetch();
        }
    }

    @Override
    protected void initView() {
        httpClient = new OkHttpClient();
        clearButton = (ImageView)rootView.findViewById(R.id.rel_shouyefrg_celan);
        searchButton = (ImageView)rootView.findViewById(R.id.rel_shouyefrg_seach);
        viewPager = (ViewPager)rootView.findViewById(R.id.rel_shouyefrg_viewpager);
        tabLayout = (TabLayout)rootView.findViewById(R.id.rel_shouyefrg_tabs);
        progressBar = (ProgressBar) rootView.findViewById(R.id.rel_shouyefrg_pb);
        // The dialog is built from the activity field, which only newInstance sets, so the
        // fragment must be created through newInstance before its views are set up.
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage("加载中");
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_shouye_frg;
    }

    /**
     * Adds five titles, one for each page that setupViewPager adds and in the same order: the main
     * page first, then the four category pages.
     */
    private void addTabTitles(){
        tabTitles.add("熱門");
        tabTitles.add("喜劇");
        tabTitles.add("動作");
        tabTitles.add("愛情");
        tabTitles.add("動畫");
    }

    /**
     * Returns null instead of throwing when the list is shorter than the index. With two
     * categories, categoryAt(2) and categoryAt(3) both return null.
     */
    private Update categoryAt(int i){
        return i < categories.size() ? categories.get(i) : null;
    }

    /**
     * The dialog is shown before the request starts. Each outcome handled in fetchHomeData
     * dismisses it, either directly or through setupViewPager.
     */
    private void showLoadingAndFetch(){
        loadingDialog.show();
        fetchHomeData();
    }

    /**
     * Runs at once from initData when offline, or later from a fetch callback. Each run creates
     * five new page fragments and a new adapter from the lists held at that moment.
     */
    private void setupViewPager(){
        // Clearing first keeps a second run from appending five more pages after the first five,
        // which would no longer line up with the five titles.
        fragments.clear();
        Log.i("vvs","initViewPager");
        Main_Frg mainFragment = Main_Frg.newInstance("主页",banners,this.movieSections);
        mainFragment.setLoginListener((Main_Frg.MoreClickListener) this);
        Comic_Frg comicFrg;
        Movie_Frg movieFrg;
        Variety_Frg varietyFrg;
        TV_Frg tvFrg;

        // An empty list gives all four category pages a null category. This happens offline, after
        // a failed fetch, or when no category was parsed.
        if(categories.size()==0){
            comicFrg = Comic_Frg.newInstance("喜剧",null);
            movieFrg = Movie_Frg.newInstance("动作",null);
            varietyFrg = Variety_Frg.newInstance("爱情",null);
            tvFrg = TV_Frg.newInstance("动画",null);
        }else {
            // Otherwise a tab whose category did not arrive gets null. They fill the
            // tabs in list order: index 2 goes to tvFrg, added before varietyFrg.
            comicFrg = Comic_Frg.newInstance("喜剧",categoryAt(0));
            movieFrg = Movie_Frg.newInstance("动作",categoryAt(1));
            varietyFrg = Variety_Frg.newInstance("爱情",categoryAt(3));
            tvFrg = TV_Frg.newInstance("动画",categoryAt(2));
        }
        comicFrg.setRefreshInterface(this);
        // Each page reports back to this fragment. The main page gets both the more-click listener
        // and the intent listener.
        mainFragment.setListener((IntentListener) this);
        comicFrg.setResultListener(this);
        movieFrg.setCallback(this);
        tvFrg.setListener(this);
        varietyFrg.setListener(this);

        // The order of adding fixes each page's pager index: main 0, comic 1, movie 2, TV 3,
        // variety 4.
        fragments.add(mainFragment);
        fragments.add(comicFrg);
        fragments.add(movieFrg);
        fragments.add(tvFrg);
        fragments.add(varietyFrg);
        pagerAdapter = new ViewPagerAdapter(activity.getSupportFragmentManager(),tabTitles,fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager makes the tabs follow the pager and take their titles from its pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Each rebuild shows the main page first.
        viewPager.setCurrentItem(0);
        // Dismissing here covers the paths that only call setupViewPager, such as a 500 status or
        // a payload code other than 200.
        loadingDialog.dismiss();
    }

    public void onItemClick(int categoryPosition, int videoPosition) {

    }

    @Override
    public void onMoreClick(int position) {
        // position is a pager index, so it must be within 0 to 4. The switch is animated.
        viewPager.setCurrentItem(position,true);
    }

    /**
     * Pages call this with intents they receive, and it forwards them unchanged to the host
     * listener.
     */
    @Override
    public void handleIntent(Intent intent) {
        listener.handleIntent(intent);
    }

    /**
     * Taps made while no listener is set are ignored.
     */
    class ClickHandler implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rel_shouyefrg_celan:
                    if(listener!=null){
                        listener.onClearClicked();
                    }
                    break;
                case R.id.rel_shouyefrg_seach:
                    if(listener!=null){
                        listener.onSearchClicked();
                    }
                    break;
            }
        }
    }

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment. The network callbacks use it to run view updates there instead of on OkHttp's
     * thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Sends a GET to the index endpoint and handles the reply asynchronously. Parsing happens on
     * the callback thread, and the lists are filled before the runnable that builds the pager is
     * posted.
     */
    public void fetchHomeData(){
        Request request = new Request.Builder()
                .url("http://vod-service.example/api/index")
                .build();
        httpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure still builds the pager from whatever the lists already hold,
                // which on the first load means empty pages.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        setupViewPager();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once, before the status is checked, because an OkHttp response
                // body can be consumed only once.
                String  checkstr = response.body().string();
                int responsecode = response.code();
                // A 500 status only rebuilds the pager and leaves the progress bar as it is.
                if(responsecode==500){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setupViewPager();
                        }
                    });
                }else {
                    Log.i("zxc","code是:"+responsecode);
                    // For every other status the progress bar is hidden, whatever follows.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                    if(responsecode==200){
                        Log.i("zxc","checkstr:"+checkstr+",responsecode:"+responsecode);
                        // Only a 200 reply is decrypted. The text is trimmed before it is parsed
                        // as JSON.
                        String destr = AesCipher.decrypt(checkstr);
                        try {
                            JSONObject jo = new JSONObject(destr.trim());
                            int code = jo.getInt("c");
                            // The decrypted payload carries its own status in "c". Any value but
                            // 200 rebuilds the pager from held data, which also dismisses the
                            // dialog, and returns before parsing.
                            if(code!=200){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupViewPager();
                                    }
                                });
                                return;
                            }
                            JSONObject jodata = jo.getJSONObject("d");
                            JSONArray categoriesfenleiaa = jodata.getJSONArray("categories");//初始分类的数据
                            // The old list is replaced before parsing, so an error partway through
                            // leaves only the categories read before it.
                            categories = new ArrayList<>();
                            for(int i=0;i<categoriesfenleiaa.length();i++){
                                JSONObject jo1 = categoriesfenleiaa.getJSONObject(i);
                                // versionName holds the category name and versionCode the list id
                                // from url.val.id, which TV_Frg sends as "id" when it requests a
                                // page.
                                Update fenlei = new Update();
                                fenlei.versionName = jo1.getString("category");//分类名称
                                JSONObject jo2 = jo1.getJSONObject("url");
                                JSONObject jo3 = jo2.getJSONObject("val");
                                fenlei.versionCode = jo3.getInt("id");//列表id
                                Log.i("sdf","felei:"+fenlei.versionCode);
                                categories.add(fenlei);
                            }
                            JSONArray flashes = jodata.getJSONArray("flashes");//精彩推荐,轮播图
                            for(int i=0;i<flashes.length();i++){
                                Tag banner = new Tag();
                                JSONObject jo4 = flashes.getJSONObject(i);
                                banner.name = jo4.getString("img");//影片图片链接
                                banner.color = jo4.getString("ttl");//影片标题
                                JSONObject jo5 = jo4.getJSONObject("url");

                                JSONObject jo6 = jo5.getJSONObject("val");
                                // count holds the film id from url.val.id.
                                banner.count = jo6.getInt("id");
                                banners.add(banner);
                            }

                            JSONArray cnt = jodata.getJSONArray("cnt");
                            for(int i=0;i<cnt.length();i++){
                                JSONObject jo7 = cnt.getJSONObject(i);
                                Channel channel = new Channel();
                                channel.name = jo7.getString("category");//分类标题
                                // Every section gets the same fixed subtitle text.
                                channel.icon = "最新最快最好看的";
                                JSONArray jo8 = jo7.getJSONArray("results");//包含这个分类下的电影
                                List<Program> movies = new ArrayList<>();
                                for(int j=0;j<jo8.length();j++){
                                    JSONObject jo9 = jo8.getJSONObject(j);
                                    Program movie = new Program();
                                    movie.title = jo9.getString("img");//影片图片
                                    Log.i("zxc","url:"+movie.title);
                                    // startTime takes the film title and endTime its description.
                                    movie.startTime = jo9.getString("ttl");
                                    movie.endTime = jo9.getString("des");
                                    JSONObject jo10 = jo9.getJSONObject("url");
                                    JSONObject jo11 = jo10.getJSONObject("val");
                                    movie.index= jo11.getInt("id");//影片id
                                    movies.add(movie);
                                }
                                channel.programs= movies;
                                Log.i("zxc","movies:"+movies.size());
                                // Sections with no results are dropped. From three sections with
                                // an empty middle one, movieSections gets the first and the third.
                                if(movies.size()!=0){
                                    movieSections.add(channel);
                                }
                            }
                            Log.i("zxc","bannders:"+banners.size());
                            Log.i("zxc","mData:"+movieSections.size());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                setupViewPager();
                            }
                        });
                    }else {
                        // Any other status, such as 404, dismisses the dialog and shows a
                        // server-error toast without building the pager.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                AppUtils.showToast("拉取數據失敗，服務器錯誤，建議重新登入");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 对外暴露的回调，这样Activity就可以实现这个外部主页面的功能
     */
    public interface ActionListener{
        /**
         * Called by ClickHandler when the search button is tapped. onClearClicked is called the
         * same way for the clear button.
         */
        void onSearchClicked();
        void onClearClicked();
        void handleIntent(Intent intent);
    }

    public void setListener(ActionListener listener){
        this.listener = listener;
    }

    /**
     * The activity is stored in a field rather than in the arguments bundle, and both initView and
     * setupViewPager use it.
     */
    public static ShouYe_Frg newInstance(String title,RootActivity3 activity){
        ShouYe_Frg frg = new ShouYe_Frg();
        frg.activity = activity;
        return frg;
    }

}
