/*
 * Abstract map surface whose factory sets the geo country, initializes the middleware, then builds
 * the Baidu, Google or Tencent implementation. A MapOverlayController is bound through
 * attachViewModel. The old controller's overlay views are removed first. The new controller is
 * mounted at once only if the renderer is already attached; otherwise a subclass calls
 * mountViewModel later. Mounting points the controller at this renderer and runs its pending
 * action, or else animates to its stored status. It then builds a view for each overlay.
 */
package com.zallerex.infrastructure.map.mid

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.baidu.middleware.GeoCountry
import com.baidu.middleware.GeoRange
import com.baidu.middleware.MidInitializer
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.AppServices
import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.baiduimpl.BaiduMapImpl
import com.zallerex.infrastructure.map.googleimpl.GoogleMapImpl
import com.zallerex.infrastructure.map.tencentimpl.TencentMapAdapter
import timber.log.Timber

abstract class MapRenderer protected constructor(
  protected val activity: LifecycleHost,
  private val implementationType: ImplementationType,
  val view: View
) {

  /**
   * Filled only by getOrCreateBitmapOverlay when cache is true, and keyed by the request.
   */
  private val bitmapCache =  HashMap<BitmapRequestData, Any>()

  companion object Factory {
    // A density-scaled 4 px, rounded: at density 2.0, 2*4+0.5 = 8.5 truncates to 8.
    val strokeWidth = (getDensity() * 4 + 0.5F).toInt()
    // Alpha is 64%: 255*0.64 = 163.2, truncated to 163.
    val strokeColor = Color.argb((255 * 0.64).toInt(), 85, 165, 255)

    fun createMap(activity: AppServices, type: ImplementationType): MapRenderer {
      // The country setting and middleware initialization run before any implementation is
      // constructed.
      initializeMap(type)
      return when {
        type == ImplementationType.BAIDU -> BaiduMapImpl(
            activity.lifecycleProvider, activity.imageLoaderProvider)
        type == ImplementationType.GOOGLE -> GoogleMapImpl(
            activity.lifecycleProvider, activity.imageLoaderProvider)
        type == ImplementationType.TENCENT -> TencentMapAdapter(
            activity.lifecycleProvider, activity.imageLoaderProvider)
        else -> throw IllegalStateException("")
      }
    }

    fun initializeMap(type: ImplementationType) {
      when (type) {
        // Baidu and Tencent share the CHINA range, and Google uses ABOARD.
        ImplementationType.BAIDU, ImplementationType.TENCENT -> GeoRange.setCountry(GeoCountry.CHINA)
        ImplementationType.GOOGLE -> GeoRange.setCountry(GeoCountry.ABOARD)
        else -> throw IllegalStateException("")
      }

      MidInitializer.initialize(AppContext.get())
    }
  }

  abstract val zoomLevel: Int

  abstract val minZoom: Int

  abstract fun restoreState(bundle: Bundle?)

  abstract fun animateToMapStatus(status: MidMapStatus, duration: Int)

  abstract fun animateToMapStatus(status: MidMapStatus)

  abstract fun animateCamera(northEast: Location, southWest: Location, padding: Int,
      duration: Int)

  var viewModel: com.zallerex.infrastructure.map.mid.MapOverlayController? = null
    private set

  protected var isAttached = false

  abstract fun createOverlayView(overlay: MapOverlay2<*>): MapLayer

  protected abstract fun createBitmapOverlay(bitmap: Bitmap): Any

  protected open fun getOrCreateBitmapOverlay(request: BitmapRequestData, bitmap: Bitmap, cache: Boolean): Any {
    // With cache, the first overlay made for a request is reused, and later bitmaps passed for
    // that request are ignored. Without cache, each call creates a new one.
    return if (cache) bitmapCache.getOrPut(request) { createBitmapOverlay(bitmap) } else createBitmapOverlay(bitmap)
  }

  /**
   * Removes each existing overlay view from this map, then drops the link to it so the next
   * renderer builds its own view.
   */
  private fun detachViewModel() {
    viewModel?.let { viewModel ->
      viewModel.getOverlays().forEach { e ->
        e.value.forEach {
          it.view?.let { it.remove() }
          // Clearing view stops later setter calls on the overlay from reaching the removed layer.
          it.view = null
        }
      }
      Timber.d("attach previous $viewModel ${this.viewModel}")
      viewModel.mapView = null
    }
  }

  protected fun mountViewModel() {
    viewModel?.let { viewModel ->
      viewModel.mapView = this
      Timber.d("attach model set ${viewModel.hasMapView()}")
      // A pending action takes the place of the status animation. It runs at most once because it
      // is cleared after being invoked.
      viewModel.pendingAction?.let {
        it.invoke(this)
        viewModel.pendingAction = null
      } ?: run {
        Timber.d("mountModelAfterMapLoaded animateToMapStatus")
        animateToMapStatus(viewModel.status)
      }

      // Views are built after the camera step, one for each overlay in every group.
      viewModel.getOverlays().forEach { e ->
        e.value.forEach {
          // The cast lets the MapLayer from createOverlayView be stored whatever view type the
          // overlay declares.
          @Suppress("UNCHECKED_CAST")
          (it as MapOverlay2<MapLayer>).view = createOverlayView(it)
        }
      }
    }
  }

  fun attachViewModel(viewModel: com.zallerex.infrastructure.map.mid.MapOverlayController) {
    Timber.d("attach $viewModel ${this.viewModel}")
    // Attaching the same controller again does nothing, so its overlay views are not rebuilt.
    if (viewModel != this.viewModel) {
      detachViewModel()
      this.viewModel = viewModel
      // If the renderer is not attached yet, mounting waits for the subclass to call
      // mountViewModel.
      if (isAttached) mountViewModel()
    }
  }
}
