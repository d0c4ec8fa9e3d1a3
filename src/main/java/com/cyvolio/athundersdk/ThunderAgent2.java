/*
 * Process-wide singleton that holds the SDK's shared state and talks to the download provider app.
 * prepare() runs a verify request on the executor and sets prepared only when the server answers
 * ret 1. sendTasksToApp needs prepared to be set, and copyUrlToClipboard checks it before adding
 * the partner extras. Both send paths attach the channel id, the app id and getHostAppJson() so
 * the download app can identify the caller. The static helpers check whether the provider package
 * is installed and whether its version code is high enough.
 */
package com.cyvolio.athundersdk;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.cyvolio.athundersdk.net.VerifyRequest;
import com.cyvolio.athundersdk.task.DownloadTaskInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ThunderAgent2 {
    
    /**
     * A cached pool starts threads on demand, so the verify and get-URL network calls run off the
     * caller's thread.
     */
    final ExecutorService executor = Executors.newCachedThreadPool();
    
    PartnerStrategy partnerStrategy;
    
    AppInfo hostApp;
    
    /**
     * Set to true only on an executor thread after verify returns ret 1, and never reset to false
     * here.
     */
    boolean prepared = false;
    
    boolean started = false;
    
    /**
     * Written by GetUrlTask with the server's answer, which may be null.
     */
    String downloadUrl;
    
    ThunderTaskListener thunderListener;
    
    /**
     * These are sent as cookies on the verify and get-URL requests and as extras to the download
     * app. peerId starts as null.
     */
    String channelId = "";
    String appId = "0";
    String peerId;

    // Tasks handed to the download app, keyed by URL
    Map<String, DownloadTaskInfo> tasks = new HashMap<String, DownloadTaskInfo>();
    
    /**
     * Created eagerly when the class loads, and the private constructor prevents any other
     * instance.
     */
    private static ThunderAgent2 instance = new ThunderAgent2();
    
    private ThunderAgent2() {
    }
    
    public static ThunderAgent2 getInstance() {
        return instance;
    }
    
    public static boolean isSupportedVersion(Context context) {
        // A missing app yields -1 from getAppVersionCode, so this returns false when the app is
        // not installed.
        return getAppVersionCode(context) >= 10610;
    }
    
    public static boolean isAppInstalled(Context context){  
        PackageInfo packageInfo = null;
        try {  
            PackageManager pm = context.getPackageManager();
            // NameNotFoundException means the package is absent, which leaves packageInfo null and
            // the method returning false.
            packageInfo = pm.getPackageInfo("com.cyvolio.downloadprovider", 0);  
        } catch (PackageManager.NameNotFoundException e) {  
        }
        return packageInfo != null;  
    }

    /**
     * @return the version code of the download app, or -1 if it is not installed
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = -1;
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo("com.cyvolio.downloadprovider", 0);
            // The -1 default is reached only through the NameNotFoundException path.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Verifies the partner in the background and reports the result to the listener.
     */
    void prepare() {
        // started is set as soon as the work is queued, while prepared waits for the server's
        // answer.
        this.started = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                VerifyRequest request = new VerifyRequest();
                request.addCookie("productId", "21");
                request.addCookie("version", "0.9.5");
                request.addCookie("versionCode", "5");
                request.addCookie("channelId", channelId);
                request.addCookie("appId", appId);
                request.addCookie("peerId", peerId);
                request.execute();

                // The listener is read after the request completes, so a strategy set while the
                // verify request runs is still used.
                ThunderListener listener = partnerStrategy == null ? null : partnerStrategy.getThunderListener();
                started = true;
                // retCode is 1 only for an HTTP 200 body with ret 1. Any other outcome goes to the
                // error callback, and a body that fails to parse leaves request.error null, so the
                // error passed there can be null.
                if (request.retCode == 1) {
                    prepared = true;
                    if (listener != null) {
                        listener.onThunderAgentPrepared();
                    }
                } else if (listener != null) {
                    listener.onThunderAgentPrepareError(request.error);
                }
            }
        });
    }
    
    void getDeployThunderUrlFromServer(Context context, OnGetDownloadUrlListener listener) {
        // This returns at once, and the listener is later called on an executor thread, not on the
        // caller's thread.
        executor.execute(new GetUrlTask(this, listener));
    }

    /**
     * Sends the tasks that have a URL to the download app.
     * @return false if not prepared or if no task could be sent
     */
    boolean sendTasksToApp(Context context, Collection<DownloadTaskInfo> downloadTaskInfos) {
        if (!prepared) {
            return false;
        }
        if (downloadTaskInfos == null || downloadTaskInfos.isEmpty()) {
            return false;
        }
        JSONArray tasks = new JSONArray();
        for (DownloadTaskInfo downloadTaskInfo : downloadTaskInfos) {
            JSONObject task = new JSONObject();
            try {
                // Tasks without a URL are skipped entirely: they are neither remembered nor sent.
                if (TextUtils.isEmpty(downloadTaskInfo.mUrl)) {
                    continue;
                }
                // The map is keyed by URL, so a later task with the same URL replaces the earlier
                // one.
                this.tasks.put(downloadTaskInfo.mUrl, downloadTaskInfo);
                task.put("url", downloadTaskInfo.mUrl);
                if(!TextUtils.isEmpty(downloadTaskInfo.mName)){
                    task.put("name", downloadTaskInfo.mName); 
                }
                if(!TextUtils.isEmpty(downloadTaskInfo.mRefUrl)){
                    task.put("referer", downloadTaskInfo.mRefUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tasks.put(task);
        }
        // For example, if every task has an empty URL, the array is empty, no intent is started
        // and the method returns false.
        if (tasks.length() == 0) {
            return false;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("urls", tasks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        // The intent names an explicit component, so only this activity in the download provider
        // package receives the task list.
        intent.setClassName("com.cyvolio.downloadprovider", "com.cyvolio.downloadprovider.bho.ThunderTaskBHOActivity");
        intent.setAction("com.cyvolio.downloadprovider.ADD_TASK");
        intent.putExtra("urls", result.toString());
        intent.putExtra("partner_id", channelId);
        intent.putExtra("app_id", appId);
        // This is an empty string when hostApp was never set.
        intent.putExtra("sdk_key", getHostAppJson());
        context.startActivity(intent);
        return true;
    }

    /**
     * Puts the URL on the clipboard, together with an intent carrying the task details.
     * @return false if the URL is empty or the clipboard could not be set
     */
    boolean copyUrlToClipboard(Context context, String url, String name, String referer) {
        if(context == null || url== null || url.isEmpty()){
            return false;
        }
        try {
            // Before API 11 only the plain URL can be copied, through the older text
            // ClipboardManager, and no task details are attached.
            if(Build.VERSION.SDK_INT >= 11){
                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb == null) {
                    return false;
                }
                // The clip holds two items: the URL as text first, then an intent that carries the
                // name, the referer and, when verified, the partner ids.
                String[] mimeType = new String[] {
                    ClipDescription.MIMETYPE_TEXT_PLAIN , ClipDescription.MIMETYPE_TEXT_INTENT };
                ClipData clip = new ClipData("URL", mimeType, new ClipData.Item(url));
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("name", name);
                intent.putExtra("referer", referer);
                // Partner identification is attached only after verify has succeeded.
                if(prepared){
                    intent.putExtra("partner_id", channelId);
                    intent.putExtra("app_id", appId);
                    intent.putExtra("sdk_key", getHostAppJson());
                }
                clip.addItem(new ClipData.Item(intent));
                cmb.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Describes the host app as JSON, or returns an empty string when it is unknown.
     */
    String getHostAppJson() {
        // If hostApp is set, the result looks like
        // {"hostApp":{"packageName":…,"appLabel":…,"versionName":…}}, with null fields left out.
        // Note that appName is written under the key appLabel.
        String hostJson = "";
        if (this.hostApp != null) {
            JSONObject root = new JSONObject();
            JSONObject app = new JSONObject();
            try {
                if (this.hostApp.packageName != null) {
                    app.put("packageName", this.hostApp.packageName);
                }
                if (this.hostApp.appName != null) {
                    app.put("appLabel", this.hostApp.appName);
                }
                if (this.hostApp.versionName != null) {
                    app.put("versionName", this.hostApp.versionName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                root.put("hostApp", app);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            hostJson = root.toString();
        }
        return hostJson;
    }

}
