/*
 * Event carrying one success flag, fixed at construction.
 */
package com.meituan.android.base.share;

/**
 * Event 实体类
 */
public class ShareResultEvent {

    private boolean success;

    public ShareResultEvent(boolean success) {
        this.success = success;
    }
}
