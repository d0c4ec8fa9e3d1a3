/*
 * Lists the videos recorded for one folder, newest first, and lets the user select and delete
 * them. initData reads the folder from the intent extra, loads items through LocalDataDao, sorts
 * them and hands videoList to LocalDetailAdapter, which reports checkbox changes back through
 * onItemChecked. The edit label's text doubles as the mode flag: toggleEditMode and onKeyDown read
 * it, and setTranslucentStatus switches the bottom bar and adapter.editMode to match. Confirming a
 * delete removes the items from videoList at once, then deleteFiles clears files, database rows
 * and MediaStore entries on a worker thread and reports back through deleteHandler.
 */
package com.selnovan.newplayer.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.LocalDetailAdapter;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.PlayItem;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewLocalDetailActivity extends BaseActivity implements LocalDetailAdapter.OnItemCheckedListener{
    private ImageView backImage;
    private TextView editText;
    private StickyListHeadersListView listView;
    private View usedView;
    private LinearLayout deleteLayout;
    private TextView selectAllText;
    private TextView deleteText;
    private TextView sizeText;
    /**
     * List the adapter is built on; selection lives in each item's selected flag, so every select,
     * clear and count method walks this list.
     */
    private List<PlayItem> videoList=new ArrayList<PlayItem>();
    private LocalDetailAdapter adapter;
    private String folderPath;
    /**
     * While true, toggleEditMode refuses to enter edit mode.
     */
    private boolean isProcessing=false;
    /**
     * Built once in initViews and reused for every delete; deleteFiles shows it and deleteHandler
     * dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void initListeners() {
        backImage.setOnClickListener(clickListener);
        editText.setOnClickListener(clickListener);
        selectAllText.setOnClickListener(clickListener);
        deleteText.setOnClickListener(clickListener);

    }

    @Override
    protected void initData() {

        if (getIntent()!=null){
               folderPath=getIntent().getStringExtra("INFILELEIXING");
        }
        // A missing or empty extra falls back to the default source folder, so a screen opened
        // without the extra still lists a folder.
        if (TextUtils.isEmpty(folderPath)){
            folderPath=AppConstants.wxSource;
        }
        adjustUsedViewWidth();
        String allSize=AppUtils.formatFileSize(AppUtils.getSdCardTotalSize());
        String usedSize=AppUtils.formatFileSize(AppUtils.getSdCardUsedSize());
        String welcom="已用記憶體:"+usedSize+","+"總空間:"+allSize;
        sizeText.setText(welcom);

        List<PlayItem> playItems=new ArrayList<PlayItem>();
        playItems=loadVideos(folderPath);
        // Sorting only runs when something was loaded; videoList receives the same item objects,
        // so the index values set below are visible through videoList too.
        if (playItems.size()!=0){
            Collections.sort(playItems,new DateDescComparator());
            videoList.addAll(playItems);
        }

        // group by age: within a day, within a week, older
        long current=System.currentTimeMillis();
        for (int i=0;i<playItems.size();i++){

            // Age in milliseconds measured from the item's duration field, the same field
            // DateDescComparator sorts on. Example: an item stamped two days ago gives
            // 172,800,000, above the one-day limit of 86,400,000 and not above the seven-day limit
            // of 604,800,000, so it gets the middle value.
            long keti=current-playItems.get(i).duration;

            if (keti<=24*60*60*1000){
                playItems.get(i).index=1236;
            }else if (keti>24*60*60*1000&&keti<=7*24*60*60*1000){
                playItems.get(i).index=1237;
            }else{
                playItems.get(i).index=1238;
            }

        }


        // Changes to videoList later in this class are followed by notifyDataSetChanged so the
        // list redraws.
        adapter=new LocalDetailAdapter(this,videoList);
        adapter.setListener(this);


        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {

        backImage= (ImageView) findViewById(R.id.localdetail_backimg);
        editText= (TextView) findViewById(R.id.localdetail_edit);
        listView= (StickyListHeadersListView) findViewById(R.id.localdetail_list);
        listView.setFastScrollEnabled(false);
        listView.setFastScrollAlwaysVisible(false);

        usedView=findViewById(R.id.localdetail_used_view);
        deleteLayout= (LinearLayout) findViewById(R.id.localdetail_delete_lin);
        selectAllText= (TextView) findViewById(R.id.localdetail_all_txt);
        deleteText= (TextView) findViewById(R.id.localdetail_delete_txt);
        sizeText= (TextView) findViewById(R.id.localdetail_sizetxt);

        // Touches outside do not dismiss it, so it stays up until the deletion thread posts its
        // result.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("正在删除");
        progressDialog.setCanceledOnTouchOutside(false);


    }

    @Override
    public int getLayoutId() {
        return R.layout.new_localdetail_view;
    }
    /**
     * Sizes the used-space bar to the used share of the card times AppUtils.clickCount, truncated
     * to a whole number. Example: 16 of 64 units used with clickCount 800 gives 0.25 × 800 = 200.
     * Height matches the parent, and the new RelativeLayout params replace any layout rules the
     * view had.
     */
    private void adjustUsedViewWidth(){

        float sdUsed= (float) AppUtils.getSdCardUsedSize();
        float sdAll=(float) AppUtils.getSdCardTotalSize();

        float radio=(sdUsed/sdAll)*AppUtils.clickCount;
        int w=(int)radio;

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(w,
                RelativeLayout.LayoutParams.MATCH_PARENT);
      usedView.setLayoutParams(params);

    }

    /**
     * The edit label text is the mode state: one label means view mode, the other means edit mode,
     * and any other text leaves everything unchanged.
     */
    private void toggleEditMode(){

        if (editText.getText().toString().equals("編輯")){

            if (!isProcessing){
                editText.setText("取消");
                setTranslucentStatus(true);
            }

        }else if (editText.getText().toString().equals("取消")){
                    editText.setText("編輯");
            setTranslucentStatus(false);
        }


    }
    /**
     * Edit mode shows the delete bar in place of the size line; leaving clears every selection
     * first so no checked state carries into the next edit. The adapter flag is set before
     * notifyDataSetChanged so rows redraw in the new mode.
     */
    private void setTranslucentStatus(boolean isEditMode){

        if(isEditMode){
            sizeText.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            adapter.editMode=isEditMode;
        }else{
            clearSelection();
            sizeText.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            adapter.editMode=isEditMode;
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Only changes the flags; callers follow with updateDeleteButton and notifyDataSetChanged
     * where the screen must reflect it.
     */
    private void clearSelection() {

        for (int i=0;i<videoList.size();i++){
            videoList.get(i).selected=false;
        }

    }
    private void selectAll() {

        for (int i=0;i<videoList.size();i++){
            videoList.get(i).selected=true;
        }

    }
    /**
     * Cancel leaves edit mode and resets the delete button; confirm collects the selected items,
     * restores the view-mode layout, drops the items from videoList and starts deleteFiles.
     * Confirming with nothing selected still runs deleteFiles with an empty list, which only shows
     * the progress dialog and then the success toast.
     */
    private void showDeleteConfirm(){

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("注意");
        String wamring="確認删除嗎，該操作無法恢復";

        builder.setMessage(wamring);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editText.setText("編輯");
                setTranslucentStatus(false);
                clearSelection();
                updateDeleteButton();
            }
        });

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                    List<PlayItem> deleteList=new ArrayList<PlayItem>();
                    int realAll=0;

                for (int i=0;i<videoList.size();i++){

                    if (videoList.get(i).selected){
                        realAll++;
                        deleteList.add(videoList.get(i));
                    }

                }
                editText.setText("編輯");
                selectAllText.setText("全選");
                deleteLayout.setVisibility(View.GONE);
                sizeText.setVisibility(View.VISIBLE);

                    // The list is pruned before the files are removed, so the rows disappear at
                    // once; updateDeleteButton afterwards sees zero selected and resets the
                    // button.
                    videoList.removeAll(deleteList);
                    updateDeleteButton();
                  // Sets the adapter flag directly; the layout changes above already cover the
                  // rest of what leaving edit mode needs.
                  adapter.editMode=false;



                adapter.notifyDataSetChanged();

                if (videoList.size()==0){
                }

             deleteFiles(deleteList);
                    
            }
        });

       builder.show();
    }
    private int countSelected(){

          int selectedNum=0;

        for (int i=0;i<videoList.size();i++){
            if (videoList.get(i).selected){
                selectedNum++;
            }
        }

        return selectedNum;
    }
    /**
     * No selection gives the plain label and style; otherwise the label carries the count, so
     * three selected shows the label followed by 3. The select-all label only flips when something
     * is selected, so with zero selected it keeps its current text.
     */
    private void updateDeleteButton(){

       int selectedNum=0;
       selectedNum= countSelected();

        if (selectedNum==0){
            deleteText.setText("删除");
            deleteText.setTextColor(getResources().getColor(R.color.rel_delete_txt));
            deleteText.setBackgroundResource(R.drawable.txtshape4);

        }else{
            deleteText.setText("删除"+String.valueOf(selectedNum));
            deleteText.setTextColor(getResources().getColor(R.color.base_white));
            deleteText.setBackgroundColor(getResources().getColor(R.color.ijk_color_blue_600));

            if(selectedNum==videoList.size()){
                selectAllText.setText("取消全選");
            }else{
                selectAllText.setText("全選");
            }
        }

    }

     /**
      * Work runs on a worker thread, off the UI thread. For each item the path in quality is
      * deleted; a file that exists but cannot be deleted sets failed and skips its database and
      * MediaStore cleanup, while an already missing file is still cleaned up. A position other
      * than -1 is used as the MediaStore _ID to remove. The outcome returns as message 105 with
      * arg1 1 on any failure, else 0.
      */
     public void deleteFiles(final List<PlayItem> deleteList){

         progressDialog.show();
         Log.i("zxc","删除");
         new Thread(){
             @Override
             public void run() {
                 super.run();
                 boolean failed=false;
                 for (int i=0;i<deleteList.size();i++){
                     File file=new File(deleteList.get(i).quality);
                     if (file.exists()){
                         if (!file.delete()){
                             failed=true;
                             continue;
                         }
                     }

                     PlayItem item=deleteList.get(i);
                     LocalDataDao.deleteMyselfVideo(item.quality);
                     if (item.position!=-1){

                         String id="" + item.position;
                         String where = MediaStore.Video.Media._ID + "=?";
                         String[] selectionArgs = new String[]{ id + "" };
                         getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                     }
                 }

                 deleteHandler.obtainMessage(105, failed ? 1 : 0, 0).sendToTarget();

             }
         }.start();


    }
    /**
     * The default Handler constructor binds to the looper of the thread that builds the activity,
     * the main thread, so the worker can post UI work here.
     */
    Handler deleteHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

                case 105:
                    progressDialog.dismiss();
                    AppUtils.showToast(msg.arg1 == 0 ? "删除成功" : "删除失败");
                    break;

            }

        }
    };

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.localdetail_backimg:
                    finish();
                    break;
                case R.id.localdetail_edit:
                    toggleEditMode();
                    break;
                case R.id.localdetail_all_txt:
                    // The label text decides the direction; each branch flips the label itself,
                    // then updates the flags, the delete button and the list.
                    if (selectAllText.getText().equals("全選")){
                        selectAllText.setText("取消全選");
                        selectAll();
                        updateDeleteButton();
                        adapter.notifyDataSetChanged();
                    }else if (selectAllText.getText().equals("取消全選")){
                        selectAllText.setText("全選");
                        clearSelection();
                        updateDeleteButton();
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case R.id.localdetail_delete_txt:
                    showDeleteConfirm();
                    break;
            }

        }
    };

    // back key leaves edit mode before closing the page
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ifshow=false;
        // In edit mode Back only leaves edit mode and is consumed; otherwise the base class
        // handles it.
        if (keyCode==KeyEvent.KEYCODE_BACK&&editText.getText().equals("取消")){
            toggleEditMode();
            ifshow=true;
        }else{
            ifshow=super.onKeyDown(keyCode, event);
        }
        return ifshow;
    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        // The adapter position indexes videoList directly, so the adapter has to show items in
        // videoList order.
        videoList.get(position).selected=isChecked;
        updateDeleteButton();

    }
    private   List<PlayItem> loadVideos(String dir){
        return LocalDataDao.getMyselfVideosByType(dir);
    }
    /**
     * Orders items by the duration field, largest first, using only the sign of rhs minus lhs.
     * Example: lhs 100 and rhs 200 give 100, which returns 1, so lhs sorts after rhs.
     */
    class DateDescComparator implements Comparator{
        @Override
        public int compare(Object lhs, Object rhs) {
            return this.compareByDate((PlayItem)lhs,(PlayItem)rhs);
        }
        public int compareByDate(PlayItem lhs, PlayItem rhs){
            long comp = rhs.duration - lhs.duration;
            if ( comp > 0){
                return  1;
            }else
            if ( comp == 0){
                return  0;
            }else{
                return -1;
            }
        }
        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }
}
