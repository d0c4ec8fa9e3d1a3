/*
 * Plain holder of a series and its episodes. episodes starts as an empty VideoItem list, so it can
 * be added to right away.
 */
package com.selnovan.newplayer.model;

import java.util.ArrayList;
import java.util.List;

public class Series {
    public int seriesId;
    public String title;
    public String director;
    public String cover;
    public String description;
    public int currentEpisode;
    public List<VideoItem> episodes = new ArrayList<>();
}
