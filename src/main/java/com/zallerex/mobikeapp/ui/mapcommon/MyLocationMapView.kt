/*
 * Controls the map camera and the user's own location marker on top of a map overlay controller,
 * while taking its lifecycle from the supplied activity. animateToMyLocation moves the camera to
 * the latest cached location. MyLocationController adds one marker after creation and updates it
 * from location and sensor streams while started. LocationMarkerHolder keeps a separate marker
 * that is created on the first call to updateMarker and then reused.
 */
package com.zallerex.mobikeapp.ui.mapcommon

import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.glide.SizeTransform
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.mid.MarkerBitmapData
import com.zallerex.infrastructure.map.mid.MapOverlayController
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay
import com.zallerex.infrastructure.sensor.sensorProvider
import com.zallerex.mobikeapp.R
import timber.log.Timber

abstract class MyLocationMapView(activity: LifecycleHost, status: MidMapStatus) :
    MapOverlayController(status), LifecycleHost by activity {
    /**
     * Zoom passed with the location into every MidMapStatus built here; subclasses may override
     * it.
     */
    open val zoomLevel: Float = 18f
    /**
     * Uses the last value held by the location stream rather than requesting a fix, so with no
     * cached location the call does nothing; animate chooses between an animated move and an
     * immediate status update.
     */
    fun animateToMyLocation(animate: Boolean) {
        val location = LocationServices.locationProvider.locationStream.getValue()
        Timber.d("MapView animateToMyLocation%s ", "$this ${hasMapView()}")
        location?.let {
            MidMapStatus(it, zoomLevel).also {
                if (animate) {
                    this.animateToMapStatus(it)
                } else {
                    this.updateStatus(it)
                }
            }
        }
    }

    /**
     * Owns at most one marker for the user's position, fed by location updates for position and
     * heading and by the sensor for heading alone.
     */
    inner class MyLocationController {
        private var marker: TitledMarkerOverlay? = null

        /**
         * Side length is density times 45, rounded: at density 3 that is 135.5, truncated to 135
         * pixels; the 0.5 and 0.5 anchors centre the icon on the location.
         */
        private val normalBitmap: MarkerBitmapData by lazy {
            BitmapRequestData("",
                              R.drawable.common_map_my_location,
                              transformations = listOf(SizeTransform((getDensity() * 45 + 0.5f).toInt(),
                                                                     (getDensity() * 45 + 0.5f).toInt()))).let {
                MarkerBitmapData(it, 0.5f, 0.5f, true, top = true)
            }
        }

        private val ridingBitmap: MarkerBitmapData by lazy {
            BitmapRequestData("",
                              R.drawable.common_map_my_location,
                              transformations = listOf(SizeTransform((getDensity() * 45 + 0.5f).toInt(),
                                                                     (getDensity() * 45 + 0.5f).toInt()))).let {
                MarkerBitmapData(it, 0.5f, 0.5f, true, top = true)
            }
        }

        /**
         * Gates only the marker's position; rotation is still applied from both streams when
         * following is off.
         */
        private var followMyLocation: Boolean = true

        /**
         * The marker null check stops a second run of this block from adding another overlay and
         * registering the observers again.
         */
        init {
            doAfterCreate {
                if (marker == null) {
                    // Until a location is cached the marker is placed at 0,0 in GCJ02 and stays
                    // there until the first update moves it.
                    marker = addOverlay(TitledMarkerOverlay(this,
                                                            LocationServices.locationProvider.locationStream.getValue()
                                                                    ?: Location(0.0, 0.0, CoordinateType.GCJ02),
                                                            normalBitmap))
                    LocationServices.locationProvider.observeLocationWhileStarted(this@MyLocationMapView, 10000) {
                        if (isFollowMyLocation()) {
                            marker?.location = it
                        }
                        // Heading is negated before it becomes the marker rotation, and a missing
                        // direction gives 0; location and sensor both write this rotation, so the
                        // later update wins.
                        marker?.rotation = -(it.direction?.toFloat() ?: 0f)
                    }
                    sensorProvider.observeWhileStarted(this@MyLocationMapView) {
                        marker?.rotation = -it.toFloat()
                    }
                }
            }
        }

        fun getMarker(): TitledMarkerOverlay? = marker

        /**
         * Only swaps the reference: later location and rotation updates go to the new marker.
         */
        fun setMarker(marker: TitledMarkerOverlay?) {
            this.marker = marker
        }

        fun setFollowMyLocation(followMyLocation: Boolean) {
            this.followMyLocation = followMyLocation
        }

        fun isFollowMyLocation(): Boolean {
            return followMyLocation
        }

        fun updateMarkerBitmap(riding: Boolean) {
            marker?.bitmapData = if (riding) ridingBitmap else normalBitmap
        }
    }

    /**
     * Holds a single marker per instance, created on the first updateMarker call and then updated
     * in place.
     */
    inner class LocationMarkerHolder {
        private var marker: TitledMarkerOverlay? = null

        fun updateMarker(location: Location, normalBitmap: MarkerBitmapData) {
            if (marker == null) {
                // The overlay is created at the cached location or at 0,0, then moved to the given
                // location below, so it always ends at the argument.
                marker = addOverlay(TitledMarkerOverlay(this,
                                                        LocationServices.locationProvider.locationStream.getValue()
                                                                ?: Location(0.0, 0.0, CoordinateType.GCJ02),
                                                        normalBitmap))
            } else {
                // On later calls only the bitmap is replaced, and the existing overlay is reused.
                marker?.bitmapData = normalBitmap
            }
            marker?.location = location
        }

        fun setMarkerVisible(visible: Boolean) {
            marker?.setVisible(visible)
        }
    }
}
