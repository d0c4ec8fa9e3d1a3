/*
 * Builds a home screen of three sections (news, short videos, live rooms) in a swipe-to-refresh
 * list with a banner, and opens detail, list or login screens when entries are tapped. initData
 * creates the shared sections list and its HomeAdapter, then starts three asynchronous OkHttp
 * loads. Each network callback hands its result to the fragment's handler, which rewrites the
 * matching section's episodes and calls notifyDataSetChanged. Good results are also written to
 * LocalDataDao under a per-section key, and failures or HTTP 500 replies restore the section from
 * that cache. The rotating counters categoryIndex, vodIndex and zbMode advance with every load, so
 * each refresh asks for different content, and the click handlers read them, together with the
 * path, name, id and pic fields that the loads fill, to build their intents.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.LoginActivity2;
import com.selnovan.newplayer.activities.NewShortActivty;
import com.selnovan.newplayer.activities.NewShortDetailActivity;
import com.selnovan.newplayer.activities.NewZBActivity;
import com.selnovan.newplayer.activities.NewZBDetailActivity;
import com.selnovan.newplayer.activities.NewZBDetailActivity2;
import com.selnovan.newplayer.activities.RootActivity2;
import com.selnovan.newplayer.activities.VideoDetailActivity2;
import com.selnovan.newplayer.adapter.HomeAdapter;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.model.Series;
import com.selnovan.newplayer.model.Tag;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.ShouYeListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for pull-to-refresh, for the adapter's section callbacks and for banner
 * taps, so every user action on the home list ends up in one of the overrides below.
 */
public class Second_Shouye2_Frg extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,HomeAdapter.HomeListener,ShouYeListView.BannerClickListener {

        private SwipeRefreshLayout swipeRefresh;
        private ShouYeListView shouYeListView;
        /**
         * Created in initSections over the same sections list object, so changes made in place to
         * a section's episodes only appear after notifyDataSetChanged.
         */
        private HomeAdapter adapter;

        private List<Tag> contentItems = new ArrayList<>();

        /**
         * Holds the complete room list from the last live load that returned data, which can be
         * longer than the eight rows the live section shows. onRoomItemClick passes the whole list
         * to the detail screen.
         */
        private List<VideoItem> zbItems = new ArrayList<>();

        private ImageView qrImage;

        /**
         * Holds exactly three Series in the order news, short videos, live, as added by
         * initSections. Loaders and click handlers find a section by its seriesId constant and
         * never by its index.
         */
        private List<Series> sections = new ArrayList<>();

        private int pageSize = 10;

