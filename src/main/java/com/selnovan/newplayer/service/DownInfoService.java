/*
 * Reports a download event to the server in the background. onStartCommand reads the item's extras
 * and hands them to a new thread. That thread builds a JSON payload with the item id and the
 * stored token pair, encrypts it with AesCipher, and posts it as the form field msg through a
 * lazily created OkHttpClient. The reply is only closed, never read.
 */
package com.selnovan.newplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.PrefsUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

//影片下载的后台统计服务
public class DownInfoService extends Service {
    private OkHttpClient client;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The client is created on the first start and then reused by every later start of this
        // service instance.
        if (client == null) {
            client = new OkHttpClient();
        }
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String url = intent.getStringExtra("url");
            // A missing _id extra yields -1, which is still reported, as the string "-1".
            int id = intent.getIntExtra("_id", -1);
            reportInBackground(id, title, url);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void reportInBackground(final int id, final String title, final String url) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String str_id = String.valueOf(id);
                postDownloadInfo(str_id, title, url);
            }
        }.start();
    }

    private void postDownloadInfo(final String id, String title, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("tokenid", PrefsUtil.getInt("TOKENID"));
            jsonObject.put("token", PrefsUtil.getString("TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String s = jsonObject.toString();
        String encrypt = null;
        try {
            encrypt = AesCipher.encrypt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder mFormBody = new FormEncodingBuilder();
        mFormBody.add("msg", encrypt);
        Request build = new Request.Builder().url("http://video.example/api/countdown").post(mFormBody.build()).build();
        // enqueue runs the call on OkHttp's own threads, and neither callback touches this
        // service's state.
        client.newCall(build).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php", "==========onFailure:" + e.toString() + ",code:");
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // Closing the body releases the connection back to OkHttp's pool. The response
                    // content and status are otherwise ignored.
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
