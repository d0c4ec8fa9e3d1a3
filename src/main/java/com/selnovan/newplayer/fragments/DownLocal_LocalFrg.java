/*
 * Lists the video files recorded in the device's media store, shows storage usage, and lets the
 * user select rows and delete the chosen files. Loading happens once, on first visibility: a
 * background thread queries the media store into loadedItems, then handler message 104 copies them
 * into items, the list the adapter displays. Selection lives in each PlayItem's selected flag, set
 * by adapter callbacks or by the select-all label, and updateDeleteButton recomputes the delete
 * label from those flags. Deleting asks for confirmation, removes the rows at once, then deletes
 * the files on another thread and reports back through message 105.
 */
package com.selnovan.newplayer.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.LocalAdapter;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLocal_LocalFrg extends BaseFragment implements LocalAdapter.LocalActionListener {
    private TextView sizeText;
    private TextView allText;
    private TextView deleteText;
    private LinearLayout deleteLayout;
    private ListView listView;
    private LocalAdapter adapter;
    /**
     * The list the adapter was built over; it is only changed in place (clear, addAll, removeAll),
     * so the adapter keeps seeing the same object.
     */
    private List<PlayItem> items = new ArrayList<>();
    /**
     * Filled by queryVideos on the background thread and copied into items only when message 104
     * reaches the handler.
     */
    private List<PlayItem> loadedItems = new ArrayList<>();
    /**
     * Built once in initView, shown while deleteFiles runs and dismissed when message 105 arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * True until the fragment first becomes visible; cleared before the load thread starts, so
     * later visibility changes do not query again.
     */
    private boolean needsLoad = true;
    private ProgressBar progressBar;
    private View usedView;

    /**
     * The host activity if it implements DeleteListener; otherwise it stays null, and every call
     * through it is guarded.
     */
    private DeleteListener deleteListener;

    /**
     * onDeleteStarted is called with true as soon as delete is pressed, before confirmation;
     * onAllDeleted is called with true only when a confirmed delete leaves the list empty.
     */
    public interface DeleteListener{
        void onDeleteStarted(boolean isDeleted);
        void onAllDeleted(boolean isAllDeleted);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof DeleteListener){
            deleteListener = (DeleteListener) context;
        }
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into items, and the item's
                // quality field holds the video file path, which goes to the player with the
                // title.
                PlayItem item = items.get(position);
                VideoActivity2.intentTo(getContext(),item.quality,item.title);
            }
        });
        // Needs the adapter created in initData, so this must run after it.
        adapter.setListener(this);
        ButtonClickListener listener = new ButtonClickListener();
        deleteText.setOnClickListener(listener);
        allText.setOnClickListener(listener);
    }

    /**
     * Handles both the delete label and the select-all label; the select-all label's own text is
     * the state, so any text other than the two expected strings makes a click do nothing.
     */
    class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.downlocal_localfrg_delete_txt:
                 deleteSelected();
                    break;
                case R.id.downlocal_localfrg_all_txt:
                    // The select text switches to the cancel text and selects every row; the
                    // cancel text switches back and clears every row. Both branches refresh the
                    // delete label and redraw the list.
                    if(allText.getText().equals("全选")){
                        allText.setText("取消全选");
                        selectAll();
                        updateDeleteButton();
                        adapter.notifyDataSetChanged();
                    }else if(allText.getText().equals("取消全选")){
                        allText.setText("全选");
                        deselectAll();
                        updateDeleteButton();
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // AppUtils supplies storage figures as byte counts, which are formatted for display here;
        // updateSpaceBar reads them again for the bar.
        String sdCardTotalSize = AppUtils.formatFileSize(AppUtils.getSdCardTotalSize());
        String sdCardUsedSize = AppUtils.formatFileSize(AppUtils.getSdCardUsedSize());

        String describe = "已用空间:" + sdCardUsedSize + ",总空间:" + sdCardTotalSize;
        sizeText.setText(describe);


        // The adapter is given items itself, which stays empty until the first load finishes.
        adapter = new LocalAdapter(getContext(),items);
        listView.setAdapter(adapter);

        updateSpaceBar();
    }

    @Override
    protected void initView() {
        allText = rootView.findViewById(R.id.downlocal_localfrg_all_txt);
        deleteText = rootView.findViewById(R.id.downlocal_localfrg_delete_txt);
        deleteLayout = rootView.findViewById(R.id.downlocal_localfrg_delete_lin);

        listView = rootView.findViewById(R.id.downlocal_localfrg_list);
        sizeText = rootView.findViewById(R.id.downlocal_localfrg_sizetxt);

        progressBar = rootView.findViewById(R.id.downlocal_localfrg_pb);
        usedView = rootView.findViewById(R.id.downlocal_localfrg_used_view);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在删除");
        // Touching outside does not close the dialog; it stays until the delete thread reports
        // back.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_downlocal_local_frg;
    }



    @Override
    public void onItemClicked(int position) {

    }

    @Override
    public void onItemLongClicked() {
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        Log.i("zxc","ischecked:"+isChecked);
        // Stores the new checkbox state on the row at that position and recounts the selection;
        // the list is not redrawn here.
        items.get(position).selected = isChecked;
        updateDeleteButton();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible matters: the first time starts the media query, later times leave
        // edit mode and redraw.
        if(isVisibleToUser){
            if(needsLoad){
                needsLoad = false;
                startLoading();
            }else{
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Sizes usedView so its width is AppUtils.clickCount times the used share of storage: 16 of 64
     * used gives a scale of 0.25, and a clickCount of 800 then gives a width of 200.
     */
    private void updateSpaceBar(){
        long sdCardUsedSize = AppUtils.getSdCardUsedSize();
        long sdCardTotalSize = AppUtils.getSdCardTotalSize();

        float scale = (float) sdCardUsedSize / sdCardTotalSize;
        // The int cast drops the fraction, so 0.25 times 801 also gives 200.
        int num = (int) (AppUtils.clickCount * scale);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(num,ViewGroup.LayoutParams.MATCH_PARENT);
        usedView.setLayoutParams(params);


    }

    /**
     * Runs queryVideos off the main thread; its result comes back through the handler, not through
     * a return value.
     */
    private void startLoading(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                queryVideos();
            }
        }.start();
    }

    /**
     * Runs on the handler's thread after loading: hides the spinner and replaces the contents of
     * items with loadedItems before telling the adapter.
     */
    private void showLoadedItems(){
        progressBar.setVisibility(View.INVISIBLE);
        items.clear();
        items.addAll(loadedItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * For each video row, reads its path, title, size and duration, then runs a second query for a
     * thumbnail with the same video ID.
     */
    private void queryVideos(){

        String[] thumbnailColumns = {
                Media.DATA,
                Thumbnails.VIDEO_ID
        };

        final String[] mediaColumns = { Media._ID,
                Media.DATA, Media.TITLE, Media.MIME_TYPE, Media.SIZE,
                Media.DURATION };

        Uri contentUri = Media.EXTERNAL_CONTENT_URI;
        Cursor videoCursor = getActivity().managedQuery(contentUri, mediaColumns, null,
                null, null);
        // If the store holds no videos, moveToFirst returns false, nothing is added, and message
        // 104 is still sent, which leaves the list empty.
        if (videoCursor.moveToFirst()) {
            do {
                PlayItem item = new PlayItem();
                String path = videoCursor.getString(videoCursor.getColumnIndexOrThrow(Media.DATA));
                String size = videoCursor.getString(videoCursor.getColumnIndexOrThrow(Media.MIME_TYPE));
                String title = videoCursor.getString(videoCursor.getColumnIndexOrThrow(Media.TITLE));
                long msize = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(Media.SIZE));
                long duration = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                int id = videoCursor.getInt(videoCursor
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                // Stays empty when the thumbnail query returns no row; only the first matching
                // thumbnail is used.
                String thumbPath = "";
                Cursor thumbCursor = getActivity().managedQuery(Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbnailColumns, Thumbnails.VIDEO_ID + "=?",
                        new String[]{id + ""}, null);
                if (thumbCursor.moveToFirst()) {
                    thumbPath = thumbCursor.getString(thumbCursor
                            .getColumnIndexOrThrow(Media.DATA));

                }

                item.description = thumbPath; //图片链接
                item.quality = path;//视频链接
                item.url = AppUtils.formatFileSize(msize);//大小
                item.title = title;//标题
                item.cover = AppUtils.formatDuration(duration);//时长
                loadedItems.add(item);
            } while (videoCursor.moveToNext());
        }


        // Hands control back to the main-thread handler, where 104 triggers showLoadedItems.
        handler.sendEmptyMessage(104);
    }
    /**
     * Created without a Looper argument, so it delivers on the looper of the thread that
     * constructs the fragment. 104 means loading finished; 105 means the delete thread finished,
     * with arg1 0 for success and 1 when any file could not be deleted.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 104:
                    showLoadedItems();
                    break;
                case 105:
                    progressDialog.dismiss();
                    AppUtils.showToast(msg.arg1 == 0 ? "删除成功" : "删除失败");
                    break;
            }
        }
    };

    private void deselectAll(){
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = false;
        }
    }

    private void selectAll(){
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = true;
        }
    }

    /**
     * Recounts the selected rows and styles the delete label: plain text and inactive colours at
     * zero, otherwise the count appended and active colours. The select-all label changes only
     * when something is selected: 3 of 3 selected shows the cancel text, 2 of 3 shows the select
     * text.
     */
    private void updateDeleteButton(){
        int count = countSelected();
        if(count == 0){
            //设置为删除不可用状态
            deleteText.setText("删除");
            deleteText.setTextColor(getResources().getColor(R.color.rel_delete_txt));
            deleteText.setBackgroundResource(R.drawable.txtshape4);

        }else {
            deleteText.setText("删除"+String.valueOf(count));
            deleteText.setTextColor(getResources().getColor(R.color.base_white));
            deleteText.setBackgroundColor(getResources().getColor(R.color.ijk_color_blue_600));

            if(count == items.size()){
                allText.setText("取消全选");
            }else{
                allText.setText("全选");
            }
        }

    }

    /**
     * Linear scan over items; returns 0 for an empty list.
     */
    private int countSelected(){
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).selected){
                count++;
            }
        }
        return count;
    }

    /**
     * Collects the selected rows, then resets the screen (delete bar hidden, size text shown, edit
     * mode off) and notifies the host before asking for confirmation, so these steps happen
     * whichever button the user picks.
     */
    private void deleteSelected(){
        int count = 0;
        final List<PlayItem> selected = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).selected){
                count++;
                selected.add(items.get(i));
            }
        }

        updateDeleteButton();
        deleteLayout.setVisibility(View.GONE);
        sizeText.setVisibility(View.VISIBLE);
        // The rows leave the list once the dialog is confirmed.
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();

        if(deleteListener != null){
            deleteListener.onDeleteStarted(true);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("注意");

        builder.setMessage("确定删除，该操作无法恢复");
        // Cancel has no listener, so it only closes the dialog and nothing is removed.
        builder.setNegativeButton("取消",null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Because selected was filled from items, this takes exactly those rows out. The
                // rows go before the files are deleted and are not put back if deletion fails.
                items.removeAll(selected);
                updateDeleteButton();
                adapter.notifyDataSetChanged();
                if(deleteListener != null){
                    // Fires only when this delete emptied the list.
                    if(items.size() == 0){
                        deleteListener.onAllDeleted(true);
                    }
                }
                deleteFiles(selected);
            }
        });
        builder.show();
    }



    /**
     * Shows the progress dialog, then deletes each item's file, with the path taken from quality,
     * on a new thread. A missing file is skipped and does not count as a failure; a file whose
     * delete returns false marks the whole batch as failed.
     */
    public void deleteFiles(final List<PlayItem> files){
        progressDialog.show();
        Log.i("zxc","删除");
        new Thread(){
            @Override
            public void run() {
                super.run();
                boolean failed = false;
                for (int i = 0; i < files.size(); i++) {
                    File file = new File(files.get(i).quality);
                    if(file.exists()){
                        if(!file.delete()){
                            failed = true;
                        }
                    }
                }
                // arg1 carries the outcome to the handler: 1 if any delete failed, 0 otherwise.
                handler.obtainMessage(105, failed ? 1 : 0, 0).sendToTarget();
            }
        }.start();
    }
}
