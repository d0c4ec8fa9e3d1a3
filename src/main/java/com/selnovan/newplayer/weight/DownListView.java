/*
 * Puts a fixed header row holding a tip text and a progress text above the list items and forwards
 * header clicks to an optional listener. Only the attribute constructor, the one used when
 * inflating from XML, builds the header, so settip needs a view created that way.
 */
package com.selnovan.newplayer.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovan.newplayer.R;

/**
 * 下载列表
 */

public class DownListView extends ListView {


    private HeaderClickListener headerClickListener;

    private View header;
    private TextView tipText;
    private TextView progressText;

    public DownListView(Context context) {
        super(context);
    }

    public DownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        initHeader();
        // Must run after initHeader, because the click listener is set on the header that
        // initHeader inflates.
        initClickListener();
    }

    /**
     * 头部item
     */
    private void initHeader() {
        header = LayoutInflater.from(getContext()).inflate(R.layout.rel_downloacl_down_header, null);
        tipText = (TextView) header.findViewById(R.id.downlocal_header_tiptxt);
        progressText = (TextView) header.findViewById(R.id.downlocal_header_jindu);
        progressText.setText("");
        addHeaderView(header);
    }

    private void initClickListener() {
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before setHeaderClick, or after null has been passed to it, are
                // ignored.
                if (headerClickListener != null) {
                    headerClickListener.onHeaderClick();
                }
            }
        });
    }

    /**
     * 设置提示信息
     */
    public void settip(String s) {
        tipText.setText(s);
    }

    /**
     * 设置头部item点击监听
     *
     * @param listener
     */
    public void setHeaderClick(HeaderClickListener listener) {
        // Replaces any earlier listener; only one is kept.
        headerClickListener = listener;
    }

    public interface HeaderClickListener {
        void onHeaderClick();
    }
}
