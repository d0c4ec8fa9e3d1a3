package com.selnovan.newplayer.qr.zxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Makes a smaller copy of a picture for decoding: re-encoded as JPEG at the given quality and
 * shrunk, keeping its shape, to fit within maxWidth x maxHeight.
 */
public class BitmapScaler {

    public static Bitmap scale(Bitmap bitmap, int quality, int maxWidth, int maxHeight) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] data = out.toByteArray();
        Bitmap copy = BitmapFactory.decodeByteArray(data, 0, data.length);
        float ratio = Math.min(1f, Math.min((float) maxWidth / copy.getWidth(), (float) maxHeight / copy.getHeight()));
        if (ratio >= 1f) {
            return copy;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(copy, Math.max(1, (int) (copy.getWidth() * ratio)),
                Math.max(1, (int) (copy.getHeight() * ratio)), true);
        copy.recycle();
        return scaled;
    }
}
