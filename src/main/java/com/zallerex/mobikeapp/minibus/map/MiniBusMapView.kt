/*
 * Shows a minibus trip on a map. The constructor builds a map implementation chosen from the
 * current location, places its view under the layer's other children, and forwards lifecycle
 * stages and events to it. Once the map is ready, it moves to a fresh location fix and wires
 * location and visibility callbacks before running onReady. Callers then place the two selected
 * markers, station markers and route lines, and fit the camera. showStations draws its connecting
 * lines only when two selected markers are already held, and fitBounds spans both marker lists.
 */
package com.zallerex.mobikeapp.minibus.map

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.zallerex.android.app.ActivityState
import com.zallerex.android.app.LifecycleStage
import com.zallerex.android.appResources
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MapOverlay2
import com.zallerex.infrastructure.map.MapStateListener
import com.zallerex.infrastructure.map.MarkerOption2
import com.zallerex.infrastructure.map.MidMap
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.RouteOption
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.minibus.map.model.MiniBusMarkerInfo
import com.zallerex.mobikeapp.minibus.map.model.MiniBusMarkerStationInfo
import com.zallerex.mobikeapp.ui.bikecommon.MapEventListener
import com.zallerex.mobikeapp.ui.bikecommon.ReadyChecker
import com.zallerex.mobikeapp.ui.bikecommon.ValueListener
import com.zallerex.mobikeapp.ui.bikecommon.ViewportProvider
import com.zallerex.mobikeapp.ui.mapcommon.PicassoPinLoadingController
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider

/**
 * ModalHost is delegated to activity, which supplies the lifecycleProvider and imageLoaderProvider
 * used below.
 */
