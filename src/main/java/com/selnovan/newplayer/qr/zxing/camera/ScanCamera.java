package com.selnovan.newplayer.qr.zxing.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.selnovan.newplayer.qr.ScanConfigHolder;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理: opens the back camera in portrait onto the preview surface, hands single preview
 * frames to the decoder, and knows the scan frame (a square titleMargin dp from the screen sides,
 * centred vertically).
 */
@SuppressWarnings("deprecation")
public class ScanCamera {
    private static ScanCamera instance;
    private final Context context;
    private Camera camera;
    private Point previewSize;
    private Rect framingRect;

    private ScanCamera(Context context) {
        this.context = context;
    }

    public static void init(Application application) {
        if (instance == null) {
            instance = new ScanCamera(application);
        }
    }

    public static ScanCamera getInstance() {
        return instance;
    }

    /**
     * Opens the camera and starts the preview; an already open camera is left running.
     */
    public void open(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no camera");
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        previewSize = findPreviewSize(parameters, Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
        parameters.setPreviewSize(previewSize.x, previewSize.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
        camera.startPreview();
    }

    public void close() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The supported size whose aspect is closest to the screen's (landscape), larger first.
     */
    private Point findPreviewSize(Camera.Parameters parameters, int screenWidth, int screenHeight) {
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            float screenRatio = (float) screenWidth / screenHeight;
            float bestDiff = Float.MAX_VALUE;
            for (Camera.Size size : sizes) {
                float diff = Math.abs((float) size.width / size.height - screenRatio);
                if (diff < bestDiff || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return new Point(best.width, best.height);
    }

    /**
     * The next preview frame is sent to handler as message what, with the frame's width and
     * height as arg1 and arg2 and the NV21 bytes as obj.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (previewSize != null) {
                    handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
                }
            }
        });
    }

    /**
     * The scan frame in screen coordinates.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int margin = (int) (ScanConfigHolder.getInstance().getTitleMargin() * metrics.density);
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) - 2 * margin;
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The part of a portrait frame (already turned upright) under the scan frame.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect frame = getFramingRect();
        int left = frame.left * width / metrics.widthPixels;
        int top = frame.top * height / metrics.heightPixels;
        int right = frame.right * width / metrics.widthPixels;
        int bottom = frame.bottom * height / metrics.heightPixels;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }
}
