/*
 * Plain holder of a name and its Episode list; episodes starts null.
 */
package com.selnovan.newplayer.model;

import java.util.List;

public class Category {
    public String name;
    public List<Episode> episodes;
}
