/*
 * Plain holder of a track's image URL, title and viewer count as a string.
 */
package com.selnovan.newplayer.model;

public class Track {
    public String imageUrl;
    public String title;
    public String viewerCount;
}
