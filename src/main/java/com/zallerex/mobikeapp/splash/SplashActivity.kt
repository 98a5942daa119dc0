/*
 * Drives the launch screen, choosing between showing a splash ad after locating the user and
 * moving straight on to the next screen. onCreate and onRestart call checkLocationPermission. If
 * it holds, the ad view is set up and the permission request starts. The permission callbacks
 * either push a value into launchLiveData, whose observer calls fetchLocation, or call startNext
 * directly. fetchLocation calls startNext whether or not it succeeds. prepareAndStartNext then
 * starts sync, loads the ad and finishes the splash when there is none. Most steps log their
 * duration to BabelEventLogger, and onDestroy reports slow launches as sniffer data.
 */
package com.zallerex.mobikeapp.splash

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.ViewStub
import com.dianping.networklog.NetworkLogger
import com.meituan.metrics.Metrics
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.extensions.hasLocationPermission
import com.zallerex.common.util.extensions.millisSince
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.event.BabelEventLogger
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.event.SnifferData
import com.zallerex.mobikeapp.event.SnifferReporter
import com.zallerex.mobikeapp.livedata.SingleEventLiveData
import com.zallerex.mobikeapp.sync.SyncService
import com.zallerex.mobikeapp.ui.nfc.NfcLinkHandler
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.modeladx.engine.MessageReadStore
import io.reactivex.Single
import zallerex.android.common.services.ServiceLocator

class SplashActivity : SplashAdActivity() {

  /**
   * 开屏广告的 ViewStub
   */
  private var adViewStub: ViewStub? = null

  override fun preCreateView(savedInstanceState: Bundle?) {
    super.preCreateView(savedInstanceState)

    setContentView(R.layout.activity_splash)
    initViewStub()
  }

  private fun initViewStub() {
    adViewStub = findViewById(R.id.viewstub_screen_ad)
  }

  /**
   * Set at the start of onCreate, and read in onDestroy to measure how long the whole splash
   * lived.
   */
  private var startTime = 0L
  /**
   * Carries the result of the permission request into the lifecycle-bound observer registered in
   * onCreate.
   */
  private val launchLiveData = SingleEventLiveData<Boolean>()

  @SuppressLint("CheckResult")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    NetworkLogger.log("launch--------Splash onCreate Start", 3)
    startTime = System.currentTimeMillis()
    val startCreate = System.currentTimeMillis()
    Metrics.getInstance().setPage("splash_create+")

    // Also done in onNewIntent, so NFC links are picked up both on a cold start and when an
    // existing instance is reused.
    NfcLinkHandler.extractUrl(intent)

    checkLocationPermission()

    // Any non-null value starts a location fetch, so a permission result of false fetches as well.
    launchLiveData.observe(this, Observer {
      if (it != null) {
        fetchLocation()
      }
    })

    // This covers only the steps between startCreate and here, not super.onCreate.
    val duringsplashCreate = System.currentTimeMillis() - startCreate
    BabelEventLogger.logInfo("zallerex_common_busniness", "", mapOf(
            "zallerex_business_type" to "consume_time",
            "zallerex_action_name" to "zallerex_splash_create",
            "zallerex_scan_opra_during_time" to duringsplashCreate
    ))

