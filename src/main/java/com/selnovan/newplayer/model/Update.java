/*
 * Plain holder of an update's version name and version code.
 */
package com.selnovan.newplayer.model;

public class Update {
    public String versionName;
    public int versionCode;
}
