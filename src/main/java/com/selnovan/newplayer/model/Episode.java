/*
 * Plain holder of an episode's cover, title and description.
 */
package com.selnovan.newplayer.model;

public class Episode {
    public String cover;
    public String title;
    public String description;
}
