/*
 * Sets up process-wide services once, when the app process starts. It records the screen size in
 * static fields, configures the Fresco image pipeline and opens the local SQLite store. It then
 * loads preferences, installs the crash handler, configures the QR scanner screen, and starts the
 * Flurry agent and the Thunder SDK. The static instance assigned in onCreate backs getAppContext,
 * so that accessor works only once onCreate has begun. The Thunder setup attaches its readiness
 * listener to the strategy before handing the strategy to initThunder, and all of its callbacks
 * only write to the log.
 */
package com.selnovan.newplayer.app;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.crash.CrashHandler;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.qr.QrScan;
import com.selnovan.newplayer.qr.ScanConfig;
import com.selnovan.newplayer.util.AppUtils;
import com.selnovan.newplayer.util.PrefsUtil;
import com.flurry.android.FlurryAgent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.cyvolio.athundersdk.PartnerStrategy;
import com.cyvolio.athundersdk.ThunderAgent;
import com.cyvolio.athundersdk.ThunderError;
import com.cyvolio.athundersdk.ThunderListener;
import com.cyvolio.athundersdk.ThunderTaskListener;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate and null before that, so getAppContext throws NullPointerException if
     * it is called earlier.
     */
    static MyApplication instance;

    /**
     * All five flags start true and are public and mutable; this class never reads or changes
     * them.
     */
    public static boolean featureFlagOne = true;
    public static boolean featureFlagTwo = true;
    public static boolean featureFlagThree = true;
    public static boolean featureFlagFour = true;
    public static boolean featureFlagFive = true;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Height and width come from the default display in pixels and are assigned here once per
        // process start; this class does not update them after a rotation or display change.
        AppUtils.toastCount = wm.getDefaultDisplay().getHeight();
        AppUtils.clickCount = wm.getDefaultDisplay().getWidth();
        // 初始化 drawee 图片库
        Fresco.initialize(getApplicationContext(), ImagePipelineConfig.newBuilder(getApplicationContext())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true).build());
        // The database is opened before anything else that follows, and every LocalDataDao method
        // reads the connection this call creates.
        LocalDataDao.init(this);
        PrefsUtil.init();
        CrashHandler.getInstance().init(this);
        initQrScanner();

        // Flurry is started with its own logging enabled, after the local services above are
        // ready.
        new FlurryAgent.Builder().withLogEnabled(true).build(MyApplication.this, "YOUR_FLURRY_API_KEY");

        initThunder();
    }

    private void initQrScanner() {
        // Title bar height, text sizes and margin are plain numbers. The color and slider
        // arguments are resource ids, not color values. Title and tip text are read from string
        // resources at startup, so a locale change after launch does not alter them in this
        // config.
        ScanConfig config = new ScanConfig.Builder(this)
                //设置标题栏高度
                .setTitleBarHeight(53)
                //设置标题内容
                .setTitleText(getResources().getString(R.string.new_qr_tip2))
                //设置标题大小
                .setTitleSize(18)
                //设置标题字体颜色
                .setTitleColor(R.color.base_white)

                //设置提示语内容
                .setTipText(getResources().getString(R.string.new_qr_tip1))
                //设置提示语大小
                .setTipSize(14)
                .setTitleMargin(40)
                //设置提示语字体颜色
                .setTipColor(R.color.base_white)

                //设置扫码框边上的滑动线的资源文件
                .setSliderRes(R.mipmap.capture_add_scanning)
                //设置扫码框四个角落的角的颜色
                .setAngleColor(R.color.base_white)
                //设置扫码框的蒙版颜色
                .setMaskColor(R.color.black_80)
                //设置扫码框距离屏幕
                .setSliderRatio(0.8f)
                .build();
        // QrScan's shared instance receives the finished config once, at app start.
        QrScan.getInstance().init(config);
    }

    /**
     * Instance fields are initialized when the Application object is constructed, before onCreate,
     * so both ids are set by the time initThunder reads them.
     */
    String partnerId = "YOUR_THUNDER_PARTNER_ID";
    String thunderAppId = "YOUR_THUNDER_APP_ID";

    private void initThunder() {
        final PartnerStrategy partnerStrategy = new PartnerStrategy();
        // The listener must be on the strategy before the strategy is passed to initThunder below.
        // Both callbacks only log, so a preparation error does not stop app startup.
        partnerStrategy.setThunderListener(new ThunderListener() {
            @Override
            public void onThunderAgentPrepared() {
                android.util.Log.i("ThunderTask", "onThunderAgentPrepared");
            }

            @Override
            public void onThunderAgentPrepareError(ThunderError thunderError) {
                android.util.Log.i("ThunderTask", "onThunderAgentPrepareError - error: " + thunderError);
            }
        });
        partnerStrategy.setPartnerId(partnerId);
        ThunderAgent.initThunder(getApplicationContext(), thunderAppId, partnerStrategy);
        // Registered after initThunder; a create result logs the task url with its result code,
        // and a finished task logs the url with the local file path.
        ThunderAgent.setThunderTaskListener(new ThunderTaskListener() {

            @Override
            public void onThunderTaskCreateResult(boolean isCreate, String taskUrl, int result, Object thunderExt) {
                android.util.Log.i("ThunderTask", "onThunderTaskCreateResult - url = " + taskUrl + " errorCode = " + result);
            }

            @Override
            public void onThunderTaskFinished(String taskUrl, String filePath, Object thunderExt) {
                android.util.Log.i("ThunderTask", "onThunderTaskFinished - url = " + taskUrl + " filePath = " + filePath);
            }
        });
    }
}
