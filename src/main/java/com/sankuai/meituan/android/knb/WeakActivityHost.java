/*
 * Lets KNB code act on an Activity without keeping it alive, by holding it only through a
 * WeakReference. Once the activity has been collected, each action is skipped and each getter
 * returns null.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class WeakActivityHost implements ActivityHost {
    private final WeakReference<Activity> activityRef;

    /**
     * Package-private, so hosts are created only from within this package.
     */
    WeakActivityHost(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Activity getActivity() {
        // Returns null after the activity has been garbage-collected; callers must check.
        return activityRef.get();
    }

    @Override
    public void startActivity(Intent intent) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void finish() {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public Intent getIntent() {
        Activity activity = activityRef.get();
        return activity != null ? activity.getIntent() : null;
    }
}
