/*
 * Plain holder of a channel's name, icon and Program list, which starts null.
 */
package com.selnovan.newplayer.model;

import java.util.List;

public class Channel {
    public String name;
    public String icon;
    public List<Program> programs;
}
