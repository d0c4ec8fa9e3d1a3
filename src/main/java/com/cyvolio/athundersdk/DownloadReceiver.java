/*
 * Handles download status broadcasts and forwards them to the task listener held by the shared
 * agent singleton. Only the status action with a url already registered in the agent's task map by
 * a create call is handled. Three status strings map to callbacks: create failure, create success
 * and finished.
 */
package com.cyvolio.athundersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class DownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_DOWNLOAD_STATUS = "com.cyvolio.downloadprovider.ACTION_DOWNLOAD_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        ThunderAgent2 agent = ThunderAgent2.getInstance();
        String action = intent.getAction();
        String status;
        String url;

        if (ACTION_DOWNLOAD_STATUS.equals(action)) {
            status = intent.getStringExtra("status");
            url = intent.getStringExtra("url");
            String log = "Action:" + action + " status:" + status + " url = " + url;
            // Untracked or empty urls are dropped, so broadcasts for tasks created elsewhere never
            // reach the listener.
            if (TextUtils.isEmpty(url) || !agent.tasks.containsKey(url)) {
                return;
            }

            // Failure reports error code -1 and success reports 0, with no extra data.
            if ("CREATE_FAIL".equals(status)) { // url创建失败
                if (agent.thunderListener != null) {
                    agent.thunderListener.onThunderTaskCreateResult(false, url, -1, null);
                }
            } else if ("CREATE_SUCCESS".equals(status)) { // url成功创建为任务
                if (agent.thunderListener != null) {
                    agent.thunderListener.onThunderTaskCreateResult(true, url, 0, null);
                }
            } else if ("STATUS_FINISHED".equals(status)) {
                String path = intent.getStringExtra("path");
                if (agent.thunderListener != null) {
                    agent.thunderListener.onThunderTaskFinished(url, path, null);
                }
            }
        }
    }
}
