/*
 * Loads the device's videos from the MediaStore on a background thread and shows them in a list.
 * The worker thread fills localVideos, then posts message 101 to uiHandler. The handler copies
 * those results into displayedVideos, the list CacheAdapter draws from. The segment control
 * switches between this local list and a second list. Tapping a local row opens VideoActivity2
 * with that video's file path and title.
 */
package com.selnovan.newplayer.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.BtCacheAdapter;
import com.selnovan.newplayer.adapter.CacheAdapter;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.util.AppUtils;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.util.ArrayList;
import java.util.List;

public class Channel_Frg extends BaseFragment {
    private ListView cacheList;
    private ListView btCacheList;
    private SegmentControl segmentControl;
    private TextView tipText;
    private ProgressBar progressBar;
    private CacheAdapter videoAdapter;
    private List<PlayItem> allVideos = new ArrayList<>();
    /**
     * Written by the loader thread while holding this list's own lock, and read on the main thread
     * when copied into displayedVideos.
     */
    private List<PlayItem> localVideos = new ArrayList<>();
    /**
     * CacheAdapter holds this exact list, so it is cleared and refilled in place, never replaced,
     * and notifyDataSetChanged follows each refill.
     */
    private List<PlayItem> displayedVideos = new ArrayList<>();
    private BtCacheAdapter btCacheAdapter;
    /**
     * True while segment 0 is selected; message 101 only refreshes the visible list in this mode.
     */
    private boolean localMode = true;
    private boolean serviceBound;
    /**
     * Built without a Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment; the loader thread uses it to pass results back.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent once, after every row has been read, so the loading indicators are hidden
                // here whichever segment is active.
                case 101://query local videos,done,update ui
                    tipText.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    if (localMode) {
                        displayedVideos.clear();
                        displayedVideos.addAll(localVideos);
                        videoAdapter.notifyDataSetChanged();
                        // With no videos, the tip text replaces the empty list.
                        if (displayedVideos.size() == 0) {
                            tipText.setVisibility(View.VISIBLE);
                            tipText.setText("本地没有视频");
                        }
                    }

                    break;
            }
        }
    };

    /**
     * The name argument is not used; the fragment is created with no arguments or state.
     */
    public static Channel_Frg newInstance(String name) {
        Channel_Frg frg = new Channel_Frg();;
        return frg;
    }

    @Override
    protected void initListener() {
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                switch (index) {
                    case 0://local
                        localMode = true;
                        AppUtils.showToast("本地视频");
                        btCacheList.setVisibility(View.INVISIBLE);
                        // With nothing loaded yet, only the tip is shown and cacheList's
                        // visibility is left as it was.
                        if (localVideos.size() == 0) {
                            tipText.setVisibility(View.VISIBLE);
                            tipText.setText("本地没有视频");
                        } else {
                            displayedVideos.clear();
                            // Same lock the loader thread takes while adding, so the copy does not
                            // run during an add.
                            synchronized (localVideos) {
                                displayedVideos.addAll(localVideos);
                            }
                            videoAdapter.notifyDataSetChanged();
                            cacheList.setVisibility(View.VISIBLE);
                            tipText.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Index 1 only hides cacheList and clears localMode; a later 101 then leaves
                    // displayedVideos untouched.
                    case 1:
                        localMode = false;
                        cacheList.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        cacheList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The ListView has no header rows, so position i indexes displayedVideos directly;
                // the item's quality field holds the video's file path.
                PlayItem playItem = displayedVideos.get(i);
                VideoActivity2.intentTo(getContext(), playItem.quality, playItem.title);
            }
        });
        btCacheList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }

    @Override
    protected void initData() {
        // Only starts the background query; the list fills when message 101 arrives.
        loadLocalVideos();
    }

    @Override
    protected void initView() {
        btCacheList = (ListView) rootView.findViewById(R.id.btcache_list);
        btCacheList.setAdapter(btCacheAdapter);
        cacheList = (ListView) rootView.findViewById(R.id.cache_list);
        // The adapter keeps a reference to displayedVideos, which is why that list is only ever
        // modified in place.
        videoAdapter = new CacheAdapter(getContext(), displayedVideos);
        cacheList.setAdapter(videoAdapter);
        segmentControl = (SegmentControl) rootView.findViewById(R.id.segment_control);
        tipText = (TextView) rootView.findViewById(R.id.cache_tip_txt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.cache_pb);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_channel_frg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void loadLocalVideos() {
        // The MediaStore queries run on a new thread so that reading every video row does not
        // block the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                queryLocalVideos();
            }
        }.start();
    }

    private void queryLocalVideos() {
        String[]  thumbColumns= {Media.DATA,
                Thumbnails.VIDEO_ID};
        String[] mediaColumns = { Media._ID,
                Media.DATA, Media.TITLE, Video.VideoColumns.MIME_TYPE,
                Media.SIZE, Video.VideoColumns.DURATION };
        // No selection and no sort order, so every row of the external video table is read in the
        // provider's default order.
        Cursor cursor = getActivity().managedQuery(
                Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
        // On an empty cursor the loop is skipped, yet 101 is still sent, and the handler then
        // shows the empty tip.
        if (cursor.moveToFirst()) {
            do {
                PlayItem video = new PlayItem();
                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.DATA));
                String mimeType = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow(Video.VideoColumns.MIME_TYPE));
                String displayName = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.TITLE));
                long size = cursor.getLong(cursor
                        .getColumnIndexOrThrow(Media.SIZE));
                long duration = cursor.getLong(cursor
                        .getColumnIndexOrThrow(Video.VideoColumns.DURATION));
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow(Media._ID));
                // One thumbnail lookup per video, matched by video_id; a video with _ID 42 queries
                // with the argument "42".
                Cursor thumbCursor = getActivity().managedQuery(Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, "video_id=?", new String[]{id + ""}, null);
                // Stays empty when the video has no thumbnail row; only the first matching row is
                // used otherwise.
                String thumbPath = "";
                if (thumbCursor.moveToFirst()) {
                    thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(Media.DATA));
                }
                // The fields are reused: description holds the thumbnail path, quality the file
                // path, url the formatted size and cover the formatted duration.
                video.description = thumbPath;
                video.quality = path;
                video.url = AppUtils.formatFileSize(size);
                video.title = displayName;
                video.cover = AppUtils.formatDuration(duration);
                synchronized (localVideos) {
                    localVideos.add(video);
                }
            } while (cursor.moveToNext());
        }
        // Posted after the loop, so the UI receives the whole list in one update.
        uiHandler.sendEmptyMessage(101);
    }

    /**
     * onServiceConnected only logs; onServiceDisconnected sets serviceBound to false.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i("zxc", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

}
