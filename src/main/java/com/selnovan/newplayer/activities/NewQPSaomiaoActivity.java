/*
 * Scans every storage root returned by AppUtils.getStoragePaths for video files on a background
 * thread and shows each match in a list as soon as it is found. The worker thread walks
 * directories depth-first through scanDirectory and skips six known folders under each root. Each
 * match goes to the main thread through handler, which appends it to displayedVideos, while the
 * worker adds the same item to scannedVideos. When the walk ends, a msgScanDone message stops the
 * animations and saves every scanned item through LocalDataDao. Leaving early through the back
 * icon or the back key asks for confirmation and saves what has been found so far; both exits
 * return result code 333.
 */
package com.selnovan.newplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.VideoListAdapter;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.CircleMoveAnimation;
import com.selnovan.newplayer.weight.MySuface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地视频扫描
 */
public class NewQPSaomiaoActivity extends BaseActivity {

    // 扫描到的本地视频
    private List<PlayItem> scannedVideos = new ArrayList();
    // 列表中显示的视频
    private List<PlayItem> displayedVideos = new ArrayList();
    /**
     * Wraps displayedVideos, so rows appear by adding to that list and calling
     * notifyDataSetChanged on the main thread.
     */
    private VideoListAdapter adapter;

    private final int msgScanDone = 110;// 扫描完成
    private final int msgItemFound = 111;// 找到一个视频
    private final int msgUnused = 113;

    private MySuface scanSurface;// 扫描

    private ImageView backImg;
    private RelativeLayout noDataLayout;
    private RelativeLayout hasDataLayout;
    private ListView listView;// 扫描到的列表
    private View footerView;
    private ImageView loadingImg;// 加载动画图标
    private ImageView magnifierImg;// 放大镜

    private Animation loadingAnim;

    /**
     * Set in onDestroy and polled by the worker thread between entries, so a closed screen stops
     * the directory walk early and skips the final save.
     */
    private boolean destroyed = false;
    private boolean showEmpty = true;

    /**
     * Absolute directory paths the walk never enters. initData fills it with six entries per
     * storage root, so two roots give twelve entries. Entries are compared with each path by exact
     * string equality.
     */
    private List<String> skipDirs = new ArrayList();

    /**
     * Becomes true only when msgScanDone is handled while the activity is alive; until then,
     * leaving the screen goes through the confirmation dialog.
     */
    private boolean scanFinished = false;