        /**
         * The no-argument Handler binds to the looper of the thread that builds the fragment. Its
         * handleMessage adds nothing, and the code only uses post and postDelayed to move network
         * results onto that thread before touching sections or the adapter.
         */
        private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                }
        };

        /**
         * Switches between 0 and 1 and picks which live source loadZbAlternating uses next. It
         * starts at 1, so the first load calls loadZbList and leaves it at 0, and the next refresh
         * calls loadZbListAlt and sets it back to 1. Click handlers pass this current value on.
         */
        private int zbMode = 1;

        /**
         * Returns a fragment in its default state. All counters, lists and sections come from
         * their field initializers and from initData.
         */
        public static Second_Shouye2_Frg newInstance(String argument) {
                return new Second_Shouye2_Frg();
        }

        /**
         * qrImage must already be bound by initView, because it is dereferenced here. The listener
         * is checked for null on each tap, so taps do nothing until setQrClickListener is called.
         */
        @Override
        protected void initListener() {
                qrImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                if (listener != null) {
                                        listener.onQrClick();
                                }
                        }
                });
        }

        /**
         * initSections has to run first: it creates sections and the adapter that every load
         * callback writes into. The three loads then run in parallel and can finish in any order,
         * since each one touches only its own section.
         */
        @Override
        protected void initData() {
                initSections();
                loadCategoryVideos();
                loadZbAlternating();
                loadVodList();
        }

        /**
         * Binds the views from rootView and registers this fragment as the banner listener and the
         * refresh listener. initListener depends on qrImage being set here.
         */
        @Override
        protected void initView() {
                swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.shouye2_swipe);
                shouYeListView = (ShouYeListView) rootView.findViewById(R.id.shouye2_listview);
                shouYeListView.setShouYeListInterface(this);
                qrImage = (ImageView) rootView.findViewById(R.id.shouye2_qr);
                swipeRefresh.setColorSchemeResources(R.color.market_adp, R.color.market_red);
                swipeRefresh.setOnRefreshListener(this);
        }

        @Override
        public int getLayoutId() {
                return R.layout.new_shouye2_frg;
        }

        @Override
        public void onStop() {
                super.onStop();
        }

        /**
         * Lets the list view release its banner when the fragment is destroyed. The null check
         * covers a fragment destroyed before initView bound the list.
         */
        @Override
        public void onDestroy() {
                super.onDestroy();
                if (shouYeListView != null) {
                        shouYeListView.releaseBanner();
                }
        }

        /**
         * Builds the three empty sections, one per seriesId constant, and attaches the adapter. It
         * is only called from initData; calling it again would append a second set of three
         * sections to the same list.
         */
        private void initSections() {
                Series zxSeries = new Series();
                zxSeries.seriesId = AppConstants.requestCodeFirst;
                zxSeries.title = "影视资讯";
                sections.add(zxSeries);

                Series spSeries = new Series();
                spSeries.seriesId = AppConstants.requestCodeSecond;
                spSeries.title = "精彩视频";
                sections.add(spSeries);

                Series zbSeries = new Series();
                zbSeries.seriesId = AppConstants.requestCodeThird;
                zbSeries.title = "直播空间";
                sections.add(zbSeries);

                adapter = new HomeAdapter(getContext(), sections);
                adapter.setListener(this);
                shouYeListView.setAdapter(adapter);
        }



        /**
         * Runs parallel to typeIds, with 11 entries each, both indexed by categoryIndex. This code
         * is given to the parser as the key for the requested category and is passed to the
         * short-video detail screen.
         */
        String[] sptypeCodes = {"VAP4BFE3U", "VAP4BG6DL", "VAV3H6JSN", "VAP4BFR16", "VBF8EUDUS", "VBF8ET3S2", "VBF8F2E94", "VBF8F2PKF", "VBF8F3SGL","VBF8F1PSA","VBF8F3301"};
        /**
         * Holds the numeric category sent as the form field type, at the same index as
         * sptypeCodes. For example, categoryIndex 3 sends type 4, because the values skip 3.
         */
        int[] typeIds = {0,1,2,4,5,6,7,8,9,10,11};

        /** Fills the news section from the home cache, when its list can't be loaded. */
        private final Runnable showZxCache = new Runnable() {
                @Override
                public void run() {
                        // The cache key is the one loadVodList uses when it saves items.
                        // loadVodList saves every parsed item, so the restored list includes the
                        // item that a live load shows only in the section header.
                        List<VideoItem> caches = LocalDataDao.getHomeCache(AppConstants.newZxKey);
                        Log.i("sdf","资讯缓存:"+caches.size());
                        // An empty cache leaves the section as it was, so a first launch with no
                        // network shows nothing here.
                        if (caches.size()!=0) {
                                for (int i=0;i<sections.size();i++){
                                        if (sections.get(i).seriesId==AppConstants.requestCodeFirst){
                                                sections.get(i).episodes.clear();
                                                sections.get(i).episodes.addAll(caches);
                                        }
                                }
                                adapter.notifyDataSetChanged();
                        }
                }
        };

        /** Fills the live section with the first eight cached rooms, when its list can't be loaded. */
        private final Runnable showZbCache = new Runnable() {
                @Override
                public void run() {
                        List<VideoItem> caches = LocalDataDao.getHomeCache(AppConstants.newZbKey);
                        List<VideoItem> totalZb = new ArrayList<>();
                        if (caches.size()!=0) {
                                // The fixed count of eight matches what the live loaders write:
                                // they clear this key and then save exactly the first eight rooms,
                                // and only when a load returned more than eight.
                                for (int i=0;i<8;i++){
                                        totalZb.add(caches.get(i));
                                }
                                for (int i=0;i<sections.size();i++){
                                        if (sections.get(i).seriesId==AppConstants.requestCodeThird){
                                                sections.get(i).episodes.clear();
                                                sections.get(i).episodes.addAll(totalZb);
                                        }
                                }
                                adapter.notifyDataSetChanged();
                        }
                }
        };

        /**
         * Posts an AES-encrypted JSON request as the single form field msg, asking for 8 entries
         * of the list vodIds[vodIndex]. The reply is decrypted and parsed into Program objects.
         * The first program fills the news section header and the pic and id fields used by
         * onVideoTitleClick, and the rest become the section's episodes.
         */
        private void loadVodList() {

                OkHttpClient mOkHttpClient = new OkHttpClient();
                JSONObject json = new JSONObject();
                try {
                        // vodIndex only advances after a reply with data, so a failed or empty
                        // load asks for the same id again on the next refresh.
                        json.put("id",vodIds[vodIndex]);
                        json.put("page_size","8");
                        json.put("page_num","1");
                        json.put("quedao", PrefsUtil.getString("QUEDAO"));
                } catch (JSONException e1) {
                        e1.printStackTrace();
                }
                String msg = null;
                // If encryption throws, the exception is only logged and msg stays null for the
                // form field below.
                try {
                        msg = AesCipher.encrypt(json.toString());
                } catch (Exception e1) {
                        e1.printStackTrace();
                }
                FormEncodingBuilder formBody = new FormEncodingBuilder();
                formBody.add("msg", msg);
                String url = "http://media-host.example/api/vodlist";
                final Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                                Log.i("php", "==========onFailure:" + e.toString()+",code:");
                                // A transport failure falls back to the cached news items on the
                                // handler thread.
                                handler.post(showZxCache);

                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                                // The body is read before the status check, so it is consumed on
                                // the error path as well.
                                final String htmlStr = response.body().string();
                                if (!response.isSuccessful()){
                                        handler.post(showZxCache);
                                        return;
                                }
                                Log.i("php","=============="+htmlStr);
                                // Decryption runs on OkHttp's callback thread, while parsing and
                                // all section updates run in the posted runnable on the handler
                                // thread.
                                final String jsonPlain = AesCipher.decrypt(htmlStr);
                                handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                                List<VideoItem> videoItems = new ArrayList<>();
                                                List<Program> programs = JsonParser.parseVideoList(jsonPlain);
                                                // The old news cache is cleared only when the new
                                                // reply has programs, so an empty reply keeps the
                                                // earlier cache for later fallbacks.
                                                if (programs.size()!=0){
                                                        LocalDataDao.deleteHomeCache(AppConstants.newZxKey);
                                                }
                                                VideoItem item;
                                                List<VideoItem> totalVod = new ArrayList<>();
                                                for(int i=0; i<programs.size();i++){
                                                        item = new VideoItem();

                                                        // Index 0 becomes the section header and is kept out
                                                        // of totalVod. The Program fields are copied as the
                                                        // parser fills them: startTime becomes the item
                                                        // title and title becomes the cover.
                                                        if (i==0){
                                                                Program program = programs.get(i);
                                                                item.id = program.index;
                                                                item.title = program.startTime;
                                                                item.cover = program.title;
                                                                item.type = AppConstants.newZxKey;
                                                                item.endTime = program.endTime;
                                                                for (int j=0;j<sections.size();j++){
                                                                        if (sections.get(j).seriesId==AppConstants.requestCodeFirst){
                                                                                sections.get(j).director = program.title;
                                                                                sections.get(j).title = program.startTime;
                                                                                sections.get(j).currentEpisode = program.index;
                                                                                // These fields let onVideoTitleClick open the header
                                                                                // entry without searching the section again.
                                                                                pic = program.title;
                                                                                id = program.index;

                                                                        }
                                                                }
                                                        }else {
                                                                Program program = programs.get(i);
                                                                item.id = program.index;
                                                                item.title = program.startTime;
                                                                item.cover = program.title;
                                                                item.type = AppConstants.newZxKey;
                                                                item.endTime = program.endTime;
                                                                totalVod.add(item);
                                                        }
                                                        // Runs for every program, header included, each
                                                        // tagged with the news cache key set just above.
                                                        LocalDataDao.saveHomeCache(item);
                                                }
                                                // With no programs the method returns before
                                                // vodIndex advances and before the section is
                                                // touched, so the old content stays.
                                                if (programs.size()==0){
                                                        return;
                                                }

                                                // Cycles through the four vodIds. For example, after
                                                // index 3 it becomes 4, which wraps to 0.
                                                vodIndex++;
                                                if (vodIndex>=4){
                                                        vodIndex = 0;
                                                }

                                                for (int i = 0; i < sections.size(); i++) {
                                                        if (sections.get(i).seriesId == AppConstants.requestCodeFirst) {
                                                                sections.get(i).episodes.clear();
                                                                sections.get(i).episodes.addAll(totalVod);
                                                        }
                                                }
                                                adapter.notifyDataSetChanged();
                                        }
                                });

                        }
                });
        }

        /**
         * Posts the form type 12, page 0-50 to the video endpoint and expects a reply listing
         * URLs. Only the first URL is fetched further, by loadFromUrl. Only HTTP 500 counts as a
         * server failure here; any other status goes to the parser.
         */
        private void loadZbList() {

                OkHttpClient mOkHttpClient = new OkHttpClient();
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject json = new JSONObject();
                try {
                        json.put("type", "3");
                        json.put("page", "0-100");
                        json.put("token", PrefsUtil.getString("TOKEN"));
                        json.put("tokenid", PrefsUtil.getInt("TOKENID"));
                } catch (JSONException e1) {
                        e1.printStackTrace();
                }
                String msg = null;
                try {
                        msg = AesCipher.encrypt(json.toString());
                } catch (Exception e1) {
                        e1.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(mediaType, json.toString());
                FormEncodingBuilder formBody = new FormEncodingBuilder();
                formBody.add("type", "12");
                formBody.add("page", "0-50");
                String url = "http://media-host.example/apigetvideo/getv";
                final Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();
                Log.i("vvc", "地址:http://media-host.example/apigetvideo/getv");

                mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                                Log.i("php", "==========onFailure:" + e.toString()+",code:");

                                // On a transport failure the live section is refilled from the
                                // eight cached rooms.
                                handler.post(showZbCache);
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                                final String htmlStr = response.body().string();
                                Log.i("zb", "xxx:" + htmlStr);
                                final int code = response.code();
                                Log.i("php", "responsecode:" + code);
                                if (code == 500) {
                                        handler.post(showZbCache);
                                } else {
                                        // Parsing happens on the callback thread, and only the
                                        // chosen URL is passed to the handler thread.
                                        final List<String> urls = JsonParser.parseUrlList(htmlStr);
                                        handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        // An empty URL list leaves the live section and
                                                        // zbItems unchanged.
                                                        if (urls.size()>0){
                                                                String url = urls.get(0);
                                                                loadFromUrl(url);
                                                        }
                                                }
                                        });
                                }

                        }
                });
        }

        /**
         * Issues a plain GET to the URL from loadZbList and treats a JSON reply whose errno is the
         * string 0 as a live room list. On a transport failure, on HTTP 500, on any other errno or
         * on unparsable JSON, nothing changes and the section keeps what it showed.
         */
        private void loadFromUrl(String inUrl) {

                OkHttpClient mOkHttpClient = new OkHttpClient();
                String url = inUrl;
                final Request request = new Request.Builder()
                .url(url)
                .build();

                mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                                handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                });
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                                final String htmlStr = response.body().string();
                                Log.i("zb", "xxx:" + htmlStr);
                                final int code = response.code();
                                Log.i("php", "responsecode:" + code);
                                if (code == 500) {


                                } else {
                                        handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        try {
                                                                // A reply that is not a JSON object, or that has no
                                                                // errno field, throws JSONException and is only
                                                                // logged.
                                                                JSONObject object = new JSONObject(htmlStr);
                                                                String errno = object.getString("errno");
                                                                if (errno.equals("0")){

                                                                        List<VideoItem> totalZb = JsonParser.parseLiveList(htmlStr);
                                                                        List<VideoItem> secondZb = new ArrayList<>();
                                                                        // An empty room list keeps the previous zbItems, so
                                                                        // rows already shown still match the list that room
                                                                        // clicks pass on.
                                                                        if (totalZb.size()!=0){
                                                                                zbItems.clear();
                                                                                zbItems.addAll(totalZb);
                                                                                // With more than eight rooms, the live cache is
                                                                                // replaced by the first eight and the section shows
                                                                                // those eight, while zbItems keeps all of them. For
                                                                                // example, 20 rooms give 8 rows, 8 cached entries
                                                                                // and 20 in zbItems. With eight or fewer, all of
                                                                                // them are shown and the cache is left alone.
                                                                                if (zbItems.size()>8){
                                                                                        LocalDataDao.deleteHomeCache(AppConstants.newZbKey);
                                                                                        VideoItem item;
                                                                                        for(int i=0; i<8;i++){
                                                                                                item = totalZb.get(i);
                                                                                                // The items are the same objects held in zbItems, so
                                                                                                // the type tag set here is also visible through
                                                                                                // zbItems.
                                                                                                item.type = AppConstants.newZbKey;
                                                                                                LocalDataDao.saveHomeCache(item);
                                                                                                secondZb.add(totalZb.get(i));
                                                                                        }
                                                                                        for (int i = 0; i < sections.size(); i++) {
                                                                                                if (sections.get(i).seriesId == AppConstants.requestCodeThird) {
                                                                                                        sections.get(i).episodes.clear();
                                                                                                        sections.get(i).episodes.addAll(secondZb);
                                                                                                }
                                                                                        }
                                                                                }else {
                                                                                        for (int i = 0; i < sections.size(); i++) {
                                                                                                if (sections.get(i).seriesId == AppConstants.requestCodeThird) {
                                                                                                        sections.get(i).episodes.clear();
                                                                                                        sections.get(i).episodes.addAll(totalZb);
                                                                                                }
                                                                                        }
                                                                                }
                                                                                adapter.notifyDataSetChanged();
                                                                        }
                                                                }
                                                        } catch (JSONException e) {
                                                                e.printStackTrace();
                                                        }
                                                }
                                        });
                                }
                        }
                });
        }



        /**
         * Calls one of the two live loaders and then flips zbMode for the next call. Starting from
         * 1, loadZbList runs and zbMode becomes 0; on the next call loadZbListAlt runs and zbMode
         * becomes 1.
         */
        private void loadZbAlternating(){

                        if (zbMode==0){
                                loadZbListAlt();
                        }else if (zbMode==1){
                                loadZbList();
                        }
                        zbMode++;
                        if (zbMode>=2){
                                zbMode = 0;
                        }


        }

        /**
         * Posts the form type 3, page 0-50 to the same endpoint as loadZbList and parses the reply
         * directly as a room list, with no errno check and no second request. HTTP 500 and
         * transport failures fall back to the cached rooms.
         */
        private void loadZbListAlt() {

                OkHttpClient mOkHttpClient = new OkHttpClient();
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject json = new JSONObject();
                try {
                        json.put("type", "3");
                        json.put("page", "0-100");
                        json.put("token", PrefsUtil.getString("TOKEN"));
                        json.put("tokenid", PrefsUtil.getInt("TOKENID"));
                } catch (JSONException e1) {
                        e1.printStackTrace();
                }
                String msg = null;
                try {
                        msg = AesCipher.encrypt(json.toString());
                } catch (Exception e1) {
                        e1.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(mediaType, json.toString());
                FormEncodingBuilder formBody = new FormEncodingBuilder();
                formBody.add("type", "3");
                formBody.add("page", "0-50");
                String url = "http://media-host.example/apigetvideo/getv";
                final Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();
                Log.i("vvc", "地址:http://media-host.example/apigetvideo/getv");

                mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                                Log.i("php", "==========onFailure:" + e.toString()+",code:");
                                handler.post(showZbCache);
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                                final String htmlStr = response.body().string();
                                Log.i("zb", "xxx:" + htmlStr);
                                final int code = response.code();
                                Log.i("php", "responsecode:" + code);
                                if (code == 500) {
                                        handler.post(showZbCache);
                                } else {
                                        // Parsing runs on the callback thread, and only the
                                        // finished list is handed to the handler thread.
                                        final List<VideoItem> videos = JsonParser.parseFileInfoList(htmlStr);
                                        Log.i("php", "zb:" + videos.size());
                                        handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        // zbItems is replaced even when the parsed list is
                                                        // empty, unlike loadFromUrl, which keeps the old
                                                        // list in that case.
                                                        zbItems.clear();
                                                        zbItems.addAll(videos);

                                                        List<VideoItem> secondZb = new ArrayList<>();
                                                        // The cache is cleared and rewritten only when more
                                                        // than eight rooms arrived. A shorter reply leaves
                                                        // the earlier eight cached rooms for later
                                                        // fallbacks.
                                                        if (videos.size()>8){
                                                                LocalDataDao.deleteHomeCache(AppConstants.newZbKey);
                                                        }

                                                                if (videos.size()>8){
                                                                        for(int i=0; i<8;i++){
                                                                                videos.get(i).type = AppConstants.newZbKey;
                                                                                LocalDataDao.saveHomeCache(videos.get(i));
                                                                                secondZb.add(videos.get(i));
                                                                        }

                                                                        for (int i = 0; i < sections.size(); i++) {
                                                                                if (sections.get(i).seriesId == AppConstants.requestCodeThird) {
                                                                                        sections.get(i).episodes.clear();
                                                                                        sections.get(i).episodes.addAll(secondZb);
                                                                                }
                                                                        }
                                                                }else {
                                                                        // With eight or fewer rooms, all of them are shown.
                                                                        // An empty reply therefore empties the live section
                                                                        // before the adapter refreshes.
                                                                        for (int i = 0; i < sections.size(); i++) {
                                                                                if (sections.get(i).seriesId == AppConstants.requestCodeThird) {
                                                                                        sections.get(i).episodes.clear();
                                                                                        sections.get(i).episodes.addAll(videos);
                                                                                }
                                                                        }
                                                                }

                                                                adapter.notifyDataSetChanged();

                                        }
                                        });
                                }

                        }
                });
        }

        /**
         * Reloads the banner and starts the three section loads again without rebuilding sections.
         * Each load advances its own counter, so a refresh shows the next category, the next vod
         * list and the other live source. The spinner is hidden after a fixed 1500 ms, whether or
         * not the requests have finished.
         */
        @Override
        public void onRefresh() {
                shouYeListView.loadData();
                loadZbAlternating();
                loadCategoryVideos();
                loadVodList();
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                swipeRefresh.setRefreshing(false);
                        }
                },1500);
        }

        @Override
        public void onLiveMoreClick() {
                Intent intent = new Intent(getContext(), NewZBActivity.class);
                // zbMode already holds the value for the next live load, and that value is what
                // the list screen receives under this key.
                intent.putExtra("henshuping",zbMode);
                startActivity(intent);
        }

        @Override
        public void onNewsMoreClick() {
                startActivity(new Intent(getContext(),RootActivity2.class));
        }

        @Override
        public void onVideoMoreClick() {
                startActivity(new Intent(getContext(),NewShortActivty.class));
        }

        @Override
        public void onLiveLoadMore() {
                // Opens the same live list screen with the same extra as onLiveMoreClick.
                Intent intent = new Intent(getContext(), NewZBActivity.class);
                intent.putExtra("henshuping",zbMode);
                startActivity(intent);
        }

        @Override
        public void onVideoLoadMore() {
                startActivity(new Intent(getContext(),NewShortActivty.class));
        }

        /**
         * Works on the news section header and needs a logged-in user. It opens the detail screen
         * for the id and pic that loadVodList saved from its first program. An empty pic means no
         * vod reply with data has arrived yet, so the tap is ignored.
         */
        @Override
        public void onVideoTitleClick(String title, int position) {
                Log.i("sdd", "zxitemclick");
                Series zxSeries = null;
                for (int i = 0; i < sections.size(); i++) {
                        if (sections.get(i).seriesId == AppConstants.requestCodeFirst) {
                                zxSeries = sections.get(i);
                                break;
                        }
                }
                // sections always holds a news entry after initSections, so this return only
                // guards a call made before initData.
                if (zxSeries == null) {
                        return;
                }

                if (PrefsUtil.isLogin()) {


                        if (TextUtils.isEmpty(pic)) {
                                return;
                        }
                        Intent intent = new Intent(getContext(), VideoDetailActivity2.class);
                        intent.putExtra("INID", id);
                        intent.putExtra("INPIC", pic);
                        startActivity(intent);
                }else {
                        Intent intent = new Intent(getContext(), LoginActivity2.class);
                        // Without a login, the login screen is started for a result under request
                        // code 329 instead of the detail screen.
                        startActivityForResult(intent, 329);
                }
        }

        /**
         * Filled by loadCategoryVideos from the first video of the last short-video result,
         * whether from the server or the cache. onNewsTitleClick passes it to the short-video
         * detail screen.
         */
        private String path;

        /**
         * Holds the title of that same first short video, set together with path.
         */
        private String name;

        /**
         * Holds the index of the first program from the last vod reply with data, set together
         * with pic. It stays 0 until such a reply arrives.
         */
        private int id;

        /**
         * Holds the cover taken from the first vod program. onVideoTitleClick treats an empty
         * value as nothing loaded yet.
         */
        private String pic;


        /**
         * Works on the short-video section header. It opens the short-video detail screen for the
         * header video, using the path and name saved by loadCategoryVideos and the category codes
         * at the current categoryIndex.
         */
        @Override
        public void onNewsTitleClick(String title, String imgUrl) {

                Series spSeries = null;
                for (int i = 0; i < sections.size(); i++) {
                        if (sections.get(i).seriesId == AppConstants.requestCodeSecond) {
                                spSeries = sections.get(i);
                                break;
                        }
                }

                Log.i("sdf","path:"+title);

                // An empty director means no short-video result with data has filled the header
                // yet. The title check then rejects a tap whose header title is empty.
                if (TextUtils.isEmpty(spSeries.director)){
                        return;
                }
                if (spSeries.episodes.size()==0){
                        return;
                }
                if (TextUtils.isEmpty(title)){
                        return;
                }


                        VideoItem item = null;

                                // The first episode row supplies only the source extra; the
                                // header's own path and name are sent separately.
                                item = spSeries.episodes.get(0);

                                Intent intent = new Intent(getContext(), NewShortDetailActivity.class);
                                intent.putExtra("isshouye",true);
                                intent.putExtra("INNAME", name);
                                intent.putExtra("INPATH",  path);
                                intent.putExtra("INSPTYPE", sptypeCodes[categoryIndex]);
                                intent.putExtra("INID", typeIds[categoryIndex]);
                                intent.putExtra("xsad", item.source);
                                // Position 2 is sent for the header. onLiveItemClick sends
                                // position plus 2 for its rows, so row 0 also sends 2.
                                intent.putExtra("INPOSITION", 2);
                                intent.putExtra("INICONURL", spSeries.director);
                                startActivity(intent);


        }

        /**
         * Opens the detail screen for the news episode at the tapped position when the user is
         * logged in, or the login screen with request code 329 otherwise. The position comes from
         * the adapter and indexes the news section's current episodes.
         */
        @Override
        public void onNewsItemClick(int position) {

                Log.i("sdd", "zxitemclick");
                Series zxSeries = null;
                for (int i = 0; i < sections.size(); i++) {
                        if (sections.get(i).seriesId == AppConstants.requestCodeFirst) {
                                zxSeries = sections.get(i);
                                break;
                        }
                }
                if (zxSeries == null) {
                        return;
                }

                if (PrefsUtil.isLogin()) {
                        VideoItem item = zxSeries.episodes.get(position);

                        Intent intent = new Intent(getContext(), VideoDetailActivity2.class);
                        intent.putExtra("INID", item.id);
                        intent.putExtra("INPIC", item.cover);
                        startActivity(intent);
                }else {
                        Intent intent = new Intent(getContext(), LoginActivity2.class);
                        startActivityForResult(intent, 329);
                }

        }

        /**
         * Handles taps on rows of the short-video section, found by the second seriesId. It opens
         * the short-video detail screen with the row's title, path, cover and source, and sends
         * position plus 2. For example, row 3 sends 5.
         */
        @Override
        public void onLiveItemClick(int position) {
                Series zxSeries = null;
                for (int i = 0; i < sections.size(); i++) {
                        if (sections.get(i).seriesId == AppConstants.requestCodeSecond) {
                                zxSeries = sections.get(i);
                                break;
                        }
                }
                if (zxSeries == null) {
                        return;
                }
                if (zxSeries != null) {

                        VideoItem video =   zxSeries.episodes.get(position);

                        Log.i("zb","allmodel播放333333333333333333地址:"+video.path);

                                Intent intent = new Intent(getContext(), NewShortDetailActivity.class);
                                intent.putExtra("isshouye",true);
                                intent.putExtra("INNAME", video.title);
                                intent.putExtra("INPATH",  video.path);
                                // categoryIndex is advanced before each request is sent, so these
                                // codes belong to the most recently requested category.
                                Log.i("sdf","类型:"+sptypeCodes[categoryIndex]+",数字:"+categoryIndex);
                                intent.putExtra("INSPTYPE", sptypeCodes[categoryIndex]);

                                intent.putExtra("INID", typeIds[categoryIndex]);

                                intent.putExtra("xsad",video.source);
                                intent.putExtra("INPOSITION", position+2);
                                intent.putExtra("INICONURL", video.cover);
                                startActivity(intent);

                }
        }

        /**
         * Opens one of the two live detail screens based on the current zbMode: 1 opens
         * NewZBDetailActivity2 and 0 opens NewZBDetailActivity. The first section is looked up
         * only as a check that sections were built.
         */
        @Override
        public void onRoomItemClick(int position) {

                Series zbSeries = null;
                for (int i = 0; i < sections.size(); i++) {
                        if (sections.get(i).seriesId == AppConstants.requestCodeFirst) {
                                zbSeries = sections.get(i);
                                break;
                        }
                }
                if (zbSeries == null) {
                        return;
                }
                if (zbSeries!=null) {
                        Intent intent = new Intent(getContext(), NewZBDetailActivity.class);
                        intent.putExtra("isshouye", true);
                        intent.putExtra("henshuping",zbMode);
                        if (zbMode==1){
                                intent.setClass(getContext(),NewZBDetailActivity2.class);
                        }else if(zbMode==0){
                                intent.setClass(getContext(),NewZBDetailActivity.class);
                        }
                        // When the rows came from a live load, they are the first up to eight
                        // entries of zbItems, so the tapped position also indexes the full list
                        // sent with it.
                        intent.putExtra("position", position);
                        // zbItems is an ArrayList, which is Serializable, so the cast holds and
                        // the whole room list travels in the intent.
                        intent.putExtra("INCOMENT", (Serializable) zbItems);
                        Log.i("zb","totlazb:"+zbItems.size());
                        startActivity(intent);
                }

        }

        /**
         * Incremented before each request, so the first load uses index 1 and index 0 is only
         * reached after wrapping. For example, 10 becomes 11, which wraps to 0.
         */
        private int categoryIndex = 0;

        /**
         * Indexes vodIds. It starts at 0 and advances only after a vod reply with data.
         */
        private int vodIndex = 0;

        /**
         * Holds the four list ids that loadVodList cycles through.
         */
        private int[] vodIds = {106,104,102,101};

        /**
         * Moves to the next category and posts its typeIds value with page 0-10. The reply is
         * parsed with the matching sptypeCodes key. The first video fills the short-video header
         * and the path and name fields, and up to eight more become the section's episodes.
         */
        private void loadCategoryVideos() {
                categoryIndex++;
                if (categoryIndex>=11){
                        categoryIndex = 0;
                }
                // The code is captured in a final local variable, so the reply is parsed for the
                // category that was requested even if a later refresh has already moved
                // categoryIndex on.
                final String requestSptype = sptypeCodes[categoryIndex];

                OkHttpClient mOkHttpClient = new OkHttpClient();
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject json = new JSONObject();
                try {
                        json.put("type", "1");
                        json.put("page", "0-6");
                        json.put("token", PrefsUtil.getString("TOKEN"));
                        json.put("tokenid", PrefsUtil.getInt("TOKENID"));
                } catch (JSONException e1) {
                        e1.printStackTrace();
                }
                String msg = null;
                try {
                        msg = AesCipher.encrypt(json.toString());
                } catch (Exception e1) {
                        e1.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(mediaType, json.toString());
                FormEncodingBuilder formBody = new FormEncodingBuilder();
                formBody.add("type", String.valueOf(typeIds[categoryIndex]));
                formBody.add("page", "0-10");
                String url = "http://media-host.example/apigetvideo/getv";
                final Request request = new Request.Builder()
                .url(url)
                .post(formBody.build())
                .build();
                Log.i("vvc", "地址:http://media-host.example/apigetvideo/getv");

                mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                                Log.i("php", "==========onFailure:" + e.toString()+",code:");
                                handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                                // On a transport failure the section is rebuilt from
                                                // the short-video cache. When the cache is empty,
                                                // totalSp stays empty and the section is cleared
                                                // below.
                                                List<VideoItem> caches =  LocalDataDao.getHomeCache(AppConstants.newSpKey);
                                                Log.i("sdf","视频缓存:"+caches.size());
                                                List<VideoItem> totalSp = new ArrayList<>();
                                                if (caches.size()!=0) {

                                                        // Nine entries are read because a successful load
                                                        // caches exactly nine after clearing the key, and
                                                        // only when at least nine arrived. Entry 0 goes to
                                                        // the header and entries 1 to 8 to the episodes.
                                                        for (int i=0;i<9;i++){
                                                                if (i==0){
                                                                        for (int j = 0; j < sections.size(); j++) {
                                                                                if (sections.get(j).seriesId == AppConstants.requestCodeSecond) {
                                                                                        sections.get(j).director = caches.get(i).cover;
                                                                                        sections.get(j).cover = caches.get(i).title;
                                                                                        Log.i("zb","视频名字:"+caches.get(i).title);
                                                                                        sections.get(j).description = caches.get(i).path;
                                                                                        path = caches.get(i).path;
                                                                                        name = caches.get(i).title;
                                                                                        Log.i("sdf","path:"+path);
                                                                                        break;
                                                                                }
                                                                        }
                                                                }else {
                                                                        totalSp.add(caches.get(i));
                                                                }
                                                        }
                                                }



                                                for (int i=0;i<sections.size();i++){
                                                        if (sections.get(i).seriesId==AppConstants.requestCodeSecond){
                                                                sections.get(i).episodes.clear();
                                                                sections.get(i).episodes.addAll(totalSp);
                                                        }
                                                }


                                                // Clears the adapter's loading flag so the refreshed
                                                // section is drawn from the new data.
                                                adapter.loading = false;
                                                adapter.notifyDataSetChanged();

                                                adapter.loading = false;
                                                adapter.notifyDataSetChanged();
                                        }
                                });
                        }

                        @Override
                        public void onResponse(final Response response) throws IOException {
                                final String htmlStr = response.body().string();
                                Log.i("php", "xxx:" + htmlStr);
                                final int code = response.code();
                                Log.i("php", "responsecode:" + code);
                                // HTTP 500 takes the same cache path as a transport failure. Any
                                // other status goes to the parser.
                                if (code == 500) {
                                        handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        List<VideoItem> caches =  LocalDataDao.getHomeCache(AppConstants.newSpKey);

                                                        List<VideoItem> totalSp = new ArrayList<>();
                                                        if (caches.size()!=0) {
                                                                for (int i=0;i<9;i++){
                                                                        if (i==0){
                                                                                for (int j = 0; j < sections.size(); j++) {
                                                                                        if (sections.get(j).seriesId == AppConstants.requestCodeSecond) {
                                                                                                sections.get(j).director = caches.get(i).cover;
                                                                                                sections.get(j).cover = caches.get(i).title;
                                                                                                sections.get(j).description = caches.get(i).path;
                                                                                                path = caches.get(i).path;
                                                                                                name = caches.get(i).title;
                                                                                                Log.i("sdf","path:"+path);
                                                                                                break;
                                                                                        }
                                                                                }
                                                                        }else {
                                                                                totalSp.add(caches.get(i));
                                                                        }
                                                                }
                                                        }



                                                        for (int i=0;i<sections.size();i++){
                                                                if (sections.get(i).seriesId==AppConstants.requestCodeSecond){
                                                                        sections.get(i).episodes.clear();
                                                                        sections.get(i).episodes.addAll(totalSp);
                                                                }
                                                        }


                                                        adapter.loading = false;

                                                        adapter.notifyDataSetChanged();
                                                }
                                        });
                                } else {
                                        // Parsing runs on the callback thread, and the handler
                                        // thread then only distributes the finished list.
                                        final List<VideoItem> videos = JsonParser.parseVideoListByKey(htmlStr, requestSptype);

                                        handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        Log.i("zb","视频个数:"+videos.size());
                                                        List<VideoItem> totalSp = new ArrayList<>();

                                                        // The cache is replaced only when a full set of nine
                                                        // is available, so a short reply keeps the previous
                                                        // nine for later fallbacks.
                                                        if (videos.size()>=9){
                                                                LocalDataDao.deleteHomeCache(AppConstants.newSpKey);
                                                        }
                                                        // With at least nine videos, the first nine are
                                                        // cached and split into header and episodes, and any
                                                        // extras are dropped. For example, 10 videos give 1
                                                        // header, 8 rows and 9 cached entries.
                                                        if (videos.size()>=9){
                                                                for (int i =0;i<9;i++){
                                                                        videos.get(i).type = AppConstants.newSpKey;
                                                                        LocalDataDao.saveHomeCache(videos.get(i));
                                                                        if (i==0) {
                                                                                for (int j = 0; j < sections.size(); j++) {
                                                                                        if (sections.get(j).seriesId == AppConstants.requestCodeSecond) {
                                                                                                sections.get(j).director = videos.get(i).cover;
                                                                                                sections.get(j).cover = videos.get(i).title;
                                                                                                Log.i("zb","视频名字:"+videos.get(i).title);
                                                                                                sections.get(j).description = videos.get(i).path;
                                                                                                path = videos.get(i).path;
                                                                                                name = videos.get(i).title;
                                                                                                Log.i("sdf","path:"+path);
                                                                                                break;
                                                                                        }
                                                                                }
                                                                        }else {
                                                                                totalSp.add(videos.get(i));
                                                                        }
                                                                }
                                                        }else {
                                                                // With fewer than nine videos, the same split
                                                                // applies without caching. For example, 5 videos
                                                                // give 1 header and 4 rows.
                                                                for (int i =0;i<videos.size();i++){
                                                                        if (i==0) {
                                                                                for (int j = 0; j < sections.size(); j++) {
                                                                                        if (sections.get(j).seriesId == AppConstants.requestCodeSecond) {
                                                                                                sections.get(j).director = videos.get(i).cover;
                                                                                                sections.get(j).cover = videos.get(i).title;
                                                                                                Log.i("zb","视频名字:"+videos.get(i).title);
                                                                                                sections.get(j).description = videos.get(i).path;
                                                                                                path = videos.get(i).path;
                                                                                                name = videos.get(i).title;
                                                                                                break;
                                                                                        }
                                                                                }
                                                                        }else {
                                                                                totalSp.add(videos.get(i));
                                                                        }
                                                                }
                                                        }
                                                        // An empty reply changes nothing, not even the
                                                        // loading flag, so the section keeps its earlier
                                                        // rows and header.
                                                        if (videos.size()>0) {

                                                                for (int i = 0; i < sections.size(); i++) {
                                                                        if (sections.get(i).seriesId == AppConstants.requestCodeSecond) {
                                                                                sections.get(i).episodes.clear();
                                                                                sections.get(i).episodes.addAll(totalSp);
                                                                        }
                                                                }


                                                                adapter.loading = false;

                                                                adapter.notifyDataSetChanged();
                                                        }
                                                }
                                        });

                                }

                        }
                });

        }

        /**
         * Banner taps open the video detail screen for the banner's id and pic when the user is
         * logged in. Otherwise they open the login screen, without asking for a result.
         */
        @Override
        public void onBannerClick(int id,String pic) {
                if (PrefsUtil.isLogin()){
                        Intent intent = new Intent(getContext(), VideoDetailActivity2.class);
                        intent.putExtra("INID", id);
                        intent.putExtra("INPIC", pic);
                        startActivity(intent);
                }else {
                        startActivity(new Intent(getContext(),LoginActivity2.class));
                }
        }

        /**
         * Implemented by the host so a tap on the QR image reaches it.
         */
        public interface QrClickListener {
                void onQrClick();
        }

        /**
         * Stays null until the host sets it, and taps on the QR image are ignored while it is
         * null.
         */
        private QrClickListener listener;

        /**
         * Replaces any earlier listener. It can be called at any time, since the click handler
         * reads the field on each tap.
         */
        public void setQrClickListener(QrClickListener listener) {
                this.listener = listener;
        }
}
