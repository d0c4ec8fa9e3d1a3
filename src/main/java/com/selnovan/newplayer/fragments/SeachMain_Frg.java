/*
 * Shows the idle search screen: up to twelve hot-word labels filled from a server response, and a
 * list of past searches read from LocalDataDao. initView must run before initData and
 * initListener, because both use the views it looks up. Tapping a hot word or a history row saves
 * the term with the current time and hands it to the OnSearchListener. The extra last row of the
 * history list opens a confirm dialog that wipes the stored history and the on-screen list.
 */
package com.selnovan.newplayer.fragments;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.adapter.SearchHistoryAdapter;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未在搜索框中搜索时显示热门词和搜索记录的fragment
 */
public class SeachMain_Frg extends BaseFragment {
    /**
     * Holds the twelve labels in display order; showHotWords pairs index i here with index i of
     * hotWords.
     */
    private List<TextView> hotWordViews = new ArrayList<>();
    private LinearLayout linearLayout1, linearLayout2, linearLayout3, hotWordsLayout;
    private TextView textHotWord1, textHotWord2, textHotWord3, textHotWord4, textHotWord5, textHotWord6, textHotWord7, textHotWord8,
            textHotWord9, textHotWord10, textHotWord11, textHotWord12;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Stored history plus a trailing clear entry whenever it is non-empty; the adapter shows this
     * same list object, so every change here needs notifyDataSetChanged.
     */
    private List<String> historyItems;
    private ListView historyList;

    /**
     * Stays null until setOnSearchListener; while null, taps neither save history nor start a
     * search.
     */
    private OnSearchListener searchListener;
    /**
     * Each successful loadHotWords appends to this list and never clears it.
     */
    private List<String> hotWords = new ArrayList<>();

    public SeachMain_Frg() {
    }

    /**
     * param1 is ignored; the result is a plain new instance.
     */
    public static SeachMain_Frg newInstance(String param1) {
        SeachMain_Frg fragment = new SeachMain_Frg();
        return fragment;
    }

