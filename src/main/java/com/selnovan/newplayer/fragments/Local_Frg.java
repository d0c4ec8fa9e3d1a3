/*
 * Shows the video files for one folder and lets the user play, select, delete and unlock them,
 * with extra videos found through the media store or a recursive storage walk. initView binds the
 * views and the spinner animation, and initData then uses them to fill videoList from two
 * LocalDataDao queries. Worker threads fill mediaList and scanResults and post messages 104 and
 * 106 to a Handler, which merges them into videoList. Deletion runs on its own thread and reports
 * back with message 105. The title of toolbar menu item 0 ("編輯" or "取消") doubles as the edit-mode
 * flag that the back, delete and menu paths all read.
 */
package com.selnovan.newplayer.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.LocalAdapter;
import com.selnovan.newplayer.adapter.LocalAdapter.LocalActionListener;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.PasswordDialog;
import com.selnovan.newplayer.weight.PasswordDialog.PasswordDialogBuilder.OnPasswordListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the adapter's action listener and the password dialog's listener, so row clicks, long
 * presses, check changes and password results all come back into this class.
 */
public class Local_Frg extends BaseFragment2 implements LocalActionListener, OnPasswordListener {
    private RelativeLayout topLayout;//总的界面
    private RelativeLayout lockLayout;//锁定按钮
    private ImageView lockBackImg;//锁定时候的提示界面
    private ImageView progressImg;
    private Animation rotateAnim;

    private ImageView backImg;

    private ListView listView;
    private LocalAdapter adapter;

    private View usedView;//已用容量视图
    private TextView sizeText;

    private Toolbar toolbar;

    private AppCompatActivity activity;

    /**
     * Backs the adapter directly, so row positions from the ListView and the adapter index into
     * it, and each row's check state lives in its PlayItem's selected flag.
     */
    private List<PlayItem> videoList = new ArrayList<>();
    /**
     * Filled by scanMediaStore on a worker thread and copied into videoList by refreshList when
     * message 104 arrives.
     */
    private List<PlayItem> mediaList = new ArrayList<>();

    /**
     * 编辑模式
     */
    private TextView editText;
    private TextView selectAllText;
    private TextView deleteText;
    private LinearLayout deleteLayout;
    /**
     * Only read by onEditMenuClicked; while true, the menu cannot enter edit mode, though a long
     * press still can.
     */
    private boolean isBusy = false;

    /**
     * 回调
     */
    public interface LocalFragmentListener {
        void onPlay(String url, String currentName);

        void onBack();
    }

    private LocalFragmentListener playCallback;
    /**
     * Passed to LocalDataDao.getMyselfVideos to choose which stored videos are listed.
     */
    private String folderPath;
    private ProgressBar progressBar;//进度条
    private ProgressDialog progressDialog;//进度条

    private boolean hasRegister = false;
    private PasswordDialog passwordDialog;//锁定时再次输入密码
    /**
     * Static, so it is shared by every instance. It is set on the scan thread and cleared by
     * message 106, and it stops a second full storage walk from starting while one is running.
     */
    private static boolean isScanning = false;

    /**
     * The activity is kept as a field and later used for the adapter, the dialogs and the media
     * store queries, so newInstance must get a non-null activity.
     */
    public static Local_Frg newInstance(String folderPath, AppCompatActivity activity) {
        Local_Frg fragment = new Local_Frg();
        fragment.activity = activity;
        fragment.folderPath = folderPath;
        return fragment;
    }

