/*
 * Shows a ListView headed by a looping, auto-scrolling banner pager with a title and four
 * indicator dots, plus a footer that starts hidden. loadData posts an encrypted request for four
 * entries of one channel. Success rebuilds the banner Tags and the local cache from the decrypted
 * list, while failure or an error status rebuilds the Tags from that cache, and both paths end in
 * refreshAdapter giving the pager a fresh adapter. Stopping at the last row arms a pull-up gesture
 * that reveals the footer through its top padding, and lifting the finger starts PullBackTask to
 * hide it again. Banner taps go to the registered BannerClickListener.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.UItraPagerAdaoter2;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.Program;
import com.selnovan.newplayer.model.Tag;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.ultarviewpager.UltraViewPager;
import com.selnovan.newplayer.ultarviewpager.transformer.UltraDepthScaleTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouYeListView extends ListView implements AbsListView.OnScrollListener , UItraPagerAdaoter2.OnPageClickListener {
    private View headerView,footerView;
    private UltraViewPager bannerPager;
    private TextView titleView;
    private ImageView dot0,dot1,dot2,dot3,dot4;
    /**
     * Indicator dots in page order; onPageSelected indexes this list with currentIndex, which
     * stays in 0..3 to match its four entries.
     */
    private List<ImageView> dots = new ArrayList<ImageView>();
    /**
     * The banner slot currently shown, kept in 0..3 and moved one step per page change.
     */
    private int currentIndex = 0;
    /**
     * The pager position last seen, where 0 means no position has been recorded yet.
     */
    private int lastPosition = 0;
    private UItraPagerAdaoter2 pagerAdapter;
    /**
     * Banner entries: name holds the cover value passed on as url, color the text shown in
     * titleView, and count the id passed as playPosition.
     */
    private List<Tag> banners = new ArrayList<>();
    /**
     * Bound to the thread that constructs the view; network callbacks post every change to banners
     * and the adapter through it.
     */
    private Handler handler = new Handler();
    private List<VideoItem> items = new ArrayList<>();
    /**
     * Index into loadData's channel ids for the next request; it advances after each successful
     * response and wraps at four.
     */
    private int urlIndex = 0;
    /**
     * Set when scrolling stops at the last row; it arms the footer drag in onTouchEvent and is
     * cleared by a downward move or on release.
     */
    private boolean loadingMore = false;
    private int downY;
    /**
     * True once a drag has actually moved the footer; ACTION_UP then starts PullBackTask.
     */
    private boolean released = false;
    /**
     * Natural footer height measured in initFooter; minus this value is the fully hidden padding.
     */
    private int footerHeight;
    /**
     * Last footer padding set by a drag, used as the start value for PullBackTask.
     */
    private int paddingTop = 0;
    private int pendingOffset = 0;


    /**
     * Builds no header or footer, sets no scroll listener and starts no load; only the attribute
     * constructor does those.
     */
    public ShouYeListView(Context context) {
        super(context);
    }

    public ShouYeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers the view as its own scroll listener so onScrollStateChanged can arm the
        // pull-up gesture.
        setOnScrollListener(this);
        initHeader(context);
        initFooter();
    }

    private void initHeader(Context context) {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.new_shouye_bannerview2,null);
        titleView = (TextView) headerView.findViewById(R.id.shouye_banner_title);

        dot0 = (ImageView) headerView.findViewById(R.id.shouye_banner_dot0);
        dot1 = (ImageView) headerView.findViewById(R.id.shouye_banner_dot1);
        dot2 = (ImageView) headerView.findViewById(R.id.shouye_banner_dot2);
        dot3 = (ImageView) headerView.findViewById(R.id.shouye_banner_dot3);
        dot4 = (ImageView) headerView.findViewById(R.id.shouye_banner_dot4);

        dots.add(dot0);
        dots.add(dot1);
        dots.add(dot2);
        dots.add(dot3);
        Tag tag = new Tag();
        tag.name="http://videoapp.example/uploads/images/d0/4/e3da9f61.jpeg";
        tag.color="熟悉";

        // The pager receives an adapter only through refreshAdapter, after a load or a cache
        // fallback; this one wraps the still-empty banners list.
        pagerAdapter=new UItraPagerAdaoter2(getContext(),banners);
        pagerAdapter.setOnPageClickListener(this);

        bannerPager=(UltraViewPager) headerView.findViewById(R.id.shouye_banner_viewpager);
        bannerPager.setInfiniteRatio(100);
        bannerPager.setMultiScreen(0.58f);
        bannerPager.setPageTransformer(false,new UltraDepthScaleTransformer());
        bannerPager.setInfiniteLoop(true);
        bannerPager.setAutoScroll(4000);

        initPageListener();
        // The header is attached before loadData, so the request starts while the view is still
        // being constructed.
        addHeaderView(headerView);
        loadData();
    }

    private void initPageListener() {
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("dds","onPageScrolled:"+position);
                // Whichever callback fires first while lastPosition is 0 records the starting
                // position and resets the index to the first dot.
                if(lastPosition==0){
                    currentIndex=0;
                    lastPosition=position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are not mapped to a banner index directly. The first selection only
                // records the position, and later ones move currentIndex one step in the direction
                // of the change, whatever the distance, wrapping in 0..3. From position 200 with
                // currentIndex 3, selecting 201 gives 4, which wraps to 0, and a repeat of the
                // same position leaves it unchanged.
                if(lastPosition==0){
                    currentIndex=0;
                    lastPosition=position;
                }else {
                    if(lastPosition!=position){
                        if(lastPosition>position){
                            currentIndex--;
                            if(currentIndex<0)
                                currentIndex=3;
                        }else {
                            currentIndex++;
                            if(currentIndex>=4)
                                currentIndex=0;
                        }
                    }
                    lastPosition=position;
                }
                Log.i("sgf","curreentnum:"+currentIndex);
                // banners may hold fewer than four entries, so the title is set only when currentIndex is in range.
                if (currentIndex < banners.size())
                    titleView.setText(banners.get(currentIndex).color);

                // All dots are reset to normal before the current one is marked, so exactly one
                // shows as selected.
                for (int k = 0;k<dots.size();k++){
                    dots.get(k).setImageResource(R.mipmap.tm_biz_lifemaster_indicator_normal);
                }
                dots.get(currentIndex).setImageResource(R.mipmap.tm_biz_lifemaster_indicator_selected);
                Log.i("dds","onPageSelected:"+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("dds","onPageScrollStateChanged:"+state);

            }
        });
    }

    /**
     * Stops auto-scroll and drops the pager; later refreshAdapter calls then skip setting an
     * adapter.
     */
    public void releaseBanner(){
        if (bannerPager!=null){
            bannerPager.disableAutoScroll();
            bannerPager = null;
        }
    }

    private void initFooter() {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.new_second_shouyelist_footer, null);
        // measure(0,0) passes unspecified specs, so the footer reports its natural height before
        // layout. A top padding of minus that height, for example -120 for 120 px, pushes all of
        // its content out of view.
        footerView.measure(0,0);
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0,-footerHeight,0,0);
        addFooterView(footerView);
    }
    /**
     * Runs on the handler's thread after banners change. Resetting lastPosition makes the next
     * page callback treat its position as a new start and put the indicator back on the first dot.
     */
    private void refreshAdapter() {
        lastPosition = 0;
        lastPosition = 0;
        // A new adapter is built each time around the shared banners list, so the click listener
        // has to be set on it again.
        pagerAdapter=new UItraPagerAdaoter2(getContext(),banners);
        pagerAdapter.setOnPageClickListener(this);
        // the banner may already have been released when a response arrives
        if (pagerAdapter!=null && bannerPager!=null)
        bannerPager.setAdapter(pagerAdapter);
    }

    public void loadData(){

        // The four channel ids are used in turn: urlIndex 0 through 3 picks 102, 106, 101 and 104,
        // then the cycle repeats.
        final int[] channelIds={102,106,101,104};
        final int[] ids = {102,106,101,104};
        Random mRandom = new Random();
        int k=mRandom.nextInt(4);
        int randomIndex=0;
        if(k>=4){
            randomIndex=0;

        }else {
            randomIndex=k;
        }
        OkHttpClient client = new OkHttpClient();
        JSONObject object = new JSONObject();
        try {
            // urlIndex stays below four because the success path wraps it, so this index is in
            // range.
            object.put("id",channelIds[urlIndex]);
            object.put("page_size","4");
            object.put("page_num","1");
            object.put("quedao", PrefsUtil.getString("QUEDAO"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String rst=null;

        try {
            // The whole JSON text is encrypted and sent as the single form field msg.
            rst=AesCipher.encrypt(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("msg", rst);
        Request request=new Request.Builder()
                .url("http://videoapp.example/api/vodlist")
                .post(builder.build())
                .build();
        // OkHttp runs these callbacks on its worker thread, so all list and adapter work is posted
        // to handler.
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php","==========onFailure:"+e.toString()+",code:");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Here banners is cleared before the cache is read, so an empty cache
                        // leaves the list empty and refreshAdapter is not called.
                        banners.clear();
                        List<VideoItem> bannerHomeItems = LocalDataDao.getHomeCache(AppConstants.bannerKey);
                        if(bannerHomeItems.size()!=0){
                            for (int k=0;k<bannerHomeItems.size();k++){
                                // Cache rows map back to Tags as cover to name, title to color and
                                // id to count.
                                Tag tag=new Tag();
                                tag.name=bannerHomeItems.get(k).cover;
                                tag.color=bannerHomeItems.get(k).title;
                                tag.count=bannerHomeItems.get(k).id;
                                banners.add(tag);
                            }
                            refreshAdapter();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read in full on the worker thread before the status is checked.
                String json=response.body().string();

                // On an error status, existing banners are kept unless the cache has entries to replace
                // them.
                if(!response.isSuccessful()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<VideoItem> bannerHomeItems = LocalDataDao.getHomeCache(AppConstants.bannerKey);
                            if(bannerHomeItems.size()!=0){
                                banners.clear();
                                for (int k=0;k<bannerHomeItems.size();k++){
                                    Tag tag=new Tag();
                                    tag.name=bannerHomeItems.get(k).cover;
                                    tag.color=bannerHomeItems.get(k).title;
                                    tag.count=bannerHomeItems.get(k).id;
                                    banners.add(tag);
                                }
                                refreshAdapter();
                            }
                        }
                    });
                }else {
                    Log.i("php","=============="+json);

                    // Decryption also runs on the worker thread; only the rebuild of the list is
                    // posted.
                    final String decrypted=AesCipher.decrypt(json);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The channel advances only on a successful response, so after a
                            // failure the next load asks for the same channel again.
                            urlIndex++;
                            if(urlIndex>=ids.length){
                                urlIndex=0;
                            }
                            banners.clear();
                            // The bannerKey cache is emptied and then rewritten item by item, so
                            // it ends up holding the last successful list.
                            LocalDataDao.deleteHomeCache(AppConstants.bannerKey);
                            items = new ArrayList<VideoItem>();

                            List<Program> ysItems = JsonParser.parseVideoList(decrypted);
                            for (int n=0;n<ysItems.size();n++){
                                VideoItem item = new VideoItem();
                                Program ysItem = ysItems.get(n);
                                // Field mapping: Tag.name and VideoItem.cover take Program.title,
                                // while Tag.color and VideoItem.title take Program.startTime. The
                                // cache fallback maps cover→name and title→color, which rebuilds the
                                // same Tags.
                                Tag tag=new Tag();
                                tag.count=ysItem.index;
                                tag.color=ysItem.startTime;
                                tag.name=ysItem.title;
                                banners.add(tag);
                                item.id=ysItem.index;
                                item.title=ysItem.startTime;
                                item.cover=ysItem.title;
                                // Tagging each row with bannerKey lets getHomeCache and
                                // deleteHomeCache find it.
                                item.type=AppConstants.bannerKey;
                                LocalDataDao.saveHomeCache(item);
                            }
                            refreshAdapter();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                Log.i("sdd","action_down,downY:"+downY);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                Log.i("sdd","action_down,downY:"+downY);
                break;
            case MotionEvent.ACTION_MOVE:
                int margin ;
                Log.i("sdd","downY:"+downY+",ev.getY:"+ev.getY());
                // Moving the finger down disarms the gesture, so only an upward drag after the
                // list stopped at its end moves the footer.
                if(downY<ev.getY()){
                    loadingMore=false;
                }else {
                    if (loadingMore) {
                        Log.i("sdd", "MotionEvent.ACTION_MOVE:" + released);
                        margin = (int) (downY - ev.getY());
                        // The padding grows at a third of the drag. With footerHeight 120 and a 90
                        // px drag, margin is 90 and paddingTop is -120 + 30 = -90, which is above
                        // -120, so 30 px of the footer show. A drag under 3 px gives 0, and
                        // nothing changes.
                        paddingTop = (-footerHeight + margin / 3);
                        Log.i("sdd", "paddingtop:" + paddingTop);
                        if (paddingTop > -footerHeight) {
                            released = true;
                            // Jumps to the end so the growing footer stays on screen; returning
                            // true keeps ListView from also scrolling by the same move.
                            this.setSelection(this.getCount());
                            Log.i("ddm", "paddingtop:" + paddingTop);
                            footerView.setPadding(0, paddingTop, 0, 0);
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i("sdd","MotionEvent.ACTION_UP:"+released);
                // Only a drag that actually moved the footer starts the slide back. The flags are
                // reset first, so a new gesture must be armed again by scrolling to the end.
                if(released){
                    loadingMore=false;
                    released=false;
                    new PullBackTask().execute();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i("sdd","onScrollStateChanged:isLoadMore:"+loadingMore);
        if(scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // getCount includes the header and footer rows, so this fires when the footer row is
            // the last visible one.
            if(getLastVisiblePosition()==getCount()-1&&!loadingMore){
                Log.i("sdd","滑到了最后");
                loadingMore=true;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    class PullBackTask extends AsyncTask<Void,Integer,Integer> {

        @Override
        protected void onPostExecute(Integer integer) {
            onAnimationEnd(integer);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updatePadding(values);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return animatePadding(params);
        }
        /**
         * Steps the padding down by one pixel per progress update until it passes -footerHeight.
         * Starting from -90 with footerHeight 120, it publishes -91 through -121 and returns -121.
         */
        protected Integer animatePadding(Void... params) {
            float pb = paddingTop;
            while (pb >= -footerHeight) {
                pb -= 1;
                publishProgress((int) pb);
            }
            return (int) pb;
        }

        /**
         * Runs on the UI thread through onProgressUpdate and is the only place the footer padding
         * changes during the slide.
         */
        protected void updatePadding(Integer... padding) {
            Log.i("sdd","interger:"+padding[0]);
            footerView.setPadding(0,padding[0],0,0);
        }

        /**
         * Only logs; the footer is left at the last published padding, one pixel past its hidden
         * position.
         */
        protected void onAnimationEnd(Integer padding) {
            Log.i("dds","onPostExecute");
        }
    }

    @Override
    public void onPageClick(int position) {
        Log.i("ddm","接收到了点击事件");
        // Taps are ignored when there is no listener or fewer than four banners; otherwise
        // position indexes banners directly.
        if(listener==null||banners==null||banners.size()<4){
            return;
        }
        final Tag channel = banners.get(position);
        if(listener!=null){
            listener.onBannerClick(channel.count,channel.name);
        }
    }

    /**
     * playPosition receives the tapped Tag's count, and url receives its name.
     */
    public interface BannerClickListener{
        void onBannerClick(int playPosition,String url);
    }

    private BannerClickListener listener;
    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    public void setShouYeListInterface(BannerClickListener listener){
        this.listener = listener;
    }

}