    NetworkLogger.log("launch--------Splash onCreate End", 3)
    Metrics.getInstance().setPage("splash_create-")
  }

  private fun checkLocationPermission() {
    // With permission, the flow continues through the permission callbacks. Without it, the next
    // screen starts at once and no ad view is set up.
    if (hasLocationPermission) {
      adViewStub?.also {
        initAdView(it)
      }

      requestLocationPermission()
    } else {
      startNext()
    }
  }

  /**
   * Runs the permission check again when the user comes back, for example from settings.
   */
  override fun onRestart() {
    super.onRestart()
    checkLocationPermission()
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    NfcLinkHandler.extractUrl(intent)
  }

  /**
   * Overrides the base class's startNext, so every path in this activity goes through
   * prepareAndStartNext rather than launching the next screen directly.
   */
  override fun startNext() {
    prepareAndStartNext()
  }

  private fun prepareAndStartNext() {
    NetworkLogger.log("launch--------Splash startNext Start", 3)
    val startnext = System.currentTimeMillis()
    Metrics.getInstance().setPage("startNext+")
    // Account listeners and red points are refreshed only for a logged-in user whose loginUser is
    // bonded.
    if (ServiceLocator.account.isLoggedIn && ServiceLocator.account.loginUser.isBonded) {
      UserAccountManager.getInstance()
          .removeAccountListener(null)
      UserAccountManager.getInstance()
          .addLoginListener(null)
      MessageReadStore.getInstance().fetchRedPoints()
    }
    SyncService.startSyncByTrigger(2)
    // The ad is loaded after sync has been triggered. When loadAdSplash reports no ad, the splash
    // is finished here. Otherwise finishing is left to SplashAdActivity.
    val hasAd = loadAdSplash()
    NetworkLogger.log("launch--------Splash startNext End", 3)
    val duringStartnext = System.currentTimeMillis() - startnext
    BabelEventLogger.logInfo("zallerex_common_busniness", "", mapOf(
            "zallerex_business_type" to "consume_time",
            "zallerex_action_name" to "zallerex_start_next",
            "zallerex_scan_opra_during_time" to duringStartnext
    ))
    Metrics.getInstance().setPage("startNext-")
    if (hasAd.not()) {
      finishSplash()
    }
  }

  /**
   * done is stored unchanged. The observer only checks it for null, so true and false both lead to
   * fetchLocation.
   */
  override fun onLocationPermissionGot(done: Boolean) {
    launchLiveData.value = done
  }

  /**
   * Denial, temporary or permanent, skips location and ad setup and goes straight on.
   */
  override fun onLocationPermissionDenied() {
    startNext()
  }

  override fun onLocationPermissionNeverAskAgain() {
    startNext()
  }

  override fun onDestroy() {
    super.onDestroy()
    val timeSince = millisSince(startTime)
    Metrics.getInstance().setPage("onDestroy")
    BabelEventLogger.logInfo("zallerex_common_busniness", "", mapOf(
            "zallerex_business_type" to "consume_time",
            "zallerex_action_name" to "zallerex_splash_time",
            "zallerex_scan_opra_during_time" to System.currentTimeMillis() - startTime
    ))
    var time = ""
    val oneTime = 3000L
    val twoTime = 4000L
    val threeTime = 5000L
    // Buckets overlap at their edges and the first match wins. For example, 4000 ms gives
    // "3000~4000", 4500 gives "4000~5000", 6000 gives ">5000" and 2500 leaves time empty.
    if (oneTime <= timeSince && twoTime >= timeSince) {
      time = "3000~4000"
    } else if (twoTime <= timeSince && threeTime >= timeSince) {
      time = "4000~5000"
    } else if (timeSince > threeTime) {
      time = ">5000"
    }
    // A sniffer report is sent only for launches of at least 3000 ms.
    if (time.isNotEmpty()) {
      // The push token is fetched only for a bonded user, and is empty otherwise.
      val pushToken = if (ServiceLocator.account.loginUser.isBonded) InstanceHolderB.getInstance().pushService.getToken(this) else ""
      val sniffer = SnifferData(
              key = "zallerex_app_start", moduleName = "splash",
              type = time, des = "",
              log = "pushToken:${pushToken} time:${timeSince} isShowAd:${adDisplayed} isImageError:${adLoadError}"
      )
      SnifferReporter.reportSnifferData(sniffer)
    }
  }

  @SuppressLint("CheckResult")
  private fun fetchLocation() {
    Metrics.getInstance().setPage("FetchLocation+")
    val startLocation = System.currentTimeMillis()
    NetworkLogger.log("launch--------Splash newSplashLoad Start", 3)
    // Success and error run the same logging and then startNext, so a failed location never blocks
    // the launch.
    requestLocation().map { it to (it == LocationServices.defaultLocation) }
            .subscribe(
                    {
                      NetworkLogger.log("launch--------Splash newSplashLoad End Success", 3)
                      val duringFetchLocation = millisSince(startLocation)
                      Metrics.getInstance().setPage("FetchLocation-")
                      BabelEventLogger.logInfo("zallerex_common_busniness", "", mapOf(
                              "zallerex_business_type" to "consume_time",
                              "zallerex_action_name" to "zallerex_fetch_location",
                              "zallerex_scan_opra_during_time" to duringFetchLocation
                      ))
                      startNext()
                    }, {
              NetworkLogger.log("launch--------Splash newSplashLoad End Error", 3)
              val duringFetchLocation = millisSince(startLocation)
              Metrics.getInstance().setPage("FetchLocation-")
              BabelEventLogger.logInfo("zallerex_common_busniness","",mapOf(
                      "zallerex_business_type" to "consume_time",
                      "zallerex_action_name" to "zallerex_fetch_location",
                      "zallerex_scan_opra_during_time" to duringFetchLocation
              ))
              startNext()
            })
  }

  /**
   * A location equal to LocationServices.defaultLocation is treated as no real fix, so the booting
   * step is tracked only for a real location.
   */
  private fun requestLocation(): Single<Location> = LocationServices.locationProvider.observeLocation()
          .doOnSuccess {
            if (it != LocationServices.defaultLocation) {
              EventReporter.trackAction("FINISH_APP_BOOTING_STEP", entityName = "LOCATE", pageName = FrontEnd.PageName.LOADING_PAGE)
            }
          }
}
