/*
 * Logs the data URI of the Intent that opened this screen, or logs a note when the Intent or its
 * URI is null.
 */
package com.selnovan.newplayer.activities;

import android.net.Uri;
import android.util.Log;

import com.selnovan.newplayer.R;

public class TestActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.rel_test_view;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // Both the Intent and its data are checked for null before logging.
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                Log.i("zxc", "uri:" + uri.toString());
            } else {
                Log.i("zxc", "有uri");
            }
        } else {
            Log.i("zxc", "没有Intent");
        }
    }
}
