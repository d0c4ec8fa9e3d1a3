/*
 * Shows a full-screen scanning screen: it styles its title bar from ScanConfigHolder, shows a
 * camera preview through ScanCamera and CaptureHandler, and lets the user pick a gallery image
 * that is decoded with ZXing's QRCodeReader on a background task. The camera is opened only once
 * the preview surface exists. initCamera opens it directly when hasSurface is true, and otherwise
 * registers this activity as the surface callback so that surfaceCreated opens it. The
 * resumeCamera flag stops onResume from restarting the camera while the picker is shown, and each
 * gallery outcome sets it back to true. A decoded gallery image goes to handleDecode, which beeps
 * or vibrates, restarts the camera and passes the text, or an empty string, to the stored
 * ResultCallback.
 */
package com.selnovan.newplayer.qr.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.newplayer.R;
import com.selnovan.newplayer.qr.ScanConfigHolder;
import com.selnovan.newplayer.qr.zxing.camera.ScanCamera;
import com.selnovan.newplayer.qr.zxing.decoding.CaptureHandler;
import com.selnovan.newplayer.qr.zxing.util.BitmapScaler;
import com.selnovan.newplayer.qr.zxing.view.ViewfinderView;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Suppresses warnings for the deprecated calls used below, such as Resources.getColor(int),
 * SurfaceHolder.setType and Vibrator.vibrate(long).
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private ViewfinderView viewfinderView;
    private RelativeLayout titleLayout;
    private Button galleryButton;
    private TextView titleView;
    private SurfaceView surfaceView;
    private ImageView backButton;

    /**
     * True from surfaceCreated until surfaceDestroyed. initCamera uses it to decide whether to
     * open the camera now or wait for the surface.
     */
    private boolean hasSurface;

    /**
     * Recomputed by each initCamera call from the current ringer mode.
     */
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Always passed to CaptureHandler as they are, and initCamera resets both to null.
     */
    private Vector<com.google.zxing.BarcodeFormat> decodeFormats;

    private String characterSet;
    private CaptureHandler captureHandler;
    private MediaPlayer mediaPlayer;
    /**
     * Set in initViews and used to convert the configured dp title-bar height to pixels.
     */
    private static float density;
    /**
     * Set to false by openGallery so onResume skips initCamera while the picker is on screen.
     */
    private boolean resumeCamera = true;

    private final OnCompletionListener beepListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the player so the next start() plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    public static void start(Context mContext) {
        Intent mIntent = new Intent(mContext, CaptureActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The fullscreen flag is set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_capture);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        density = getResources().getDisplayMetrics().density;
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        // The height is converted from dp to pixels and truncated. For example, 53 × 2.75 = 145.75
        // gives 145. New plain LayoutParams replace the ones from the layout file, so any rules
        // set there are not kept.
        titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ScanConfigHolder.getInstance().getTitleBarHeight() * density)));

        titleView = (TextView) findViewById(R.id.capture_title_txv);
        // These holder reads throw IllegalStateException if QrScan.init was never called.
        titleView.setText(ScanConfigHolder.getInstance().getTitleText(getResources()));
        titleView.setTextSize(ScanConfigHolder.getInstance().getTitleSize());
        titleView.setTextColor(ScanConfigHolder.getInstance().getTitleColor(getResources()));

        galleryButton = (Button) findViewById(R.id.capture_select_from_gallery_tv);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        //实例化返回按钮
        backButton = (ImageView) findViewById(R.id.capture_back_btn);
	backButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		CaptureActivity.this.finish();
	    }
	});
        // ScanCamera is initialised here, before onResume can try to open it. hasSurface starts
        // false until surfaceCreated reports the preview surface.
        ScanCamera.init(getApplication());
        hasSurface = false;
    }

    /**
     * 显示预览视图
     */
    private void showPreview() {
        surfaceView.setBackgroundColor(Color.BLACK);
        surfaceView.setVisibility(View.VISIBLE);
        // The final background is transparent, so the camera preview under the surface shows
        // through.
        surfaceView.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
    }

    /**
     * 初始化照相机
     */
    private void initCamera() {
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            // Without a surface yet, this activity is registered as the surface callback, and
            // surfaceCreated will open the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is allowed only in normal ringer mode. Silent and vibrate modes turn it off.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = true;
    }

    /**
     * The handler is quit and set to null before the camera is closed, so the next openCamera
     * builds a new CaptureHandler.
     */
    private void stopCamera() {
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        ScanCamera.getInstance().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While resumeCamera is false, the return from the gallery picker does not restart the
        // camera here. The gallery result handling restarts it instead.
        if (resumeCamera){
            initCamera();
        }
        showPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released every time the activity leaves the foreground.
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 处理解码结果并回调
     *
     * @param result
     * @param barcode
     */
    public void handleDecode(Result result, Bitmap barcode) {
        playBeepAndVibrate();
        // The camera is restarted before the callback runs, so the preview resumes after each
        // result.
        initCamera();
        if (result != null) {
            // A null result is turned into an empty string, so the callback always receives a
            // non-null text.
            ScanConfigHolder.getInstance().getCallback().onResult(this, result.getText());
        } else {
            ScanConfigHolder.getInstance().getCallback().onResult(this, "");
        }
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            // If opening fails, the error is only printed and no CaptureHandler is created, so no
            // preview frames get decoded.
            ScanCamera.getInstance().open(surfaceHolder);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }

        // A handler is created only when none exists, and stopCamera clears it.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(CaptureActivity.this, decodeFormats, characterSet);
        }
    }

    /**
     * Matches the gallery pick request to its result in onActivityResult.
     */
    private static final int REQUEST_CODE = 101;

    private void openGallery() {
        // The flag is cleared before the camera stops, so the onResume that follows the picker
        // does not reopen the camera.
        resumeCamera = false;
        stopCamera();   //关闭摄像头
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*"); //选择图片
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            resumeCamera = true;
            initCamera();
        }
    }

    /**
     * 调用解码子线程
     **/
    class DecodeTask extends AsyncTask<Void, Void, Result> {
        private Bitmap bitmap;
        private DecodeCallback callback;

        public DecodeTask(Bitmap bitmap, DecodeCallback callback) {
            this.bitmap = bitmap;
            this.callback = callback;
        }

        @Override
        protected Result doInBackground(Void... params) {
            return decode(params);
        }

        /**
         * 解码
         **/
        protected Result decode(Void... params) {
            Result result = null; //初始化解码结果
            try {
                Bitmap mBitmap = BitmapScaler.scale(bitmap, 80, 500, 500);
                int mWidth = mBitmap.getWidth();
                int mHeight = mBitmap.getHeight();
                // The original full-size bitmap is recycled once the scaled copy exists, and only
                // the copy's pixels are decoded.
                bitmap.recycle();
                bitmap = null;
                // Holds one ARGB int per pixel. For example, a 500×400 scaled copy needs 200000
                // ints.
                int[] data = new int[mWidth * mHeight];
                mBitmap.getPixels(data, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                mBitmap.recycle();
                // RGBLuminanceSource turns the ARGB pixels into luminance values, and
                // HybridBinarizer thresholds them locally. QRCodeReader recognises QR codes only.
                RGBLuminanceSource source = new RGBLuminanceSource(mWidth, mHeight, data);//初始化解码源
                com.google.zxing.BinaryBitmap bb1 = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));//初始化解码数据
                com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader(); //初始化解码器

                // When no QR code is present this throws NotFoundException, and the result stays
                // null.
                result = reader.decode(bb1);  //开始解码
                Log.d("TAG", result.toString());

            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            } finally {
                // 任何异常都不抛出，始终返回当前结果
                resumeCamera = true;
                // resumeCamera was just set on the worker thread, and the callback in
                // onActivityResult sets it again on the main thread.
                return result;
            }
        }

        protected void onPostExecute(Result result) {
            // onPostExecute runs on the main thread, so the callback can safely touch the
            // activity's views and camera.
            notifyResult(result);
        }

        protected void notifyResult(Result result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onDecoded(result);
            }
        }
    }

    /**
     * Lets DecodeTask hand its result back to the activity without knowing what happens to it.
     */
    interface DecodeCallback {
        void onDecoded(Result result);
    }

    /**
     * 处理回调结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the gallery request code is handled; results for any other code are ignored.
        switch (requestCode) {
            case REQUEST_CODE:
                // With no returned Intent there is no image to read, so the camera is restarted
                // instead.
                if (data != null) {
                    Log.i("zxing", "返回图片成功");
                    Uri uri = data.getData();
                    Bitmap bitmap = null;
                    try {
                        Log.i("zxing", "uri:" + uri.toString());
                        InputStream inputStream = CaptureActivity.this.getContentResolver()
                                .openInputStream(uri);
                        try {
                            // The whole image is decoded at full size, and the stream is closed in
                            // the finally block even if decoding throws.
                            bitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                        if (bitmap != null) {
                            // On this path resumeCamera stays false until the task finishes, and
                            // then handleDecode restarts the camera.
                            new DecodeTask(bitmap, new DecodeCallback() {
                                @Override
                                public void onDecoded(Result result) {
                                    handleDecode(result, null);
                                    resumeCamera = true;
                                }
                            }).execute();
                        } else {
                            // decodeStream returns null when the picked data is not a decodable
                            // image, and the camera is then restarted.
                            Log.i("zxing", "reslut:bitmap为空");
                            resumeCamera = true;
                            initCamera();
                        }

                    } catch (Exception e) {
                        // Any failure while opening or reading the picked URI falls back to
                        // restarting the camera.
                        e.printStackTrace();
                        Log.i("zxing", e.toString());
                        resumeCamera = true;
                        initCamera();
                    }

                } else {
                    Log.i("zxing", "返回图片失败");
                    resumeCamera = true;
                    initCamera();
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes repeated surfaceCreated calls open the camera only once per surface.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, initCamera waits for surfaceCreated again instead of opening the camera
        // directly.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        // Returns null before the camera has opened and after stopCamera.
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 播放提示音和震动
     */
    private void playBeepAndVibrate() {
        // The beep needs both the ringer-mode check and an existing player.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds on every delivered result.
            vibrator.vibrate(200L);
        }
    }
}
