/*
 * Receives the map object, of a caller-chosen type, once the map has finished loading.
 */
package com.baidu.middleware.core.adapter.map;

public interface IMapLoadedCallback<T> {

    void onMapLoaded(T map);
}
