/*
 * Serializable holder of one comment: author, icon, text and time, like and dislike counts, and
 * the liked, disliked and reported flags.
 */
package com.selnovan.newplayer.model;

import java.io.Serializable;

public class Comment implements Serializable {
    public String id;
    public String userName;
    public String iconUrl;
    public String content;
    public String time;
    public int likeCount;
    public int dislikeCount;
    public boolean liked;
    public boolean disliked;
    public boolean reported;
}