    /**
     * Created on the thread that builds the activity, so its messages and posted runnables run on
     * the main thread, which is where the list and layouts are touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgScanDone:// 扫描完成
                    scanSurface.setVisibility(View.GONE);// 扫描动画隐藏
                    stopLoadingAnimation();
                    footerView.setVisibility(View.GONE);
                    // If the activity is already destroyed, for example after an early exit that
                    // saved the list itself, the time stamp, the save and the flag update are all
                    // skipped.
                    if (!destroyed) {
                        PrefsUtil.setScanTime(System.currentTimeMillis());//记录扫描时间
                        for(int i=0;i<scannedVideos.size();i++){
                            LocalDataDao.saveMyselfVideo(scannedVideos.get(i));
                        }
                        scanFinished=true;
                    }

                    break;
                case msgItemFound:// 找到一个视频
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.new_qpsaomiao_view;
    }

    @Override
    protected void initViews() {
        //初始化加载动画
        footerView = LayoutInflater.from(this).inflate(R.layout.new_saomiao_footer, null);
        loadingImg = (ImageView) footerView.findViewById(R.id.qpsaomiao_startloading_img);
        footerView.setVisibility(View.VISIBLE);
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.pb);
        // The linear interpolator keeps the loading animation at a steady rate rather than easing
        // in and out on each cycle.
        loadingAnim.setInterpolator(new LinearInterpolator());


        scanSurface = (MySuface) findViewById(R.id.qpsaomiao_mysuface);
        backImg = (ImageView) findViewById(R.id.qpsaomiao_backimg);
        magnifierImg = (ImageView) findViewById(R.id.qpfangdajing);
        noDataLayout = (RelativeLayout) findViewById(R.id.qpsaomiao_noshuju);
        hasDataLayout = (RelativeLayout) findViewById(R.id.qpsaomiao_youshuju);
        listView = (ListView) findViewById(R.id.qpsaomiao_list);


        listView.addFooterView(footerView);
        //初始化放大镜图片

        CircleMoveAnimation animation = new CircleMoveAnimation(80);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        magnifierImg.startAnimation(animation);


    }

    @Override
    protected void initListeners() {
        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While the scan is running the user must confirm; the worker thread keeps going
                // until it sees destroyed, which onDestroy sets after finish.
                if (scanFinished==false){
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewQPSaomiaoActivity.this);
                    builder.setTitle("注意");
                    builder.setMessage("扫描未完成,是否退出?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Locked on scannedVideos because the worker thread may still be
                            // adding items; any item the worker adds after the lock is released is
                            // not part of this save.
                            synchronized (scannedVideos) {
                                for(int i=0;i<scannedVideos.size();i++){
                                    LocalDataDao.saveMyselfVideo(scannedVideos.get(i));
                                }
                            }
                            Intent intent = new Intent();
                            intent.putExtra("saomiaowancheng", true);
                            // Result code 333 with saomiaowancheng set to true is returned on both
                            // paths, whether or not the scan finished.
                            NewQPSaomiaoActivity.this.setResult(333, intent);
                            NewQPSaomiaoActivity.this.finish();
                        }
                    });
                    // Cancel only dismisses the dialog, and the scan continues.
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("saomiaowancheng", true);
                    NewQPSaomiaoActivity.this
                            .setResult(333, intent);
                    NewQPSaomiaoActivity.this.finish();
                }

            }
        });
    }

    @Override
    protected void initData() {
        // skipDirs must be complete before scanStorage starts the worker, which reads it without
        // locking.
        String[] paths = AppUtils.getStoragePaths(MyApplication.getAppContext());
        for(int i=0;i<paths.length;i++){
            skipDirs.add(paths[i]+ AppConstants.qqRecvPath);
            skipDirs.add(paths[i]+ AppConstants.wechatPath);
            skipDirs.add(paths[i]+ AppConstants.xunleiPath);
            skipDirs.add(paths[i]+ AppConstants.baiduPath);
            skipDirs.add(paths[i]+ AppConstants.ucPath);
            skipDirs.add(paths[i]+ AppConstants.downloadPath);
        }
        // Needs listView from initViews to have been found already.
        adapter = new VideoListAdapter(this, displayedVideos);
        listView.setAdapter(adapter);//设置显示列表
        startLoadingAnimation();
        //开始扫描本地视频
        scanStorage();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // KEYCODE_BACK is a static constant reached through the event instance. The back key
        // repeats the back icon's logic and returns true, so the default back handling does not
        // run.
        if (keyCode == event.KEYCODE_BACK){

            if (scanFinished==false){
                AlertDialog.Builder builder = new AlertDialog.Builder(NewQPSaomiaoActivity.this);
                builder.setTitle("注意");
                builder.setMessage("扫描未完成,是否退出?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        synchronized (scannedVideos) {
                            for(int i=0;i<scannedVideos.size();i++){
                                LocalDataDao.saveMyselfVideo(scannedVideos.get(i));
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra("saomiaowancheng", true);
                        NewQPSaomiaoActivity.this.setResult(333, intent);
                        NewQPSaomiaoActivity.this.finish();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }else {
                Intent intent = new Intent();
                intent.putExtra("saomiaowancheng", true);
                NewQPSaomiaoActivity.this
                        .setResult(333, intent);
                NewQPSaomiaoActivity.this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * 加载图标
     */
    private void startLoadingAnimation() {
        loadingImg.startAnimation(loadingAnim);
    }

    private void stopLoadingAnimation() {
        loadingImg.clearAnimation();
    }


    /********************
     * 递归原理扫描每一个文件夹
     ********************/
    private void scanStorage() {
        // The scan time is stored here at the start and again in msgScanDone when the scan
        // completes with the activity alive.
        PrefsUtil.setScanTime(System.currentTimeMillis());
        new Thread() {

            @Override
            public void run() {
                super.run();
                // Roots are walked one after another on this single thread. Once destroyed is set,
                // the remaining roots are skipped, but msgScanDone is still sent.
                String[] paths=AppUtils.getStoragePaths(MyApplication.getAppContext());
                for(int i=0;i<paths.length;i++){
                    if (!destroyed) {
                        scanDirectory(paths[i]);
                    }
                }

                handler.sendEmptyMessage(msgScanDone);// 扫描完成

            }

        }.start();
    }

