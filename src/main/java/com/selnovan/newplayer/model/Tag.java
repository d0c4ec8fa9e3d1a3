/*
 * Plain holder of a tag's name, colour string and count.
 */
package com.selnovan.newplayer.model;

public class Tag {
    public String name;
    public String color;
    public int count;
}
