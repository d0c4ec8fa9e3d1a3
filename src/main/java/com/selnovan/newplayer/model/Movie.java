/*
 * Plain holder of a movie's poster, credits, intro, episode count and free flag.
 */
package com.selnovan.newplayer.model;

public class Movie {
    public int episodeCount;
    public String title;
    public String poster;
    public String director;
    public String actors;
    public String intro;
    public boolean free;
}
