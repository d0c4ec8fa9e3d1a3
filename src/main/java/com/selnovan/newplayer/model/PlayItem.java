/*
 * Plain holder of one playable entry: text fields, URL, duration, progress, index, position and a
 * selected flag.
 */
package com.selnovan.newplayer.model;

public class PlayItem {
    public String title;
    public String quality;
    public String url;
    public String cover;
    public String description;
    public String source;
    public String remark;
    public long duration;
    public int progress;
    public int index;
    /**
     * Starts at -1, unlike index, which starts at 0.
     */
    public int position = -1;
    public boolean selected;
}
