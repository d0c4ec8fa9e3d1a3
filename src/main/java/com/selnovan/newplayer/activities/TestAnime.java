/*
 * Scans each storage root from AppUtils.getStoragePaths for video files on a background thread,
 * animates a round thumbnail for each hit and then lists its path in a grid. The scan thread walks
 * folders through scanDirectory, adds PlayItem records to videoList and posts MSG_FILE_FOUND and
 * finally MSG_SCAN_DONE to handler, which runs on the main thread. On MSG_SCAN_DONE the items are
 * saved through LocalDataDao and the done layout replaces the radar layout. The stopped flag, set
 * by onStop and cleared by onStart, makes the handler drop messages while the screen is hidden,
 * and leaving returns result 333 saying whether the scan finished.
 */
package com.selnovan.newplayer.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.AnimeGridAdapter;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.CircleTransformation;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.RadarView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TestAnime extends BaseActivity {
    private RelativeLayout topLayout, doneLayout;
    private ImageView backImage;
    private GridView gridView;
    private TextView countText, pathText;
    private RadarView radarView;
    private AnimeGridAdapter adapter;

    private List<String> fileNames = new ArrayList<>();
    private List<PlayItem> videoList = new ArrayList<>();
    /**
     * Static, so the guard in startScan holds across instances; initViews resets it to false so a
     * new screen can scan again, and it goes back to false only when MSG_SCAN_DONE is handled
     * while not stopped.
     */
    private static boolean scanning = false;

    /**
     * What codes sent from the scan thread to handler; they only need to differ from each other.
     */
    private final int MSG_SCAN_DONE = 110;
    private final int MSG_FILE_FOUND = 111;
    /**
     * Set in onStop and cleared in onStart. While set, found files and the final result are
     * ignored.
     */
    private boolean stopped = false;
    /**
     * Becomes true only when MSG_SCAN_DONE is handled while visible; it decides whether leaving
     * asks for confirmation and which flag goes back to the caller.
     */
    private boolean scanFinished = false;

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the scan is still running, leaving needs confirmation; confirming returns
                // false under saomiaowancheng with result code 333, and cancel only closes the
                // dialog.
                if (!scanFinished) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TestAnime.this);
                    builder.setTitle("注意");
                    builder.setMessage("扫描未完成,是否退出?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("saomiaowancheng", false);
                            setResult(333, intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } else {
                    // A finished scan returns true with the same result code, so the caller tells
                    // the two exits apart by the extra alone.
                    Intent intent = new Intent();
                    intent.putExtra("saomiaowancheng", true);
                    setResult(333, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new AnimeGridAdapter(this, fileNames);
        gridView.setAdapter(adapter);
        // Needs gridView from initViews; the adapter holds fileNames itself, so later additions
        // appear after notifyDataSetChanged.
        startScan();
    }

    @Override
    protected void initViews() {
        scanning = false;
        topLayout = (RelativeLayout) findViewById(R.id.anime_top);
        doneLayout = (RelativeLayout) findViewById(R.id.anime_after);
        gridView = (GridView) findViewById(R.id.anime_grid);
        countText = (TextView) findViewById(R.id.anime_shipinnum);
        pathText = (TextView) findViewById(R.id.anime_path);
        radarView = (RadarView) findViewById(R.id.anime_leida);
        backImage = (ImageView) findViewById(R.id.anime_backimg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.test_anime_view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the activity closes only through finish in the branches
        // below; other keys get the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Same confirmation flow as the back image in initListeners.
                if (!scanFinished) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("注意");
                    builder.setMessage("扫描未完成,是否退出?");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("saomiaowancheng", false);
                            setResult(333, intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("saomiaowancheng", true);
                    setResult(333, intent);
                    finish();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Created with no looper argument while the activity is built, so it delivers on the main
     * thread and is the scan thread's only route to the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCAN_DONE:
                    // If the screen is stopped when the scan ends, nothing is saved and
                    // scanFinished stays false, so a later exit still asks for confirmation.
                    if (!stopped) {
                        PrefsUtil.setScanTime(System.currentTimeMillis());
                        // videoList is complete here because the scan thread sends this message
                        // only after every root has been walked.
                        for (int i = 0; i < videoList.size(); i++) {
                            LocalDataDao.saveMyselfVideo(videoList.get(i));
                        }
                        scanFinished = true;
                        scanning = false;
                        topLayout.setVisibility(View.GONE);
                        doneLayout.setVisibility(View.VISIBLE);
                        countText.setText("本次掃描到" + ":" + videoList.size() + "個視頻檔案");
                    }
                    break;

                case MSG_FILE_FOUND:
                    // The payload is the absolute path, taken from PlayItem.quality in
                    // scanDirectory.
                    String fileName = (String) msg.obj;
                    if (!stopped) {
                        addFileView(fileName);
                    }
                    break;
            }
        }
    };

    /**
     * Adds a 100 by 100 pixel round thumbnail at the centre of topLayout, moves it to a random
     * offset while growing it, fades it out, and only then puts its path into the grid.
     */
    private void addFileView(final String fileName) {
        final ImageView thumbView = new ImageView(this);
        Glide.with(getApplicationContext()).load(fileName).transform(new BitmapTransformation[]{new CircleTransformation(TestAnime.this)}).into(thumbView);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(100, 100);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        topLayout.addView(thumbView, layoutParam);

        // Random target offset around the centre of the layout
        Random rand = new Random();
        // Offsets are centred on zero: with toastCount 800, y spans 800/4*3 = 600 pixels shifted
        // by 300, so -300 to 300; with clickCount 600, x also runs from -300 to 300.
        float y_ = rand.nextFloat() * AppUtils.toastCount / 4f * 3f - (AppUtils.toastCount / 4) * 3 / 2;
        float x_ = rand.nextFloat() * AppUtils.clickCount - (AppUtils.clickCount / 2);

        Log.i("zxc", "height:" + y_ + ",width:" + x_);

        ObjectAnimator moveX = ObjectAnimator.ofFloat(thumbView, "translationX", new float[]{thumbView.getTranslationX(), x_});
        ObjectAnimator moveY = ObjectAnimator.ofFloat(thumbView, "translationY", new float[]{thumbView.getTranslationY(), y_});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(thumbView, "scaleY", new float[]{1.0f, 1.5f});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(thumbView, "scaleX", new float[]{1.0f, 1.5f});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(thumbView, "alpha", new float[]{1f, 0f});

        // The set duration applies to every child, so the move and scale take 1500 ms and the
        // fade, which starts after scaleX, takes another 1500 ms.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1500);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.play(moveX).with(moveY).with(scaleY).with(scaleX);
        set.play(alpha).after(scaleX);
        set.start();
        // Attached after start but long before the set ends, so onAnimationEnd still fires once
        // the fade is done.
        set.addListener(new FileAddedListener(thumbView, fileName));
    }

    private void startScan() {
        // The scan time is stored at start and again when a visible scan completes.
        PrefsUtil.setScanTime(System.currentTimeMillis());
        new Thread() {
            @Override
            public void run() {
                super.run();
                radarView.startScan();
                // The static flag turns a second scan started while one runs into a no-op beyond
                // starting the radar again; only the thread that did the walk sends the done
                // message.
                if (!scanning) {
                    scanning = true;
                    String[] paths = AppUtils.getStoragePaths(MyApplication.getAppContext());
                    for (int i = 0; i < paths.length; i++) {
                        scanDirectory(paths[i]);
                    }
                    handler.sendEmptyMessage(MSG_SCAN_DONE);
                }
            }
        }.start();
    }

    /**
     * Walks dirPath depth first, adds each file with a listed extension to the shared videoList
     * and returns that same list, or null when the folder cannot be listed. startScan ignores the
     * return value, and results pile up across calls.
     */
    public List<PlayItem> scanDirectory(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                System.out.println("---" + files[i].getAbsolutePath());
                scanDirectory(files[i].getAbsolutePath());
            } else {
                String fileName = files[i].getName();
                // With no dot, lastIndexOf gives -1 and the whole name is compared. The match is
                // case-insensitive, so "MP4" is found too.
                String typeName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                String filePath = files[i].getAbsolutePath();
                if (typeName.equals("moob") || typeName.equals("mp4") || typeName.equals("avi") || typeName.equals("mkv") ||
                        typeName.equals("f4v") || typeName.equals("flv") || typeName.equals("lvf") || typeName.equals("3gp")) {
                    // Fields are filled as follows: title is the file name, quality and
                    // description the absolute path, url the formatted size, and duration the
                    // last-modified time in milliseconds.
                    PlayItem myself = new PlayItem();
                    String size = AppUtils.formatFileSize(fileSize(files[i]));
                    myself.title = fileName;
                    myself.quality = filePath;
                    myself.url = size;
                    myself.cover = "未知";
                    myself.description = filePath;
                    myself.source = AppConstants.otherVideoSource;
                    myself.duration = files[i].lastModified();

                    // Items found while stopped are still collected; only their animation is
                    // skipped.
                    if (!stopped) {
                        Message msg = new Message();
                        msg.what = MSG_FILE_FOUND;
                        msg.obj = myself.quality;
                        handler.sendMessage(msg);
                    }
                    Log.i("fsd", "===========================================");

                    videoList.add(myself);
                }
            }
        }
        return videoList;
    }

    /**
     * Opens the file only to check it can be read, then returns its length in bytes; an unreadable
     * file gives 0, and a missing one is created empty and also gives 0.
     */
    public long fileSize(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis;

                fis = new FileInputStream(f);
                size = f.length();
                fis.close();
            } else {
                f.createNewFile();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return size;
    }

    /**
     * When its animator set ends, removes the animated thumbnail and adds its path to the grid;
     * the other callbacks do nothing.
     */
    class FileAddedListener implements Animator.AnimatorListener {
        private ImageView thumbView;
        private String fileName;

        public FileAddedListener(ImageView thumbView, String fileName) {
            this.thumbView = thumbView;
            this.fileName = fileName;
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Animator callbacks run on the thread that started the set, here the main thread, so
            // the view and adapter changes happen on the UI thread.
            topLayout.removeView(thumbView);
            fileNames.add(fileName);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }
}
