/*
 * Shows a list of download entries with storage usage, plus an edit mode for selecting and
 * deleting rows. Each Order's paid flag serves as its selection mark. The adapter's check
 * callbacks, the select-all button and deleteSelected all update it, and updateDeleteButton
 * recomputes the labels from it. After a delete the host activity is told through DeleteCallback,
 * if it implements that interface. Message 103 on handler fills the list with six demo entries
 * from MediaCatalog.
 */
package com.selnovan.newplayer.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.DownloadAdapter;
import com.selnovan.newplayer.model.Order;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.MediaCatalog;
import com.selnovan.newplayer.weight.DownListView;

import java.util.ArrayList;
import java.util.List;

public class DownLocal_DownFrg extends BaseFragment implements DownloadAdapter.DownloadActionListener, DownListView.HeaderClickListener{
    /**
     * Backing list shared with DownloadAdapter; paid on each Order marks the row as selected.
     */
    private List<Order> files=new ArrayList<>();
    private boolean serviceBound;
    /**
     * Lets setUserVisibleHint skip its reset the first time the page becomes visible.
     */
    private boolean firstVisit = true;
    private DownListView listView;
    private ProgressBar progressBar;
    private DownloadAdapter adapter;
    private DeleteCallback callback;
    private TextView saveText;
    private TextView deleteButton;
    private TextView allButton;
    private LinearLayout deleteLayout;
    private View usedView;
    private View unusedView;
    /**
     * Message 103 calls loadFiles on this handler's thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

                case 103:
                    loadFiles();
                    break;
            }
        }
    };

    /**
     * Only records the binding state in serviceBound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i("zxc", "onServiceConnected");
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };



    @Override
    protected void initListener() {
        // One handler instance serves both buttons and dispatches on the clicked view's id.
        ButtonClickHandler handler = new ButtonClickHandler();
        allButton.setOnClickListener(handler);
        deleteButton.setOnClickListener(handler);
        adapter.setListener(this);
        listView.setHeaderClick(this);
    }

    @Override
    protected void initData(){

        adapter=new DownloadAdapter(getContext(),files);
        listView.setAdapter(adapter);
        // The storage text and bar are computed once here and not refreshed after deletes.
        String totalSpace = AppUtils.formatFileSize(AppUtils.getSdCardTotalSize());
        String savedSpace = "已用空间:" + AppUtils.formatFileSize(AppUtils.getSdCardUsedSize())
                + ",总空间:"+ totalSpace;
        saveText.setText(savedSpace);
        updateUsedBar();
    }



    @Override
    protected void initView() {
        usedView = rootView.findViewById(R.id.downlocal_down_used_view);
        unusedView = rootView.findViewById(R.id.downlocal_down_nouse_view);
        listView = (DownListView) rootView.findViewById(R.id.downlocal_downfrg_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.downlocal_downfrg_pb);
        progressBar.setVisibility(View.INVISIBLE);
        saveText = (TextView) rootView.findViewById(R.id.downlocal_downfrg_savetxt);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.downlocal_downfrg_delete_lin);
        deleteButton = (TextView) rootView.findViewById(R.id.downlocal_downfrg_delete_txt);
        allButton = (TextView) rootView.findViewById(R.id.downlocal_downfrg_all_txt);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // callback stays null unless the host implements DeleteCallback, and every use checks for
        // null.
        if (context instanceof DeleteCallback) {
            callback = (DeleteCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_downlocal_down_frg;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Later visits clear every selection and leave edit mode, so a selection made earlier does
        // not persist across page switches.
        if(isVisibleToUser){
            if(firstVisit){
                firstVisit=false;
            }else{
                deselectAll();
                saveText.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateUsedBar(){
        // The used fraction scales clickCount: 16 GB used of 64 GB with a clickCount of 1080 gives
        // 0.25 * 1080 = 270. A total of 0 makes the float ratio NaN or infinite before the int
        // cast.
        int width = (int) ((AppUtils.getSdCardUsedSize() / (float)AppUtils.getSdCardTotalSize()) * AppUtils.clickCount);
        // -1 is MATCH_PARENT, so only the width changes.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, -1);
        usedView.setLayoutParams(layoutParams);
    }

    private void loadFiles(){
        progressBar.setVisibility(View.INVISIBLE);
        // Reads indexes 0 to 5 of both MediaCatalog arrays, so each needs at least six entries;
        // nothing is cleared first, so each message 103 appends six more rows.
        for(int i=0;i<6;i++){
            Order order = new Order();
            order.price = "1.25G";
            order.createTime = "1:55:20";
            order.orderId = MediaCatalog.featuredTitles[i];
            order.status = MediaCatalog.thumbnailUrls[i];
            files.add(order);
        }
        if(files.size()==0){
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the flags change; callers must notify the adapter to redraw the check boxes.
     */
    private void deselectAll() {
        for(int i=0;i<files.size();i++){
            files.get(i).paid=false;
        }
    }

