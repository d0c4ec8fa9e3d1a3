/*
 * Downloads an APK from the URL passed in the INUPDATEURL extra and opens the system installer on
 * it. downloadApk enqueues an OkHttp call whose callback runs off the main thread. The callback
 * streams the body into AppConstants.downloadDir and reports through handler: message 354 with the
 * file path on success, 356 on any failure. The handler then calls installApk or shows a failure
 * toast on the main thread.
 */
package com.selnovan.newplayer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.app.MyApplication;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpDateService extends Service {
    private OkHttpClient client;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = "";
        if (intent != null) {
            url = intent.getStringExtra("INUPDATEURL");
        }
        if (client == null) {
            client = new OkHttpClient();
        }
        // A missing extra makes url null, which TextUtils.isEmpty treats like an empty string, so
        // only the error toast is shown.
        if (!TextUtils.isEmpty(url)) {
            downloadApk(url);
        } else {
            AppUtils.showToast("更新出錯");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadApk(final String url) {
        Request build = new Request.Builder().url(url).build();
        client.newCall(build).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(356);
            }

            @Override
            public void onResponse(Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // The stream is obtained before the status check so that the finally block
                    // closes it on this error path too.
                    if (!response.isSuccessful()) {
                        handler.sendEmptyMessage(356);
                        return;
                    }
                    Log.i("okhttp", "size:" + response.body().contentLength());
                    // The file is named after the URL's last path segment and overwrites any
                    // earlier download with the same name.
                    File file = new File(AppConstants.downloadDir, getFileName(url));
                    file.getParentFile().mkdirs();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    fos = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                    while ((len = bis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    Log.i("okhttp", "下载完成:=========");
                    Message message = new Message();
                    message.what = 354;
                    message.obj = file.getAbsolutePath();
                    handler.sendMessage(message);
                } catch (IOException e) {
                    handler.sendEmptyMessage(356);
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other be closed.
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Created on the main thread with the service, so toasts and the installer launch run there
     * rather than on OkHttp's callback thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 354:
                    String absolutePath = (String) msg.obj;
                    installApk(MyApplication.getAppContext(), absolutePath);
                    break;
                case 356:
                    AppUtils.showToast("更新失败");
                    break;
            }
        }
    };

    private String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        if (start >= 0) {
            pathandname = pathandname.substring(start + 1, pathandname.length());
        }
        return pathandname;
    }

    //安装apk
    public void installApk(Context context, String filePath) {
        Intent intent = new Intent();
        File file = new File(filePath);
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // 从非 Activity 的 Context 启动需要 NEW_TASK 标志
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