    @Override
    protected void initListener() {
        setHotWordClickListeners();
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes historyItems directly because the adapter was built on this
                // same list.
                String stText = historyItems.get(position);
                // A non-empty list always ends with the clear entry, so the last position is the
                // clear command rather than a search term.
                if (position!= historyItems.size()-1) {
                    if (searchListener != null) {
                        LocalDataDao.saveSearchHistory(stText, System.currentTimeMillis());
                        searchListener.onSearch(stText);
                    }
                } else {
                    // 最后一项是"清除搜尋記錄"
                    showClearHistoryDialog();
                }
            }
        });
    }

    @Override
    protected void initData() {
        loadHotWords();
        historyItems = LocalDataDao.getSearchHistory();
        // The clear entry is added only when at least one search is stored; an empty history shows
        // no rows at all.
        if (historyItems.size() != 0){
            historyItems.add("清除搜尋記錄");
        }
        historyAdapter = new SearchHistoryAdapter(getContext(), historyItems);
        historyList.setAdapter(historyAdapter);
    }

    @Override
    protected void initView() {
        findLinearLayouts();
        findHotWordViews();
        historyList = (ListView) rootView.findViewById(R.id.seach_his_list);
        hotWordsLayout = (LinearLayout) rootView.findViewById(R.id.seach_hot_lin);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any animation still attached to these layouts once the fragment is gone.
        linearLayout3.clearAnimation();
        linearLayout2.clearAnimation();
        linearLayout1.clearAnimation();
        hotWordsLayout.clearAnimation();
    }

    /**
     * Rebuilds the list in place so the adapter keeps the same instance; for example, 3 stored
     * terms give 4 rows, the last being the clear entry.
     */
    public void refreshHistory() {
        List<String> newHistory = LocalDataDao.getSearchHistory();
        if (historyItems != null) {
            historyItems.clear();
        }
        historyItems.addAll(newHistory);
        if (historyItems.size() != 0){
            historyItems.add("清除搜尋記錄");
        }
        historyAdapter.notifyDataSetChanged();
    }

    private void findLinearLayouts() {
        linearLayout1 = (LinearLayout) rootView.findViewById(R.id.seach_lin1);
        linearLayout2 = (LinearLayout) rootView.findViewById(R.id.seach_lin2);
        linearLayout3 = (LinearLayout) rootView.findViewById(R.id.seach_lin3);
    }

    /**
     * Index 0 of hotWordViews is seach_txt1, and so on up to seach_txt12.
     */
    private void findHotWordViews() {
        textHotWord1 = (TextView) rootView.findViewById(R.id.seach_txt1);
        textHotWord2 = (TextView) rootView.findViewById(R.id.seach_txt2);
        textHotWord3 = (TextView) rootView.findViewById(R.id.seach_txt3);
        textHotWord4 = (TextView) rootView.findViewById(R.id.seach_txt4);
        textHotWord5 = (TextView) rootView.findViewById(R.id.seach_txt5);
        textHotWord6 = (TextView) rootView.findViewById(R.id.seach_txt6);
        textHotWord7 = (TextView) rootView.findViewById(R.id.seach_txt7);
        textHotWord8 = (TextView) rootView.findViewById(R.id.seach_txt8);
        textHotWord9 = (TextView) rootView.findViewById(R.id.seach_txt9);
        textHotWord10 = (TextView) rootView.findViewById(R.id.seach_txt10);
        textHotWord11 = (TextView) rootView.findViewById(R.id.seach_txt11);
        textHotWord12 = (TextView) rootView.findViewById(R.id.seach_txt12);

        hotWordViews.add(textHotWord1);
        hotWordViews.add(textHotWord2);
        hotWordViews.add(textHotWord3);
        hotWordViews.add(textHotWord4);
        hotWordViews.add(textHotWord5);
        hotWordViews.add(textHotWord6);
        hotWordViews.add(textHotWord7);
        hotWordViews.add(textHotWord8);
        hotWordViews.add(textHotWord9);
        hotWordViews.add(textHotWord10);
        hotWordViews.add(textHotWord11);
        hotWordViews.add(textHotWord12);
    }

    /**
     * Shared by all twelve labels; it searches with whatever text the tapped label shows at that
     * moment.
     */
    View.OnClickListener hotWordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String stText = ((TextView) v).getText().toString();
            if (searchListener != null) {
                LocalDataDao.saveSearchHistory(stText, System.currentTimeMillis());
                searchListener.onSearch(stText);
            }
        }
    };

    private void setHotWordClickListeners() {
        textHotWord1.setOnClickListener(hotWordClickListener);
        textHotWord2.setOnClickListener(hotWordClickListener);
        textHotWord3.setOnClickListener(hotWordClickListener);
        textHotWord4.setOnClickListener(hotWordClickListener);
        textHotWord5.setOnClickListener(hotWordClickListener);
        textHotWord6.setOnClickListener(hotWordClickListener);
        textHotWord7.setOnClickListener(hotWordClickListener);
        textHotWord8.setOnClickListener(hotWordClickListener);
        textHotWord9.setOnClickListener(hotWordClickListener);
        textHotWord10.setOnClickListener(hotWordClickListener);
        textHotWord11.setOnClickListener(hotWordClickListener);
        textHotWord12.setOnClickListener(hotWordClickListener);
    }

    /**
     * Confirming clears the stored table and the in-memory list; cancelling does nothing.
     */
    private void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("是否清除搜尋記錄");
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocalDataDao.clearTable("seachhis");
                // This also drops the clear entry, so the list shows no rows until refreshHistory
                // runs again.
                historyItems.clear();
                historyAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_seach_main_frg;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public interface OnSearchListener {
        public void onSearch(String key);
    }

    /**
     * Fetches hot words, decrypts the body with AesCipher and reads the JSON array "d" as strings;
     * a failed request is only logged and leaves the labels as they are.
     */
    private void loadHotWords(){
        HttpManager.get("http://videosite.example/api/hotwords", new HttpManager.ResponseCallback<String>() {
            @Override
            public void onFailure2(Request request, Exception e) {
                Log.i("zxc", "拉取热门失败");
            }

            @Override
            public void onSuccess(String result) {
                Log.i("zxc", "hand:"+result);
                String decryptData = AesCipher.decrypt(result);
                try {
                    JSONObject jsObject = new JSONObject(decryptData);
                    JSONArray array = jsObject.getJSONArray("d");
                    for (int i = 0; i<array.length(); i++){
                        hotWords.add(array.getString(i));
                    }
                    showHotWords();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills min(hotWords.size(), 12) labels; for example, 15 words fill all twelve and drop three,
     * while 5 words fill labels 1 to 5 and leave 6 to 12 unchanged.
     */
    private void showHotWords(){
        for (int i = 0; i<hotWords.size() && i<hotWordViews.size(); i++){
            hotWordViews.get(i).setText(hotWords.get(i));
        }
    }
}
