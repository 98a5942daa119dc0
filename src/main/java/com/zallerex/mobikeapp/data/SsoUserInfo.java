/*
 * Gson reads the account into private fields, which only the getters expose.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A third-party account bound to the rider, as the profile screen reads the stored list of them
 * (the same JSON as {@link SsoInfo}): its source (0 WeChat, 1 QQ) and its nickname there.
 */
public class SsoUserInfo implements Serializable {
    /**
     * The nickname arrives under "thirdPartNickname"; source is read under its own name.
     */
    @SerializedName("thirdPartNickname")
    private String userName;
    private int source;

    public String getUserName() {
        return userName;
    }

    public int getSource() {
        return source;
    }
}
