/*
 * Mutable holder for what one map feature keeps and must later release: an RxJava Disposable, a
 * cleanup Runnable, an overlay layer, a route option and a polyline bubble layer. It only stores
 * references, through final getters and setters, and never disposes or runs anything itself.
 * Callers therefore own both setting and tearing down each item, and every field stays null until
 * set.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

import com.zallerex.infrastructure.map.mid.MapOverlay2;
import com.zallerex.infrastructure.map.RouteOption;
import com.zallerex.infrastructure.map.mid.PolylineOverlay;

import io.reactivex.disposables.Disposable;

/**
 * 盛放disposable、清理任务和地图对象的容器
 */
public class MapHolder {
    private Disposable disposable;
    private Runnable cleanupTask;
    private MapOverlay2<?> layer;
    private RouteOption overlay;
    private PolylineOverlay bubbleLayer;

    public final Disposable getDisposable() {
        return this.disposable;
    }

    public final void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    public final Runnable getCleanupTask() {
        return this.cleanupTask;
    }

    public final void setCleanupTask(Runnable cleanupTask) {
        this.cleanupTask = cleanupTask;
    }

    public final MapOverlay2<?> getLayer() {
        return this.layer;
    }

    public final void setLayer(MapOverlay2<?> layer) {
        this.layer = layer;
    }

    public final RouteOption getOverlay() {
        return this.overlay;
    }

    public final void setOverlay(RouteOption overlay) {
        this.overlay = overlay;
    }

    public final PolylineOverlay getBubbleLayer() {
        return this.bubbleLayer;
    }

    public final void setBubbleLayer(PolylineOverlay bubbleLayer) {
        this.bubbleLayer = bubbleLayer;
    }
}
