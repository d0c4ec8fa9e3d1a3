package com.selnovan.newplayer.qr;

import android.content.Context;

/**
 * 回调结果
 */
public interface ResultCallback {
    /**
     * 返回扫描结果
     * @param context
     * @param result 结果字符串
     */
    void onResult(Context context, String result);
}
