/*
 * Plain holder of a name and its Track list; songs starts null.
 */
package com.selnovan.newplayer.model;

import java.util.List;

public class Album {
    public String name;
    public List<Track> songs;
}
