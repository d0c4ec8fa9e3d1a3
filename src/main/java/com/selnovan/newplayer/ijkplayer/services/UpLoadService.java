/*
 * Reports a play to a remote endpoint whenever the service is started with a non-null intent.
 * onStartCommand reads the id and "shichang" extras and hands them to a new worker thread. That
 * thread builds a JSON object from them plus the stored token id and token, encrypts it with
 * AesCipher and posts the result as the form field msg through an asynchronous OkHttp call. The
 * response body is only closed, and failures are only logged.
 */
package com.selnovan.newplayer.ijkplayer.services;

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

public class UpLoadService extends Service {
    private OkHttpClient mOkHttpClient;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The client is created on the first start and reused by every later start of this service
        // instance.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        if (intent != null) {
            String tt = intent.getStringExtra("shichang");
            String _id = intent.getStringExtra("_id");
            // The "shichang" extra is what gets sent as the duration field.
            startupload(_id,tt);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startupload(final String _id, final String time){

        // onStartCommand runs on the main thread, so JSON building and encryption run on a
        // separate thread; the HTTP call itself is then queued asynchronously by OkHttp.
        new Thread(){
            @Override
            public void run() {
                super.run();
                upload(_id,time);
            }
        }.start();
    }

    private void upload(String id,String duration) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("duration",duration);
            jsonObject.put("tokenid", PrefsUtil.getInt("TOKENID"));
            jsonObject.put("token", PrefsUtil.getString("TOKEN"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = null;
        try {
            data = AesCipher.encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FormEncodingBuilder Builder = new FormEncodingBuilder();
        Builder.add("msg", data);
        // Builds a form-encoded POST request whose single field, msg, carries the encrypted JSON
        // payload.
        final Request request = new Request.Builder().url("https://player-stats.example/api/countplay").post(Builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("php","==========onFailure:" + e.toString() + ",code:");
            }

            @Override
            public void onResponse(final Response response) {
                try {
                    // Nothing is read from the response; closing the body releases the connection.
                    response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