    @Override
    protected void initListener() {
        // The click position is used as an index into videoList, and the item's quality field is
        // passed as the URL because every loader here stores the file path there.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("zxc", "点击了播放item");
                PlayItem item = videoList.get(i);
                if (playCallback != null) {
                    playCallback.onPlay(item.quality, item.title);
                }
            }
        });

        // The adapter is created in initData, so this assumes initData has already run.
        adapter.setListener(this);

        // One shared listener serves all five views and tells them apart by view id.
        ClickHandler handler = new ClickHandler();
        backImg.setOnClickListener(handler);
        deleteText.setOnClickListener(handler);
        selectAllText.setOnClickListener(handler);
        lockLayout.setOnClickListener(handler);
        lockBackImg.setOnClickListener(handler);
    }

    @Override
    protected void initData() {
        // Spins the progress image until message 106 clears the animation after a full scan.
        progressImg.startAnimation(rotateAnim);
        //更新容量
        long totalSize = AppUtils.getSdCardTotalSize();
        String totalStr = AppUtils.formatFileSize(totalSize);
        long usedSize = AppUtils.getSdCardUsedSize();
        String usedStr = AppUtils.formatFileSize(usedSize);
        sizeText.setText("已用記憶體:" + usedStr + ",總空間:" + totalStr);
        // The adapter is given videoList itself rather than a copy, so every later add, remove or
        // clear shows up after notifyDataSetChanged.
        adapter = new LocalAdapter(activity, videoList);
        listView.setAdapter(adapter);
        updateStorageBar();

        // Type 0 and type 1 results are each sorted newest first on their duration field and then
        // appended one after the other, so all type 0 rows come before all type 1 rows rather than
        // being merged into one order.
        List<PlayItem> result = queryFiles(this.folderPath, 0);
        if (result.size() != 0) {
            Collections.sort(result, new DateComparator());
            videoList.addAll(result);
            adapter.notifyDataSetChanged();
        }

        // Only logs each type 0 item's duration field formatted as a date and time; it does not
        // change the list.
        for (int i = 0; i < result.size(); i++) {
            PlayItem item = result.get(i);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date(item.duration));
            Log.i("vvc", "修改时间:" + time);
        }

        List<PlayItem> result2 = queryFiles(this.folderPath, 1);
        if (result2.size() != 0) {
            Collections.sort(result2, new DateComparator());
            videoList.addAll(result2);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        // A linear interpolator keeps the rotation at a steady speed instead of easing in and out.
        rotateAnim = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.rounteanime);
        LinearInterpolator linearInterpolator = new LinearInterpolator();  //匀速
        rotateAnim.setInterpolator(linearInterpolator);

        toolbar = (Toolbar) rootView.findViewById(R.id.local2_toolbar);
        toolbar.inflateMenu(R.menu.toolbarmenu);
        // Only the edit item is handled; it toggles edit mode through the same method that the
        // back handling uses.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        onEditMenuClicked(item);
                        break;
                }
                return false;
            }
        });

        topLayout = (RelativeLayout) rootView.findViewById(R.id.local2_top);
        progressImg = (ImageView) rootView.findViewById(R.id.local2_progressimg);
        progressImg.setVisibility(View.GONE);
        backImg = (ImageView) rootView.findViewById(R.id.local2_back_img);
        lockBackImg = (ImageView) rootView.findViewById(R.id.local2_suoback_img);
        lockLayout = (RelativeLayout) rootView.findViewById(R.id.local2_suoding_rel);
        listView = (ListView) rootView.findViewById(R.id.local2_list);
        sizeText = (TextView) rootView.findViewById(R.id.local2_sizetxt);
        selectAllText = (TextView) rootView.findViewById(R.id.local2_all_txt);
        deleteText = (TextView) rootView.findViewById(R.id.local2_delete_txt);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.local2_delete_lin);
        progressBar = (ProgressBar) rootView.findViewById(R.id.local2_pb);
        progressBar.setVisibility(View.GONE);
        usedView = rootView.findViewById(R.id.local2_used_view);

        // Created once here; deleteFiles shows it and message 105 dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("正在删除");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.local2_back_img:
                    // Nothing happens when no callback is set. In edit mode the first press only
                    // leaves edit mode; a later press goes back.
                    if (playCallback != null) {
                        //如果现在是编辑状态则切换

                        if (toolbar.getMenu().getItem(0).getTitle().toString().equals("取消")) {
                            onEditMenuClicked(toolbar.getMenu().getItem(0));
                        } else {
                            playCallback.onBack();
                        }
                    }
                    break;
                case R.id.local2_all_txt:
                    //若为全选
                    if (selectAllText.getText().equals("全選")) {
                        selectAllText.setText("取消全選");
                        checkAll();
                        updateActionButtons();
                        adapter.notifyDataSetChanged();
                        //若为取消全选
                    } else if (selectAllText.getText().equals("取消全選")) {
                        selectAllText.setText("全選");
                        uncheckAll();
                        updateActionButtons();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.local2_delete_txt:
                    showDeleteConfirm();
                    break;
                // Tapping the lock overlay asks for the password, while its back image leaves
                // without unlocking.
                case R.id.local2_suoding_rel:
                    onLockToggled();
                    break;
                case R.id.local2_suoback_img:
                    if (playCallback != null) {
                        playCallback.onBack();
                    }
                    break;
            }
        }
    }

    /**
     * The bar width is used divided by total, times AppUtils.clickCount, with a height of -1
     * (MATCH_PARENT). For example, 8 GB used of 32 GB gives 0.25, which with a clickCount of 1000
     * gives 250 px. The float division means a total of 0 gives NaN (width 0) or infinity rather
     * than throwing.
     */
    private void updateStorageBar() {
        long usedSize = AppUtils.getSdCardUsedSize();
        long totalSize = AppUtils.getSdCardTotalSize();
        float percent = (float) usedSize / (float) totalSize;
        int calWidth = (int) (percent * AppUtils.clickCount);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(calWidth, -1);
        usedView.setLayoutParams(layoutParams);
    }

    /**
     * type chooses which stored set LocalDataDao returns; initData asks for 0 and then 1.
     */
    private List<PlayItem> queryFiles(String folderPath, int type) {
        return LocalDataDao.getMyselfVideos(folderPath, type);
    }

    /**
     * 刷新列表并隐藏进度条
     */
    private void refreshList() {
        progressBar.setVisibility(View.INVISIBLE);
        videoList.clear();
        videoList.addAll(mediaList);
        adapter.notifyDataSetChanged();
        if (videoList.size() == 0) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_local_view2;
    }

    /**
     * Play and back actions do nothing until a callback is set here.
     */
    public void setPlayCallback(LocalFragmentListener playCallback) {
        this.playCallback = playCallback;
    }

    @Override
    public void onItemClicked(int position) {
        PlayItem item = videoList.get(position);
        if (playCallback != null) {
            playCallback.onPlay(item.quality, item.title);
        }
    }

    @Override
    public void onItemLongClicked() {
        toolbar.getMenu().getItem(0).setTitle("取消");
        setEditMode(true);
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        videoList.get(position).selected = isChecked;
        updateActionButtons();
    }

    @Override
    public void onConfirm(String password) {
        passwordDialog.dismiss();
        String prePassword = PrefsUtil.getString("PWD");
        // The lock is lifted only when the entered password's hash equals the stored "PWD" value;
        // otherwise a toast is shown and it stays locked.
        if (AppUtils.hashPassword(password).equals(prePassword)) {
            setLocked(false);
        } else {
            AppUtils.showToast("密匙不正確");
            setLocked(true);
        }
    }

    @Override
    public void onCancel() {
        passwordDialog.dismiss();
    }

    /**
     * 更新动作按钮
     */
    private void updateActionButtons() {
        int currentCount = countChecked();

        if (currentCount == 0) {
            deleteText.setText("删除");
            deleteText.setTextColor(getResources().getColor(R.color.rel_delete_txt));
            deleteText.setBackgroundResource(R.drawable.txtshape4);
        } else {
            deleteText.setText("删除" + String.valueOf(currentCount));
            deleteText.setTextColor(getResources().getColor(R.color.base_white));
            deleteText.setBackgroundColor(getResources().getColor(R.color.ijk_color_blue_600));
            //如果当前的选择个数等于视频个数，按钮改成为取消全选
            if (currentCount == videoList.size()) {
                selectAllText.setText("取消全選");
            } else {
                selectAllText.setText("全選");
            }
        }
    }

    /**
     * A linear pass over the selected flags, so the count always matches what the rows show.
     */
    private int countChecked() {
        int count = 0;
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).selected == true) {
                count++;
            }
        }
        return count;
    }

    private void uncheckAll() {
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).selected = false;
        }
    }

    private void checkAll() {
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).selected = true;
        }
    }

    /**
     * 编辑按钮
     */
    private void onEditMenuClicked(MenuItem item) {
        if (item.getTitle().toString().equals("編輯")) {
            if (!isBusy) {
                item.setTitle("取消");
                setEditMode(true);
            }
        } else if (item.getTitle().toString().equals("取消")) {
            //从编辑切换到普通模式，取消选择的项目
            item.setTitle("編輯");
            setEditMode(false);
        }
    }

    /**
     * Swaps the capacity text for the delete bar. Leaving edit mode clears every selection before
     * the redraw, so no stale checks remain on the next entry.
     */
    private void setEditMode(boolean mode) {
        if (mode) {
            sizeText.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            adapter.setEditMode(mode);
        } else {
            uncheckAll();
            sizeText.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            adapter.setEditMode(mode);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示删除提示
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("注意");
        builder.setMessage("確認删除嗎，該操作無法恢復");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (editText != null) {
                    editText.setText("編輯");
                }
                toolbar.getMenu().getItem(0).setTitle("編輯");
                setEditMode(false);
                uncheckAll();
                updateActionButtons();
            }
        });
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Gathers the selected items into a separate list before videoList changes, so the
                // delete thread keeps its own references.
                List<PlayItem> selectList = new ArrayList<>();
                //寻找选择的
                int selectNum = 0;
                for (int j = 0; j < videoList.size(); j++) {
                    if (videoList.get(j).selected) {
                        selectNum++;
                        selectList.add(videoList.get(j));
                    }
                }
                // The UI leaves edit mode through adapter.setEditMode rather than setEditMode, so
                // the selected flags on the removed items are not reset first.
                toolbar.getMenu().getItem(0).setTitle("編輯");
                updateActionButtons();
                deleteLayout.setVisibility(View.GONE);
                sizeText.setVisibility(View.VISIBLE);
                videoList.removeAll(selectList);
                // Called again after removeAll so the delete button and count match the shorter
                // list.
                updateActionButtons();
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
                if (videoList.size() == 0) {
                }
                // Rows are removed from the screen before any file is deleted, and a failed
                // deletion does not bring them back.
                deleteFiles(selectList);
            }
        });
        builder.show();
    }

    /**
     * Per item: an existing file that fails to delete is skipped, keeping its database and media
     * store records, and marks the run as failed. A missing file still has its records removed.
     * position holds the media store _ID, and -1 means there is no media record. For example, with
     * three items where the second delete fails, the first and third are fully removed and the
     * toast reads "删除失败".
     */
    public void deleteFiles(final List<PlayItem> items) {
        progressDialog.show();
        Log.i("zxc", "删除");
        new Thread() {
            public void run() {
                super.run();
                boolean allDeleted = true;
                for (int i = 0; i < items.size(); i++) {
                    File file = new File(items.get(i).quality);
                    if (file.exists()) {
                        if (!file.delete()) {
                            allDeleted = false;
                            continue;
                        }
                    }
                    PlayItem item = items.get(i);
                    LocalDataDao.deleteMyselfVideo(item.quality);
                    //一并删除媒体库中的记录
                    if (item.position != -1) {
                        String ordernum = "" + item.position;
                        String[] arks = {ordernum};
                        getActivity().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?", arks);
                    }
                }
                handler.sendMessage(handler.obtainMessage(105, allDeleted ? 1 : 0, 0));
            }
        }.start();
    }

    //在子线程中扫描媒体库
    public void startScan() {
        new Thread() {
            public void run() {
                super.run();
                //开始扫描
                scanMediaStore();
            }
        }.start();
    }

    /**
     * Reads every external video row, then looks up its thumbnail in a second query keyed by
     * VIDEO_ID. The item fields are mapped as follows: description holds the thumbnail path (or ""
     * when there is none), quality the file path, url the formatted size, cover the formatted
     * duration, and position the _ID. Message 104 is sent even when no rows are found.
     */
    private void scanMediaStore() {
        Uri thumbUri1 = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        // 需要的缩略图信息
        String[] projection1 = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        String[] projection = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION};
        String selection = null;
        Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
        if (cursor.moveToFirst()) {
            do {
                PlayItem item = new PlayItem();
                //数据路径
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                int videoid = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String ordersql = videoid + "";
                String[] selectionArgs = new String[]{ordersql};
                Cursor cursor1 = activity.managedQuery(thumbUri1, projection1, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", selectionArgs, null);
                String imageUrl = "";
                if (cursor1.moveToFirst()) {
                    imageUrl = cursor1.getString(cursor1
                            .getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                }
                item.description = imageUrl;

                item.quality = path;
                item.url = AppUtils.formatFileSize(size);
                item.title = title;
                item.cover = AppUtils.formatDuration(duration);
                item.position = videoid;

                mediaList.add(item);
            } while (cursor.moveToNext());
        }

        handler.sendEmptyMessage(104);
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's space in the layout while unlocked.
     */
    public void setLocked(boolean locked) {
        lockLayout.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    HandlerThread scanThread = new HandlerThread("test");
    /**
     * Built with no Looper, so it runs on the looper of the thread that constructs the fragment.
     * Worker threads post here so that list and view updates happen on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // After the media store list is shown, the saved paths are appended if their files
                // still exist. If nothing is saved, a full storage walk starts unless one is
                // already running.
                case 104:
                    refreshList();

                    //查询数据库查询之前取过的地址
                    List<PlayItem> localList = LocalDataDao.getLocalMovies();
                    if (localList.size() == 0) {
                        //自己扫描
                        if (!isScanning) {
                            startFileScan();
                        } else {
                            topLayout.setVisibility(View.GONE);
                        }
                    } else {
                        for (int j = 0; j < localList.size(); j++) {
                            PlayItem item = localList.get(j);
                            File comparefile = new File(item.quality);
                            if (comparefile.exists()) {
                                videoList.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        topLayout.setVisibility(View.GONE);
                    }
                    break;
                // arg1 carries the delete thread's outcome: 1 means every file was deleted or
                // already missing.
                case 105:
                    progressDialog.dismiss();
                    AppUtils.showToast(msg.arg1 == 1 ? "删除成功" : "删除失败");
                    break;
                // Saves each found file with its title, path (passed twice) and formatted size. It
                // then appends the files to the list and stops the spinner. scanResults is cleared
                // so that a later walk starts empty.
                case 106:
                    isScanning = false;
                    Log.i("xcz", "扫描完成:" + scanResults.size());
                    for (int i = 0; i < scanResults.size(); i++) {
                        LocalDataDao.saveLocalMovie(scanResults.get(i).title, scanResults.get(i).quality, scanResults.get(i).quality, scanResults.get(i).url);
                    }
                    videoList.addAll(scanResults);
                    adapter.notifyDataSetChanged();
                    progressImg.clearAnimation();
                    topLayout.setVisibility(View.GONE);
                    scanResults.clear();
                    break;
            }
        }
    };

    /**
     * 锁定动作
     */
    private void onLockToggled() {
        PasswordDialog.PasswordDialogBuilder builder = new PasswordDialog.PasswordDialogBuilder(activity);
        builder.setListener(this);
        passwordDialog = builder.build();
    }

    /**
     * 开始扫描包括之前和新增文件
     */
    private void startFileScan() {
        PrefsUtil.setScanTime(System.currentTimeMillis());
        new Thread() {
            public void run() {
                super.run();
                if (!isScanning) {
                    isScanning = true;
                    String[] sdCardPaths = AppUtils.getStoragePaths(MyApplication.getAppContext());
                    for (int i = 0; i < sdCardPaths.length; i++) {
                        scanDirectory(sdCardPaths[i]);
                    }
                    handler.sendEmptyMessage(106);
                }
            }
        }.start();
    }

    /**
     * Shared across all recursive scanDirectory calls. It is filled on the scan thread and read
     * and cleared on the main thread in message 106.
     */
    List<PlayItem> scanResults = new ArrayList<>();

    //遍历文件夹
    public List<PlayItem> scanDirectory(String sSource) {
        File[] files = new File(sSource).listFiles();//将指定的目录生成目录对象
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                System.out.println("---" + files[i].getAbsolutePath());
                //遍历子文件夹
                scanDirectory(files[i].getAbsolutePath());
            } else {
                String fileName = files[i].getName();
                // This takes the text after the last dot. A name with no dot gives lastIndexOf -1,
                // so the whole name is compared. The compare is case-insensitive, so "clip.MP4"
                // matches too.
                String nextName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                // Only these extensions are kept. Each match gets its path in quality, its
                // formatted size in url, and "未知" as cover, since no duration is read here.
                if (nextName.equals("moob") || nextName.equals("mp4") || nextName.equals("avi") || nextName.equals("mkv") || nextName.equals("f4v") || nextName.equals("flv") || nextName.equals("lvf") || nextName.equals("3gp")) {
                    PlayItem item = new PlayItem();
                    String Location = files[i].getAbsolutePath();
                    String Size = AppUtils.formatFileSize(getFileSize(files[i]));
                    item.title = fileName;
                    item.quality = Location;
                    item.url = Size;
                    item.cover = "未知";

                    //遍历videoList中的内容
                    boolean isFind = false;
                    // Compares against videoList from the scan thread, one full pass per matching
                    // file, so a path already listed from the media store or the saved list is not
                    // added twice.
                    for (int k = 0; k < videoList.size(); k++) {
                        PlayItem checkItem = videoList.get(k);
                        Log.i("fsd", "name1:" + item.title + ",name2:" + checkItem.title);
                        // A scanned file is dropped when its path equals the path of any item
                        // already in videoList.
                        if (item.quality.equals(checkItem.quality)) {
                            isFind = true;
                            Log.i("fsd", "---------------------------包含-------------------------");
                            break;
                        }
                    }
                    Log.i("fsd", "===========================================");
                    if (!isFind) {
                        scanResults.add(item);
                    }
                }
            }
        }
        return scanResults;
    }

    // 取得文件大小
    public long getFileSize(File f) {
        long size = 0;
        FileInputStream fis = null;
        try {
            if (f.exists()) {
                fis = new FileInputStream(f);
                // The size is read from the file length.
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("vvc", "loacl:setUserVisibleHint:子加载" + isVisibleToUser);
        boolean isUserVisible = getUserVisibleHint();// 获得Fragment可见状态
        if (isUserVisible) {
            Log.i("vvc", "loacl:真是加载数据:子加载");
        }
    }

    /**
     * 排序
     */
    class DateComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            return compareByDate((PlayItem) obj1, (PlayItem) obj2);
        }

        public int compareByDate(PlayItem date1, PlayItem date2) {
            long gap = date2.duration - date1.duration;
            int a = gap > 0 ? 1 : (gap == 0 ? 0 : -1);
            return a;
        }

        public boolean equals(Object obj) {
            return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbarmenu, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                AppUtils.showToast("edit");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true and leaves edit mode when the title shows "取消". Otherwise it returns false, so
     * the caller handles the back press itself.
     */
    public boolean handleBackPress() {
        boolean result = false;
        if (toolbar.getMenu().getItem(0).getTitle().toString().equals("取消")) {
            result = true;
            onEditMenuClicked(toolbar.getMenu().getItem(0));
        }
        return result;
    }
}
