/*
 * Gson model whose "object" key holds an avatar token and an image URL.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;

public class UserAvatarInfo extends CommonResponse implements Serializable {
    @SerializedName("object")
    public UserAvatar avatarInfo;

    /**
     * A non-static inner class, so each instance is tied to an enclosing UserAvatarInfo.
     */
    public class UserAvatar {
        @SerializedName("token")
        public String token;
        @SerializedName("url")
        public String imageUrl;
    }
}
