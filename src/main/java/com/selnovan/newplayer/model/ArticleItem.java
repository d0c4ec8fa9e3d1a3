/*
 * Plain holder of one article: text fields, a video path, comment, view and like counts kept as
 * strings, and image URLs. imageUrls starts null.
 */
package com.selnovan.newplayer.model;

import java.util.List;

public class ArticleItem {
    public int id;
    public String title;
    public String name;
    public String path;
    public String extra;
    public String description;
    public String time;
    public String videoPath;
    public String commentCount;
    public String viewCount;
    public String likeCount;
    public List<String> imageUrls;
}
