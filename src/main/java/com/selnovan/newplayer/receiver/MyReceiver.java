/*
 * Reacts to any broadcast it is registered for by starting the push-notification service, but only
 * when AppUtils reports an available network; otherwise the broadcast is ignored.
 */
package com.selnovan.newplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selnovan.newplayer.service.NotifationService;
import com.selnovan.newplayer.util.AppUtils;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("hjg", "onReceive启动广播，推送消息");
        if (AppUtils.isNetworkAvailable()) {
            context.startService(new Intent(context, NotifationService.class));
        }
    }
}
