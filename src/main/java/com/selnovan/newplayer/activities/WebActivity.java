package com.selnovan.newplayer.activities;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.service.DownInfoService;
import com.selnovan.newplayer.util.AppConstants;
import com.selnovan.newplayer.util.AppUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;


    private ImageView backImage;
    private ImageView favoriteImage;
    /**
     * Holds the URL from the intent. It is what DownInfoService receives, even after the WebView
     * has navigated elsewhere.
     */
    private String url;
    private String videoName;
    private String relName;
    /**
     * -1 when the intent has no INVIDEOID extra.
     */
    private int videoId;
    private TextView titleView;
    private RelativeLayout errorLayout;
    private String pageTitle = "";
    private boolean paused = false; // set when the WebView was paused in onPause
    private Button openAppButton;

    /**
     * Has no message handling of its own and is used only to post runnables to the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void initListeners() {

        openAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty data string, so the launch intent gets Uri.parse("") as its
                // data.
                launchAppWithUrl(WebActivity.this, "com.baidu.netdisk", "");
            }
        });

        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                Log.i("sdf", "shoul");
                // The default passes the link to the String overload below, which launches the app
                // for baiduyun:// links and keeps the WebView from loading them.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("sdf", "shouldOverrideUrlLoading:" + view.getUrl() + "," + url);
                // The scheme is matched anywhere in the URL. Returning true keeps the WebView from
                // loading it, even when the app is not installed and launchAppWithUrl only logs.
                if (url.contains("baiduyun://")) {
                    launchAppWithUrl(WebActivity.this, "com.baidu.netdisk", url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("sdf", "onPageFinished:" + webView.getUrl());
                // Uses the WebView's current URL, not the url argument, so the icon matches what
                // the favorite button would save.
                updateFavoriteIcon(webView.getUrl());
                // pageTitle is set in onReceivedTitle. It holds whatever
                // title was last delivered before this point, or "" if none has arrived yet.
                reportPageView();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);


            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i("sdf", "onReceivedError:" + request.getUrl().toString() + "," + webView.getUrl());

                // With no network, the WebView is hidden for any failing request, sub-resources
                // included.
                if (!AppUtils.isNetworkAvailable()){
                    webView.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                }else {
                    // With a network, only a failure of the URL currently shown switches to the
                    // error layout. For example, a broken image on a loaded page leaves the page
                    // visible.
                    if (request.getUrl().toString().equals(webView.getUrl())){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.setVisibility(View.INVISIBLE);
                                errorLayout.setVisibility(View.VISIBLE);
                                // A failing non-main-frame magnet link starts DownInfoService with
                                // the intent's title, id and url; main-frame ones start it below.
                                if (!request.isForMainFrame() && view.getUrl().contains("magnet:?xt=urn:btih:")){
                                    startDownloadService();
                                    Log.i("vvc", "未过时方法:" + "打开连接");
                                }
                            }
                        });
                    }
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i("vvc", "onReceivedError:" + failingUrl + ",webview:" + webView.getUrl());

                if (!AppUtils.isNetworkAvailable()){
                    webView.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failingUrl.contains("magnet:?xt=urn:btih:")){
                                startDownloadService();
                                Log.i("vvc", "打开连接");
                            }
                        }
                    });
                }

            }
        });

        // The listener's url parameter shadows the field, so downloadFile gets the download link
        // while DownInfoService still gets the intent URL. The activity finishes right after the
        // request is queued.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.i("vvc", "下载url:" + url);
                startDownloadService();
                downloadFile(url);
                finish();
                AppUtils.showToast(getResources().getString(R.string.toast_web_tip1));
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching 100 hides the bar. Any lower value shows it again, so a new load brings
                // it back.
                if (newProgress == 100){
                    progressBar.setVisibility(View.INVISIBLE);
                }else {
                    if (progressBar.getVisibility() == View.INVISIBLE){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.i("zzc", "onShowFileChooser");
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageTitle = title;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("vvc","onReceivedTitle");
                        pageTitle = title;
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // Must run after initViews, because it writes to titleView and webView. An empty or
        // missing INWEB falls back to the default URL.
        readIntentExtras();

        if (!TextUtils.isEmpty(relName)){
            titleView.setText(relName);
        }

        if (TextUtils.isEmpty(url)){
            url = "http://baidu.com";
        }
        Log.i("vvc", "url:" + url);
        webView.loadUrl(url);

    }

    @Override
    protected void initViews() {
        // Creates the download folder up front, so DownloadManager requests later have an existing
        // target directory.
        createDownloadDir();
        progressBar = (ProgressBar) this.findViewById(R.id.web_pb);
        webView = (WebView) this.findViewById(R.id.web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        titleView = (TextView) this.findViewById(R.id.web_title);
        backImage = (ImageView) this.findViewById(R.id.web_back_img);
        favoriteImage = (ImageView) this.findViewById(R.id.web_soucang);
        errorLayout = (RelativeLayout) this.findViewById(R.id.web_error_rel);
        openAppButton = (Button) this.findViewById(R.id.open_app);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is hidden now and destroyed on the UI thread only after the zoom-controls
        // timeout. The timer cancels itself inside its task, so its thread ends after the one run.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.destroy();
                            webView = null;
                        }
                    });
                }
            }, timeout);
        }
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // Looks up the public onPause by reflection; paused is set only if the call
                // succeeds, and any failure is just logged.
                Method m = webView.getClass().getMethod("onPause");
                m.invoke(webView, (Object[]) null);
                paused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes only a WebView this activity paused, then clears the flag even when the
            // WebView is already null.
            if (paused) {
                if(webView != null) {
                    Method m = webView.getClass().getMethod("onResume");
                    m.invoke(webView, (Object[]) null);
                }
                paused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createDownloadDir(){

        File file = new File(AppConstants.downloadDir);
        if (!file.exists()){
            file.mkdirs();
        }
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        if (intent != null){
            // Any missing string extra leaves its field null. A missing id leaves videoId at -1.
            url = intent.getStringExtra("INWEB");
            videoName = intent.getStringExtra("INVIDEONAME");
            relName = intent.getStringExtra("INRELNAME");
            videoId = intent.getIntExtra("INVIDEOID", -1);
            if (!TextUtils.isEmpty(url)){
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.rel_web_view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history while there is any. Only at the first page does
        // the base class handle it and close the screen.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
        }else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private String fileNameFromUrl(String url){
        String[] data = url.split("\\/");
        return data[data.length -1];
    }

    /**
     * DownloadManager.Request rejects non-HTTP(S) URIs with IllegalArgumentException. That and any
     * other failure is only logged, so no file is queued.
     */
    private void downloadFile(String url){
        try{
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationUri(Uri.fromFile(new File(AppConstants.downloadDir + "/" + fileNameFromUrl(url))));
            downloadManager.enqueue(request);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the intent-supplied fields, so the service gets the starting URL rather than the page
     * that triggered the call.
     */
    private void startDownloadService(){
        Intent intent = new Intent(WebActivity.this, DownInfoService.class);
        Log.i("adf", "title:" + videoName + ",_id" + videoId + ",url:" + url);
        intent.putExtra("title", videoName);
        intent.putExtra("_id", videoId);
        intent.putExtra("url",url);
        startService(intent);
    }

    private void reportPageView(){
        //数据保存
        LocalDataDao.savePlayHistory("-1","-1", AppUtils.getCurrentDate(),pageTitle,webView.getUrl());
    }

    private void toggleFavorite(){
        // A true result from saveCollection shows the filled icon and tip3, and false shows the
        // outline icon and tip4. The placeholder ids are "-1", with the current title and URL.
        if (LocalDataDao.saveCollection(-1, "-1", pageTitle, AppUtils.getCurrentDate(), webView.getUrl(), "-1")) {
            favoriteImage.setImageResource(R.mipmap.yishoucang);
            AppUtils.showToast(getResources().getString(R.string.new_vdetail_tip3));
        } else {
            favoriteImage.setImageResource(R.mipmap.shoucang);
            AppUtils.showToast(getResources().getString(R.string.new_vdetail_tip4));
        }
    }

    private void updateFavoriteIcon(String url){
        // Shows the filled icon when a collection record exists for the URL and the outline icon
        // otherwise.
        if (LocalDataDao.findCollection(url) != null) {
            favoriteImage.setImageResource(R.mipmap.yishoucang);
        } else {
            favoriteImage.setImageResource(R.mipmap.shoucang);
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed. In that case
     * nothing starts and only a log line is written.
     */
    public static void launchAppWithUrl(Context context, String englishName, String data) {
        Intent intent = getLaunchIntent(context,englishName);
        Uri dataUrl = Uri.parse(data);
        if (intent == null) {
            Log.i("sdf", "APP not found!");
        } else {
            intent.setData(dataUrl);
            context.startActivity(intent);
        }
    }

    /**
     * @param packageName 要启动应用的包名
     */
    public static Intent getLaunchIntent(Context contex, String packageName) {
        Intent intent = contex.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent;
    }
}
