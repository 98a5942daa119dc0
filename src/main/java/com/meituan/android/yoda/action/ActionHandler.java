/*
 * Each verification type's handler puts its page into the given activity and reports back through
 * the ActionCallback. The optional EventListener may be null, as the confirm screen passes it.
 */
package com.meituan.android.yoda.action;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.EventListener;

/**
 * Shows the page of one verification type in an activity: as a dialog, or in the container view
 * (mode 2 for a dialog's page); the second form also hands the page the request code of the step
 * before it.
 */
public interface ActionHandler {

    void show(int mode, String requestCode, FragmentActivity activity, int container,
              ActionCallback callback, EventListener<Integer> listener);

    void show(int mode, String preRequestCode, String requestCode, FragmentActivity activity,
              int container, ActionCallback callback, EventListener<Integer> listener);
}
