/*
 * RequestRegistry calls onPdrStart on registration and onPdrStop on removal, and onDataReceive or
 * onError at each interval tick on the main thread.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

/**
 * Receives a request's dead-reckoning (PDR) results: its start and stop, each location at the
 * request's interval, and error codes.
 */
public interface RequestListener2 {
    void onPdrStart();

    void onPdrStop();

    void onDataReceive(InertialLocation inertialLocation);

    void onError(int errorCode);
}
