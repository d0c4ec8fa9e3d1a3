/*
 * Fetches the latest push message from the server and shows it as a system notification unless it
 * was already shown. Each start triggers fetchPushContent, whose OkHttp callback decrypts the body
 * with AesCipher, parses the JSON and compares the message id with the one saved under PUSHID. New
 * messages are handed to the main-thread handler, which saves the id and calls showNotification.
 * The NotificationManager and client are created in onCreate and re-checked in onStartCommand.
 */
package com.selnovan.newplayer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.R;
import com.selnovan.newplayer.activities.RootActivity2;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.PrefsUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

//推送服务
public class NotifationService extends Service {
    private NotificationManager notificationManager;
    private OkHttpClient client;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        client = new OkHttpClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("hjg", "onStartCommand");
        if (client == null) {
            client = new OkHttpClient();
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        fetchPushContent();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //请求推送内容
    private void fetchPushContent() {
        Log.i("hjg", "getPushContent");
        Request build = new Request.Builder().url("http://video.example/api/push").build();
        client.newCall(build).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("xxs", "请求失败");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body and closes it, and it can be called only once per
                // response.
                String CheckStr = response.body().string();
                int reso = response.code();
                Log.i("xxs", "CheckStr:" + CheckStr.toString() + ",reso:" + reso);
                final String decrypt = AesCipher.decrypt(CheckStr);
                Log.i("hjg", "解密之后:" + decrypt);
                if (!TextUtils.isEmpty(decrypt)) {
                    try {
                        JSONObject jsonObject = new JSONObject(decrypt.trim());
                        // get throws if "d" is missing, and getJSONObject throws if "d" is present
                        // but is not an object. Both cases land in the JSONException catch, so
                        // such a reply shows nothing. An empty string for d means there is no
                        // message.
                        if (!jsonObject.get("d").toString().equals("")) {
                            JSONObject d = jsonObject.getJSONObject("d");
                            final String ttl = d.getString("ttl");
                            final String cnt = d.getString("cnt");
                            JSONObject url = d.getJSONObject("url");
                            JSONObject val = url.getJSONObject("val");
                            final String id = val.getString("id");
                            String lastId = PrefsUtil.getString("PUSHID");
                            Log.i("vvc", "lastid:" + lastId + ",id:" + id);
                            boolean isShow = true;
                            // Only an identical stored id suppresses the message. With PUSHID
                            // "12", a reply id "12" is skipped, while "13" is shown, and any id is
                            // shown when nothing is stored yet.
                            if (!TextUtils.isEmpty(lastId) && id.equals(lastId)) {
                                isShow = false;
                            }
                            Log.i("hjg", "通知栏id:" + id);
                            if (isShow) {
                                // The callback runs on an OkHttp thread. Posting to handler, which
                                // is created with the service on the main thread, moves the save
                                // and the notification there. The id is saved only when the
                                // message is shown.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PrefsUtil.saveString("PUSHID", id);
                                        showNotification(ttl, cnt, id);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showNotification(String title, String content, String inid) {
        Log.i("hjg", "startNotification");
        Intent intent = new Intent(getApplicationContext(), RootActivity2.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("INID", inid);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap opens the activity with the newest INID.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .build();
        // This assignment replaces every flag the builder set, leaving only alert-once.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // With a fixed id, each new push replaces the previous notification instead of stacking
        // beside it.
        notificationManager.notify(1193046, notification);
    }

    /**
     * Processes no messages itself. It is used only for post().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
