/*
 * Shows the device's videos from the media store in a list, with a storage usage line and bar, an
 * edit mode for multi-select deletion, and a lock overlay opened by a stored password hash. The
 * activity given to newInstance is used by initView for the progress dialog, by initData for the
 * adapter and by the scan for its queries. initData starts a background scan that fills
 * scannedItems and posts message 104 to the handler, which copies them into items, the list the
 * adapter shows. Selection lives in each PlayItem's selected flag. Deletion removes items from the
 * list at once, deletes their files on another thread and reports the outcome through message 105.
 */
package com.selnovan.newplayer.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.LocalAdapter;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.selnovan.newplayer.weight.PasswordDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Local_Frrg2 extends BaseFragment2 implements LocalAdapter.LocalActionListener, PasswordDialog.PasswordDialogBuilder.OnPasswordListener {

    private ListView listView;
    private AppCompatActivity activity;
    /**
     * Rows the adapter shows; click positions and checkbox positions index into this list.
     */
    private List<PlayItem> items = new ArrayList<>();
    /**
     * Written by the scan thread, which adds only here; refreshList copies it into items on the
     * handler's thread.
     */
    private List<PlayItem> scannedItems = new ArrayList<>();
    private LocalAdapter adapter;
    /**
     * Set only when the host activity implements LocalActionListener, and every use checks it for
     * null.
     */
    private LocalActionListener listener;
    private ProgressBar progressBar;
    private TextView sizeText, allText, deleteText, openText, editText;
    private boolean editMode = false;
    private boolean firstLoad = true;
    private LinearLayout deleteLayout;
    private View usedView;
    private ImageView lockImage;
    private Toolbar toolbar;
    private RelativeLayout lockLayout;

    /**
     * Stores the activity for dialogs, the adapter and the media query, and uses it as the
     * listener only if it implements LocalActionListener.
     */
    public static Local_Frrg2 newInstance(String title, AppCompatActivity activity) {
        Local_Frrg2 localFragment = new Local_Frrg2();
        localFragment.activity = activity;
        if (activity instanceof LocalActionListener)
            localFragment.listener = (LocalActionListener) activity;
        return localFragment;
    }

    @Override
    protected void initListener() {
        // position indexes items directly; the item's quality, which holds the file path from the
        // scan, goes to onPlayVideo with its title.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("zxc", "点击了播放item");
                PlayItem playItem = items.get(position);
                if (null != listener)
                    listener.onPlayVideo(playItem.quality, playItem.title);
            }
        });
        // adapter is created in initData, so initData must run before this method or this line
        // fails.
        adapter.setListener(this);

        // One shared listener dispatches on view id for the edit, open, delete, select-all and
        // lock controls.
        ActionClickListener actionClickListener = new ActionClickListener();
        editText.setOnClickListener(actionClickListener);
        openText.setOnClickListener(actionClickListener);
        deleteText.setOnClickListener(actionClickListener);
        allText.setOnClickListener(actionClickListener);
        lockImage.setOnClickListener(actionClickListener);
        lockLayout.setOnClickListener(actionClickListener);
    }


    class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.local2_edit_txt:
                    toggleEditMode();
                    break;
                case R.id.local2_open_txt:
                    if (null != listener)
                        listener.onOpenLocal();
                    break;
                case R.id.local2_delete_txt:
                    confirmDelete();
                    break;
                case R.id.local2_all_txt:
                    // The label is the state: "全選" checks every item and becomes "取消全選", which
                    // clears them again; any other text does nothing. updateDeleteButton runs
                    // before the redraw so the button count matches the rows.
                    if (allText.getText().equals("全選")) {
                        allText.setText("取消全選");
                        checkAll();
                        updateDeleteButton();
                        adapter.notifyDataSetChanged();
                    } else if (allText.getText().equals("取消全選")) {
                        allText.setText("全選");
                        uncheckAll();
                        updateDeleteButton();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.local2_suoding_rel:
                    showPasswordDialog();
                    break;

                // Toggling privacy requires login; the stored flag and the icon change together,
                // while the overlay's visibility is left as it is.
                case R.id.local2_suo_img:
                    if (PrefsUtil.isLogin()) {
                        if (PrefsUtil.isSuo()) {
                            AppUtils.showToast("已經關閉隱私功能");
                            lockImage.setImageResource(R.mipmap.jiesuo);
                            PrefsUtil.setSuo(false);
                        } else {
                            AppUtils.showToast("已經開啟隱私功能");
                            lockImage.setImageResource(R.mipmap.suoding);
                            PrefsUtil.setSuo(true);
                        }
                    } else {
                        AppUtils.showToast("該功能需要登入");
                    }
                    break;

            }

        }
    }

    @Override
    protected void initData() {
        // With privacy on, the overlay is shown from the start and stays until a correct password
        // hides it.
        if (PrefsUtil.isSuo()) {
            lockImage.setImageResource(R.mipmap.suoding);
            lockLayout.setVisibility(View.VISIBLE);
        } else {
            lockImage.setImageResource(R.mipmap.jiesuo);
            lockLayout.setVisibility(View.INVISIBLE);


        }

        // Sizes are read here for the text line and read again by updateUsedBar for the bar.
        String total = AppUtils.formatFileSize(AppUtils.getSdCardTotalSize());
        String used = AppUtils.formatFileSize(AppUtils.getSdCardUsedSize());
        String s = "已用空間:" + used + "," + "總空間:" + total;
        sizeText.setText(s);

        // The adapter starts on the empty items list; rows appear only when message 104 arrives
        // after the scan.
        adapter = new LocalAdapter(activity, items);
        listView.setAdapter(adapter);

        updateUsedBar();


        // Started after the adapter exists, because the handler's 104 case calls
        // adapter.notifyDataSetChanged.
        startScan();

    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.inflateMenu(R.menu.toolbarmenu);


        lockLayout = (RelativeLayout) rootView.findViewById(R.id.local2_suoding_rel);

        listView = (ListView) rootView.findViewById(R.id.local2_list);
        sizeText = (TextView) rootView.findViewById(R.id.local2_sizetxt);
        allText = (TextView) rootView.findViewById(R.id.local2_all_txt);
        deleteText = (TextView) rootView.findViewById(R.id.local2_delete_txt);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.local2_delete_lin);
        openText = (TextView) rootView.findViewById(R.id.local2_open_txt);
        editText = (TextView) rootView.findViewById(R.id.local2_edit_txt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.local2_pb);
        usedView = rootView.findViewById(R.id.local2_used_view);
        lockImage = (ImageView) rootView.findViewById(R.id.local2_suo_img);

        // Built once and reused by every deleteFiles call.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("正在删除");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void updateUsedBar() {
        // The cast on the first operand makes this a floating division; the fraction is scaled by
        // AppUtils.clickCount to a width. For example 16 used of 64 gives 0.25, and with a
        // clickCount of 800 the view is 200 wide.
        float per = (float) AppUtils.getSdCardUsedSize() / AppUtils.getSdCardTotalSize();
        int w = (int) (per * AppUtils.clickCount);
        RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
        usedView.setLayoutParams(fl);
    }


    @Override
    public int getLayoutId() {
        return R.layout.rel_local_view3;
    }

    @Override
    public void onItemClicked(int position) {

    }

    @Override
    public void onItemLongClicked() {

    }

    /**
     * Called by the adapter when a row's check changes; it stores the flag and refreshes the
     * delete button but does not redraw the list.
     */
    @Override
    public void onItemChecked(int position, boolean add) {
        items.get(position).selected = add;
        updateDeleteButton();
    }

    /**
     * The dialog closes first. A match of pwd's hash with the stored "PWD" hides the overlay, and
     * anything else keeps it shown.
     */
    @Override
    public void onConfirm(String pwd) {
        passwordDialog.dismiss();
        if (AppUtils.hashPassword(pwd).equals(PrefsUtil.getString("PWD"))) {
            setLockVisible(false);
        } else {
            setLockVisible(true);
        }
    }

    /**
     * Cancelling always leaves the overlay shown.
     */
    @Override
    public void onCancel() {
        passwordDialog.dismiss();
        setLockVisible(true);
    }

    /**
     * Implemented by the host activity; onPlayVideo receives the item's file path and title.
     */
    public interface LocalActionListener {
        void onOpenLocal();

        void onPlayVideo(String rel, String title);

        void onBackPressed();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbarmenu, null);
    }

    /**
     * The toolbar's home item is forwarded to the listener, and the superclass still sees every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (null != listener) {
                    listener.onBackPressed();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With nothing selected the button shows the plain label and idle style. Otherwise it appends
     * the count, e.g. 3 selected gives "删除3", and switches to the active style. The select-all
     * label is set only when the count is non-zero: "取消全選" if every item is selected, "全選" if not.
     */
    private void updateDeleteButton() {
        int count = countChecked();

        if (count == 0) {
            deleteText.setText("删除");
            deleteText.setTextColor(getResources().getColor(R.color.rel_delete_txt));
            deleteText.setBackgroundResource(R.drawable.txtshape4);
        } else {
            deleteText.setText("删除" + String.valueOf(count));
            deleteText.setTextColor(getResources().getColor(R.color.base_white));
            deleteText.setBackgroundColor(getResources().getColor(R.color.ijk_color_blue_600));

            if (count == items.size()) {
                allText.setText("取消全選");
            } else {
                allText.setText("全選");
            }

        }

    }

    private int countChecked() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) count += 1;
        }
        return count;
    }

    private void uncheckAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = false;
        }
    }

    private void checkAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = true;
        }
    }

    /**
     * The edit label holds the mode: "編輯" enters edit mode and becomes "取消", and "取消" leaves it.
     * An empty label, set when the list is empty, matches neither, so taps do nothing.
     */
    private void toggleEditMode() {
        if (editText.getText().toString().equals("編輯")) {
            if (editMode == false) {
                editText.setText("取消");
                setEditMode(true);
            }
        } else if (editText.getText().toString().equals("取消")) {
            editText.setText("編輯");
            setEditMode(false);
        }
    }

    /**
     * Entering edit mode swaps the size line for the delete bar. Leaving it clears every selection
     * first, so no check carries into the next edit session.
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
     * Both buttons end edit mode; cancelling also clears the selections and resets the delete
     * button.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("注意");
        builder.setMessage("確認删除嗎，該操作無法恢復");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editText.setText("編輯");
                setEditMode(false);
                uncheckAll();
                updateDeleteButton();
            }
        });
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Selected items are gathered first so that removing them cannot shift the indexes
                // still being scanned.
                int count = 0;
                List<PlayItem> deleteItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).selected) {
                        count += 1;
                        deleteItems.add(items.get(i));
                    }
                }
                editText.setText("編輯");
                deleteLayout.setVisibility(View.GONE);
                sizeText.setVisibility(View.VISIBLE);
                items.removeAll(deleteItems);
                // Runs after removal, so every selected item is gone, the count is 0 and the
                // button returns to its idle label.
                updateDeleteButton();
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();

                // An empty list clears the edit label so toggleEditMode ignores later taps.
                if (items.size() == 0) {
                    editText.setText("");
                } else {
                    editText.setText("編輯");
                }

                // The list already shows the items gone before any file is touched. With nothing
                // selected the list is unchanged, yet the dialog still shows and success is
                // reported, since the loop over no items leaves failed false.
                deleteFiles(deleteItems);
            }
        });
        builder.show();
    }

    private void reloadAdapter() {
        new Thread() {
            @Override
            public void run() {
                super.run();
            }
        }.start();
    }

    private ProgressDialog progressDialog;

    /**
     * quality holds each item's file path. A file that no longer exists is not a failure; only an
     * existing file that fails to delete is. The result travels as arg1 of message 105 (0 success,
     * 1 failure) so the dialog and toast are handled on the handler's thread.
     */
    public void deleteFiles(final List<PlayItem> deleted) {
        progressDialog.show();
        Log.i("zxc", "删除");
        new Thread() {
            @Override
            public void run() {

                super.run();
                boolean failed = false;
                for (int i = 0; i < deleted.size(); i++) {
                    File tmp = new File(deleted.get(i).quality);
                    if (tmp.exists() && !tmp.delete()) failed = true;
                }
                handler.obtainMessage(105, failed ? 1 : 0, 0).sendToTarget();
            }
        }.start();
    }

    /**
     * The media queries run off the main thread; scanVideos posts 104 when done.
     */
    private void startScan() {
        new Thread() {
            public void run() {
                super.run();
                scanVideos();

            }

            ;
        }.start();
    }

    private List<PlayItem> scanResults = new ArrayList<>();

    // Queries the media store for all videos and collects them into scannedItems.
    private void scanVideos() {
        String thumbColumns[] = {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID
        };

        String mediaColumns[] = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION
        };

        // managedQuery ties the cursor to the activity's lifecycle; the loop body runs only when
        // there is at least one row.
        Cursor cursor = activity.managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                mediaColumns, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                PlayItem item = new PlayItem();

                // Columns are looked up by name on each row, and getColumnIndexOrThrow throws if
                // one is absent.
                String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String mt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String tt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                long du = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                // Each video triggers its own thumbnail query, matched on VIDEO_ID through a bound
                // selection argument.
                int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String[] selectionArgs = new String[]{videoId + ""};
                String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";

                Cursor thumbCursor = activity.getContentResolver().query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbColumns, selection, selectionArgs, null);

                // When a thumbnail row exists, description gets the thumbnail's path. Otherwise it
                // gets "".
                if (thumbCursor.moveToFirst()) {
                    item.description =
                            thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                } else {
                    item.description = "";
                }
                // A new thumbnail cursor is opened for each row, so each one is closed before the
                // next.
                thumbCursor.close();

                // Fields hold other data than their names: quality the file path, url the
                // formatted size, cover the formatted duration, description the thumbnail path.
                item.quality = data;
                item.url = AppUtils.formatFileSize(size);
                item.title = tt;
                item.cover = AppUtils.formatDuration(du);

                scannedItems.add(item);
            } while (cursor.moveToNext());
        }

        // Posted even when no rows were found, so the progress bar is still hidden and the edit
        // label cleared.
        handler.sendEmptyMessage(104);

    }

    /**
     * Replaces items with the scan results rather than appending, then sets the edit label for an
     * empty or non-empty list.
     */
    private void refreshList() {
        progressBar.setVisibility(View.INVISIBLE);
        items.clear();
        items.addAll(scannedItems);
        adapter.notifyDataSetChanged();

        if (items.size() == 0) {
            editText.setText("");
        } else {
            editText.setText("編輯");
        }
    }


    private PasswordDialog passwordDialog;

    /**
     * The first call builds the dialog and registers this fragment for onConfirm and onCancel;
     * only later calls invoke show() directly.
     */
    private void showPasswordDialog() {
        if (null == passwordDialog) {
            PasswordDialog.PasswordDialogBuilder builder = new PasswordDialog.PasswordDialogBuilder(activity);
            builder.setListener(this);
            passwordDialog = builder.build();
        } else {
            passwordDialog.show();
        }
    }


    /**
     * Created along with the fragment with no explicit Looper, so messages run on that thread; the
     * scan and delete threads post here to update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 104:
                    // Load done:
                    refreshList();

                    reloadAdapter();

                    break;
                case 105://删除成功
                    progressDialog.dismiss();
                    // arg1 carries the failure flag set by deleteFiles.
                    AppUtils.showToast(msg.arg1 == 0 ? "删除成功" : "删除失败");


                    break;
                // Appends scanResults to items instead of replacing, then clears the buffer so the
                // same results are not added twice.
                case 106:

                    Log.i("cfg", "扫描完成:" + scanResults.size());
                    items.addAll(scanResults);
                    adapter.notifyDataSetChanged();
                    if (items.size() == 0) {
                        editText.setText("");
                    } else {
                        editText.setText("編輯");
                    }
                    scanResults.clear();


                    break;


            }
        }
    };

    /**
     * Only logs the visibility change; loading starts from initData.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("vvc", "loacl:setUserVisibleHint:子加载" + isVisibleToUser);
        if (getUserVisibleHint()) {
            Log.i("vvc", "loacl:真是加载数据:子加载");
        }

    }


    /**
     * true shows the lock overlay; false makes it INVISIBLE, which keeps its layout space.
     */
    public void setLockVisible(boolean mode) {
        if (mode) {
            lockLayout.setVisibility(View.VISIBLE);
        } else {
            lockLayout.setVisibility(View.INVISIBLE);
        }
    }
}
