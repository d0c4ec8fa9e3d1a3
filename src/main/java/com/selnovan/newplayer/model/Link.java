/*
 * Plain holder pairing a display name with a URL.
 */
package com.selnovan.newplayer.model;

public class Link {
    public String name;
    public String url;
}
