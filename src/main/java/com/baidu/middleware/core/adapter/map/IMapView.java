package com.baidu.middleware.core.adapter.map;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Wraps a native map view of type T and forwards the host's lifecycle calls to it.
 */
public interface IMapView<T extends ViewGroup> {
    /**
     * get the mapview holder view
     *
     * @return the mapview holder
     */
    T getViewHolder();

    /**
     *  map lifecycle callback
     *
     * @param savedInstanceState the bundle instance state
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * map lifecycle callback
     *
     * @param outState the bundle instance state
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * map lifecycle callback
     */
    void onResume();

    /**
     * map lifecycle callback
     */
    void onPause();

    /**
     * map lifecycle callback
     */
    void onDestroy();

    /**
     * zoom controls for visiable
     *
     * @param visiable show zoom controls or not
     */
    public void showZoomControls(boolean visiable);

    /**
     * 设置在手势操作时（旋转、缩放）时是否允许用户拖动地图改变可视区域
     *
     * @param allow true允许， false不允许
     */
    void allowScrollGesturesDuringRotateOrZoom(boolean allow);

    /**
     * Get the map instance and listen for the map loaded callback.
     * Should keep all operations inside the callback.
     *
     * @param callback the event callback for map loaded
     */
    public void getMap(IMapLoadedCallback callback);
}
