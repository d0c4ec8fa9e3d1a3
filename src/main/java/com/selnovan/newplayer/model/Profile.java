/*
 * Plain holder of a user's nickname, email, signature, phone and avatar.
 */
package com.selnovan.newplayer.model;

public class Profile {
    public String nickname;
    public String email;
    public String signature;
    public String phone;
    public String avatar;
}
