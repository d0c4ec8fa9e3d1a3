/*
 * Loads a list of short videos with a form-encoded POST and hands them to a VideoListLayout for
 * playback. initView creates the HTTP client, finds the views and shows the loading overlay, and
 * it must run before initListener and initData because they use the views it finds. initData
 * starts the first fetch and pull-to-refresh repeats it. The network callbacks run off the UI
 * thread: they store videoList and itemCount, then post every view change through mainHandler.
 * Lifecycle methods turn sound off on pause and back on at resume, and stop playback whenever
 * visibility changes or new data arrives.
 */
package com.selnovan.newplayer.fragments;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.PreviewListAdapter;
import com.selnovan.newplayer.model.VideoItem;
import com.selnovan.newplayer.util.JsonParser;
import com.selnovan.newplayer.weight.listVedio.VideoListLayout;

import java.io.IOException;
import java.util.List;

/**
 * The two PreviewListener callbacks at the end of the class have empty bodies, so play and share
 * events reach this fragment and go no further.
 */
public class SecondSP_Frg_Revision extends BaseFragment implements PreviewListAdapter.PreviewListener {

    private SwipeRefreshLayout swipeLayout;
    private OkHttpClient httpClient;
    private RelativeLayout loadingLayout, errorLayout;
    private ImageView loadingImage;
    private Animation loadingAnimation;
    private VideoListLayout listLayout;

    /**
     * Stays null until the first successful response, and onFailure uses that null to choose
     * between the error view and a toast.
     */
    List<VideoItem> videoList;
    private int itemCount;
    /**
     * Created without a Looper, so it posts to the thread that constructs the fragment. All view
     * updates from the network callbacks go through it.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Starts true and only onPause writes it, so once the fragment has paused, every later
     * onResume takes the sound branch.
     */
    boolean active = true;
    private String category = "";
    /**
     * Both are set only by newInstance and default to "" and 0 otherwise; typeId is sent as the
     * "type" form field and category picks the key JsonParser reads.
     */
    private int typeId = 0;

    /**
     * The values are written straight into the new instance's fields rather than into an arguments
     * Bundle.
     */
    public static SecondSP_Frg_Revision newInstance(String category, int typeId) {
        SecondSP_Frg_Revision fragment = new SecondSP_Frg_Revision();
        fragment.category = category;
        fragment.typeId = typeId;
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume active is still true, so sound is left as the list layout has it.
        if (!active) {
            if (listLayout != null) {
                listLayout.setSoundEnabledOnResume(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listLayout.pause();
        // Late network callbacks check listLayout for null, so after this line a response that
        // arrives later skips the list update.
        listLayout = null;
    }


    @Override
    public void onPause() {
        super.onPause();
        active = false;
        if (listLayout != null) {
            listLayout.setSoundEnabled(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // listLayout is null until initView runs, which the check covers; playback is stopped
        // whether the page becomes visible or hidden.
        if (listLayout != null) {
            listLayout.stop();
        }
    }

    @Override
    protected void initListener() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is cleared in both the failure and the success callback, so
                // each pull needs one finished request to stop spinning.
                fetchVideos();
            }
        });
    }

    @Override
    protected void initData() {
        loadData();
    }

    @Override
    protected void initView() {
        // The same client serves every fetch and is also passed on to the list layout in
        // setVideoData.
        httpClient = new OkHttpClient();
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly);
        swipeLayout.setColorSchemeResources(R.color.market_adp, R.color.market_red);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.sp_loading_rel);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.sp_error_rel);
        loadingImage = (ImageView) rootView.findViewById(R.id.sp_startloading_img);
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pb);
        // A linear interpolator makes the loading animation run at an even rate with no easing at
        // its start or end.
        loadingAnimation.setInterpolator(new LinearInterpolator());

        listLayout = (VideoListLayout) rootView.findViewById(R.id.videoListLayout);

        // The overlay is shown only here, at first load; later refreshes show only the swipe
        // spinner.
        showLoading();
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_frg_short_view_revision;
    }

    private void loadData() {
        fetchVideos();
    }


    private void fetchVideos() {
        // Hiding the error view first means a retry starts clean; the failure callback shows it
        // again if nothing has loaded.
        errorLayout.setVisibility(View.GONE);

        //先获取媒体资源

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.add("type", String.valueOf(typeId));
        // Every call sends the same type and page values, so a refresh repeats the first request
        // exactly.
        formBuilder.add("page", "0-10");

        Request request = new Request.Builder()
                .url("http://videos.example/apigetvideo/getv")
                .post(formBuilder.build())
                .build();

        Log.i("vvc", "地址:" + "http://videos.example/apigetvideo/getv");
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is why
        // they touch views only inside Runnables posted to mainHandler.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        swipeLayout.setRefreshing(false);
                        // If an earlier fetch succeeded, keep its list and only toast, while the
                        // fragment is attached. The error view is shown only when nothing has
                        // loaded yet.
                        if (videoList != null) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getResources().getText(R.string.net_error), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check so it is logged for failed responses
                // too; OkHttp lets the body be read only once.
                String body = response.body().string();
                Log.i("php", "xxx:" + body);

                int code = response.code();
                Log.i("php", "responsecode:" + code);
                // Any status outside 2xx counts as a failure. Only successful responses are parsed
                // as video JSON.
                if (!response.isSuccessful()) {
                    // Calling onFailure with a made-up IOException sends HTTP errors through the
                    // same toast or error-view path as network errors.
                    onFailure(response.request(), new IOException("HTTP " + code));
                } else {
                    // The field is assigned on the worker thread, and the posted Runnable reads it
                    // when it runs on the main thread.
                    videoList = JsonParser.parseVideoListByKey(body, category);
                    // The next page starts after the videos received, e.g. 8 videos give itemCount 8.
                    itemCount = videoList.size();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeLayout != null) {
                                swipeLayout.setRefreshing(false);
                            }
                            hideLoading();
                            if (errorLayout != null) {
                                errorLayout.setVisibility(View.INVISIBLE);
                            }
                            if (listLayout != null) {
                                // Playback of the old list is stopped before the new data replaces
                                // it.
                                listLayout.stop();
                                listLayout.setVideoData(videoList, itemCount, typeId, category, httpClient, getActivity());
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPlayClick(int x) {

    }

    @Override
    public void onShareClick(int x) {

    }


    /**
     * The null checks let both helpers run safely before initView has found the views.
     */
    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingImage != null) {
            loadingImage.startAnimation(loadingAnimation);
        }
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            // INVISIBLE hides the overlay but keeps its space in the layout.
            loadingLayout.setVisibility(View.INVISIBLE);
        }
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
    }
}
