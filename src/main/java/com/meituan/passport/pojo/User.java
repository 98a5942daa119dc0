package com.meituan.passport.pojo;

/**
 * The signed-in account as the passport server returns it and the session keeps it.
 */
public class User {

    public long id;
    public String token;
    public String mobile;
    public String username;
    public String avatarurl;

    @Override
    public String toString() {
        // The token stays out of logs.
        return "User{id=" + id + ", username=" + username + "}";
    }
}
