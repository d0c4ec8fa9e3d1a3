/*
 * Drives the QR flow: RootActivity4's QR button opens CaptureActivity, which decodes a code from a
 * camera preview frame or a picked gallery image, and a decoded address opens WebActivity. Each
 * test must call openScanner first, because it sets root, whose started activities awaitWeb polls.
 * frame and png draw codes with ZXing's QRCodeWriter, frame as NV21-sized luminance bytes and png
 * as a PNG file. Camera state is read by reflection from the ScanCamera singleton's camera and
 * previewSize fields.
 */
package com.selnovan.newplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnovan.newplayer.activities.RootActivity4;
import com.selnovan.newplayer.activities.WebActivity;
import com.selnovan.newplayer.database.LocalDataDao;
import com.selnovan.newplayer.qr.ui.CaptureActivity;
import com.selnovan.newplayer.qr.zxing.camera.ScanCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** The home tab's QR button, CaptureActivity on the camera or a gallery picture, the result opening WebActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QrScanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openScanner and null until then. awaitWeb reads the started activities from this
     * screen.
     */
    private RootActivity4 root;

    /** The camera preview shows a share link's QR code: its Base64 address opens in WebActivity and is kept in playhis. */
    @Test
    public void scanWithCamera() throws Exception {
        CaptureActivity capture = openScanner();
        TextView title = (TextView) capture.findViewById(R.id.capture_title_txv);
        assertEquals(app.getString(R.string.new_qr_tip2), title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        float density = app.getResources().getDisplayMetrics().density;
        // The title bar is 53 dp. The xhdpi qualifier gives a density of 2.0, so the height is 106
        // px.
        assertEquals((int) (53 * density), capture.findViewById(R.id.layout_title).getLayoutParams().height);

        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not fire its callbacks itself. Calling surfaceCreated on each
        // registered callback is what lets the scanner open the camera and start the preview.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // camera is a private field of ScanCamera, so AppRun.field reads it by reflection.
        Camera camera = (Camera) AppRun.field(ScanCamera.getInstance(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview is rotated 90 degrees for the portrait screen the qualifiers set up.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        String target = "http://video.example/s/7";
        // The share link carries the target as Base64 after "?". NO_WRAP keeps out line breaks and
        // the trailing newline, so the decoder gets exactly the encoded bytes.
        String link = "http://link.videos.example/?" + Base64.encodeToString(target.getBytes("UTF-8"), Base64.NO_WRAP);
        // The frame is built at the preview size the scanner chose, since the decoder reads the
        // buffer with those dimensions.
        Point size = (Point) AppRun.field(ScanCamera.getInstance(), "previewSize");
        // invokePreviewCallback hands these bytes to the callback the scanner registered, as one
        // preview frame.
        shadowOf(camera).invokePreviewCallback(frame(link, size.x, size.y));
        Intent web = awaitWeb();
        // INWEB holds the decoded target rather than the share link, and the play history keeps
        // that same string.
        assertEquals(target, web.getStringExtra("INWEB"));
        assertTrue(capture.isFinishing());
        assertNotNull(LocalDataDao.findPlayHistory(target));
    }

    /** A gallery picture: one without a QR code is refused with a toast, one with a code opens its address. */
    @Test
    public void scanFromGallery() throws Exception {
        CaptureActivity capture = openScanner();
        ShadowActivity shadow = shadowOf(capture);

        capture.findViewById(R.id.capture_select_from_gallery_tv).performClick();
        // The gallery button starts a pick for a result. The shadow captures the request instead
        // of opening a gallery.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri blank = Uri.parse("content://media/external/images/media/1501");
        // Registering the stream means that opening this URI through the content resolver yields
        // these PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStream(blank, new ByteArrayInputStream(png(null)));
        // receiveResult delivers RESULT_OK with the URI to onActivityResult, as a gallery app
        // would.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(blank));
        // A plain white picture decodes to nothing, so the failure toast must appear within 5 s.
        AppRun.untilToast("掃描失敗，請確定圖片為二維碼", 5000);
        // Every start queued on root is drained here, so awaitWeb below sees only starts from the
        // second picture.
        for (Intent i; (i = shadowOf(root).getNextStartedActivity()) != null; ) {
            assertNotEquals(WebActivity.class.getName(), String.valueOf(i.getComponent()));
        }

        capture.findViewById(R.id.capture_select_from_gallery_tv).performClick();
        pick = shadow.getNextStartedActivityForResult();
        Uri picture = Uri.parse("content://media/external/images/media/1502");
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png("http://video.example/s/5")));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The second picture's code decodes to the address itself, which becomes INWEB.
        assertEquals("http://video.example/s/5", awaitWeb().getStringExtra("INWEB"));
    }

    /** From the home tab as the app starts it: the QR button with the camera permission granted. */
    private CaptureActivity openScanner() {
        // The permission is granted before launch, so the scanner already holds it when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        root = AppRun.launch(RootActivity4.class);
        root.findViewById(R.id.shouye2_qr).performClick();
        // AppRun.next takes root's started CaptureActivity intent, which is then launched as the
        // system would launch it.
        return AppRun.launch(CaptureActivity.class, AppRun.next(root, CaptureActivity.class));
    }

    private Intent awaitWeb() {
        // The one-element array lets the anonymous Callable store the found intent, since captured
        // locals must be effectively final.
        final Intent[] web = new Intent[1];
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes one queued start and keeps it only if it targets WebActivity.
                // Any other start is discarded.
                Intent i = shadowOf(root).getNextStartedActivity();
                if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(WebActivity.class.getName())) {
                    web[0] = i;
                }
                return web[0] != null;
            }
        }, 5000);
        return web[0];
    }

    /** A camera frame (luminance plane) of the given size with the code in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code's side is half the shorter edge, so a 640×480 preview gives 240.
        int side = Math.min(width, height) / 2;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The buffer is sized as an NV21 frame: a width×height luminance plane followed by half as
        // many chroma bytes. For 640×480 that is 460,800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // Only the luminance plane is set to white (0xff). The chroma bytes stay 0.
        java.util.Arrays.fill(data, 0, width * height, (byte) 0xff);
        // This centres the code. A 240-wide matrix in 640×480 gives left 200 and top 120.
        int left = (width - m.getWidth()) / 2, top = (height - m.getHeight()) / 2;
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Each dark module becomes luminance 0 at row top+y, column left+x of the plane.
                if (m.get(x, y)) data[(top + y) * width + left + x] = 0;
            }
        }
        return data;
    }

    /** A PNG picture holding the text's QR code, or a plain white one for null. */
    private static byte[] png(String text) throws Exception {
        int side = 400;
        // Every pixel starts white, so null text yields a blank picture with no code.
        int[] pixels = new int[side * side];
        java.util.Arrays.fill(pixels, Color.WHITE);
        if (text != null) {
            // The encoder scales the modules to fill the 400×400 matrix, quiet margin included.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (m.get(x, y)) pixels[y * side + x] = Color.BLACK;
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 does not change the pixels the scanner decodes.
        Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** No gallery app on the phone: the gallery button leaves the camera scanning. */
    @Test
    public void galleryMissingKeepsScanning() throws Exception {
        CaptureActivity capture = openScanner();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity resolves, as on a phone with no gallery app.
        shadowOf(app).checkActivities(true);
        capture.findViewById(R.id.capture_select_from_gallery_tv).performClick();
        Camera camera = (Camera) AppRun.field(ScanCamera.getInstance(), "camera");
        // After the failed pick, the camera must still be open and previewing.
        assertNotNull("camera left closed", camera);
        assertTrue(shadowOf(camera).isPreviewing());
    }
}