    private void selectAll() {
        for(int i=0;i<files.size();i++){
            files.get(i).paid=true;
        }
    }

    /**
     * Gathers the checked rows first and removes them afterwards, so the list is not modified
     * while it is being scanned.
     */
    private void deleteSelected() {
        int count = 0;
        List<Order> selectedOrders = new ArrayList<>();
        for(int i=0;i<files.size();i++){
            if(files.get(i).paid) {
                count++;
                selectedOrders.add(files.get(i));
            }
        }
        deleteLayout.setVisibility(View.GONE);
        saveText.setVisibility(View.VISIBLE);
        files.removeAll(selectedOrders);
        // This is called after removeAll, so it counts only the rows that remain.
        updateDeleteButton();
        // Set here because updateDeleteButton leaves this label alone when the count is 0.
        allButton.setText("全选");
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
        if (callback != null) {
            callback.setTranslucentStatus(true);
        }
        // onListEmpty is reported only when every row has been deleted.
        if (callback != null && files.size() == 0) {
            callback.onListEmpty(true);
        }
    }

    private int countSelected(){
        int count=0;
        for(int i=0;i<files.size();i++){
            if(files.get(i).paid) {
                count++;
            }
        }
        return count;
    }
    /**
     * With 2 of 6 rows checked, the label becomes the delete text followed by "2" and the
     * select-all text stays. With 6 of 6 it switches to the cancel text. At 0 only the delete
     * button's style is reset.
     */
    private void updateDeleteButton(){
        int count =countSelected();
        if(count==0){
            deleteButton.setText("删除");
            deleteButton.setTextColor(getResources().getColor(R.color.rel_delete_txt));
            deleteButton.setBackgroundResource(R.drawable.txtshape4);
        }else{
            deleteButton.setText("删除"+String.valueOf(count));
            deleteButton.setTextColor(getResources().getColor(R.color.base_white));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.ijk_color_blue_600));
            if(count==files.size()){
                allButton.setText("取消全选");
            }else{
                allButton.setText("全选");
            }
        }
    }

    @Override
    public void click() {

    }

    @Override
    public void onItemChecked(int position, boolean isChecked) {
        Log.i("zxc", "ischecked:" + isChecked);
        // position is the adapter's row index into files.
        files.get(position).paid = isChecked;
        updateDeleteButton();
    }

    @Override
    public void onHeaderClick() {
    }

    class ButtonClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.downlocal_downfrg_all_txt:
                    // The button's current text serves as the toggle state, so these literals must
                    // match the labels set elsewhere, or neither branch runs.
                    if (allButton.getText().equals("全选")) {
                        allButton.setText("取消全选");
                        selectAll();
                        updateDeleteButton();
                        adapter.notifyDataSetChanged();
                    } else if (allButton.getText().equals("取消全选")){
                        allButton.setText("全选");
                        deselectAll();
                        updateDeleteButton();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.downlocal_downfrg_delete_txt:
                    deleteSelected();
                    break;
            }
        }
    }


    public interface DeleteCallback {

        void setTranslucentStatus(boolean isHide);

        void onListEmpty(boolean empty);
    }
}
