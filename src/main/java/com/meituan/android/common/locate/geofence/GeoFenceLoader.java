/*
 * An Android support Loader that passes its start and stop events on to an inner location loader,
 * when one is set. It delivers Integer results only when called on the main thread and drops
 * results from other threads. loading and paused are set when loading starts.
 */
package com.meituan.android.common.locate.geofence;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.util.LogUtils;

/**
 * Forwards start and stop to locationLoader when that field has been assigned.
 */
public class GeoFenceLoader extends Loader{

    /**
     * Stays null unless assigned; the start and stop hooks check for null before forwarding.
     */
    private Loader<Location> locationLoader;

    private boolean loading;

    private boolean paused;


    @Override
    protected void onStartLoading() {
        // Calls the base hook first, then marks the state, then starts the inner loader.
        super.onStartLoading();
        markStarted();
        if (locationLoader != null) {
            locationLoader.startLoading();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        if (locationLoader != null) {
            locationLoader.stopLoading();
        }
    }

    /**
     * Sets loading and clears paused together whenever loading starts.
     */
    private void markStarted() {
        loading = true;
        paused = false;
    }


    protected GeoFenceLoader(Context context){
        super(context);
    }


    public void deliverOnMainThread(Integer result){
        // Compares the current thread with the main looper's thread. A result from any other
        // thread is dropped without logging.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			return;
		}
        try {
            super.deliverResult(result);
        }catch (Throwable e){
            LogUtils.log(this.getClass(),e);
        }
    }


    @Override
    public void deliverResult(Object data) {
        // Every result goes through the main-thread check. The cast means data must be an Integer
        // or null.
        deliverOnMainThread((Integer)data);
    }
}
