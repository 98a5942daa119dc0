/*
 * Keeps one map model and one pin-loading controller together, so a screen can move the map, read
 * its centre and zoom, and switch the centre pin between free, visible and root states. The
 * constructor builds the model first, at the current location and a zoom of 18, and then the pin
 * controller on top of it. The model watches map status events. When a move finishes, it moves a
 * free pin to the new centre and reports the new status to onStatusChange. When a move starts, it
 * tells onStatusChange whether the user started it. Overlay taps go to onMarkerClick.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.view.View
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MapEvent
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.mid.MapOverlayController
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.ui.bikecommon.PinType
import com.zallerex.mobikeapp.ui.mapcommon.MidMapPinLoadingController
import com.zallerex.mobikeapp.ui.mapcommon.MyLocationMapView
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.statetree.StateTrees
import timber.log.Timber

/**
 * Every ModalHost member is forwarded to activity, and currentConfig just returns loadConfig().
 */
open class BikeMidPresenter(private val activity: ModalHost, private val implementationType: ImplementationType, private val pinView: PinLoadingParent, private val pinType: PinType = PinType.BIKE, private val midGeoSearcher: MidMapper, private val viewport: RangeProvider, private val onMarkerClick: MarkerClickCallback, private val onStatusChange: MapListener, private val onMapClick: Toggleable, private val rootView: View? = null) : ModalHost by activity, SplashConfigProvider {
    protected val defaultZoom = 18f

    override fun currentConfig() = loadConfig()

    /**
     * Assigned once in init; the private setter stops subclasses from swapping the model that
     * markerLayer was built with.
     */
    protected lateinit var model: MidMapModel
        private set
    protected val markerLayer : MidMapPinLoadingController

    init {
        // Must run before markerLayer is built, because the controller takes this model; the
        // current location is read once, here.
        model = MidMapModel("", activity, MidMapStatus(currentLocation(), defaultZoom))
        pinView.tag = pinType
        markerLayer = MidMapPinLoadingController(activity.imageLoaderProvider, pinView, rootView, model)
    }

    open val mapState :MapOverlayController
        get() = model
    val mapCenter : Location
        get() = model.status.center
    val mapZoom: Float
        get() = model.status.zoom
    val selectedLocation: Location?
        get() = markerLayer.visibleState.getData()?.location

    fun setMyLocationEnabled(enabled: Boolean){
        model.markers.updateMarkerBitmap(enabled)
    }

    fun animateToMyLocation(animated: Boolean = true){
        model.animateToMyLocation(animated)
    }

    fun moveMapTo(location: Location) {
        // Copies the status so the zoom stays as it is and only the centre changes.
        model.animateToMapStatus(model.status.copy(center = location))
    }

    fun updateSelectedMarker(loading : Boolean){
        // Does nothing unless the visible state has data; otherwise the pin becomes free at the
        // current centre with the given loading flag.
        if(markerLayer.visibleState.hasData())
           markerLayer.freeState.setData(MidMapPinLoadingController.FreeData(mapCenter, loading))
    }

    // true puts the pin back into the free state at the map centre, false resets it to the root state
    fun toggleSelection(enabled: Boolean){
        if(enabled){
            markerLayer.freeState.setData(MidMapPinLoadingController.FreeData(mapCenter, false))
        }else {
            markerLayer.rootedState.setData(StateTrees.root)
        }
    }

    fun <T : Any> removeAllOfType(type: Class<T>){
        // Every key that findKeysByClass returns for the type is removed from the model one at a
        // time.
        model.findKeysByClass(type).forEach {
            model.remove(it)
        }
    }

    fun containsData(data: Any) : Boolean{
        // A key that maps to null counts as absent.
        return model.getOverlays()[data] != null
    }

    open fun release(){

    }


    /**
     * Inner class, so the status subscription can reach markerLayer and the outer presenter's
     * callbacks.
     */
    inner class MidMapModel(private val name: String, activity: ModalHost, mapstatus: MidMapStatus) : MyLocationMapView(activity.lifecycleProvider, mapstatus){
        val markers = MyLocationController()
        val locations = LocationMarkerHolder()

        init {
            // Keeps the free pin at the new map centre and forwards status changes
            statusChanges.subscribe { event ->
                if (event is MapEvent.Finish) {
                    if(markerLayer.freeState.hasData())
                        // The old loading flag is kept: a free pin that is loading at A becomes
                        // FreeData(B, true) when a move ends at B.
                        markerLayer.freeState.setData(MidMapPinLoadingController.FreeData(event.status.center, markerLayer.freeState.getNonNullData().loading))
                    onStatusChange.onFeatureChanged(event.status)
                }
                if(event is MapEvent.Start){
                    // fromUser is true only for moves the user starts, so other moves disable the
                    // listener.
                    onStatusChange.setEnabled(event.fromUser)
                }
            }
        }

        override fun updateLocation(location: com.zallerex.infrastructure.location.Location?) {
            onMapClick.isEnabled()
        }


        override fun onOverlayTap(marker: TitledMarkerOverlay) {
            Timber.d("MapView onMarkerClick%s", marker.data)
            // Only the overlay's data is passed on, not the overlay itself.
            onMarkerClick.onResult(marker.data)
        }



    }
}
