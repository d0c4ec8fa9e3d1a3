/*
 * Lists the device's videos from MediaStore, plays them, and lets the user select and delete video
 * files. initData shows storage usage and starts a background query that fills scannedVideos. The
 * query then sends message 104 so the main-thread handler copies those results into videos, the
 * list shown by the adapter. PlayItem fields are reused here: quality holds the file path, url the
 * formatted size, cover the formatted duration and description the thumbnail path. Edit mode is
 * driven by the text of editText ("編輯" or "取消") and decides whether the adapter shows checkboxes.
 * Confirmed deletes remove items from videos at once. Files are then deleted on a worker thread,
 * which reports failures back with message 105.
 */
package com.selnovan.newplayer.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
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
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;
import com.selnovan.newplayer.libtorrent.dialogs.filemanager.FileManagerConfig;
import com.selnovan.newplayer.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoaclActivity extends BaseActivity implements LocalAdapter.LocalActionListener
{

    private ImageView backImage;
    private ListView listView;
    /**
     * Backs the adapter and is changed only on the main thread, from the handler or from click
     * callbacks.
     */
    private List<PlayItem> videos = new ArrayList<>();
    /**
     * Written only by the background query and read by refreshList after message 104 arrives.
     */
    private List<PlayItem> scannedVideos = new ArrayList<>();
    private LocalAdapter videoAdapter;
    private TextView sizeText;
    private TextView selectAllText;
    private TextView deleteText;
    private LinearLayout deleteLayout;
    private ProgressBar progressBar;
    private View usedView;
    /**
     * Only read in toggleEditMode. While it is true, the edit button cannot enter edit mode.
     */
    private boolean editLocked = false;
    private TextView openText;
    private TextView editText;
    private ProgressDialog deleteDialog;
    private boolean firstLoad = true;

    @Override
    protected void initListeners()
    {
        // Clicks on list rows open the player on the row's file path, which is stored in quality.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent , View view , int position , long id)
            {
                Log.i("zxc" , "点击了播放item");
                PlayItem videoItem = videos.get(position);
                VideoActivity2.intentTo(LoaclActivity.this , videoItem.quality , videoItem.title);
            }
        });
        // Uses videoAdapter, which initData creates, so initData must have run before this method.
        videoAdapter.setListener(this);
        ButtonClickListener listener = new ButtonClickListener();
        backImage.setOnClickListener(listener);
        editText.setOnClickListener(listener);
        openText.setOnClickListener(listener);
        deleteText.setOnClickListener(listener);
        selectAllText.setOnClickListener(listener);
    }

    @Override
    protected void initData()
    {
        // Both sizes go through AppUtils.formatFileSize, and the label reads "used space, total
        // space".
        String totalSize = AppUtils.formatFileSize(AppUtils.getSdCardTotalSize());
        String sizeStr = "已用空間:" + AppUtils.formatFileSize(AppUtils.getSdCardUsedSize())
                + ",總空間:" + totalSize;
        sizeText.setText(sizeStr);
        videoAdapter = new LocalAdapter(LoaclActivity.this , videos);
        listView.setAdapter(videoAdapter);
        updateStorageBar();
        loadVideos();
    }

    @Override
    protected void initViews()
    {
        backImage = (ImageView) findViewById(R.id.local_back_img);
        listView = (ListView) findViewById(R.id.local_list);
        sizeText = (TextView) findViewById(R.id.local_sizetxt);
        selectAllText = (TextView) findViewById(R.id.local_all_txt);
        deleteText = (TextView) findViewById(R.id.local_delete_txt);
        deleteLayout = (LinearLayout) findViewById(R.id.local_delete_lin);
        openText = (TextView) findViewById(R.id.local_open_txt);
        editText = (TextView) findViewById(R.id.local_edit_txt);
        progressBar = (ProgressBar) findViewById(R.id.local_pb);
        usedView = findViewById(R.id.local_used_view);
        deleteDialog = new ProgressDialog(LoaclActivity.this);
        deleteDialog.setMessage("正在删除");
        deleteDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.rel_local_view;
    }

    /**
     * 360 is the request code that the local_open_txt click passes to startActivityForResult.
     * Other request codes are ignored, and so is resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data)
    {
        super.onActivityResult(requestCode , resultCode , data);
        switch (requestCode)
        {
        case 360:
            handleOpenResult(data);
            break;
        }
    }

    /**
     * Plays the file only when the returned INPATH extra is non-empty. A null intent, such as when
     * the picker is backed out of, does nothing.
     */
    private void handleOpenResult(Intent data)
    {
        if (data != null)
        {
            String dataUri = data.getStringExtra("INPATH");
            String name = data.getStringExtra("INVIDEONAME");
            if (!TextUtils.isEmpty(dataUri))
            {
                VideoActivity2.intentTo(LoaclActivity.this , dataUri , name);
            }
            Log.i("zxc" , "path:" + dataUri);
        }
    }

    private void updateStorageBar()
    {
        // Used/total as a float in 0..1. The bar width is that fraction times AppUtils.clickCount.
        // For example, 0.25 × 800 gives a 200-pixel used view.
        float uesdPercent = (float) AppUtils.getSdCardUsedSize() / AppUtils.getSdCardTotalSize();
        int width = (int) (uesdPercent * AppUtils.clickCount);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width , RelativeLayout.LayoutParams.MATCH_PARENT);
        usedView.setLayoutParams(params);
    }

    // 查询视频
    private void loadVideos()
    {
        // The MediaStore queries are kept off the UI thread. Results come back only through
        // handler message 104.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                queryVideos();
            }
        }.start();
    }

    /**
     * Replaces the shown list with the scanned one in a single step on the main thread and hides
     * the loading spinner.
     */
    private void refreshList()
    {
        progressBar.setVisibility(View.INVISIBLE);
        videos.clear();
        videos.addAll(scannedVideos);
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the worker thread that loadVideos starts. For each video row it does a second query
     * to find that video's thumbnail.
     */
    private void queryVideos()
    {
        String[] thumbnailColumns = {MediaStore.Video.Thumbnails.DATA , MediaStore.Video.Thumbnails.VIDEO_ID};

        String[] mediaColumns = {MediaStore.Video.Media._ID , MediaStore.Video.Media.DATA , MediaStore.Video.Media.TITLE , MediaStore.Video.Media.MIME_TYPE , MediaStore.Video.Media.SIZE , MediaStore.Video.Media.DURATION};

        Cursor mediaCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI , mediaColumns , null , null , null);

        // An empty result skips the loop, but message 104 is still sent, so the spinner is hidden
        // and the list shows empty.
        if (mediaCursor.moveToFirst())
            do
            {
                PlayItem item = new PlayItem();
                String path = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String mime_type = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String title = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                long size = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                long duration = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                int id = mediaCursor.getInt(mediaCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                // Matches thumbnails on the video's _ID, passed as a bound argument. Only the
                // first matching thumbnail is used.
                String selection1 = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
                String[] selectionArgs1 = {id + ""};

                Cursor thumbnailCursor = managedQuery(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI , thumbnailColumns , selection1 , selectionArgs1 , null);

                if (thumbnailCursor.moveToFirst())
                {
                    // description gets the thumbnail's path when a thumbnail exists, otherwise "".
                    item.description = thumbnailCursor.getString(thumbnailCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                }
                else
                {
                    item.description = "";
                }
                item.quality = path; // 地址
                item.url = AppUtils.formatFileSize(size); // 显示大小

                item.title = title;
                item.cover = AppUtils.formatDuration(duration); // 时长
                scannedVideos.add(item);
            } while (mediaCursor.moveToNext());
        // Sent once after all rows are processed, so the list updates in a single pass rather than
        // row by row.
        handler.sendEmptyMessage(104);
    }

    /**
     * Field-initialized on the main thread, so its messages run there. That lets it touch views
     * and videos, which the worker threads do not do directly.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 104:
                refreshList();
                break;
            // obj is the list of items whose files failed to delete. Those items were already
            // removed from videos, so they are appended back at the end. For example, with three
            // deleted and one failed, that one reappears as the last row, unchecked.
            case 105:
                deleteDialog.dismiss();
                List<PlayItem> failed = (List<PlayItem>) msg.obj;
                if (failed.isEmpty())
                {
                    AppUtils.showToast("删除成功");
                }
                else
                {
                    videos.addAll(failed);
                    uncheckAll();
                    videoAdapter.notifyDataSetChanged();
                    AppUtils.showToast("删除失败");
                }
                break;
            }
        }
    };

    class ButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.local_back_img:
                LoaclActivity.this.finish();
                break;
            case R.id.local_edit_txt:
                toggleEditMode();
                break;
            case R.id.local_open_txt:
                // Opens the file picker with a config whose extension list holds only "torrent".
                // The chosen path returns through onActivityResult with code 360.
                Intent intent = new Intent(LoaclActivity.this , OpenVideoActivity.class);
                List<String> extensions = new ArrayList<>();
                extensions.add("torrent");
                intent.putExtra("config" , new FileManagerConfig(null , getString(R.string.torrent_file_chooser_title) , extensions , 0));
                startActivityForResult(intent , 360);
                break;
            case R.id.local_all_txt:
                // The branch is picked from the button's current label, so the label itself is the
                // select-all state. refreshButtons then re-derives the label from the checked
                // count.
                if (selectAllText.getText().equals("全選"))
                {
                    selectAllText.setText("取消全選");
                    checkAll();
                    refreshButtons();
                    videoAdapter.notifyDataSetChanged();
                }
                else if (selectAllText.getText().equals("取消全選"))
                {
                    selectAllText.setText("全選");
                    uncheckAll();
                    refreshButtons();
                    videoAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.local_delete_txt:
                showDeleteConfirm();
                break;
            }
        }
    }

    /**
     * The adapter's row callback. It opens the same player as the ListView item click.
     */
    @Override
    public void onItemClicked(int postion)
    {
        VideoActivity2.intentTo(LoaclActivity.this , videos.get(postion).quality , videos.get(postion).title);
    }

    @Override
    public void onItemLongClicked()
    {

    }

    /**
     * Stores the checkbox state on the item itself, so the count and the delete loop read it from
     * videos.
     */
    @Override
    public void onItemChecked(int position , boolean checked)
    {
        videos.get(position).selected = checked;
        refreshButtons();
    }

    /**
     * Cancel leaves edit mode and clears every selection. Confirm gathers the checked items,
     * updates the UI straight away and then deletes files in the background.
     */
    private void showDeleteConfirm()
    {
        // 实例化dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(LoaclActivity.this);
        builder.setTitle("注意");
        builder.setMessage("確認删除嗎，該操作無法恢復");
        builder.setNegativeButton("取消" , new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog , int which)
            {
                editText.setText("編輯");
                setTranslucentStatus(false);
                uncheckAll();
                refreshButtons();
            }
        });
        builder.setPositiveButton("確認" , new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog , int which)
            {
                // count is tallied but not used afterwards. deletes is the list that drives the
                // actual removal.
                List<PlayItem> deletes = new ArrayList<>();
                int count = 0;
                for (int k = 0; k < videos.size(); k++)
                {
                    if (videos.get(k).selected)
                    {
                        count++;
                        deletes.add(videos.get(k));
                    }
                }
                editText.setText("編輯");
                deleteLayout.setVisibility(View.GONE);
                sizeText.setVisibility(View.VISIBLE);
                // Items leave the list before their files are deleted, so the UI never waits on
                // disk work. Failures are added back later by message 105.
                videos.removeAll(deletes);
                refreshButtons();
                videoAdapter.setEditMode(false);
                videoAdapter.notifyDataSetChanged();
                deleteFiles(deletes);
            }
        });
        builder.show();
    }

    // 删除选择的文件
    public void deleteFiles(List<PlayItem> list)
    {
        deleteDialog.show();
        Log.i("zxc" , "删除");
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                List<PlayItem> failed = new ArrayList<>();
                for (int k = 0; k < list.size(); k++)
                {
                    File file = new File(list.get(k).quality);
                    if (file.exists())
                    {
                        if (!file.delete())
                        {
                            failed.add(list.get(k));
                        }
                    }
                }
                // Sent once after the loop with the items whose files could not be deleted. It
                // dismisses the dialog, puts those items back and shows the result toast.
                handler.obtainMessage(105 , failed).sendToTarget();
            }
        }.start();
    }

    /**
     * Updates the delete button from the checked count. "全選" turns into "取消全選" only when every
     * item is checked. With none checked, the select-all label reads "全選".
     */
    private void refreshButtons()
    {
        // With 5 items and 3 checked, the label becomes "删除3" with the highlighted style and
        // select-all reads "全選". With all 5 checked, it reads "取消全選". An empty list gives count 0
        // and the first branch.
        int count = countChecked();
        if (count == 0)
        {
            deleteText.setText("删除");
            selectAllText.setText("全選");
            deleteText.setTextColor(getResources().getColor(R.color.rel_delete_txt));
            deleteText.setBackgroundResource(R.drawable.txtshape4);
        }
        else
        {
            deleteText.setText("删除" + String.valueOf(count));
            deleteText.setTextColor(getResources().getColor(R.color.base_white));
            deleteText.setBackgroundColor(getResources().getColor(R.color.ijk_color_blue_600));
            if (count == videos.size())
            {
                selectAllText.setText("取消全選");
            }
            else
            {
                selectAllText.setText("全選");
            }
        }
    }

    private int countChecked()
    {
        int count = 0;
        for (int i = 0; i < videos.size(); i++)
        {
            if (videos.get(i).selected)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * 全不选
     */
    private void uncheckAll()
    {
        for (int i = 0; i < videos.size(); i++)
        {
            videos.get(i).selected = false;
        }
    }

    private void checkAll()
    {
        for (int i = 0; i < videos.size(); i++)
        {
            videos.get(i).selected = true;
        }
    }

    /**
     * Toggles on the edit label. "編輯" enters edit mode, unless editLocked is set. "取消" leaves it,
     * clears the checks and resets the delete button. Any other text does nothing.
     */
    private void toggleEditMode()
    {
        if (editText.getText().toString().equals("編輯"))
        {
            if (!editLocked)
            {
                editText.setText("取消");
                setTranslucentStatus(true);
            }
        }
        else
        {
            if (editText.getText().toString().equals("取消"))
            {
                editText.setText("編輯");
                setTranslucentStatus(false);
                refreshButtons();
            }
        }
    }

    /**
     * true hides the size text, shows the delete bar and switches the adapter to edit rows. false
     * also unchecks everything, so no stale selection survives leaving edit mode.
     */
    private void setTranslucentStatus(boolean on)
    {
        if (on)
        {
            sizeText.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            videoAdapter.setEditMode(on);
        }
        else
        {
            uncheckAll();
            sizeText.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            videoAdapter.setEditMode(on);
        }
        videoAdapter.notifyDataSetChanged();
    }

}
