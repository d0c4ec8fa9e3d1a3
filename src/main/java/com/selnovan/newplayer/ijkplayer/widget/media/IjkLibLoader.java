/*
 * Abstraction for loading a native library given only its name.
 */
package com.selnovan.newplayer.ijkplayer.widget.media;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
