/*
 * Lists the saved collections and lets the user select and delete them. Edit mode is not kept in a
 * field: it is on when editButton shows the new_cancle text, and toggleEditMode, the Back key and
 * the back image all read that text. Selection lives in each Movie's free flag, set by adapter
 * callbacks or by select-all, and updateDeleteState turns the count into the delete button's label
 * and style. deleteSelected removes the chosen items from LocalDataDao and from the list, then
 * leaves edit mode.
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
import com.selnovan.newplayer.adapter.CollectionAdapter;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.model.Movie;
import com.selnovan.newplayer.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class CollectActivity extends BaseActivity implements CollectionAdapter.ItemActionListener {
    private ImageView backButton;
    private ListView listView;
    private TextView editButton;
    private LinearLayout deleteLayout;
    private TextView deleteButton, selectAllButton;
    private CollectionAdapter adapter;

    /**
     * Replaced in initData by LocalDataDao's list; that same list object is handed to the adapter
     * and edited in place.
     */
    private List<Movie> collects = new ArrayList<Movie>();
    private View emptyView;

    @Override
    protected void initListeners() {
        // adapter exists here because BaseActivity runs initData before initListeners.
        adapter.setListener(this);
        CollectClickListener clickListener = new CollectClickListener();
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("vvc", "onItemClick");
            }
        });
    }

    @Override
    protected void initData() {
        // With no collections the edit button is hidden but still keeps its space (INVISIBLE).
        collects = LocalDataDao.getCollections();
        if (collects.size() == 0) {
            editButton.setVisibility(View.INVISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        adapter = new CollectionAdapter(this, collects);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.collect_back_img);
        listView = (ListView) findViewById(R.id.collect_list);
        editButton = (TextView) findViewById(R.id.collect_edit);
        deleteLayout = (LinearLayout) findViewById(R.id.collect_delete_lin);
        deleteButton = (TextView) findViewById(R.id.collect_delete_txt);
        selectAllButton = (TextView) findViewById(R.id.collect_all_txt);

        // Needs listView to be found first, since the empty view is added to its parent.
        addEmptyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_collect_view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, Back only leaves edit mode and consumes the key; otherwise normal handling
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && editButton.getText().toString().equals(getResources().getString(R.string.new_cancle))) {
            toggleEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class CollectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.i("zxc", "点击了按钮");
            switch (v.getId()) {
                case R.id.collect_back_img:
                    // Same rule as the Back key: cancel edit mode first, and finish only when not
                    // editing.
                    if (editButton.getText().toString().equals(getResources().getString(R.string.new_cancle))) {
                        toggleEditMode();
                    } else {
                        finish();
                    }
                    break;
                case R.id.collect_edit:
                    // With an empty list, a toast is shown instead of entering edit mode.
                    if (collects.size() == 0) {
                        AppUtils.showToast(getResources().getString(R.string.toast_coll_tip1));
                    } else {
                        toggleEditMode();
                    }
                    Log.i("zxc", "点击了编辑");
                    break;
                case R.id.collect_all_txt:
                    String allStateStr = selectAllButton.getText().toString();///全选与不全选按钮切换
                    // The label flips between the two strings and the flags follow it; a label
                    // matching neither string changes nothing.
                    if (allStateStr.equals(getResources().getString(R.string.new_all_select))) {
                        selectAllButton.setText(getResources().getString(R.string.new_buquanxian));
                        selectAll();
                    } else if (allStateStr.equals(getResources().getString(R.string.new_buquanxian))) {
                        selectAllButton.setText(getResources().getString(R.string.new_all_select));
                        deselectAll();
                    }
                    break;
                case R.id.collect_delete_txt:
                    deleteSelected();
                    break;

            }
        }
    }

    private void addEmptyView() {
        emptyView = LayoutInflater.from(this).inflate(R.layout.rel_empty_view, null);///不需要跟任何视图绑定
        emptyView.setVisibility(View.GONE);
        emptyView.setClickable(true);
        ViewGroup parent = (ViewGroup) listView.getParent();
        // Added as a full-size sibling of the list inside the list's parent, so it covers the same
        // area.
        parent.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ///listView复用emptyView，设置后，listView为空得时候，emptyView自动显示，有数据的时候，自动消失
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onItemChecked(int selPosition, boolean isChecked) {
        // Stores the check state in the item's free flag, which countSelected and deleteSelected
        // read.
        collects.get(selPosition).free = isChecked;
        updateDeleteState();///更新删除按钮文字以及状态
    }

    @Override
    public void onItemSelected(int what, String movieId, int position) {
        Log.i("zxc", "enterclick");
        Intent intent = new Intent(CollectActivity.this, WebActivity.class);
        // Opens WebActivity with the tapped item's actors as INWEB and fixed -1 values for the
        // video id and name.
        intent.putExtra("INWEB", collects.get(position).actors);
        intent.putExtra("INVIDEOID", -1);
        intent.putExtra("INVIDEONAME", "-1");
        startActivity(intent);

    }

    /**
     * With nothing selected, the button shows the plain delete text in its idle style; otherwise
     * it appends the count and turns blue. Example: with 5 items and 3 selected, it shows the
     * delete text followed by 3 and the select-all label; selecting all 5 switches that label to
     * the deselect text. At a count of zero the select-all label is left unchanged.
     */
    private void updateDeleteState() {
        int selectedCount = countSelected();
        if (selectedCount == 0) {
            deleteButton.setText(getResources().getString(R.string.new_delete));
            deleteButton.setTextColor(getResources().getColor(R.color.rel_delete_txt));
            deleteButton.setBackgroundResource(R.drawable.txtshape4);
        } else {
            deleteButton.setText(getResources().getString(R.string.new_delete) + String.valueOf(selectedCount));
            deleteButton.setTextColor(getResources().getColor(R.color.base_white));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.ijk_color_blue_600));
            if (selectedCount == collects.size()) {///证明操作了全选
                selectAllButton.setText(getResources().getString(R.string.new_buquanxian));
            } else {
                selectAllButton.setText(getResources().getString(R.string.new_all_select));
            }
        }
    }

    /**
     * Counts the items whose free flag is set; returns 0 for an empty list.
     */
    private int countSelected() {
        int selectedCount = 0;
        for (int i = 0; i < collects.size(); i++) {
            Movie collect = collects.get(i);
            if (collect.free) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * 切换界面状态
     */
    private void toggleEditMode() {
        String edit = editButton.getText().toString();
        // The label decides the mode: the edit label enters edit mode and shows the delete bar,
        // while the cancel label hides it. Selection flags are left as they are.
        if (edit.equals(getResources().getString(R.string.new_edit))) {
            editButton.setText(getResources().getString(R.string.new_cancle));
            deleteLayout.setVisibility(View.VISIBLE);///删除界面可见
            adapter.setEditMode(true);///adapter理变化，必须重新加载数据，否则不变
        } else if (edit.equals(getResources().getString(R.string.new_cancle))) {
            deleteLayout.setVisibility(View.GONE);
            editButton.setText(getResources().getString(R.string.new_edit));
            adapter.setEditMode(false);
        }
        // Runs in both branches so the rows redraw for the new mode.
        adapter.notifyDataSetChanged();
    }

    private void selectAll() {
        // Marks every item, then refreshes the delete button before the rows redraw.
        for (int i = 0; i < collects.size(); i++) {
            collects.get(i).free = true;
        }
        updateDeleteState();
        adapter.notifyDataSetChanged();
    }

    private void deselectAll() {
        for (int i = 0; i < collects.size(); i++) {
            collects.get(i).free = false;
        }
        updateDeleteState();
        adapter.notifyDataSetChanged();
    }

    ///删除
    private void deleteSelected() {
        // Selected items are gathered first, so the list is not changed while it is being scanned.
        List<Movie> selectCollects = new ArrayList<Movie>();
        /**将所有被选中的movie加入删除列表中**/
        for (int i = 0; i < collects.size(); i++) {
            Movie collect = collects.get(i);
            if (collect.free) {
                selectCollects.add(collect);
            }
        }
        // With nothing selected, only a toast is shown and edit mode stays on.
        if (selectCollects.size() == 0) {
            AppUtils.showToast(getResources().getString(R.string.toast_coll_tip2));
        } else {
            editButton.setText(getResources().getString(R.string.new_edit));
            for (int i = 0; i < selectCollects.size(); i++) {
                // Each item is deleted from storage by its episodeCount and actors before it
                // leaves the list. Example: 4 items with 2 selected make 2 DAO calls and leave 2
                // rows.
                LocalDataDao.deleteCollection(selectCollects.get(i).episodeCount, selectCollects.get(i).actors);
            }
            // Edit mode ends here: the label was reset above, and the delete bar and the adapter
            // follow.
            deleteLayout.setVisibility(View.INVISIBLE);
            adapter.setEditMode(false);
            collects.removeAll(selectCollects);///删除选中的项目
            // Called after removeAll, so the count covers only the remaining items.
            updateDeleteState();
            adapter.notifyDataSetChanged();
        }
        // Checked after deletion, so removing the last item hides the edit button.
        if (collects.size() == 0) {
            editButton.setVisibility(View.INVISIBLE);
        }
    }

}
