/*
 * Plain holder of one program: title, start and end times as strings, channel, image and index.
 */
package com.selnovan.newplayer.model;

public class Program {
    public String title;
    public String startTime;
    public String endTime;
    public String description;
    public String channel;
    public String image;
    public int index;
}
