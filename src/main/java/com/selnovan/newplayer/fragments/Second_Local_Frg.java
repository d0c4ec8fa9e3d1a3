/*
 * Shows local videos grouped by the app or system folder they arrived in, behind a lock overlay
 * that a password dialog can hide. initData builds six fixed folder groups and binds the subset
 * that has videos, visibleFolders, to the list adapter. scanNextFolder then walks the groups in
 * order: a group with saved videos is loaded from LocalDataDao, and a group without them is
 * scanned on a background thread that reports back through handler, which saves the results and
 * resumes scanNextFolder at the next index. After the last group an extra "other" group is read
 * from the database, and startScanAll rescans every group on one thread, posting one message per
 * group so that group is refreshed from the database. The scan threads only fill scanResults or
 * typeScanResults and post messages; they do not touch visibleFolders or the views.
 */
package com.selnovan.newplayer.fragments;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.DownLoaclActivity;
import com.selnovan.newplayer.activities.NewQPSaomiaoActivity;
import com.selnovan.newplayer.adapter.GroupGridAdapter;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.Collection2;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.weight.PasswordDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the grid adapter's listener for "more" and video clicks and as the password dialog's
 * listener; a host can register a ScanListener through setListener.
 */
public class Second_Local_Frg extends BaseFragment implements GroupGridAdapter.OnVideoActionListener, PasswordDialog.PasswordDialogBuilder.OnPasswordListener {

    private TextView refreshButton;
    private TextView openButton;
    /**
     * All six folder groups in a fixed scan order, filled once by buildFolderList; scanIndex
     * indexes into this list.
     */
    private List<Collection2> folders = new ArrayList<>();
    /**
     * The adapter's backing list: only groups that have videos, plus the "other" group, so every
     * change to it is followed by notifyDataSetChanged.
     */
    private List<Collection2> visibleFolders = new ArrayList<>();
    /**
     * Filled by the first-pass scan thread through collectVideos, then saved, copied and cleared
     * by the msgScanDone case of handler.
     */
    private List<PlayItem> scanResults = new ArrayList<>();
    private GroupGridAdapter adapter;
    /**
     * Filled by the startScanAll thread one folder at a time; scanFolderAndNotify copies it into a
     * message and clears it before the next folder.
     */
    private List<PlayItem> typeScanResults = new ArrayList<>();//sort的扫描结果
    /**
     * scanNextFolder resumes from this index, so groups before it are not loaded again.
     */
    private int scanIndex = 0;//当前扫描的文件夹
    /**
     * Message codes for handler; they must differ because handleMessage switches on them.
     */
    private final int msgScanDone = 112;
    private final int msgTypeScanDone = 113;
    /**
     * Cleared while the startScanAll thread runs and set again when it has posted every folder;
     * the refresh button checks it.
     */
    private boolean scanReady = true;
    /**
     * Set once the first pass over all folders has finished; until then the refresh button only
     * shows a "please wait" toast.
     */
    private boolean allFoldersDone = false;
    private RelativeLayout topLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout lockLayout;
    private ImageView progressImage;
    private RelativeLayout noPermissionLayout;
    /**
     * Rotation played on progressImage while a scan is in progress and cleared when the first pass
     * ends.
     */
    private Animation rotateAnimation;
    /**
     * List footer that opens the scan screen; hidden until the first pass ends and hidden again
     * when no group has videos.
     */
    private View footerView;
    /**
     * Host callback; may be null, so every use is null-checked.
     */
    private ScanListener listener;
    /**
     * Built on the first showPasswordDialog call and reused afterwards.
     */
    private PasswordDialog passwordDialog;

    private Toolbar toolbar;
    private ListView listView;
    private ImageView backImage;

    public static Second_Local_Frg newInstance(String param1) {
        Second_Local_Frg fragment = new Second_Local_Frg();
        return fragment;
    }

    public Second_Local_Frg() {
        // Required empty public constructor
    }