    /*****************
     * 扫描一个目录
     *****************/
    public List<PlayItem> scanDirectory(String path) {
        // Returns null when listFiles gives null, as for a path that is not a readable directory.
        // Otherwise it returns the shared scannedVideos list, which holds every item found so far
        // in the whole scan and not just those under this path. Recursive calls ignore the return
        // value.
        File f = new File(path);
        File[] files = f.listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (destroyed) {
                break;
            }
            final String filePath = files[i].getAbsolutePath();// 文件路径
            // Every entry's path, whether file or directory, is passed to the scan view before it
            // is examined.
            scanSurface.drawFileName(filePath);
            // 文件夹
            if (files[i].isDirectory()) {

                System.out.println("---"
                        + files[i]
                        .getAbsolutePath());
                //过滤不需要扫描的文件夹
                if (skipDirs.contains(files[i].getAbsolutePath())) {
                    // A match leaves out the whole subtree under that folder, since its contents
                    // are never listed.
                    continue;
                }

                // Depth-first: this whole subtree is walked before the next entry at the current
                // level is looked at.
                scanDirectory(files[i]
                        .getAbsolutePath());
                // 文件
            } else {
                String fileName = files[i].getName();// 文件名
                // The extension is the text after the last dot, compared case-insensitively:
                // "a.b.mp4" gives "mp4" and matches, "clip.MP4" does too. A name with no dot is
                // compared whole.
                int lastIndex = fileName.lastIndexOf(".");
                String lowerCaseName = fileName.substring(lastIndex + 1).toLowerCase(Locale.ROOT);
                String url = files[i].getAbsolutePath();
                // The lowercased extension must equal one of these eight strings exactly.
                if (lowerCaseName.equals("mkv")
                        || lowerCaseName.equals("mp4")
                        || lowerCaseName.equals("avi")
                        || lowerCaseName.equals("f4v")
                        || lowerCaseName.equals("flv")
                        || lowerCaseName.equals("3gp")
                        || lowerCaseName.equals("lvf")
                        || lowerCaseName.equals("moob")) {
                    // 把找到的视频显示到ListView
                    final PlayItem pi = new PlayItem();
                    String name = fileName;
                    String path2 = files[i].getAbsolutePath();
                    // A file that cannot be opened for reading gets size 0 from getFileSize before
                    // it is formatted.
                    String size = AppUtils.formatFileSize(getFileSize(files[i]));
                    // title holds the file name, quality and description hold the absolute path,
                    // and url holds the formatted size. cover is fixed text, source is a constant,
                    // and duration is the last-modified time in milliseconds.
                    pi.title = name;
                    pi.quality = path2;
                    pi.url = size;
                    pi.cover = "未知";
                    pi.description = path2;
                    pi.source = AppConstants.otherVideoSource;
                    pi.duration = files[i].lastModified();
                    if (!destroyed) {
                        Message msg = new Message();
                        msg.what = msgItemFound;
                        msg.obj = pi.quality;
                        handler.sendMessage(msg);
                    }
                    Log.i("fsd","===========================================");
                    // Runs on the main thread. The first hit swaps the empty-state layout for the
                    // list; after that noDataLayout is INVISIBLE and the check fails. Every hit is
                    // then appended to displayedVideos.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (noDataLayout.getVisibility() == View.VISIBLE) {
                                showEmpty = false;
                                noDataLayout.setVisibility(View.INVISIBLE);
                                hasDataLayout.setVisibility(View.VISIBLE);
                            }

                            displayedVideos.add(pi);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // The same PlayItem goes into both lists: into displayedVideos on the main
                    // thread, and into scannedVideos here under the lock that the back-confirm
                    // save also takes.
                    synchronized (scannedVideos) {
                        scannedVideos.add(pi);
                    }
                }
            }
        }
        return scannedVideos;
    }

    /**
     * 获取文件大小
     */
    public long getFileSize(File f) {
        // Returns the length in bytes, or 0 when the file does not exist or opening it throws. The
        // stream is opened before the length is read, so an existing file that cannot be opened
        // also gives 0.
        long size = 0;
        FileInputStream fis = null;
        try {
            if (f.exists()) {
                fis = new FileInputStream(f);
                size = f.length();
            } else {
                f.createNewFile();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }
}
