/*
 * Runs the decode loop. The main-thread handler asks ScanCamera for one preview frame and hands it
 * to a decode thread. That thread turns the frame upright, decodes it and posts DECODE_SUCCEEDED
 * or DECODE_FAILED back here. Each reply asks for the next frame, so requests and replies
 * alternate. quit ends the loop by clearing running, which both handleMessage and restartDecode
 * check.
 */
package com.selnovan.newplayer.qr.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selnovan.newplayer.qr.ui.CaptureActivity;
import com.selnovan.newplayer.qr.zxing.camera.ScanCamera;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描处理: runs on the main thread and keeps a decode thread fed with preview frames, one at a
 * time. A decoded result goes to CaptureActivity.handleDecode, after which scanning goes on until
 * quit().
 */
public class CaptureHandler extends Handler {
    private static final String TAG = "CaptureHandler";
    /**
     * DECODE goes to decodeHandler on the decode thread; the other two codes come back to this
     * handler on the main thread.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Cleared only by quit. After that, late replies are ignored and no new frame is requested.
     */
    private boolean running = true;

    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        final MultiFormatReader reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // With no formats given, no POSSIBLE_FORMATS hint is set and the reader uses its own
        // default set of formats.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // Decoding runs on its own looper thread, so the main thread is not blocked while a frame
        // is decoded.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // Starts the loop at construction. If ScanCamera has no open camera yet,
        // requestPreviewFrame returns without doing anything and no frame ever arrives.
        restartDecode();
    }

    /**
     * Turns the landscape NV21 frame upright, decodes the part under the scan frame and reports
     * back to this handler.
     */
    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        // Copies only the first width*height bytes, the Y plane of the NV21 frame, and turns them
        // 90° clockwise. Pixel (x, y) goes to row x, column height-1-y of an image height pixels
        // wide. For example, with width 4 and height 2, (0,0) lands at index 1.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        // Width and height are passed swapped because the turned image is height pixels wide and
        // width pixels tall.
        PlanarYUVLuminanceSource source = ScanCamera.getInstance().buildLuminanceSource(rotated, height, width);
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // decodeWithState keeps state between calls, so the reader is reset after every
            // attempt, whether it succeeded or not.
            reader.reset();
        }
        if (result != null) {
            Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            // The result and its thumbnail travel together as a two-element array, which
            // handleMessage unpacks by index.
            obtainMessage(DECODE_SUCCEEDED, new Object[]{result, barcode}).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Drops replies that arrive after quit, including one already posted by the decode thread.
        if (!running) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            Object[] decoded = (Object[]) message.obj;
            Log.d(TAG, "decode succeeded");
            activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
        }
        // Failure and success both lead here, so scanning goes on after a result has been handled.
        restartDecode();
    }

    private void restartDecode() {
        if (running) {
            ScanCamera.getInstance().requestPreviewFrame(decodeHandler, DECODE);
            // Refreshes the overlay each time a frame is requested.
            activity.drawViewfinder();
        }
    }

    public void quit() {
        running = false;
        // Stops the decode looper, so a DECODE message still waiting in its queue is not handled.
        decodeThread.quit();
        // Removes replies already queued on the main thread. The running check covers any reply
        // posted after this.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
