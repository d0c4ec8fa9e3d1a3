/*
 * Plain holder of a banner's title, link URL, description and image URL.
 */
package com.selnovan.newplayer.model;

public class Banner {
    public String title;
    public String linkUrl;
    public String description;
    public String imageUrl;
}
