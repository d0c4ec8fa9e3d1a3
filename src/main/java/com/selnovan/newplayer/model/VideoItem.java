/*
 * Serializable holder of one video or live entry, with its descriptive fields, play count, length
 * and an optional RoomInfo. The like count and liked flag are private and are reached through
 * getters and setters.
 */
package com.selnovan.newplayer.model;

import java.io.Serializable;

public class VideoItem implements Serializable {
    public int id;
    public String title;
    public String cover;
    public String path;
    public String source;
    public String type;
    public String publishTime;
    public String endTime;
    public String topicDesc;
    public String topicName;
    public String topicImg;
    public int playCount;
    public int length;
    public String roomUrl;
    /**
     * RoomInfo is Serializable too, so a VideoItem with a room attached can still be serialized by
     * default.
     */
    public RoomInfo roomInfo;
    /**
     * Private, unlike the other fields, so it is read and written only through getLoveNum and
     * setLoveNum.
     */
    private int loveNum;
    /**
     * Reached only through isLiked and setLiked.
     */
    private boolean liked;

    public int getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(int loveNum) {
        this.loveNum = loveNum;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
