/*
 * Finds locally stored video files by source and lists them in groups: QQ-received and
 * WeChat-received folders first, then an "other" group. After the storage permission check,
 * categories are handled in order; a category with no rows in the local database has its folder
 * scanned on a background thread, while one that has rows is filled from the database. The shared
 * state consists of currentIndex, scannedVideos and displayedGroups; scanNextGroup, the scan
 * thread and scanHandler hand it back and forth. When every category is done, the spinner stops
 * and a footer appears that can start a fresh scan through TestAnime.
 */
package com.selnovan.newplayer.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.GroupGridAdapter;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.model.Collection2;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 扫描各种视频的Activty
 */
public class PreSaomiaoActivty extends BaseActivity implements GroupGridAdapter.OnVideoActionListener {
    private ImageView backImage, progressImage;
    private ListView listView;
    private GroupGridAdapter adapter;
    private Animation rotateAnimation;
    private RelativeLayout topLayout;
    private View footerView;
    /**
     * Fixed list built by initGroups; its order is the scan and display order.
     */
    private List<Collection2> categories = new ArrayList<>();
    /**
     * Backs the adapter: categories are appended in order, and the "other" group sits just after
     * them at index categories.size().
     */
    private List<Collection2> displayedGroups = new ArrayList<>();
    /**
     * Filled by the scan thread and read by scanHandler only after the done message; it is cleared
     * before the next category is scanned.
     */
    private List<PlayItem> scannedVideos = new ArrayList<>();
    /**
     * Index of the category currently being filled; scanNextGroup resumes from it and scanHandler
     * advances it.
     */
    private int currentIndex = 0;
    /**
     * Message code that the scan thread posts to scanHandler when it finishes.
     */
    private final int scanDoneWhat = 112;

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("xcz", "时间:" + AppUtils.formatDuration(System.currentTimeMillis() - PrefsUtil.getScanTime()));
                // A stored time of -1 skips the one-day check and starts the scan directly.
                if (PrefsUtil.getScanTime() != -1) {
                    if (shouldRescan()) {
                        startScan();
                    } else {
                        // The last scan was less than a day ago, so the user must confirm before a
                        // new scan starts.
                        AlertDialog.Builder alert = new AlertDialog.Builder(PreSaomiaoActivty.this);
                        alert.setTitle("注意");
                        alert.setMessage("一天之内扫描过,是否再次扫描?");
                        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startScan();
                            }
                        });
                        alert.setNegativeButton("取消", null);
                        alert.show();
                    }
                } else {
                    startScan();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // initGroups must run before checkPermissionAndScan, because scanning reads categories.
        initGroups();
        // The adapter receives displayedGroups, which later steps append to before calling
        // notifyDataSetChanged.
        adapter = new GroupGridAdapter(this, displayedGroups);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        checkPermissionAndScan();
    }

    @Override
    protected void initViews() {
        rotateAnimation = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.rounteanime);
        // A linear interpolator keeps the spinner turning at a constant speed.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        backImage = (ImageView) findViewById(R.id.new_saomiao_backimg);
        listView = (ListView) findViewById(R.id.new_saomiao_list);
        topLayout = (RelativeLayout) findViewById(R.id.new_saomiao_top);
        progressImage = (ImageView) findViewById(R.id.new_saomiao_progressimg);
        // The spinner runs until the last category finishes, when clearAnimation stops it.
        progressImage.startAnimation(rotateAnimation);
        footerView = LayoutInflater.from(this).inflate(R.layout.new_saom_footer, null);
        // The footer stays hidden until scanning is complete.
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_presaomiao_view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to onPermissionResult, which continues scanning whether or not access
        // was granted.
        onPermissionResult(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 860 is the request code used by startScan.
            case 860:
                if (data == null) {
                    return;
                }
                boolean getData = data.getBooleanExtra("saomiaowancheng", false);
                if (getData) {
                    // Rebuilds the "other" group with overwrite set, so it replaces the group
                    // already shown rather than adding a second one.
                    setTranslucentStatus(true);
                }
                break;
            default:
        }
    }

    private void startScan() {
        Intent intent = new Intent(this, TestAnime.class);
        startActivityForResult(intent, 860);
    }

    /**
     * 展示其他文件
     */
    private void setTranslucentStatus(boolean overwrite) {
        // Builds the "other" group from database rows of otherVideoSource, first sortType 0 and
        // then sortType 1, each sorted newest first and joined in that order. The group is shown
        // only if it holds at least one video.
        Collection2 group;
        group = new Collection2();


        group.page = R.mipmap.new_yishoucang;

        group.sortOrder = AppConstants.otherVideoSource;
        group.keyword = "其他";
        List<PlayItem> others = queryVideos(group.sortOrder, 0);
        if (others.size() != 0) {
            Collections.sort(others, new ModifiedTimeComparator());
            group.results.addAll(others);
        }

        List<PlayItem> others1 = queryVideos(group.sortOrder, 1);
        if (others1.size() != 0) {
            Collections.sort(others1, new ModifiedTimeComparator());
            group.results.addAll(others1);
        }

        if (group.results.size() != 0) {
            // The slot after the categories holds the earlier "other" group. For example, with two
            // categories and three shown groups, index 2 is removed. Without overwrite, the new
            // group is simply appended.
            if (overwrite && displayedGroups.size() > categories.size()) {
                displayedGroups.remove(categories.size());
            }
            displayedGroups.add(group);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * -展示每一类文件
     */
    private void scanNextGroup() {
        // Walks categories from currentIndex. Categories with stored rows are filled from the
        // database and shown at once. At the first category with no stored rows, a folder scan
        // starts and the method returns, and scanHandler resumes it later.
        Collection2 group;
        for (int i = currentIndex; i < categories.size(); i++) {
            List<PlayItem> list = LocalDataDao.getMyselfVideosByType(categories.get(i).sortOrder);
            if (list.size() == 0) {
                scanPaths(categories.get(i).history, categories.get(i).sortOrder);
                // Records the category being scanned, so scanHandler knows where the results
                // belong.
                currentIndex = i;
                return;
            } else {

                group = categories.get(i);

                List<PlayItem> qqRecvResults = queryVideos(categories.get(i).sortOrder, 0);
                if (list.size() != 0) {
                    Collections.sort(qqRecvResults, new ModifiedTimeComparator());
                    group.results.addAll(qqRecvResults);
                }

                List<PlayItem> downLoadResult = queryVideos(categories.get(i).sortOrder, 1);

                if (list.size() != 0) {
                    Collections.sort(downLoadResult, new ModifiedTimeComparator());
                    group.results.addAll(downLoadResult);
                }


                displayedGroups.add(group);
                adapter.notifyDataSetChanged();
            }

        }

        // Reached only when every remaining category already had stored rows; it finishes the
        // screen the same way scanHandler does after the last scan.
        setTranslucentStatus(false);
        footerView.setVisibility(View.VISIBLE);
        progressImage.clearAnimation();
        topLayout.setVisibility(View.GONE);
    }

    private void initGroups() {
        // Each category gets one folder path under the storage root; QQ is added before WeChat,
        // which fixes their scan order.
        List<String> qqList = new ArrayList<>();
        qqList.add(AppConstants.storageRoot + AppConstants.qqRecvPath);
        Collection2 qqgroup = new Collection2();
        qqgroup.keyword = "QQ接收的檔案";
        qqgroup.history = qqList;
        qqgroup.page = R.mipmap.qq;
        qqgroup.sortOrder = AppConstants.qqSource;
        List<String> wxList = new ArrayList<>();
        wxList.add(AppConstants.storageRoot + AppConstants.wechatPath);
        Collection2 wxgroup = new Collection2();
        wxgroup.keyword = "微信接收的檔案";
        wxgroup.history = wxList;
        wxgroup.page = R.mipmap.weixin;
        wxgroup.sortOrder = AppConstants.wxSource;
        categories.add(qqgroup);
        categories.add(wxgroup);
    }

    /**
     * 检查权限以及扫描
     *
     * @see #categories
     */
    private void checkPermissionAndScan() {
        // Only write-storage access is checked, though the request also asks for fine location;
        // request code 100 is matched in onPermissionResult.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    100);
        } else if (categories.size() > 0) {
            scanNextGroup();
        }
    }

    private void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 100) {
            // An empty result array counts as denied, and only the first permission's result is
            // checked.
            boolean isGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (isGranted) {
                if (categories.size() > 0) {
                    scanNextGroup();
                }
            } else {
                AppUtils.showToast("未能獲取外部存儲許可權，掃描範圍受限");
                // Scanning still runs after a denial, with a toast saying the scan range is
                // limited.
                if (categories.size() > 0) {
                    scanNextGroup();
                }
            }
        }
    }

    /**
     * 主要扫描方法
     */
    private void scanPaths(final List<String> paths, final String type) {
        // Runs off the main thread and tries the paths in order, scanning only the first one that
        // exists. The done message is always posted, even when no path exists, so scanHandler
        // shows an empty group and moves on.
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);

                    Log.i("vvc", "path:" + path);
                    File dir = new File(path);
                    if (dir.exists()) {
                        scanDirectory(path, type);
                        break;
                    }
                }
                scanHandler.sendEmptyMessage(scanDoneWhat);
            }
        }.start();
    }


    /**
     * 筛选视频
     */
    private List<PlayItem> scanDirectory(String path, String type) {
        // Recursive depth-first walk that appends every matching file to scannedVideos; the
        // returned list is not used by scanPaths. listFiles gives null when the path is not a
        // readable directory, which ends that branch.
        List<PlayItem> videoList;
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) return null;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                System.out.println("---" + files[i].getAbsolutePath());
                videoList = scanDirectory(files[i].getAbsolutePath(), type);
            } else {
                String fileName = files[i].getName();
                // Without a dot lastIndexOf is -1 and the whole name is compared. Matching is
                // case-insensitive, so "MP4" is found too.
                String SubfileName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                if (SubfileName.equals("moob") || SubfileName.equals("mp4") || SubfileName.equals("avi")
                        || SubfileName.equals("mkv") || SubfileName.equals("f4v") || SubfileName.equals("flv")
                        || SubfileName.equals("lvf") || SubfileName.equals("3gp")) {
                    // Field use as filled here: title is the file name, quality and description
                    // hold the absolute path, url holds the formatted size, and duration holds the
                    // last-modified time in milliseconds, which is the value the comparator sorts
                    // on.
                    PlayItem videoItem = new PlayItem();
                    String videoPath = files[i].getAbsolutePath();
                    String videoSize = AppUtils.formatFileSize(getFileSize(files[i]));
                    videoItem.title = fileName;
                    videoItem.quality = videoPath;
                    videoItem.url = videoSize;
                    videoItem.cover = "未知";
                    videoItem.description = videoPath;
                    videoItem.source = type;
                    videoItem.duration = files[i].lastModified();
                    Log.i("fsd", "===========================================");
                    scannedVideos.add(videoItem);

                }
            }
        }
        videoList = scannedVideos;
        return videoList;
    }


    /**
     * Returns the file's length in bytes, or 0 when the file is absent (in which case an empty
     * file is created) or when an IOException occurs.
     */
    public long getFileSize(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                size = f.length();
            } else {
                f.createNewFile();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 每一类视频的更多点击事件
     *
     * @see #adapter
     */
    @Override
    public void onMoreClick(String title) {
        // Passes the clicked category title under "INFILELEIXING".
        Intent moreIntent = new Intent(PreSaomiaoActivty.this, DownLoaclActivity.class);
        moreIntent.putExtra("INFILELEIXING", title);
        startActivity(moreIntent);
    }

    /**
     * 视频点击事件
     */
    @Override
    public void onVideoClick(String videoPath, String videoTitle) {

        // Starts playback with the video's path, its title and the local-video type key.
        Intent playerIntent = new Intent(PreSaomiaoActivty.this, VideoActivity2.class);
        playerIntent.putExtra("videoPath", videoPath);
        playerIntent.putExtra("videoTitle", videoTitle);
        playerIntent.putExtra("videotype", AppConstants.localTypeKey);
        startActivity(playerIntent);
    }

    /**
     * Callers pass sortType 0 and then 1 and join the two lists.
     */
    private List<PlayItem> queryVideos(String sortOrder, int sortType) {

        return LocalDataDao.getMyselfVideos(sortOrder, sortType);

    }

    /**
     * Created as an activity field on the main thread, so handleMessage runs there and may update
     * views.
     */
    Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case scanDoneWhat:
                    Log.i("vvc", "扫描完成");
                    for (int j = 0; j < scannedVideos.size(); j++) {
                        // Every scanned video is saved to the database, so the next visit finds
                        // rows and skips the folder scan.
                        LocalDataDao.saveMyselfVideo(scannedVideos.get(j));
                    }
                    Collections.sort(scannedVideos, new ModifiedTimeComparator());
                    // Copies the results into a new list, so clearing scannedVideos before the
                    // next scan does not empty the group being shown.
                    List<PlayItem> tempx = new ArrayList<>();
                    if (scannedVideos.size() != 0) {
                        tempx.addAll(scannedVideos);
                    }
                    Collection2 group = categories.get(currentIndex);
                    group.results = tempx;
                    displayedGroups.add(group);
                    adapter.notifyDataSetChanged();
                    // Advances to the next category; scanNextGroup then either shows stored rows
                    // or starts another scan.
                    currentIndex++;
                    if (currentIndex < categories.size()) {
                        scannedVideos.clear();
                        scanNextGroup();
                    } else {
                        // After the last category, this adds the "other" group, shows the footer,
                        // stops the spinner and hides the top bar.
                        setTranslucentStatus(false);
                        footerView.setVisibility(View.VISIBLE);
                        progressImage.clearAnimation();
                        topLayout.setVisibility(View.GONE);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sorts newest first by duration (the last-modified time). For example, o1 = 100 and o2 = 200
     * give diff 100, so it returns 1 and o2 sorts first. Returning only the sign avoids casting
     * the long difference to an int.
     */
    class ModifiedTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((PlayItem) o1, (PlayItem) o2);
        }

        public int compareByTime(PlayItem o1, PlayItem o2) {
            long diff = o2.duration - o1.duration;
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            return -1;
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }


    /**
     * When a rescan is due, this also stores the current time as the last scan time. 24*60*60*1000 =
     * 86,400,000 ms, which fits in an int.
     */
    private boolean shouldRescan() {
        long lastTime = PrefsUtil.getScanTime();
        long nowTimeStamp = System.currentTimeMillis();
        // The test is strictly greater than: exactly one day returns false. For example, a last
        // time of 0 and a current time of 86,400,001 returns true.
        boolean shouldRescan = (nowTimeStamp - lastTime) > 24 * 60 * 60 * 1000;
        if (shouldRescan) {
            PrefsUtil.setScanTime(System.currentTimeMillis());
        }
        return shouldRescan;
    }


}
