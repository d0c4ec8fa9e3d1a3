/*
 * Plain holder of a notice's title, content, read flag and integer type.
 */
package com.selnovan.newplayer.model;

public class Notice {
    public String title;
    public String content;
    public boolean read;
    public int type;
}
