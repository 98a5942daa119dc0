/*
 * Shows a map renderer inside a fragment, picking the implementation type from the current
 * location, or from a default location when none is known yet. The root view is inflated once and
 * reused, so onViewCreated can run again on the same layout. In that case it removes the old
 * renderer's view before adding a new renderer at index 0 of the map layer, and restores its state
 * from the saved bundle. A MapOverlayController given to showMapModel is attached right away when
 * a renderer exists, and again to any renderer created afterwards.
 */
package com.zallerex.infrastructure.map.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.android.app.AndroidFragment
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.R
import com.zallerex.infrastructure.map.mid.MapOverlayController
import com.zallerex.infrastructure.map.mid.MapRenderer

class MidMapFragment : AndroidFragment() {

    private var rootView: View? = null
    private lateinit var mapView: MapRenderer
    private var mapLayer: ViewGroup? = null
    private var pendingMapModel: MapOverlayController? = null
    lateinit var mapType: ImplementationType
        private set

    /**
     * Because the cached view is returned, the inflater and container are used only on the first
     * call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.map_fragment, container, false)
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val location = LocationServices.locationProvider.locationStream.getValue()

        mapType = ImplementationType.fromLocationAndGooglePlayServiceAvailability(location
                ?: LocationServices.defaultLocation)
        // Without this removal, a recreated view would hold two renderer views in the same layer.
        if (this::mapView.isInitialized) {
            mapLayer?.removeView(mapView.view)
        }
        mapView = MapRenderer.createMap(this, mapType)
        mapLayer = rootView?.findViewById(R.id.map_layer)
        // Index 0 draws the map first, below any views the layer already holds.
        mapLayer?.addView(mapView.view, 0)
        mapView.restoreState(savedInstanceState)

        // A model handed over earlier is attached to the newly created renderer.
        pendingMapModel?.let {
            mapView.attachViewModel(it)
        }
    }

    fun showMapModel(mapModel: MapOverlayController) {
        // The model is held so that a renderer created later in onViewCreated receives it too.
        pendingMapModel = mapModel
        if (this::mapView.isInitialized) {
            mapView.attachViewModel(mapModel)
        }
    }
}
