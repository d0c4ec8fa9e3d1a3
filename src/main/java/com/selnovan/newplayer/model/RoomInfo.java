/*
 * Serializable holder of a live room: ids and names, host, cover images, stream URL and location.
 * Every field is a String, including personNum.
 */
package com.selnovan.newplayer.model;

import java.io.Serializable;

public class RoomInfo implements Serializable {
    public String roomId;
    public String roomName;
    public String hostName;
    public String avatar;
    public String classification;
    public String bulletin;
    public String personNum;
    public String coverUrl;
    public String smallPhoto;
    public String streamUrl;
    public String city;
    public String province;
}
