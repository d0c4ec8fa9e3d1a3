/*
 * Runs the search screen: one text field and two fragments stacked in one container, a main page
 * showing history and a detail page showing results. Searches can come from the keyboard's send or
 * Enter key, the search button, or a history pick reported by the main fragment through onSearch.
 * Each one goes through performSearch, which records it, switches to the detail page and starts
 * the query. Clearing the text, with the clear button or by deleting all of it, switches back to
 * the main page and refreshes its history. initListeners uses the views that initViews looks up.
 */
package com.selnovan.newplayer.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.fragments.SeachDetail_Frg;
import com.selnovan.newplayer.fragments.SeachMain_Frg;
import com.selnovan.newplayer.util.AppUtils;

public class SeachActivity extends BaseActivity implements SeachMain_Frg.OnSearchListener{

    private ImageView backButton;
    private EditText searchEdit;
    private TextView searchButton;
    private ImageView clearButton;

    private FragmentManager fragmentManager;
    private SeachMain_Frg mainFrag;
    private SeachDetail_Frg detailFrag;

    /**
     * Only beforeTextChanged acts; the other two callbacks just log.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            Log.d("TAG","beforeTextChanged--------------->count:"+i1+",start:"+i+",after:"+i2);
            // start 0, count equal to the current length and after 0 means the whole text is being
            // removed. Example: "abc" fully deleted gives start 0, count 3, after 0, which hides
            // the clear button and returns to the main page. Any other edit shows the button. The
            // button is hidden before showMainFragment runs, so that method's own setText("")
            // re-enters here, finds it already invisible and does not loop.
            if (i == 0 && i2 == 0 && i1 == charSequence.length()){
                if (clearButton.getVisibility() != View.INVISIBLE){
                    clearButton.setVisibility(View.INVISIBLE);
                    showMainFragment();
                }
            }else {
                if (clearButton.getVisibility() != View.VISIBLE){
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.d("TAG","onTextChanged--------------->count:"+i2+",start:"+i+",before:"+i1);

        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.d("TAG","afterTextChanged--------------->");

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.rel_seach_view;
    }

    @Override
    protected void initListeners() {
        searchEdit.addTextChangedListener(textWatcher);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Both the keyboard's send action and a hardware Enter key count. With a key
                // event, only ACTION_DOWN searches, so a key press does not search twice. Both
                // down and up are consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {


                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        onSearchAction(v);
                    }
                    return true;
                }

                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchAction(v);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainFragment();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.seach_back_img);
        searchEdit = (EditText) findViewById(R.id.seach_edit);
        searchButton = (TextView) findViewById(R.id.seach_txt);
        clearButton = (ImageView) findViewById(R.id.seach_clear);

        fragmentManager = getSupportFragmentManager();
        mainFrag = SeachMain_Frg.newInstance("搜索主页");
        mainFrag.setOnSearchListener(this);
        detailFrag = SeachDetail_Frg.newInstance("搜索详情");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.seach_content,mainFrag);
        fragmentTransaction.add(R.id.seach_content,detailFrag);
        fragmentTransaction.hide(detailFrag);
        fragmentTransaction.show(mainFrag);
        fragmentTransaction.commit();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Hides the keyboard first. Empty input shows a toast and stays on the current page.
     */
    private void onSearchAction(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        String searchText = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(searchText)) {
            performSearch(searchText);
        } else {
            AppUtils.showToast(getResources().getString(R.string.toast_seach_tip1));
        }
    }
    public void closeSearch() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * The query is written into the field, and that edit makes the text watcher show the clear
     * button before the search runs.
     */
    @Override
    public void onSearch(String query) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.setText(query);
        performSearch(query);
    }

    /**
     * Each search is saved with the current time in milliseconds. The fragment swap is committed
     * before detailFrag.startSearch is called.
     */
    private void performSearch(String query) {
        LocalDataDao.saveSearchHistory(query,System.currentTimeMillis());

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AppUtils.showToast(getResources().getString(R.string.toast_seach_tip2)+":"+query);
        fragmentTransaction.hide(mainFrag);
        fragmentTransaction.show(detailFrag);
        fragmentTransaction.commit();

        detailFrag.startSearch(query);
    }

    /**
     * Clearing the field here triggers the text watcher. History is refreshed so searches made
     * since the page was last shown appear.
     */
    private void showMainFragment(){
        searchEdit.setText("");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(mainFrag);
        fragmentTransaction.hide(detailFrag);
        fragmentTransaction.commit();

        mainFrag.refreshHistory();
    }
}
