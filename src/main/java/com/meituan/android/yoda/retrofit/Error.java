package com.meituan.android.yoda.retrofit;

import java.io.Serializable;

/**
 * An error of the verification service, as its answers carry it ({"code", "message",
 * "requestCode"}) or as the SDK makes it for a local failure.
 */
public class Error implements Serializable {

    public int code;
    public String message;
    /** The request code of a follow-up verification the server asks for, if any. */
    public String requestCode;
    /** 1 once the user was shown the error and chose how to go on. */
    public int YODErrorUserInteractionKey;

    public Error() {
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + ", requestCode=" + requestCode + "}";
    }
}