class MiniBusMapView(private val activity: ModalHost,
                     private val mapLayer: FrameLayout,
                     private val pinView: PinLoadingParent,
                     savedInstanceState: Bundle?,
                     private val onReady: Runnable?,
                     private val viewport: ViewportProvider,
                     private val avCallback: ValueListener?,
                     private val auCallback: MapEventListener?,
                     private val atCallback: ReadyChecker?,
                     private val zoomOverride: Float? = null) :
        ModalHost by activity, SplashConfigProvider {

    /**
     * Exposes the same MidMap object as midMap, typed as Any.
     */
    val mapHandle: Any
    val view: View

    /**
     * Holds the single overlay drawn by drawRoute, which replaces it on each call. It is kept
     * apart from the lines in routeLines.
     */
    private var routeLine : MapOverlay2? = null

    private val defaultMapZoom: Float = 18f

    //region current map status
    private var currentZoom: Float = defaultMapZoom
    //endregion current map status

    private val selectedMarkers = mutableListOf<MarkerOption2>()
    /**
     * Collects every option built by showStations. Entries are added on each call and are not
     * removed here.
     */
    private val stationMarkers = mutableListOf<MarkerOption2>()
    private val routeLines = mutableListOf<MapOverlay2> ()
    private val markerFactory: MiniBusMarkerFactory = MiniBusMarkerFactory(imageLoaderProvider)

    // field declarations
    private val mapFactory: MidMapper
    private val midMap: MidMap
    private val markerPresenter: PicassoPinLoadingController

    init {
        val location = currentLocation()
        // The location decides which map implementation is used. The same value also sets the
        // initial camera, at zoom 18.
        val impl = ImplementationType.fromLocationAndGooglePlayServiceAvailability(location)
        // our fancy initializations
        mapFactory = MidMapper.create(impl)
        midMap = MidMap.create(lifecycleProvider.activity,
                impl,
                MidMapStatus(location, defaultMapZoom)
        )
        markerPresenter = PicassoPinLoadingController(imageLoaderProvider, pinView, midMap)

        //populate fields
        view = midMap.view
        // Index 0 puts the map view first in the layer, so the layer's other children draw over
        // it.
        mapLayer.addView(view, 0)
        mapHandle = midMap

        // bind lifecycle
        lifecycleProvider.lifecycleStage.subscribe {
            // Each lifecycle stage is passed to the matching map call, so the map's lifecycle
            // follows the host's.
            when (it) {
                is LifecycleStage.ForegroundState -> midMap.onStart()
                is LifecycleStage.ResumeStage -> midMap.onResume()
                is LifecycleStage.PauseStage -> midMap.onPause()
                is LifecycleStage.StopStage -> midMap.onStop()
                is LifecycleStage.DestroyStage -> midMap.onDestroy()
            }
        }
        lifecycleProvider.lifecycleEvents.subscribe {
            // Idle events reach the map as low memory, and saved events write the map state into
            // the bundle the event carries.
            when (it) {
                is ActivityState.Idle -> midMap.onLowMemory()
                is ActivityState.Saved -> midMap.saveState(it.bundle)
            }
        }
        // Restore runs with the bundle the constructor got, which may be null, after the save
        // subscription is in place.
        midMap.restoreState(savedInstanceState)

        // custom callback
        midMap.setReadyListener {
            // map ready
            LocationServices.locationProvider2.requestLocation(activity.lifecycleProvider, 10000) { location ->
                midMap.moveToLocation(location)
            }
            // bind moving listener
            midMap.setLocationListener {
                // Called on every location change the map reports.
                atCallback?.isReady()
            }
            // bind core map listener
            midMap.setStateListener(object : MapStateListener {
                // Map visibility switches the map event listener on or off.
                override fun onVisibilityChanged(visible: Boolean) {
                    // update listener
                    auCallback?.setEnabled(visible)
                }

                override fun onOptionsChanged(status: MidMapStatus) {

                }
            })
            // done
            onReady?.run()
        }

    }

    fun moveCamera(width: Int, height: Int) {
        // Only forwards the new size to the map; the camera is not moved here.
        midMap.onSizeChanged(width, height)
    }

    fun showMyLocation() {
        val d = appResources.getDrawable(R.drawable.common_map_my_location)
        // The drawable must be a BitmapDrawable, or this cast throws. Its bitmap is drawn with the
        // map's circle stroke style.
        val bitmap = (d as BitmapDrawable).bitmap
        midMap.drawBitmap(bitmap!!, MidMap.MAP_CIRCLE_STROKE)
    }

    /**
     * If either item has no adapter, the method returns before anything is changed. Otherwise the
     * previous pair is taken off the map and out of the list before the new pair is added.
     */
    fun replaceSelectedMarkers(locationA: MiniBusMarkerInfo, locationB: MiniBusMarkerInfo) {
        val adapterA = markerFactory.getAdapterFor(locationA) ?: return
        val adapterB = markerFactory.getAdapterFor(locationB) ?: return

        val markerA = adapterA.createOption(locationA)
        val markerB = adapterB.createOption(locationB)

        // Map markers are compared by tag against the option data of the previous pair, so only
        // that pair is removed.
        midMap.markers().filter { marker -> selectedMarkers.any { it.data == marker.tag } }.forEach { it.remove() }
        selectedMarkers.clear()
        selectedMarkers.add(markerA)
        selectedMarkers.add(markerB)

        // Tags already on the map are collected so that an option whose data is already shown is
        // not added twice.
        val tags = midMap.markers().map {
            it.tag
        }.toSet()
        selectedMarkers.filter {
            it.data !in tags
        }.forEach {
            midMap.addMarker(it, null)
        }
    }

    fun drawRoute(lines: List<Location>) {
        // The previous route, if any, is removed first, so only one drawn route is kept.
        routeLine?.remove()
        val routeOption = RouteOption(0, 0, lines)
        routeLine = midMap.addOverlay(routeOption)
    }

    fun showStations(list: List<MiniBusMarkerStationInfo>, up: MiniBusMarkerStationInfo, down: MiniBusMarkerStationInfo) {
        list.forEach {
            // getAdapterFor has a branch for every station value, which this !! relies on.
            val marker = markerFactory.getAdapterFor(it)!!.createOption(it)
            stationMarkers.add(marker)
        }

        // This is the same tag check as in replaceSelectedMarkers, so stations already on the map
        // are not added again.
        val tags = midMap.markers().map {
            it.tag
        }.toSet()
        stationMarkers.filter {
            it.data !in tags
        }.forEach {
            midMap.addMarker(it, null)
        }

        // Connecting lines need both selected markers: index 0 joins the up station and index 1
        // joins the down station. With fewer than two selected, no lines are drawn.
        if (selectedMarkers.size > 1) {
            routeLines.add(midMap.addOverlay(RouteOption(0, 0, listOf(selectedMarkers[0].location, up.location))))
            routeLines.add(midMap.addOverlay(RouteOption(0, 0, listOf(selectedMarkers[1].location, down.location))))

            routeLines.forEach {
                it.setVisible(true)
            }
        }

        // The camera then covers every selected and station marker.
        fitBounds()
    }

    fun fitBounds() {
        // The corners come from findExtremeCorner. The last argument is a quarter of the view
        // height, for example 200 for an 800-pixel view, and is 0 before layout.
        midMap.fitBounds(findExtremeCorner(true),
                findExtremeCorner(false),
                0,
                view.height / 4)
    }

    // Largest latitude/longitude over all markers when found is true, smallest otherwise; 0.0 counts as unset
    private fun findExtremeCorner(found: Boolean): Location {
        // max tracks latitude and min tracks longitude in both modes. With markers at (31.2,
        // 121.4) and (31.3, 121.5), true gives (31.3, 121.5) and false gives (31.2, 121.4).
        var max = 0.0
        var min = 0.0
        selectedMarkers.forEach {
            if (found) {
                if (max == 0.0) {
                    max = it.location.latitude
                }
                if (min == 0.0) {
                    min = it.location.longitude
                }

                if (max < it.location.latitude) {
                    max = it.location.latitude
                }

                if (min < it.location.longitude) {
                    min = it.location.longitude
                }
            } else {
                if (max == 0.0) {
                    max = it.location.latitude
                }
                if (min == 0.0) {
                    min = it.location.longitude
                }

                if (max > it.location.latitude) {
                    max = it.location.latitude
                }

                if (min > it.location.longitude) {
                    min = it.location.longitude
                }
            }
        }

        // Station markers extend the same two values, so the result spans both lists. With both
        // lists empty, the result is (0.0, 0.0).
        stationMarkers.forEach {
            if (found) {
                if (max == 0.0) {
                    max = it.location.latitude
                }
                if (min == 0.0) {
                    min = it.location.longitude
                }

                if (max < it.location.latitude) {
                    max = it.location.latitude
                }

                if (min < it.location.longitude) {
                    min = it.location.longitude
                }
            } else {
                if (max == 0.0) {
                    max = it.location.latitude
                }
                if (min == 0.0) {
                    min = it.location.longitude
                }

                if (max > it.location.latitude) {
                    max = it.location.latitude
                }

                if (min > it.location.longitude) {
                    min = it.location.longitude
                }
            }
        }

        // The returned Location carries the provider the location service currently reports.
        return Location(max, min, LocationServices.locationProvider2.currentProvider)
    }
}
