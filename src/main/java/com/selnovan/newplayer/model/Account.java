/*
 * Plain holder of a user's login name, password, profile fields, token and login flag.
 */
package com.selnovan.newplayer.model;

public class Account {
    public String username;
    public String password;
    public String avatar;
    public String nickname;
    public String token;
    public boolean loggedIn;
}
