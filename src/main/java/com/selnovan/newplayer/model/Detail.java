/*
 * Plain holder of a title's detail data: descriptive strings, a page count, and lists of keywords,
 * tags, programs, comments and banners. keywords, episodes and downloadLinks start as empty lists,
 * while tags and programs start null and need checking.
 */
package com.selnovan.newplayer.model;

import java.util.ArrayList;
import java.util.List;

public class Detail {
    public String title;
    public String area;
    public String rating;
    public String status;
    public String cover;
    public String year;
    public String actors;
    public String genre;
    public String summary;
    public String language;
    public String updateTime;
    public String duration;
    public String director;
    public int pageCount;
    public List<String> keywords = new ArrayList<>();
    public List<String> tags;
    public List<Program> programs;
    /**
     * Its elements are Comment objects.
     */
    public List<Comment> episodes = new ArrayList<>();
    /**
     * Its elements are Banner objects, each holding a title, link, description and image.
     */
    public List<Banner> downloadLinks = new ArrayList<>();
}
