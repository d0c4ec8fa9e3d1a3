/*
 * Catches uncaught exceptions app-wide, writes a report file to external storage, uploads it, and
 * then lets the previous default handler end the process. init saves the earlier handler and
 * installs this one. On a crash, dumpException writes the exception, a timestamp, device details
 * and the stack trace to a timestamped file, reads it back and passes the text to uploadError.
 * uploadError AES-encrypts a JSON body, posts it as form field msg and blocks until OkHttp reports
 * back. Only then does uncaughtException forward to the saved handler or kill the process.
 */
package com.selnovan.newplayer.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selnovan.newplayer.util.AesCipher;
import com.selnovan.newplayer.util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance = new CrashHandler();///基于饿汉方式来构建单例类
    private Context context;///程序的context对象
    /**
     * Computed once when the class loads, under the external storage root.
     */
    private final static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/imvideo/log/";

    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return instance;
    }


    /**
     * Must be called before crashes can be caught. It keeps the application context so that no
     * activity is held, and saves the previous handler for forwarding.
     */
    public void init(Context context) {///在这里实现了初始化
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); ///获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this); ///设置该CrashHandler为程序的默认处理器
        this.context = context.getApplicationContext(); ///获取程序的Context对象
    }

    /**
     * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     * thread为出现未捕获异常的线程，ex为未捕获的异常，有了这个ex，我们就可以得到异常信息
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Runs on the crashing thread and returns only after the upload attempt finishes,
            // since uploadError waits on a latch.
            dumpException(ex);            ///收集设备信息,保存log文件
            onCrashDumped();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ex.printStackTrace();

        // Forwarding keeps the platform's normal crash handling; with no earlier handler, the
        // process is killed directly.
        if (null != defaultHandler) {
            ///如果系统提供了默认的异常处理器，则交给系统去结束我们的程序，否则就由我们自己结束自己
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void dumpException(Throwable exception) {

        // An unmounted card is only logged; the steps below still run, and a failed write ends in
        // the catch.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w("CrashHandler", "sdcard unmounted,skip dump exception");
        }

        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        long current = System.currentTimeMillis();
        // A fourteen-digit stamp from year down to second, used both in the file name and inside
        // the report.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
                current));
        File file = new File(logDir + "crash" + time + ".txt");

        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(
                    file)));
            pw.print(exception.getMessage());
            pw.print("-----------------");
            pw.print(exception.toString());

            pw.println(time);
            // If the package lookup throws, control jumps to the catch below, so the upload is
            // skipped.
            writeDeviceInfo(pw);
            pw.println();
            exception.printStackTrace(pw);

            // The writer is closed before readFile so that the buffered text is on disk when it is
            // read back.
            pw.close();
            String str = readFile(file);
            uploadError(str);
        } catch (Exception e) {
            Log.e("CrashHandler", "dump crash info failed");
        }

    }

    /**
     * 写入设备信息
     */
    private void writeDeviceInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES);

        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        pw.print("Model: ");
        pw.println(Build.MODEL);

        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

    ///预留的扩展点，目前为空
    private void onCrashDumped() throws IOException {

    }

    private void uploadError(String str){

        JSONObject paramObj = new JSONObject();
        try {
            // The body holds error_ver, the app version code as a string, and error_text, the full
            // report.
            paramObj.put("error_ver", String.valueOf(AppUtils.getVersionCode(context)));
            paramObj.put("error_text", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String aesMobile = null;
        try {
            aesMobile = AesCipher.encrypt(paramObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("msg", aesMobile);
        Request request = new Request.Builder()
                .url("http://crashreports.example/api/apperror")
                .post(builder.build())
                .build();
        // enqueue runs the call on another thread, and the latch makes this method wait for it.
        // Both callbacks count down in finally, so the early return on a 500 also releases the
        // wait.
        final CountDownLatch latch = new CountDownLatch(1);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                try {
                    Log.i("sdf","上传失败");
                } finally {
                    latch.countDown();
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // The body is read before the status check; only non-500 replies are decrypted
                    // and logged.
                    String strr = response.body().string();
                    int s = response.code();
                    if(s==500){
                        Log.i("sdf","500错误");
                        return;
                    }
                    String ss = AesCipher.decrypt(strr);
                    Log.i("sdf", "new:" + ss);
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting further.
            Thread.currentThread().interrupt();
        }

    }

    public String readFile(File w_file) {
        // The whole file goes into one buffer sized from length(). The bytes are decoded as
        // UTF-8, the charset the file was written in.
        int len = Long.valueOf(w_file.length()).intValue();
        byte[] temp = new byte[len];
        try {
            FileInputStream InputStream = new FileInputStream(w_file);
            InputStream.read(temp);
            InputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null if UTF-8 decoding is not supported.
        String w_file_str = null;
        try {
            w_file_str = new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            System.err.println("The OS does not support " + "UTF-8");
            uee.printStackTrace();
        }
        return w_file_str;
    }

}
