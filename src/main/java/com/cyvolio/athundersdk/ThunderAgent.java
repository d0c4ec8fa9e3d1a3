/*
 * Static facade over the shared agent singleton. Initialization copies the app id, partner id,
 * device guid and host-app details into the agent once, then starts its preparation. Task creation
 * either registers urls in the agent's task map and sends them to an external downloader by
 * explicit intent, or copies the task to the clipboard when the installed version is unsupported.
 */
package com.cyvolio.athundersdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvolio.athundersdk.net.DeviceIdentity;
import com.cyvolio.athundersdk.task.DownloadTaskInfo;
import com.cyvolio.athundersdk.util.DeviceInfo;

import java.util.Collection;

public class ThunderAgent {
    private static final String VER = "0.9.5";

    private ThunderAgent() {
    }

    public static String getSdkVersion() {
        return VER;
    }

    private static PartnerStrategy partnerStrategy;

    /**
     * Only the first successful initThunder configures the agent. Later calls, even with other
     * arguments, only repeat the argument checks and the identity lookup.
     */
    private static boolean initialized = false;

    public static void initThunder(Context context, String appId, PartnerStrategy ps) {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("Illegal argument");
        }
        DeviceIdentity deviceIdentity = DeviceIdentity.getInstance(context);
        // An identity without ids yields an empty peer id rather than null.
        String peerId = deviceIdentity.ids == null ? "" : deviceIdentity.ids.guid;

        if (!initialized) {
            partnerStrategy = ps;
            ThunderAgent2 agent = ThunderAgent2.getInstance();
            String partnerId = "";
            if (partnerStrategy != null) {
                partnerId = partnerStrategy.getPartnerId();
            }
            // fall back to the partner id declared in the manifest meta-data
            if (TextUtils.isEmpty(partnerId)) {
                Bundle metaData = DeviceInfo.getMetaData(context);
                if (metaData != null && metaData.containsKey("THUNDER_PARTNER")) {
                    // Bundle.getString with a default exists only from API 12. Older systems use
                    // the one-argument form, which can return null.
                    if (Build.VERSION.SDK_INT >= 12) {
                        partnerId = metaData.getString("THUNDER_PARTNER", "");
                    } else {
                        partnerId = metaData.getString("THUNDER_PARTNER");
                    }
                }
            }
            agent.partnerStrategy = ps;
            agent.channelId = partnerId;
            agent.appId = appId;
            agent.peerId = peerId;
            agent.hostApp = AppInfo.fromContext(context);
            context.getApplicationInfo();
            // The flag is set only after prepare returns, so if prepare throws, a later
            // initThunder call retries the whole setup.
            agent.prepare();
            initialized = true;
        }
    }

    public static void prepare() {
        if (initialized) {
            ThunderAgent2 agent = ThunderAgent2.getInstance();
            agent.prepare();
        }
    }

    /**
     * Needs initialization plus both the agent's started and prepared flags; otherwise false.
     */
    public static boolean isPrepared() {
        boolean prepared = false;
        if (initialized) {
            ThunderAgent2 agent = ThunderAgent2.getInstance();
            if (agent.started) {
                prepared = agent.prepared;
            }
        }
        return prepared;
    }

    /**
     * Writes straight to the singleton, so it works before or after initThunder. The receiver
     * reads it on each broadcast.
     */
    public static void setThunderTaskListener(ThunderTaskListener tl) {
        ThunderAgent2 agent = ThunderAgent2.getInstance();
        agent.thunderListener = tl;
    }

    /**
     * Returns false without launching when the version is unsupported (after the clipboard copy)
     * or the agent is not prepared. True only means the intent was started; the creation result
     * arrives later through the task listener.
     */
    public static boolean createTask(Context context, String mUrl, String mName, String mRefUrl) {
        if (context == null || TextUtils.isEmpty(mUrl)) {
            throw new IllegalArgumentException("Illegal argument");
        }
        if (!isCreateTaskSupported(context)) {
            copyTaskToClipboard(context, mUrl, mName, mRefUrl);
            return false;
        }

        ThunderAgent2 agent = ThunderAgent2.getInstance();
        if (!agent.prepared) {
            return false;
        }
        if (!TextUtils.isEmpty(mUrl)) {
            DownloadTaskInfo taskInfo = new DownloadTaskInfo();
            taskInfo.mUrl = mUrl;
            taskInfo.mRefUrl = mRefUrl;
            taskInfo.mName = mName;
            agent.tasks.put(mUrl, taskInfo);
        }
        Intent intent = new Intent();
        intent.setClassName("com.cyvolio.downloadprovider",
                "com.cyvolio.downloadprovider.bho.ThunderTaskBHOActivity");
        intent.setAction("com.cyvolio.downloadprovider.ADD_TASK");
        intent.putExtra("url", mUrl);
        intent.putExtra("name", mName);
        intent.putExtra("referer", mRefUrl);
        intent.putExtra("partner_id", agent.channelId);
        intent.putExtra("app_id", agent.appId);
        intent.putExtra("sdk_key", agent.getHostAppJson());
        context.startActivity(intent);
        return true;
    }

    /**
     * Unlike createTask, this does not check the agent's prepared flag. The whole collection goes
     * to the agent, and only one element is used for the clipboard fallback.
     */
    public static boolean createTasks(Context context, Collection<DownloadTaskInfo> tasks) {
        if (context == null || tasks == null || tasks.isEmpty()) {
            throw new IllegalArgumentException("Illegal argument");
        }
        if (!isCreateTaskSupported(context)) {
            try {
                // Takes whichever element the collection's iteration yields first. Any failure,
                // such as a null element or an empty url, is swallowed, and false is still
                // returned.
                DownloadTaskInfo taskInfo = (DownloadTaskInfo) tasks.toArray()[0];
                copyTaskToClipboard(context, taskInfo.mUrl, taskInfo.mName, taskInfo.mRefUrl);
            } catch (Exception e) {
            }
            return false;

        }
        String log = "createTasks:" + tasks;
        ThunderAgent2 agent = ThunderAgent2.getInstance();
        return agent.sendTasksToApp(context, tasks);
    }

    public static boolean copyTaskToClipboard(Context context, String mUrl, String mName, String mRefUrl) {
        // The exception thrown here for an empty url is what the catch in createTasks absorbs.
        if (context == null || mUrl == null || mUrl.isEmpty()) {
            throw new IllegalArgumentException("Illegal argument");
        }
        ThunderAgent2 agent = ThunderAgent2.getInstance();
        return agent.copyUrlToClipboard(context, mUrl, mName, mRefUrl);
    }

    public static boolean isCreateTaskSupported(Context context) {
        return ThunderAgent2.isSupportedVersion(context);
    }

    public static boolean isThunderInstalled(Context context) {
        return ThunderAgent2.isAppInstalled(context);
    }

    public static int getThunderVersionCode(Context context) {
        return ThunderAgent2.getAppVersionCode(context);
    }

    /**
     * Always returns true whatever happens. The result, if any, arrives only through the listener.
     */
    public static boolean queryThunderApkDownloadUrl(Context context, OnGetDownloadUrlListener onGetUrlListener) {
        ThunderAgent2 agent = ThunderAgent2.getInstance();

        agent.getDeployThunderUrlFromServer(context, onGetUrlListener);
        return true;
    }
}
