/*
 * Keeps a registry of map overlays grouped by the data object they belong to, and forwards camera
 * moves to a MapRenderer when one is attached. Overlays added while mapView is set get a view from
 * createOverlayView at once; those added before that are only indexed. A camera request made with
 * no renderer is kept in pendingAction, each new request replacing the one before, and
 * updateStatus clears it. The remove methods detach views and update the index, and the lookups
 * filter the index by overlay type.
 */
package com.zallerex.infrastructure.map.mid

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.MapEvent
import com.zallerex.infrastructure.map.MidMapStatus
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

/**
 * Invoking the controller with a data object returns createOverlayGroup(data), so it can be passed
 * wherever an (Any) -> MapElement function is expected.
 */
abstract class MapOverlayController(status: MidMapStatus) : Function1<Any, MapElement> {

    /**
     * 状态流
     * */
    private val statusSubject = BehaviorSubject.create<MapEvent>()
    val statusChanges: BehaviorSubject<MapEvent> = statusSubject

    /**
     * Keyed by MapOverlay2.data using HashMap equality, so overlays whose data objects are equal
     * share one list, kept in the order they were added.
     */
    private val overlaysByKey = HashMap<Any, MutableList<MapOverlay2<*>>>()

    private val overlayScope = OverlayScope()

    var mapView: MapRenderer? = null
    var pendingAction: ((MapRenderer) -> Unit)? = null
    var status: MidMapStatus = status

    fun updateStatus(s: MidMapStatus){
        // Drops any queued camera action so it cannot later override s; with no renderer, only the
        // stored status changes.
        pendingAction = null
        status = s
        mapView?.animateToMapStatus(s)
    }

    fun hasMapView() = mapView != null

    inner class OverlayScope

    val minZoom: Int
        get() = mapView?.zoomLevel ?: 0

    val maxZoom: Int
        get() = mapView?.minZoom ?: 0

    fun animateToMapStatus(status: MidMapStatus, duration: Int = 400) {
        // With no renderer the call is queued in pendingAction, replacing whatever was queued
        // before; two calls before a renderer is set leave only the second.
        this.mapView?.animateToMapStatus(status, duration) ?: run {
            this.pendingAction = {
                it.animateToMapStatus(status, duration)
            }
        }
    }

    fun getOverlays(): HashMap<Any, MutableList<MapOverlay2<*>>> = overlaysByKey

    fun findOverlayByTag(tag: String): TitledMarkerOverlay? {
        return overlaysByKey.values.flatten().filterIsInstance<TitledMarkerOverlay>()
            .find { it.title == tag }
    }

    fun animateToBounds(
        topLeftLoc: Location,
        bottomRightLoc: Location,
        padding: Int,
        duration: Int
    ) {
        //在地图没准备好时，保存动画
        val action: () -> Unit = {
            mapView?.let {
                Timber.d("MapViewImpl animateToBounds $topLeftLoc $bottomRightLoc")
                it.animateCamera(topLeftLoc, bottomRightLoc, padding, duration)
            }
        }

        // The queued action reads mapView again when it runs, so it does nothing if no renderer is
        // set at that time.
        if (mapView == null) {
            pendingAction = { action() }
        } else {
            action()
        }
    }

    private fun indexOverlay(overlay: MapOverlay2<*>) {
        // Appends to the existing list for this data, or starts a new list for the first overlay
        // with that key.
        overlaysByKey[overlay.data]?.add(overlay) ?: run {
            overlaysByKey[overlay.data] = mutableListOf(overlay)
        }
    }

    fun <T : MapOverlay2<*>> addOverlay(overlay: T): T {
        indexOverlay(overlay)
        // The unchecked cast only lets the generic view property be assigned; with no renderer the
        // overlay stays indexed and its view is not created here.
        mapView?.let { mapView ->
            @Suppress("UNCHECKED_CAST")
            (overlay as MapOverlay2<MapLayer>).view = mapView.createOverlayView(overlay)
        }
        return overlay
    }

    fun addOverlays(overlays: List<MapOverlay2<*>>) {
        overlays.forEach { overlay ->
            addOverlay(overlay)
        }
    }

    /**
     * Compares runtime classes exactly, so keys whose class is a subclass of t are not returned.
     */
    fun <T> findKeysByClass(t: Class<T>): List<T> {
        val keys = mutableListOf<T>()
        overlaysByKey.keys.forEach {
            if (it.javaClass == t) keys.add(it as T)
        }
        return keys
    }

    /**
     * Removes every overlay for this data from the map and deletes the whole key from the index.
     */
    fun remove(data: Any) {
        overlaysByKey[data]?.forEach {
            it.view?.remove()
            it.view = null
        }
        overlaysByKey.remove(data)
    }

    /**
     * Detaches this overlay's view and removes only this instance from its data's list; the key
     * itself stays in the index.
     */
    fun remove(overlay: MapOverlay2<*>) {
        overlay.view?.remove()
        overlay.view = null

        overlaysByKey[overlay.data]?.let {
            it.remove(overlay)
        }
    }

    fun remove(vararg os: MapOverlay2<*>) {
        os.forEach { remove(it) }
    }

    fun remove(os: List<MapOverlay2<*>>) {
        os.forEach { remove(it) }
    }

    override fun invoke(p1: Any): MapElement = createOverlayGroup(p1)

    open fun createOverlayGroup(data: Any): MapElement {
        return object : MapElement {
            val overlays = getOverlays(data)
        }
    }


    /**
     * Returns the list stored in the index when present, so later additions for the same data show
     * up in it; unknown data gives an empty list.
     */
    fun getOverlays(data: Any): List<MapOverlay2<*>> {
        return overlaysByKey.get(data) ?: emptyList()
    }

    fun findFirstTitledMarker(data: Any): TitledMarkerOverlay? {
        return getOverlays(data).filterIsInstance<TitledMarkerOverlay>().firstOrNull()
    }

    fun findFirstPoint(data: Any): PointOverlay? {
        return getOverlays(data).filterIsInstance<PointOverlay>().firstOrNull()
    }

    fun findFirstRoute(data: Any): RouteOverlay? {
        return getOverlays(data).filterIsInstance<RouteOverlay>().firstOrNull()
    }

    /**
     * Each type query scans every list in the index, so its cost grows with the total number of
     * overlays.
     */
    fun getRouteOverlays(): List<RouteOverlay> {
        return overlaysByKey
            .values
            .flatten()
            .filterIsInstance<RouteOverlay>()
    }

    fun getTitledMarkerOverlays(): List<TitledMarkerOverlay> {
        return overlaysByKey
            .values
            .flatten()
            .filterIsInstance<TitledMarkerOverlay>()
    }

    fun getPointOverlays(): List<PointOverlay> {
        return overlaysByKey
            .values
            .flatten()
            .filterIsInstance<PointOverlay>()
    }

    fun getPolylineOverlays(): List<PolylineOverlay> {
        return overlaysByKey
            .values
            .flatten()
            .filterIsInstance<PolylineOverlay>()
    }

    abstract fun onOverlayTap(overlay: TitledMarkerOverlay)

    abstract fun updateLocation(location: Location?)
}