    @Override
    protected void initListener() {
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();

            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new full rescan starts only when the first pass has finished and no
                // startScanAll thread is still running.
                if (scanReady && allFoldersDone) {
                    AppUtils.showToast("開始掃描");
                    startScanAll();
                } else {
                    AppUtils.showToast("正在掃描，請稍後");
                }
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the empty-state layout is shown.
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    Log.i("adf", "noshujurel全部选择");
                    openScanActivity();
                }
            }
        });
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the refresh to the host through the ScanListener.
                if (null != listener) {
                    listener.onRefreshRequested();
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scan screen; its result comes back in onActivityResult with request
                // code 860.
                openScanActivity();
            }
        });

    }

    @Override
    protected void initData() {
        // folders is not cleared in buildFolderList, so this must run once or the six groups would
        // be added again.
        buildFolderList();
        // The adapter shares visibleFolders itself, so later additions show up after
        // notifyDataSetChanged.
        adapter = new GroupGridAdapter(getContext(), visibleFolders);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        if (null != listener) {
            // Tells the host the list is bound, so it can start the scan, for example through
            // scanNextFolder.
            listener.onDataReady();
        }

    }

    @Override
    protected void initView() {

        initToolbar();
        lockLayout = (RelativeLayout) rootView.findViewById(R.id.new_saomiao_suorel);
        // The overlay follows the stored lock flag; INVISIBLE keeps its layout space while hidden.
        if (PrefsUtil.isSuo()) {
            lockLayout.setVisibility(View.VISIBLE);
        } else {
            lockLayout.setVisibility(View.INVISIBLE);
        }
        refreshButton = (TextView) rootView.findViewById(R.id.new_saomiao_refresh);

        // A linear interpolator makes the loaded rotation turn at a steady speed instead of easing
        // in and out.
        rotateAnimation = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.rounteanime);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

        backImage = (ImageView) rootView.findViewById(R.id.new_saomiao_backimg);
        openButton = (TextView) rootView.findViewById(R.id.new_saomiao_open);

        listView = (ListView) rootView.findViewById(R.id.new_saomiao_list);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.new_saomiao_top);
        progressImage = (ImageView) rootView.findViewById(R.id.new_saomiao_progressimg);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.new_saomiao_noshujurel);
        noPermissionLayout = (RelativeLayout) rootView.findViewById(R.id.new_saomiao_noquanxianrel);

        // The spinner starts turning at once; scanNextFolder restarts it and the end of the first
        // pass clears it.
        progressImage.startAnimation(rotateAnimation);

        topLayout.setVisibility(View.GONE);

        // The footer is inflated with no parent and added hidden; it becomes visible when the
        // first pass ends.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.new_saom_footer, null);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);

    }

    @Override
    public int getLayoutId() {
        return R.layout.new_presaomiao_view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 860 is the request code used by openScanActivity.
        switch (requestCode) {
            case 860://从scanacivity传过来
                if (null != data) {
                    // Only a true "saomiaowancheng" extra reloads the "other" group; a missing
                    // extra defaults to false.
                    boolean sucess = data.getBooleanExtra("saomiaowancheng", false);
                    if (sucess) {
                        addOtherFolderAndRefresh(true);
                    }
                }
                break;
        }
    }

    /**
     * Null-checks lockLayout so it can be called before initView has found the view.
     */
    public void refreshLockVisibility() {
        if (PrefsUtil.isSuo()) {
            if (null != lockLayout) {
                lockLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != lockLayout) {
                lockLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The first call builds, configures and shows the dialog. Later calls show the stored instance.
     */
    public void showPasswordDialog() {
        if (passwordDialog == null) {
            PasswordDialog.PasswordDialogBuilder builder = new PasswordDialog.PasswordDialogBuilder(getContext());
            builder.setListener(this);
            passwordDialog = builder.build();
            passwordDialog.setCanceledOnTouchOutside(false);
            passwordDialog.show();
        } else {
            passwordDialog.show();
        }
    }


    /**
     * Unlike refreshLockVisibility, this dereferences lockLayout directly, so it needs initView to
     * have run.
     */
    public void setLockVisible(boolean visible) {
        if (visible) {
            lockLayout.setVisibility(View.VISIBLE);
        } else {
            lockLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates the toolbar menu and sets its first item's icon from the stored lock flag.
     */
    private void initToolbar() {
        toolbar = (Toolbar) rootView.findViewById(R.id.new_saomiao_toolbar);
        toolbar.inflateMenu(R.menu.localtoolbarmenu);
        if (PrefsUtil.isSuo()) {
            // Item 0 is taken to be the lock action handled below, so the menu order in
            // localtoolbarmenu matters here.
            toolbar.getMenu().getItem(0).setIcon(R.mipmap.suoding);
        } else {
            toolbar.getMenu().getItem(0).setIcon(R.mipmap.jiesuo);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.localaction_suo:
                        // Toggling the lock needs a logged-in user; otherwise the flag and icon
                        // stay unchanged and a toast is shown.
                        if (PrefsUtil.isLogin()) {
                            if (PrefsUtil.isSuo()) {
                                AppUtils.showToast("已取消私密保護");
                                item.setIcon(R.mipmap.jiesuo);
                                // Only the stored flag and the icon change here; the overlay
                                // follows on the next refreshLockVisibility or initView.
                                PrefsUtil.setSuo(false);
                            } else {
                                AppUtils.showToast("已啟用私密保護");
                                item.setIcon(R.mipmap.suoding);
                                PrefsUtil.setSuo(true);
                            }
                        } else {
                            AppUtils.showToast("該功能需要登入");
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void openScanActivity() {
        Intent intent = new Intent(getContext(), NewQPSaomiaoActivity.class);
        startActivityForResult(intent, 860);
    }

    /**
     * Adds or refreshes the "other" group, whose videos come only from the database (order 0) and
     * never from a disk scan here.
     */
    private void addOtherFolderAndRefresh(boolean fromNoData) {
        Collection2 otherFolder = new Collection2();
        otherFolder.page = R.mipmap.new_yishoucang;
        otherFolder.sortOrder = AppConstants.otherVideoSource;
        otherFolder.keyword = "其他";
        // Read before the search so both branches below use the same fresh list.
        List<PlayItem> typePlayItemsCurrent0 = getVideoList(otherFolder.sortOrder, 0);
        //判断是否已存在
        boolean isFind = false;
        // The group is found by sortOrder, so repeated calls never add a second "other" entry.
        for (int j = 0; j < visibleFolders.size(); j++) {
            if (visibleFolders.get(j).sortOrder.equals(AppConstants.otherVideoSource)) {
                isFind = true;
                break;
            }
        }
        // An existing entry has its results replaced: a first call with 3 videos appends the
        // group, and a later call clears those 3 and adds the current list.
        if (isFind) {//若已存在则刷新数据
            for (int j = 0; j < visibleFolders.size(); j++) {
                if (visibleFolders.get(j).sortOrder.equals(AppConstants.otherVideoSource)) {
                    visibleFolders.get(j).results.clear();
                    visibleFolders.get(j).results.addAll(typePlayItemsCurrent0);
                }
            }
        } else if (typePlayItemsCurrent0.size() != 0) {
            // A new group is added only if it has videos, sorted newest first.
            Collections.sort(typePlayItemsCurrent0, new ModifiedTimeComparator());
            otherFolder.results.addAll(typePlayItemsCurrent0);
            visibleFolders.add(otherFolder);
        }
        adapter.notifyDataSetChanged();
        // The empty-state layout is set from the final count, so an empty database and no other
        // groups shows it.
        if (visibleFolders.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Runs the first pass from scanIndex; it re-enters from handler after each background scan
     * until every folder is done.
     */
    public void scanNextFolder() {
        Log.i("sdf", "currention:" + scanIndex);
        boolean isOver = true;//是否完成全部扫描
        topLayout.setVisibility(View.VISIBLE);
        noPermissionLayout.setVisibility(View.INVISIBLE);
        progressImage.startAnimation(rotateAnimation);

        // Starting at scanIndex keeps groups already added to visibleFolders from being added
        // again on re-entry.
        int i = scanIndex;
        for (; i < folders.size(); i++) {
            Log.i("sdf", "循环:" + scanIndex);
            // No saved videos for the type means this group has not been scanned yet, so it is
            // scanned from disk and the loop stops.
            List<PlayItem> typePlayItems = LocalDataDao.getMyselfVideosByType(folders.get(i).sortOrder);
            if (typePlayItems.size() == 0) {//记录中没有则需要扫描
                isOver = false;
                // history holds one candidate path per storage root; the thread scans the first
                // one that exists.
                scanFolderInThread(folders.get(i).history, folders.get(i).sortOrder);
                // Set after the thread starts; this still works when this method runs on handler's
                // thread, because the reply is handled only after this call returns.
                scanIndex = i;
                break;
            } else {
                Log.i("zxc", "--------------京了几次:i:" + i);
                Collection2 collection = folders.get(i);
                // Loads both database lists for the type, sorts each newest first and appends the
                // order 0 list before the order 1 list to the group's results.
                List<PlayItem> typePlayItemsCurrent0 = getVideoList(folders.get(i).sortOrder, 0);
                if (typePlayItems.size() != 0) {
                    Collections.sort(typePlayItemsCurrent0, new ModifiedTimeComparator());
                    collection.results.addAll(typePlayItemsCurrent0);
                }
                List<PlayItem> typePlayItemsCurrent1 = getVideoList(folders.get(i).sortOrder, 1);
                if (typePlayItems.size() != 0) {
                    Collections.sort(typePlayItemsCurrent1, new ModifiedTimeComparator());
                    collection.results.addAll(typePlayItemsCurrent1);
                }
                // Groups already in the database are shown even before any rescan.
                visibleFolders.add(collection);
                adapter.notifyDataSetChanged();
            }
        }
        // Reached only when no folder from scanIndex onward needed a disk scan, including when
        // scanIndex already equals folders.size().
        if (isOver) {
            allFoldersDone = true;
            addOtherFolderAndRefresh(false);

            footerView.setVisibility(View.VISIBLE);
            progressImage.clearAnimation();
            topLayout.setVisibility(View.GONE);
            // After a pass served from the database, a full rescan starts at once to pick up new
            // files.
            startScanAll();
        }

    }


    /**
     * Builds the six groups, pairing each storage root with each app's relative path.
     */
    private void buildFolderList() {
        String[] storagePaths = AppUtils.getStoragePaths(MyApplication.getAppContext());
        List<String> qqPath = new ArrayList<>();
        List<String> wxPath = new ArrayList<>();
        List<String> xlPath = new ArrayList<>();
        List<String> bdPath = new ArrayList<>();
        List<String> ucPath = new ArrayList<>();
        List<String> xtPath = new ArrayList<>();

        // Two storage roots, for example, give every group two candidate paths, tried in root
        // order.
        for (int i = 0; i < storagePaths.length; i++) {
            qqPath.add(storagePaths[i] + AppConstants.qqRecvPath);
            wxPath.add(storagePaths[i] + AppConstants.wechatPath);
            xlPath.add(storagePaths[i] + AppConstants.xunleiPath);
            bdPath.add(storagePaths[i] + AppConstants.baiduPath);
            ucPath.add(storagePaths[i] + AppConstants.ucPath);
            xtPath.add(storagePaths[i] + AppConstants.downloadPath);
        }

        Collection2 folder_qq = new Collection2();
        folder_qq.keyword = "QQ接收的檔案";
        folder_qq.history = qqPath;
        folder_qq.page = R.mipmap.qq;
        folder_qq.sortOrder = AppConstants.qqSource;

        Collection2 folder_wx = new Collection2();
        folder_wx.keyword = "微信接收的檔案";
        folder_wx.history = wxPath;
        folder_wx.page = R.mipmap.weixin;
        folder_wx.sortOrder = AppConstants.wxSource;

        Collection2 folder_xl = new Collection2();
        folder_xl.keyword = "迅雷接收的檔案";
        folder_xl.history = xlPath;
        folder_xl.page = R.mipmap.xunlei;
        folder_xl.sortOrder = AppConstants.xlSource;

        Collection2 folder_bd = new Collection2();
        folder_bd.keyword = "百度雲接收的檔案";
        folder_bd.history = bdPath;
        folder_bd.page = R.mipmap.baiduyun;
        folder_bd.sortOrder = AppConstants.bdySource;

        Collection2 folder_uc = new Collection2();
        folder_uc.keyword = "UC接收的檔案";
        folder_uc.history = ucPath;
        folder_uc.page = R.mipmap.uc;
        folder_uc.sortOrder = AppConstants.ucSource;

        Collection2 folder_xt = new Collection2();
        folder_xt.keyword = "系統接收的檔案";
        folder_xt.history = xtPath;
        folder_xt.page = R.mipmap.xitong;
        folder_xt.sortOrder = AppConstants.systemSource;

        // This order is the scan order and the order of groups in the list.
        folders.add(folder_qq);
        folders.add(folder_wx);
        folders.add(folder_xl);
        folders.add(folder_bd);
        folders.add(folder_uc);
        folders.add(folder_xt);
    }


    /**
     * Scans for the first pass; results land in scanResults, which the thread only writes and
     * handler reads after the message.
     */
    private void scanFolderInThread(final List<String> paths, final String type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Only the first existing root is scanned; later roots are skipped.
                for (int i = 0; i < paths.size(); i++) {
                    String filePath = paths.get(i);
                    Log.i("vvc", "path:" + filePath);
                    File dir = new File(filePath);
                    if (dir.exists()) {
                        collectVideos(filePath, type);
                        break;
                    }
                }
                // Sent even when no candidate path exists, so the first pass still moves past that
                // folder.
                handler.sendEmptyMessage(msgScanDone);
            }
        }.start();
    }


    /**
     * Collects all video files in the specified directory. Searches
     * subdirectories recursively.
     *
     * @param path Search directory
     */
    private List<PlayItem> collectVideos(String path, String type) {
        // listFiles returns null for a path that is not a directory or cannot be read, so the scan
        // of that branch is skipped.
        File f = new File(path);
        File[] files = f.listFiles();
        if (files == null) {
            return null;
        }
        // Every matching file, at any depth, is appended to scanResults; the returned list is that
        // same field.
        for (int i = 0; i < files.length; i++) {
            // If directory search recursively
            if (files[i].isDirectory()) {
                System.out.println("---" + files[i].getAbsolutePath());
                collectVideos(files[i].getAbsolutePath(), type);
                // If file, check if movie
            } else {
                // Check if media file and add to movies
                String fileName = files[i].getName();
                // The extension is the text after the last dot and is matched case-insensitively.
                // "a.b.mp4" gives "mp4", and "clip.MP4" is matched too. A name without a dot is
                // compared whole.
                String suffixName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                if (suffixName.equals("moob") || suffixName.equals("mp4") || suffixName.equals("avi") || suffixName.equals("mkv")
                        || suffixName.equals("f4v") || suffixName.equals("flv") || suffixName.equals("lvf") || suffixName.equals("3gp") || suffixName.equals("rmvb")) {
                    final PlayItem tmpItem = new PlayItem();

                    final String filePath = files[i].getAbsolutePath();
                    // Reads each file's size once and keeps only its formatted text.
                    String fileSize = AppUtils.formatFileSize(getFileSize(files[i]));

                    tmpItem.title = fileName;
                    // The absolute path goes into both quality and description, the formatted size
                    // into url, and the last-modified time in milliseconds into duration, which
                    // ModifiedTimeComparator sorts on.
                    tmpItem.quality = filePath;
                    tmpItem.url = fileSize;
                    tmpItem.cover = "未知";
                    tmpItem.description = filePath;
                    // source tags the item with its group so LocalDataDao can return it by type.
                    tmpItem.source = type;
                    tmpItem.duration = files[i].lastModified();
                    Log.i("fsd", "===========================================");
                    scanResults.add(tmpItem);
                }
            }
        }
        return scanResults;
    }


    /**
     * Returns 0 when the file is missing, after creating an empty file at that path, or when an
     * IOException occurs. Otherwise the size is the file length, read once a stream can be opened
     * on it.
     */
    public long getFileSize(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                try {
                    size = f.length();
                } finally {
                    fis.close();
                }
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
     * Created without an explicit Looper, so it delivers to the looper of the thread that creates
     * the fragment; all list and view updates from scans happen here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgScanDone: {
                    Log.i("vvc", "扫描完成");
                    // Every found video is saved, so the next first pass loads this group from the
                    // database instead of scanning it.
                    for (int i = 0; i < scanResults.size(); i++) {
                        LocalDataDao.saveMyselfVideo(scanResults.get(i));
                    }

                    Collections.sort(scanResults, new ModifiedTimeComparator());
                    // A copy is needed because scanResults is cleared below; without it the
                    // group's results would be emptied.
                    List<PlayItem> tmp = new ArrayList<>();
                    if (scanResults.size() != 0) {
                        tmp.addAll(scanResults);
                    }
                    // scanIndex still names the scanned folder: scanNextFolder set it when
                    // starting the thread, and it is incremented only here.
                    Collection2 collection = folders.get(scanIndex);
                    collection.results = tmp;
                    // A folder whose scan found nothing is not shown.
                    if (tmp.size() != 0) {
                        visibleFolders.add(collection);
                        adapter.notifyDataSetChanged();
                    }
                    // Moves to the next folder; for example, after folder 2 the index becomes 3
                    // and scanNextFolder resumes there.
                    scanIndex++;
                    scanResults.clear();
                    if (scanIndex < folders.size()) {
                        scanResults.clear();
                        scanNextFolder();
                    } else {
                        // When the last folder needed a disk scan, the pass ends here with the
                        // same end state as in scanNextFolder, except that no full rescan is
                        // started.
                        allFoldersDone = true;
                        addOtherFolderAndRefresh(false);
                        footerView.setVisibility(View.VISIBLE);
                        progressImage.clearAnimation();
                        topLayout.setVisibility(View.GONE);
                    }


                    Log.i("sdf", "current:" + scanIndex);
                    // Once all folders are handled, an empty visibleFolders shows the empty state
                    // and hides the footer again.
                    if (scanIndex >= folders.size()) {
                        if (visibleFolders.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }
                case msgTypeScanDone:
                    // msg.obj carries a copy of one folder's rescan results with the source type in
                    // sortOrder, because one of these messages is posted per folder by startScanAll.
                    Collection2 scanned = (Collection2) msg.obj;
                    // Saves every rescanned item before the lists below are read, so they include
                    // this scan's files.
                    for (int i = 0; i < scanned.results.size(); i++) {
                        LocalDataDao.saveMyselfVideo(scanned.results.get(i));
                    }
                    String type = scanned.sortOrder;
                    List<PlayItem> typeCurrentTemp0 = LocalDataDao.getMyselfVideos(type, 0);
                    Collections.sort(typeCurrentTemp0, new ModifiedTimeComparator());
                    List<PlayItem> typeCurrentTemp1 = new ArrayList<>();
                    // The order 1 list is added only when order 0 has fewer than six items; with 4
                    // items both lists are shown, and with 6 or more only order 0.
                    if (typeCurrentTemp0.size() < 6) {
                        typeCurrentTemp1 = LocalDataDao.getMyselfVideos(type, 1);
                        Collections.sort(typeCurrentTemp1, new ModifiedTimeComparator());
                    }
                    // An empty rescan leaves the group, if shown, unchanged.
                    if (scanned.results.size() != 0) {
                        boolean isExist = false;
                        for (int i = 0; i < visibleFolders.size(); i++) {
                            if (visibleFolders.get(i).sortOrder.equals(type)) {
                                isExist = true;
                                break;
                            }
                        }
                        // A shown group is rebuilt from the two database lists, not from
                        // scanned.results.
                        if (isExist) {
                            for (int i = 0; i < visibleFolders.size(); i++) {
                                if (visibleFolders.get(i).sortOrder.equals(type)) {
                                    Collections.sort(scanned.results, new ModifiedTimeComparator());
                                    visibleFolders.get(i).results.clear();
                                    if (typeCurrentTemp0.size() != 0) {
                                        visibleFolders.get(i).results.addAll(typeCurrentTemp0);
                                    }
                                    if (typeCurrentTemp1.size() != 0) {
                                        visibleFolders.get(i).results.addAll(typeCurrentTemp1);
                                    }
                                    break;
                                }
                            }
                        } else {//不存在 则添加
                            // A group not yet shown gets a sorted copy of the rescanned items and
                            // is appended to visibleFolders.
                            Log.i("sdf", "type:" + type);
                            Collections.sort(scanned.results, new ModifiedTimeComparator());
                            List<PlayItem> tmp = new ArrayList<>();
                            if (scanned.results.size() != 0) {
                                tmp.addAll(scanned.results);
                            }
                            // The group is matched in folders by sortOrder, so the shared
                            // Collection2 object is what gets shown.
                            for (int i = 0; i < folders.size(); i++) {
                                if (folders.get(i).sortOrder.equals(type)) {
                                    Collection2 collection = folders.get(i);
                                    collection.results = tmp;
                                    if (tmp.size() != 0)
                                        visibleFolders.add(collection);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Log.i("adf", "reldata:" + visibleFolders.size());
                    // The empty state is re-checked only when the message for wxSource arrives.
                    if (type.equals(AppConstants.wxSource)) {
                        if (visibleFolders.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onMoreClick(String lb) {
        Intent intent = new Intent(getContext(), DownLoaclActivity.class);
        intent.putExtra("INFILELEIXING", lb);
        startActivity(intent);
    }


    @Override
    public void onVideoClick(String url, String title) {
        Intent intent = new Intent(getContext(), VideoActivity2.class);
        intent.putExtra("videoPath", url);
        intent.putExtra("videoTitle", title);
        intent.putExtra("videotype", AppConstants.localTypeKey);
        startActivity(intent);
    }


    /*
     * 根据类型获取视频列表
     */
    private List<PlayItem> getVideoList(String lb, int orderlx) {

        return LocalDataDao.getMyselfVideos(lb, orderlx);
    }

    @Override
    public void onConfirm(String password) {
        passwordDialog.dismiss();
        // A match of the password's hash with the stored "PWD" value hides the lock overlay.
        // Otherwise the overlay stays visible.
        if (AppUtils.hashPassword(password).equals(PrefsUtil.getString("PWD"))) {
            setLockVisible(false);
        } else {
            AppUtils.showToast("密匙不正確");
            setLockVisible(true);
        }
    }

    @Override
    public void onCancel() {
        passwordDialog.dismiss();
    }

    /**
     * Hides the list and progress header behind the no-permission notice; scanNextFolder hides the
     * notice again.
     */
    public void showNoPermission() {
        Log.i("sdf", "没有权限noquanxian");
        noPermissionLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * 开始扫描
     */
    private void startScanAll() {
        scanReady = false;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Folders are read, not changed, here; their results are replaced only on
                // handler's thread.
                for (int i = 0; i < folders.size(); i++) {
                    scanFolderAndNotify(folders.get(i).history, folders.get(i).sortOrder);
                }
                // Set after the last message is posted, so those messages may still be waiting on
                // handler when the refresh button is re-enabled.
                scanReady = true;
            }
        }.start();
    }


    /**
     * Scans the first existing candidate path and posts its items; with no existing path an empty
     * result is posted, so the main thread still gets one message for the folder.
     */
    private void scanFolderAndNotify(final List<String> paths, final String type) {
        for (int i = 0; i < paths.size(); i++) {
            String filePath = paths.get(i);
            Log.i("vvc", "path:" + filePath);
            File dir = new File(filePath);
            if (dir.exists()) {
                collectVideosToTemp(filePath, type);
                break;
            }
        }
        // The main thread gets its own copy, so this thread can refill its list for the next folder
        Collection2 scanned = new Collection2();
        scanned.sortOrder = type;
        scanned.results.addAll(typeScanResults);
        typeScanResults.clear();
        Message message = new Message();
        message.what = msgTypeScanDone;
        message.obj = scanned;
        handler.sendMessage(message);
    }

    /**
     * Same walk and extension rule as collectVideos, but it appends to typeScanResults so a rescan
     * cannot mix with the first pass's list.
     */
    private List<PlayItem> collectVideosToTemp(String path, String type) {
        File f = new File(path);
        File[] files = f.listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            // If directory search recursively
            if (files[i].isDirectory()) {
                System.out.println("---" + files[i].getAbsolutePath());
                collectVideosToTemp(files[i].getAbsolutePath(), type);
            } else {
                // Check if media file and add to movies
                String fileName = files[i].getName();
                String suffixName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
                if (suffixName.equals("moob") || suffixName.equals("mp4") || suffixName.equals("avi") || suffixName.equals("mkv")
                        || suffixName.equals("f4v") || suffixName.equals("flv") || suffixName.equals("lvf") || suffixName.equals("3gp") || suffixName.equals("rmvb")) {
                    final PlayItem tmpItem = new PlayItem();

                    final String filePath = files[i].getAbsolutePath();
                    String fileSize = AppUtils.formatFileSize(getFileSize(files[i]));

                    tmpItem.title = fileName;
                    tmpItem.quality = filePath;
                    tmpItem.url = fileSize;
                    tmpItem.cover = "未知";
                    tmpItem.description = filePath;
                    tmpItem.source = type;
                    tmpItem.duration = files[i].lastModified();
                    Log.i("fsd", "===========================================");
                    // Items are built exactly as in collectVideos, so saving them gives the same
                    // database records for the same file.
                    typeScanResults.add(tmpItem);
                }
            }
        }
        return typeScanResults;
    }

    /**
     * Pass null to stop the callbacks; every use checks for it.
     */
    public void setListener(ScanListener l) {
        listener = l;
    }

    /**
     * onDataReady fires at the end of initData; onRefreshRequested fires when the open button is
     * tapped.
     */
    public interface ScanListener {
        public void onDataReady();

        public void onRefreshRequested();
    }

    /**
     * Orders items newest first by the last-modified time stored in duration.
     */
    class ModifiedTimeComparator implements Comparator {

        public int compare(Object m1, Object m2) {
            return compareModifiedTime((PlayItem) m1, (PlayItem) m2);
        }

        public int compareModifiedTime(PlayItem v1, PlayItem v2) {
            // v1 at 1000 and v2 at 2000 give a diff of 1000 and a result of 1, so v1 sorts after
            // v2; returning only the sign avoids casting a long difference to int, where values
            // past Integer.MAX_VALUE would wrap and could flip the sign.
            long diff = v2.duration - v1.duration;
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        }

        public boolean equals(Object obj) {
            return true;
        }
    }
}
