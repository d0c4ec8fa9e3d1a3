/*
 * Plain holder of a download's file name, path, URL and integer progress.
 */
package com.selnovan.newplayer.model;

public class Download {
    public String fileName;
    public String path;
    public String url;
    public int progress;
}
