/*
 * Plain public fields with no checks; SsoStorage.save keeps id and token, and UserPrefs.saveUser
 * keeps id, mobile, username and avatarurl.
 */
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
    /** 1 when the account was created by this sign-in. */
    public int newreg;
    public int safetyLevel;
    public boolean hasPassword;

    @Override
    public String toString() {
        // The token stays out of logs.
        return "User{id=" + id + ", username=" + username + "}";
    }
}
