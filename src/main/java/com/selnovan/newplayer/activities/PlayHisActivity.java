/*
 * Shows the play history as a list and lets the user reopen or delete entries. Records come as
 * Account objects from LocalDataDao.getNewPlayHistory with their fields reused: username is the
 * title, avatar the path, password the saved position as a number string, token an icon URL,
 * nickname the type and loggedIn the checked flag. An edit mode, tracked only by the edit button's
 * text, shows a delete bar with select-all and delete. Deletions go to LocalDataDao by path and
 * then to the in-memory list. Back leaves edit mode before it closes the screen.
 */
package com.selnovan.newplayer.activities;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.PlayHistoryAdapter;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.Account;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.ijkplayer.activities.VideoActivity2;

import java.util.ArrayList;
import java.util.List;

public class PlayHisActivity extends BaseActivity implements PlayHistoryAdapter.OnItemActionListener {
    private ImageView backButton;
    private ListView historyList;
    private TextView editButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    private LinearLayout deleteBar;
    /**
     * Backing list shared with the adapter; in edit mode its loggedIn flags are the selection.
     */
    private List<Account> items = new ArrayList<>();
    private PlayHistoryAdapter adapter;
    private boolean allChecked=false;
    private View emptyView;


    @Override
    protected void initListeners() {
        // adapter is created in initData, so initData must have run before this.
        adapter.setActionListener(this);
        TopBarClickListener clickListener=new TopBarClickListener();
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void initData() {

        List<Account> listtnew=LocalDataDao.getNewPlayHistory();
        for (int i=0;i<listtnew.size();i++){
            Log.i("vvc","new:"+listtnew.get(i).username);

        }

        LocalDataDao.getPlayHistory();
        items.clear();
        items.addAll(listtnew);
        // The edit button is hidden when there is nothing to edit, and the empty view covers the
        // list instead.
        if (items.size()==0){
            editButton.setVisibility(View.INVISIBLE);
        }else{
            editButton.setVisibility(View.VISIBLE);
        }

        adapter = new PlayHistoryAdapter<Account>(this, items);
        historyList.setAdapter(adapter);

    }

    @Override
    protected void initViews() {
        backButton=(ImageView)findViewById(R.id.playhis_back_img);
        historyList=(ListView)findViewById(R.id.playhis_list);
        editButton=(TextView)findViewById(R.id.playhis_edit);
        deleteButton=(TextView)findViewById(R.id.playhis_delete_txt);
        deleteBar=(LinearLayout)findViewById(R.id.playhis_delete_lin);
        selectAllButton=(TextView)findViewById(R.id.playhis_all_txt);
        addEmptyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_playhis_view;
    }

    /**
     * Inflates the empty-state layout and adds it to the list's parent, so ListView.setEmptyView
     * can switch between it and the list as the adapter empties or fills. historyList must already
     * sit in a ViewGroup. Being clickable, the empty view takes touches meant for views below it.
     */
    private void addEmptyView() {
        emptyView = LayoutInflater.from(this).inflate(R.layout.rel_playhis_empty, null);
        emptyView.setVisibility(View.GONE);
        emptyView.setClickable(true);

        ViewGroup group = (ViewGroup) historyList.getParent();
        group.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        historyList.setEmptyView(emptyView);

    }

    /**
     * Called by the adapter when a row's check state changes; the flag is stored on the Account
     * itself.
     */
    @Override
    public void onItemChecked(int position, boolean checkedState) {
        items.get(position).loggedIn = checkedState;
        updateDeleteButton();
    }

    /**
     * Local entries open the player directly at the saved position. All others open the detail
     * screen with name, path, icon and saved time. Long.valueOf throws NumberFormatException if
     * password is not a decimal number.
     */
    @Override
    public void onItemClick2(int position) {
        Account account=items.get(position);
        if (AppConstants.localTypeKey.equals(account.nickname)){
            Intent intent=new Intent(PlayHisActivity.this, VideoActivity2.class);
            intent.putExtra("videoPath", account.avatar);
            intent.putExtra("videoTitle", account.username);
            intent.putExtra("videotype", AppConstants.localTypeKey);
            intent.putExtra("videocurt", Long.valueOf(account.password));
            startActivity(intent);
        }else{
            Intent intent=new Intent(PlayHisActivity.this, NewShortDetailActivity.class);
            intent.putExtra("INNAME",account.username);
            intent.putExtra("INPATH",account.avatar);
            intent.putExtra("INICONURL",account.token);
            intent.putExtra("INBFTIME",Long.valueOf(account.password));
            startActivity(intent);

        }
    }

    /**
     * Counts items whose loggedIn flag is set, so zero for an empty list.
     */
    private int countChecked(){
        int size=0;
        for (int i=0;i<items.size();i++){
            if (items.get(i).loggedIn){
                size++;
            }
        }
        return size;
    }

    /**
     * With nothing checked, the delete button shows the plain label in its idle style and the
     * select-all text is left as it is. Otherwise the button appends the count, so three checked
     * gives the label followed by 3. Once every item is checked, the select-all button switches to
     * its deselect text.
     */
    private void updateDeleteButton(){
        int count=countChecked();
        if (count==0){
            deleteButton.setText(getResources().getString(R.string.new_delete));
            deleteButton.setTextColor(getResources().getColor(R.color.rel_delete_txt));
            deleteButton.setBackgroundResource(R.drawable.txtshape4);

        }else{
            deleteButton.setText(getResources().getString(R.string.new_delete)+String.valueOf(count));
            deleteButton.setTextColor(getResources().getColor(R.color.base_white));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.ijk_color_blue_600));

            if (count==items.size()){
                selectAllButton.setText(getResources().getString(R.string.new_buquanxian));
            }else{
                selectAllButton.setText(getResources().getString(R.string.new_all_select));
            }
        }
    }

    /**
     * The edit button's text is the mode flag. The edit text enters selection mode and shows the
     * delete bar, and the cancel text leaves it. Any other text only triggers the redraw.
     */
    private void toggleEditMode(){
        String txt=editButton.getText().toString();
        if (txt.equals(getResources().getString(R.string.new_edit))){
            editButton.setText(getResources().getString(R.string.new_cancle));
            deleteBar.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(true);
        }else if (txt.equals(getResources().getString(R.string.new_cancle))){
            deleteBar.setVisibility(View.GONE);
            editButton.setText(getResources().getString(R.string.new_edit));
            adapter.setSelectionMode(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks every item, then redraws the rows and updates the delete button; the caller has
     * already switched the toggle's text.
     */
    private void selectAll(){
        for (int i=0;i<items.size();i++)
            items.get(i).loggedIn=true;
        adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    /**
     * Clears every check, then redraws and updates the delete button.
     */
    private void deselectAll(){
        for (int i=0;i<items.size();i++)
            items.get(i).loggedIn=false;
        adapter.notifyDataSetChanged();
        updateDeleteButton();
    }

    /**
     * Collects the checked items and shows a toast if there are none. Otherwise it deletes each
     * from the store by its path, leaves edit mode and drops the items from the list. The edit
     * button is hidden once the list is empty.
     */
    private void deleteChecked(){
        List<Account> delitems=new ArrayList<Account>();
        for (int i=0;i<items.size();i++){
            Account account=items.get(i);
            if (account.loggedIn)
                delitems.add(account);
        }
        if (delitems.size()==0){
            AppUtils.showToast(getResources().getString(R.string.toast_playhis_tip2));

        }else{
            for (int i=0;i<delitems.size();i++){
                LocalDataDao.deleteNewPlayHistory(delitems.get(i).avatar);
            }

            editButton.setText(getResources().getString(R.string.new_edit));
            deleteBar.setVisibility(View.INVISIBLE);
            adapter.setSelectionMode(false);
            items.removeAll(delitems);
            updateDeleteButton();
            adapter.notifyDataSetChanged();
        }
        if (items.size()==0){
            editButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Dispatches the four top-bar buttons by view id.
     */
    class TopBarClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The back image first leaves edit mode, matching the Back key handling in
                // onKeyDown.
                case R.id.playhis_back_img:
                    String txt=editButton.getText().toString();
                    if (txt.equals(getResources().getString(R.string.new_cancle))){
                        toggleEditMode();
                    }else{
                        finish();
                    }
                    break;
                case R.id.playhis_edit:
                    if (items.size()==0){
                        AppUtils.showToast(getResources().getString(R.string.toast_playhis_tip1));
                    }else{
                        toggleEditMode();
                    }
                    break;
                // The select-all button's text tells whether the next press selects all or clears
                // all.
                case R.id.playhis_all_txt:
                    String alltxt=selectAllButton.getText().toString();
                    if (alltxt.equals(getResources().getString(R.string.new_all_select))){
                        selectAllButton.setText(getResources().getString(R.string.new_buquanxian));
                        selectAll();
                    }else if (alltxt.equals(getResources().getString(R.string.new_buquanxian))){
                        selectAllButton.setText(getResources().getString(R.string.new_all_select));
                        deselectAll();
                    }
                    break;
                case R.id.playhis_delete_txt:
                    deleteChecked();

                    break;
            }
        }
    }

  /**
   * In edit mode, Back only leaves edit mode and consumes the key. Any other key, or Back outside
   * edit mode, gets the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean b = false;
    if ( keyCode == KeyEvent.KEYCODE_BACK ) {
      String txt=editButton.getText().toString();
      if (txt.equals(getResources().getString(R.string.new_cancle))){
        toggleEditMode();
        b = true;
      }
    }
    if ( ! b ) {
      b = super.onKeyDown(keyCode, event);
    }
    return b;
  }
}
