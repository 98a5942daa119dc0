/*
 * The two methods take the same arguments as the activity callbacks for results of started
 * activities and for permission requests, so a page can receive both without being the activity.
 */
package com.meituan.android.yoda.interfaces;

import android.content.Intent;

/**
 * The page a verification activity hands its results to: those of the activities it started
 * and of the permissions it asked for.
 */
public interface ResultListener {
    void onActivityResultReceived(int requestCode, int resultCode, Intent data);

    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
