package com.selnovan.newplayer.util;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads a network image into a Fresco view.
 */
public class ImageLoader {

    public static void loadImage(String url, SimpleDraweeView view) {
        view.setImageURI(url);
    }
}
