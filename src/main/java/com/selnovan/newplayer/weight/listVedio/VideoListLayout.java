/*
 * Composite view that lists videos and moves one shared VideoPlayer between the rows, a small
 * floating window and a full-screen layout on rotation. The first page comes through setVideoData,
 * and later pages come from an OkHttp POST started by the endless scroll listener.
 * selectedPosition (the tapped row) and playingPosition (the row that holds the player) are -1
 * when unset. The click, attach, detach, completion and close handlers keep those two fields and
 * the player's parent in step. The player is released on detach and rebuilt on reattach with the
 * saved completion listener.
 */
package com.selnovan.newplayer.weight.listVedio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoListLayout extends RelativeLayout 
{

    private RecyclerView        recyclerView;
    private VideoAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Shared by all rows; as a view it can have only one parent, so every move first empties its
     * current parent.
     */
    private VideoPlayer   player;
    /**
     * Kept so a player recreated in onAttachedToWindow gets the same completion handling.
     */
    private VideoPlayer.OnCompletionListener completionListener;
    /**
     * Holds the player inside smallLayout when the selected row is off screen in portrait.
     */
    private FrameLayout   videoContainer;
    private int           selectedPosition = -1;
    private int           playingPosition  = -1;
    private RelativeLayout smallLayout;
    private ImageView close;

    private Context  context;

    private Activity activity;

    private int type = 0;
    private String tag = "";
    /**
     * Request state for more pages; page is the start offset sent and advanced by each successful
     * load.
     */
    private int page;
    private OkHttpClient httpClient;

    //集合数据
    List<VideoItem> videos = new ArrayList<>();

    /**
     * Each constructor inflates and looks up views before setupListeners, which needs
     * recyclerView, close, player and adapter to exist.
     */
    public VideoListLayout(Context context) {
        super(context);
        initView(context);
        setupListeners();
    }

    public VideoListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setupListeners();
    }

    public VideoListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setupListeners();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoListLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
        setupListeners();
    }

    private void initView(Context context) {

        // Inflates into this layout itself, so the lookups below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_video_list, this, true);
        this.context = context;

        layoutManager = new LinearLayoutManager(context);
        recyclerView = (RecyclerView) findViewById(R.id.video_list);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(context);
        recyclerView.setAdapter(adapter);
        videoContainer = (FrameLayout) findViewById(R.id.layout_video);
        player = new VideoPlayer(context);

        smallLayout = (RelativeLayout) findViewById(R.id.small_layout);

        close = (ImageView) findViewById(R.id.close);

    }

    /**
     * Replaces the list with the first page and stores what loadVideos needs; httpClient is only
     * set here. The adapter gets the same entries with isDrop true, so both lists share one order,
     * which onVideoClick relies on when it reads a URL by position.
     */
    public void setVideoData(List<VideoItem> video, int page, int type, String tag, OkHttpClient client, Activity activity) {
        videos.clear();
        videos.addAll(video);

        this.page = page;
        this.httpClient = client;

        this.activity = activity;
        this.tag = tag;
        this.type = type;

        adapter.addItems(videos, true);
    }


    private void setupListeners() {
        // The loading flag keeps a second request from starting while one is in flight.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                //添加我们更多的数据
                    if(!loading)
                        loadVideos();
            }
        });
        // Close acts only while the player is playing: it stops the player, clears both positions
        // and empties the small window.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.stop();
                    selectedPosition = -1;
                    playingPosition  = -1;
                    videoContainer.removeAllViews();
                    smallLayout.setVisibility(View.GONE);
                }
            }
        });
        // On completion the small window closes if it is shown, and the player leaves its row so
        // the row's overlay shows again; only playingPosition is reset.
        player.setCompletionListener(completionListener = new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer player) {
                if (smallLayout.getVisibility() == View.VISIBLE) {
                    videoContainer.removeAllViews();
                    smallLayout.setVisibility(View.GONE);
                    VideoListLayout.this.player.setShowContoller(true);
                }
                // The overlay is then looked up one level above the frame that held the player.
                FrameLayout parent = (FrameLayout) VideoListLayout.this.player.getParent();
                VideoListLayout.this.player.pause();
                if (parent != null && parent.getChildCount() > 0) {
                    parent.removeAllViews();

                    View p = (View) parent.getParent();

                    if (p != null){
                        p.findViewById(R.id.showview).setVisibility(VISIBLE);
                    }
                }
                playingPosition = -1;
            }
        });
        // Moves the player into the tapped row and starts it. First it stops the player if it is
        // in state 4 on another row, closes the small window, restores the overlay of the row it
        // leaves and detaches it from any remaining parent.
        adapter.setOnVideoClickListener(new VideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(int position) {
                selectedPosition = position;
                if (player.getState() == 4
                        && position != playingPosition) {
                    player.stop();
                    player.pause();
                }
                if (smallLayout.getVisibility() == View.VISIBLE) {
                    smallLayout.setVisibility(View.GONE);
                    videoContainer.removeAllViews();
                    player.setShowContoller(true);
                }
                if (playingPosition != -1) {
                    ViewGroup parent = (ViewGroup) player.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                        View p = (View) parent.getParent();
                        if (p != null) {
                            p.findViewById(R.id.showview).setVisibility(VISIBLE);
                        }
                    }
                }
                if (player.getParent() != null) {
                    ((ViewGroup)player.getParent()).removeAllViews();
                }
                // The tapped row is on screen at this moment, so its holder is found by the same
                // position.
                VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) recyclerView
                        .findViewHolderForAdapterPosition(selectedPosition);
                FrameLayout videoLayout = (FrameLayout) holder.itemView
                        .findViewById(R.id.layout_video);
                videoLayout.removeAllViews();
                videoLayout.addView(player);
                // URL and title come from this class's list, which matches the adapter's order by
                // position.
                String url = VideoListLayout.this.videos.get(position).path;
                String title = VideoListLayout.this.videos.get(position).title;
                player.play(url, title);
                playingPosition = position;
            }
        });

        // Keeps the player with its row while rows scroll: attaching the selected row puts the
        // player back in, and detaching it pauses the player and empties its frame.
        recyclerView.addOnChildAttachStateChangeListener(
                new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View view) {
                        int position = recyclerView.getChildAdapterPosition(view);
                        // Each attached row starts with its overlay visible, since a recycled view
                        // may still have it hidden from an earlier tap.
                        view.findViewById(R.id.showview).setVisibility(View.VISIBLE);

                        if (position == selectedPosition) {
                            FrameLayout videoLayout = (FrameLayout) view
                                    .findViewById(R.id.layout_video);
                            videoLayout.removeAllViews();

                            // For the selected row, the overlay is hidden again while the video
                            // plays or the player is in state 4.
                            if (VideoListLayout.this.player != null && (VideoListLayout.this.player.isPlaying() || VideoListLayout.this.player.getState() == 4)) {
                                view.findViewById(R.id.showview).setVisibility(View.GONE);
                            }



                            // In state 4 the player moves straight into the row; otherwise, if it
                            // plays in the small window, that window closes and the player returns
                            // with its controller shown.
                            if (player.getState() == 4) {
                                if (player.getParent() != null) {
                                    ((ViewGroup)player.getParent()).removeAllViews();
                                }
                                videoLayout.addView(player);
                            }

                            else if (smallLayout.getVisibility() == View.VISIBLE
                                    && player != null && player.isPlaying()) {
                                smallLayout.setVisibility(View.GONE);
                                videoContainer.removeAllViews();
                                player.setShowContoller(true);
                                videoLayout.addView(VideoListLayout.this.player);
                            }
                        }
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View view) {
                        int position = recyclerView.getChildAdapterPosition(view);
                        // A selected row scrolled off pauses its video and frees its frame;
                        // selectedPosition is kept so reattachment can find the row again.
                        if (position == selectedPosition) {
                            FrameLayout parent = (FrameLayout) player.getParent();
                            player.pause();
                            if (parent != null && parent.getChildCount() > 0) {
                                parent.removeAllViews();


                                View p = (View) parent.getParent();
                                if (p != null) {
                                    p.findViewById(R.id.showview).setVisibility(VISIBLE);
                                }

                            }
                            playingPosition = -1;
                        }
                    }
                });
    }

    /**
     * In portrait the player returns to the selected row if that row is in the visible range.
     * Otherwise it goes to the small window, which is shown only while playing and has no
     * controller. In landscape, if the player has a parent, it is removed from it and the small
     * window and list are hidden.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onOrientationChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                recyclerView.setVisibility(View.VISIBLE);
                // Example: with rows 3 to 6 visible, selectedPosition 5 gets the player back in
                // its row, while 8 sends it to the small window.
                if (selectedPosition <= layoutManager.findLastVisibleItemPosition() && selectedPosition >= layoutManager.findFirstVisibleItemPosition()) {
                    VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) recyclerView
                            .findViewHolderForAdapterPosition(selectedPosition);

                    FrameLayout videoLayout = (FrameLayout) holder.itemView
                            .findViewById(R.id.layout_video);
                    videoLayout.removeAllViews();
                    videoLayout.addView(player);
                    player.setShowContoller(true);
                }
                else {
                    videoContainer.removeAllViews();
                    videoContainer.addView(player);
                    if (player.isPlaying()) {
                        smallLayout.setVisibility(View.VISIBLE);
                    }
                    player.setShowContoller(false);
                }
                player.refreshView();
            } else {
                ViewGroup parent = (ViewGroup) player.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                    smallLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        } else {
            // With no player, the rows are rebound and the list is shown again.
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player == null) {
            player = new VideoPlayer(context);
            player.setCompletionListener(completionListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

         if (videoContainer != null)
         {

            if (smallLayout.getVisibility() == View.VISIBLE) {
                smallLayout.setVisibility(View.GONE);
                videoContainer.removeAllViews();
            }
            if (selectedPosition != -1) {
                ViewGroup parent = (ViewGroup) player.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
            }
            player.stop();
            player.pause();
            player.release();
            player = null;
        }
    }

    /**
     * Both sound setters pass the setting to the player and do nothing while it is null between
     * detach and reattach.
     */
    public void setSoundEnabled(boolean enable) {
        if (player != null) {
            player.setSoundEnabled(enable);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void setSoundEnabledOnResume(boolean enable) {
        if (player != null) {
            player.setSoundEnabled(enable);
        }
    }
    /**
     * Same teardown as completion: closes the small window, pauses, takes the player out of its
     * row, restores the overlay and clears playingPosition, but keeps the player for reuse.
     */
    public void stop() {
        if (player != null) {
            if (smallLayout.getVisibility() == View.VISIBLE) {
                videoContainer.removeAllViews();
                smallLayout.setVisibility(View.GONE);
                player.setShowContoller(true);
            }
            FrameLayout parent = (FrameLayout) player.getParent();
            player.pause();
            if (parent != null && parent.getChildCount() > 0) {
                parent.removeAllViews();
                View p = (View) parent.getParent();
                if (p != null) {
                    p.findViewById(R.id.showview).setVisibility(VISIBLE);
                }
            }
            playingPosition = -1;
        }
    }

    /**
     * True while a page request is in flight; cleared on failure and, through finally, after any
     * response.
     */
    private boolean loading = false;

    private void loadVideos() {

        loading = true;

        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("type", String.valueOf(type));
        // Sends the start offset followed by a fixed count of 10, e.g. a start of 10 gives
        // "10-10".
        formBody.add("page", page + "-" + 10);

        Request request = new Request.Builder().url("http://videos.example/apigetvideo/getv").post(formBody.build()).build();

        Log.i("vvc", "地址:" + "http://videos.example/apigetvideo/getv");


        // enqueue calls back on an OkHttp worker thread, so each UI change goes through
        // activity.runOnUiThread; when activity is null, nothing is shown or added.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                loading = false;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(context,"加載失敗，請檢查網絡!~",Toast.LENGTH_SHORT).show();


                        }
                    });
                }

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Cleared once the response is handled, even if reading or parsing throws, so
                // later loads are not blocked.
                try {
                final String json = response.body().string();
                Log.i("php", "xxx:" + json);
                int code = response.code();

                Log.i("php", "responsecode:" + code);

                // Any status outside 2xx counts as an error. Only successful responses go to parsing.
                if (code < 200 || code >= 300) {
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "服務器請求失敗", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                else {
                    // Parsing uses the tag given to setVideoData.
                    final List<VideoItem> videos = JsonParser.parseVideoListByKey(json, tag);//数据解析
                    // The next start moves past the items received. From 10 with 10 items it
                    // becomes 20.
                    page = page + videos.size();//请求下条从这里开始
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both lists grow by the same entries on the UI thread, which
                                // keeps positions aligned for onVideoClick.
                                VideoListLayout.this.videos.addAll(videos);
                                adapter.addItems(videos, false);
                            }
                        });
                    }
                }
                } finally {
                    loading = false;
                }
            }
        });
    }


}
