/*
 * Shows a splash ad at launch and then hands off to the next screen through startNext. A subclass
 * calls initAdView with a ViewStub, which builds an AdSplash driven by the splashView callbacks.
 * It then calls loadAdSplash, which collects location, user agent, hashed device ids and network
 * info and posts the request once the root layout is measured. AdSplash calls back into splashView
 * to log the request and response, to show the ad (inflating the stub and loading the image with
 * Glide), to tick the skip countdown and to end the splash. Clicks are routed by ad kind. Opening
 * a landing page clears skippable, so only its activity result ends the splash.
 */
package com.zallerex.mobikeapp.splash

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.dianping.networklog.NetworkLogger
import com.meituan.metrics.Metrics
import com.zallerex.android.app.AppContext
import com.zallerex.common.proto.FrontEnd.ActionType
import com.zallerex.common.proto.FrontEnd.BizType
import com.zallerex.common.proto.FrontEnd.EntityType
import com.zallerex.common.proto.FrontEnd.PageName
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.adx.inMobiApi
import com.zallerex.mobikeapp.event.BabelEventLogger
import com.zallerex.mobikeapp.event.sendPageBrowse
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.model.utils.LocaleHelper
import com.zallerex.mobikeapp.model.utils.MD5Util
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.mobikeapp.util.NetworkUtils
import com.zallerex.mobikeapp.util.ShaHexUtil
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.data.SplashReason
import com.zallerex.modeladx.engine.AdSplash
import com.zallerex.modeladx.engine.imageUrl
import com.zallerex.modeladx.engine.isDsp
import com.zallerex.modeladx.engine.isGDT
import com.zallerex.modeladx.engine.isThirdAd
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.JsonParameter
import com.zallerex.utils.DeviceIdSource
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import io.reactivex.functions.Consumer
import zallerex.android.common.services.ServiceLocator
import org.json.JSONObject
import timber.log.Timber
import java.net.URISyntaxException

/**
 * Subclasses must call initAdView before loadAdSplash, because loadAdSplash returns false while
 * adSplash is still null.
 */
@SuppressLint("Registered")
open class SplashAdActivity : SplashActivityBase() {

  /**
   * Stays null until initAdView runs.
   */
  private var adSplash: AdSplash? = null
  /**
   * Set only when the ad layout is inflated, so showCountdown returns early before then.
   */
  private var jumpAdText: TextView? = null

  /**
   * Assigned in initAdView; showSplashAd reads it, so reaching showSplashAd earlier would throw
   * UninitializedPropertyAccessException.
   */
  private lateinit var adViewStub: ViewStub
  /**
   * Set when the request is sent; showSplash and hideSplash log the milliseconds elapsed since
   * then.
   */
  private var startTime = 0L

  /**
   * Set in showSplash before the image loads, so it is true even when the image later fails;
   * adLoadError records that failure.
   */
  protected var adDisplayed = false
  protected var adLoadError = false

  /**
   * Filled in loadAdSplash and passed to reportAdEvent; it is still empty if tracking runs before
   * then.
   */
  private var userAgent = ""
  /**
   * Cleared by openWebPage so that hideSplash does not move on while a landing page is open.
   */
  private var skippable = true
  /**
   * -1 means no countdown is running. It becomes whole seconds once the image is ready, and
   * showCountdown ignores ticks until then.
   */
  private var remainingSeconds: Int = -1

  /**
   * Touch position and drawable size kept as strings, because they are substituted straight into
   * GDT click-tracking URLs; they stay "0.0" until set.
   */
  private var touchX = "0.0"
  private var touchY = "0.0"
  private var adWidth = "0.0"
  private var adHeight = "0.0"

  //广告类型 jpg or gif
  protected var mediaType = "jpg"

  companion object {

    /**
     * Request code that onActivityResult matches to end the splash after the landing page returns.
     */
    private const val REQUEST_OPEN_OUTER_PAGE = 1105

  }

  /**
   * Stores the stub for showSplashAd and builds AdSplash from this activity's lifecycle and the
   * splashView callbacks.
   */
  protected fun initAdView(adView: ViewStub) {
    adViewStub = adView
    val lifecycle = lifecycle
    adSplash = AdSplash(this, lifecycle, splashView)
  }

  /**
   * Lazy, so it is first built when initAdView passes it to AdSplash; every callback AdSplash
   * makes lands in this object.
   */
  private val splashView by lazy {
    object : AdSplash.SplashView {
      /**
       * Posts to the root layout so its width and height are read after layout, giving a size such
       * as "1080X1920". Exceptions from loadSplash are caught, so the closing setPage marker still
       * runs.
       */
      override fun sendRequest(dsp: String) {
        Metrics.getInstance().setPage("AdRequest+")
        startTime = System.currentTimeMillis()
        Timber.d("获取广告  old时机  " + findViewById<LinearLayout>(R.id.ll_ad_root))
        findViewById<LinearLayout>(R.id.ll_ad_root)!!.post {
          val size = "${findViewById<LinearLayout>(R.id.ll_ad_root)!!.width}X${findViewById<LinearLayout>(R.id.ll_ad_root)!!.height}"
          Timber.d("获取广告  现在时机 $size")

          try {
            SplashAdLoader.instance.loadSplash(dsp, size)
          } catch (e: Exception) {

          }
          Metrics.getInstance().setPage("AdRequest-")
        }
      }

      override fun showFallback(entityStatus: String, isAppDsp: Boolean) {
        AdxTracker.reportExperimentGroup(entityStatus, isAppDsp)
      }

      //开始上报ADX
      override fun onRequestStart() {
        AdxTracker.reportAdxSpotAction(Placement.Splash, null, ActionType.REQUEST, PageName.START_UP_PAGE, EntityType.POP_WINDOW, BizType.ZALLEREX_APP)
        val userId = ServiceLocator.provider.get().account().userId()
        val events = hashMapOf("action_type" to "REQUEST",
            "biz_type" to BusinessType.Zallerex.label,
            "spot_id" to Placement.Splash.code.toString(),
            "userid" to (if (userId.isEmpty()) "-1" else userId))
        writeModelView("b_mobaidanche_ALL_CHANNEL_REQUEST_mv", "c_mobaidanche_MAIN_PAGE", events)

      }

      /**
       * Logs how long the request took, measured from startTime, and then starts showing the ad.
       */
      override fun showSplash(adxInfo: AdxInfo) {

        adDisplayed = true

        NetworkLogger.log("launch--------Splash showSplash  Start", 3)

        BabelEventLogger.logInfo("zallerex_common_busniness", "", mapOf("zallerex_business_type" to "consume_time",
            "zallerex_action_name" to "zallerex_ad_request",
            "zallerex_scan_opra_during_time" to System.currentTimeMillis() - startTime))
        Timber.d("show splash: %s", adxInfo)
        Metrics.getInstance().setPage("AdShow+")
        showSplashAd(adxInfo)
        Metrics.getInstance().setPage("AdShow-")

        NetworkLogger.log("launch--------Splash showSplash  Start", 3)
      }

      //返回Response
      override fun updateInfo(info: AdxInfo?) {
        val userId = ServiceLocator.provider.get().account().userId()
        val events = hashMapOf("action_type" to "RESPONSE",
            "biz_type" to BusinessType.Zallerex.label,
            "spot_id" to Placement.Splash.code.toString(),
            "userid" to (if (userId.isEmpty()) "-1" else userId),
            "material_id" to (info?.recordInfo?.eventId?.toString() ?: "none"))
        writeModelView("b_mobaidanche_CHANNLE_RESPONSE_mv", "c_mobaidanche_MAIN_PAGE", events)
      }

      /**
       * Ends the splash only while skippable is true; after a landing page opens, onActivityResult
       * ends it instead.
       */
      override fun hideSplash() {

        Metrics.getInstance().setPage("AdClose+")

        BabelEventLogger.logInfo("zallerex_common_busniness", "", mapOf("zallerex_business_type" to "consume_time",
            "zallerex_action_name" to "zallerex_ad_show",
            "zallerex_scan_opra_during_time" to System.currentTimeMillis() - startTime))

        if (skippable) {
          finishSplash()
        }
      }

      /**
       * Ignores remainTime and counts its own ticks. With remainingSeconds at 3, successive ticks
       * show 3, 2 and 1; after that remainingSeconds is 0 and further ticks change nothing.
       */
      override fun showCountdown(remainTime: Long) {
        if (jumpAdText == null) return
        if (remainingSeconds > 0) {
          val last = remainingSeconds--
          Timber.d("ad remains:%s", last)
          if (last > 0) {
            jumpAdText?.text = String.format(getString(R.string.zallerex_jump_screen_ad), last)
          } else {
            jumpAdText?.visibility = View.GONE
          }
        }
      }
    }
  }

  /**
   * Resets the countdown to -1 so no tick updates the text until the new image is ready; an empty
   * image URL ends the splash at once.
   */
  private fun showSplashAd(info: AdxInfo) {
    NetworkLogger.log("launch--------Splash showSplashAd Start" + info.imageUrl(), 3)


    val url = info.imageUrl()
    remainingSeconds = -1
    if (TextUtils.isEmpty(url)) {
      //result ok, but image is null
      finishSplash()
      return
    }
    // A ViewStub loses its parent once inflated, so a repeated call returns here instead of
    // inflating twice.
    adViewStub.parent ?: return
    // Exposure tracking: DSP URLs get $TS replaced with the current millisecond time and are
    // reported as type 0. Other third-party URLs are reported unchanged as type 1. The app's own
    // ads go through AdxTracker as OPEN_PAGE.
    if (info.isThirdAd()) {
      if (info.isDsp()) {
        for (url in info.ads.eventTrackingExposure) {
          var exposureUrl = url
          if (exposureUrl.contains("\$TS")) {
            exposureUrl = exposureUrl.replace("\$TS", System.currentTimeMillis().toString())
          }

          try {
            SplashAdLoader.instance.reportAdEvent(0, exposureUrl, userAgent)
          } catch (e: Exception) {
          }

        }
      } else {
        for (url in info.ads.eventTrackingExposure) {
          try {
            SplashAdLoader.instance.reportAdEvent(1, url, userAgent)
          } catch (e: Exception) {

          }
        }
      }
    } else {
      AdxTracker.reportAdxSpotAction(Placement.Splash, info, ActionType.OPEN_PAGE, PageName.START_UP_PAGE, EntityType.POP_WINDOW, BizType.ZALLEREX_APP)
    }
    // Inflating replaces the stub with the ad layout; every view lookup below depends on it.
    val rootView = adViewStub.inflate()

    val imgScreenAd = rootView.findViewById<ImageView>(R.id.img_screen_ad)!!
    val gdtTagImage = rootView.findViewById<TextView>(R.id.tv_ad_hint)!!
    jumpAdText = rootView.findViewById<TextView>(R.id.txt_jump_ad)
    val jumpAdProgress = rootView.findViewById<ProgressBar>(R.id.jump_progress)!!
    // The skip button shows a progress bar in its place while the splash ends.
    jumpAdText?.setOnClickListener {
      jumpAdProgress.visibility = View.VISIBLE
      jumpAdText?.visibility = View.INVISIBLE
      finishSplash()
    }
    // Stays invisible until onResourceReady, so a failed load never shows a blank ad.
    imgScreenAd.visibility = View.INVISIBLE
    // Records the raw touch position for GDT URL substitution; returning false lets the click
    // listener still fire.
    imgScreenAd.setOnTouchListener { _, event ->
      touchX = event?.rawX.toString()
      touchY = event?.rawY.toString()
      false
    }
    // Clicks are handled in three ways: DSP ads, GDT ads, and the app's own ads.
    imgScreenAd.setOnClickListener {
      val url = info.ads.landingUrl
      val landingPage = info.ads.landingPage
      val isThirdAd = info.isDsp()
      // The deep link is used only when openExternal, isAllowDeeplink and a non-empty URL all hold
      // and the parsed intent resolves to an activity. Every other case, including a
      // URISyntaxException, opens the landing page.
      if (isThirdAd) {

        if (info.ads.openExternal && info.ads.isAllowDeeplink && url.isNotEmpty()) {
          try {
            val shouldOverrideUrlParsedIntent = Intent.parseUri(url, 0)
            val packageManager = this@SplashAdActivity.packageManager
            if (shouldOverrideUrlParsedIntent.resolveActivity(packageManager) != null) {
              shouldOverrideUrlParsedIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
              val intent = MainTabActivity.createIntent(url)
              startActivity(intent)
              finish()
            } else {
              openWebPage(info.title, landingPage)
            }
          } catch (e: URISyntaxException) {
            e.printStackTrace()
            openWebPage(info.title, landingPage)
          }

        } else {
          openWebPage(info.title, landingPage)
        }

        // Click tracking is sent after navigation, with $TS stamped the same way as for exposures.
        for (clickUrl in info.ads.eventTrackingClick) {
          var url = clickUrl
          if (url.contains("\$TS")) {
            url = url.replace("\$TS", System.currentTimeMillis().toString())
          }
          try {
            SplashAdLoader.instance.reportAdEvent(0, url, userAgent)
          } catch (e: Exception) {

          }
        }
      } else if (info.isGDT()) {
        val clickUrls = info.ads.eventTrackingClick
        var landingOpened = false

        for (clickUrl in clickUrls) {
          val real_url = clickUrl.replace("__WIDTH__", adWidth).replace("__HEIGHT__", adHeight).replace("__DOWN_X__", touchX).replace("__DOWN_Y__", touchY).replace("__UP_X__", touchX).replace("__UP_Y__", touchY)
          // For app ads, each URL is fetched and the JSON "data" object supplies clickid and
          // dstlink. landingOpened makes sure only the first successful response opens dstlink and
          // sends the down reports, with __ACTION_ID__ set to "5".
          if (info.ads.isApp) {

            inMobiApi.fetch(real_url).subscribe(Consumer<Any> {
              try {
                val jsonObject = JSONObject(it as String)
                val data = jsonObject.getJSONObject("data")
                val clickId = data.getString("clickid")
                val dstlink = data.getString("dstlink")
                if (landingOpened) return@Consumer
                landingOpened = true
                openWebPage("", dstlink)
                for (downUrl in info.ads.eventTrackingDown) {
                  var reportUrl = downUrl.replace("__ACTION_ID__", 5.toString())
                  reportUrl = reportUrl.replace("__CLICK_ID__", clickId)
                  try {
                    SplashAdLoader.instance.reportAdEvent(1, reportUrl, userAgent)
                  } catch (e: Exception) {
                  }
                }
              } catch (e: Exception) {
                Timber.e(e)
              }
            }, Consumer<Throwable> { Timber.e(it) })
          } else {
            if (landingOpened) {
              // The landing page was already opened for an earlier tracking URL.
            } else if (info.ads.openExternal && info.ads.isAllowDeeplink && url.isNotEmpty()) {
              try {
                val shouldOverrideUrlParsedIntent = Intent.parseUri(url, 0)
                val packageManager = this@SplashAdActivity.packageManager
                if (shouldOverrideUrlParsedIntent.resolveActivity(packageManager) != null) {
                  shouldOverrideUrlParsedIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                  val intent = MainTabActivity.createIntent(url)
                  startActivity(intent)
                  finish()
                } else {
                  openWebPage(info.title, landingPage)
                }
              } catch (e: URISyntaxException) {
                e.printStackTrace()
                openWebPage(info.title, landingPage)
              }

            } else {
              openWebPage(info.title, landingPage)
            }
            // Set even when openWebPage rejected the URL, so the later tracking URLs in the loop
            // only report.
            landingOpened = true
            try {
              SplashAdLoader.instance.reportAdEvent(1, real_url, null)
            } catch (e: Exception) {

            }
          }
        }

      } else {
        AdxTracker.reportAdxSpotAction(Placement.Splash, info, ActionType.CLICK, PageName.START_UP_PAGE, EntityType.POP_WINDOW, BizType.ZALLEREX_APP)

        val eventId = info.recordInfo.eventId
        val userId = ServiceLocator.provider.get().account().userId()
        val events = hashMapOf("action_type" to "CLICK",
            "biz_type" to BusinessType.Zallerex.label,
            "entity_status" to mediaType,
            "material_id" to if (eventId == 0L) "none" else eventId.toString(),
            "userid" to (if (userId.isEmpty()) "-1" else userId))
        writeModelClick("b_mobaidanche_START_UP_PAGE_CLICK_mc", "c_mobaidanche_START_UP_PAGE", events)

        openWebPage(info.title, info.link)
      }
    }

    // Uses the application context, so the load is not bound to this activity, which is why
    // onResourceReady checks the lifecycle itself.
    NetworkLogger.log("launch--------Splash loadImage Start$url", 3)

    Glide.with(AppContext.getInstance().applicationContext)
        .load(url)
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .listener(object : RequestListener<String, GlideDrawable> {
          override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
            adLoadError = true
            NetworkLogger.log("launch--------Splash  loadImage onException", 3)
            //展示开屏广告失败实验
            AdxTracker.reportExperimentGroup(SplashReason.reason, ExpFeatures.isSplashRequestDSP)

            // Returning false lets Glide continue its normal handling. The image stays invisible
            // and no countdown starts, so nothing here ends the splash.
            return false
          }

          override fun onResourceReady(drawable: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            adLoadError = false
            NetworkLogger.log("launch--------Splash loadImage onResourceReady", 3)

            // A state below CREATED means the activity is destroyed, so its views are left alone.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
              return false
            }

            // If drawable is null, these become the string "null".
            adWidth = drawable?.intrinsicWidth.toString()
            adHeight = drawable?.intrinsicHeight.toString()


            // DSP ads show the text hint in the inflated layout; GDT ads show a separate view
            // looked up on the activity.
            if (info.isDsp()) {
              gdtTagImage.visibility = View.VISIBLE
            } else if (info.isGDT()) {
              findViewById<ImageView>(R.id.tv_ad_gdt)!!.visibility = View.VISIBLE
            }
            imgScreenAd.visibility = View.VISIBLE
            jumpAdText?.visibility = View.VISIBLE

            // Defaults to 3000 ms when adSplash is null; integer division gives whole seconds,
            // e.g. 4500 ms gives 4.
            val duration = adSplash?.splashDuration(drawable) ?: 3000L
            remainingSeconds = duration.toInt() / 1000

            // Tells AdSplash the ad is on screen and for how long.
            adSplash?.onSplashShown(info, duration)

            mediaType = if (drawable is GifDrawable) "gif" else "jpg"
            val eventId = info.recordInfo.eventId
            val userId = ServiceLocator.provider.get().account().userId()
            val events = hashMapOf("action_type" to "OPEN_PAGE",
                "biz_type" to BusinessType.Zallerex.label,
                "entity_status" to mediaType,
                "material_id" to if (eventId == 0L) "none" else eventId.toString(),
                "userid" to (if (userId.isEmpty()) "-1" else userId))
            writeModelView("b_mobaidanche_START_UP_PAGE_OPEN_mv", "c_mobaidanche_START_UP_PAGE", events)

            // False keeps Glide's default behaviour of setting the drawable on the target.
            return false
          }
        })
        .into(GlideDrawableImageViewTarget(imgScreenAd))
  }

  /**
   * An invalid URL does nothing and leaves skippable unchanged; a valid one blocks hideSplash and
   * waits for REQUEST_OPEN_OUTER_PAGE.
   */
  private fun openWebPage(title: String, landingPage: String) {
    if (URLUtil.isValidUrl(landingPage)) {
      skippable = false
      startActivityForResult(BaseWebViewActivity.createIntent(title, landingPage),
          REQUEST_OPEN_OUTER_PAGE)
    }
  }

  /**
   * Returns false when there is no AdSplash or the API level is below 18; true means only that the
   * request was posted, not that an ad loaded.
   */
  protected fun loadAdSplash(): Boolean {
    NetworkLogger.log("launch--------Splash loadAdSplash Start", 3)
    if (adSplash == null || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
      NetworkLogger.log("launch--------Splash loadAdSplash end", 3)
      return false
    }
    // The stream may hold no value yet, which leaves both coordinates at 0.0 and triggers the
    // default location below.
    val lastLocation = LocationServices.locationProvider.locationStream.getValue()
    var latitude = 0.0
    var longitude = 0.0
    if (lastLocation != null) {
      latitude = lastLocation.latitude
      longitude = lastLocation.longitude
    }

    // fall back to the default location when either coordinate is missing
    if (latitude == 0.0 || longitude == 0.0) {
      latitude = LocationServices.defaultLocation.latitude
      longitude = LocationServices.defaultLocation.longitude
    }


    // API 17 and above read the default user agent; older versions, or any exception, read it from
    // a throwaway WebView.
    userAgent = try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        WebSettings.getDefaultUserAgent(this)
      } else {
        val webview = WebView(this)
        webview.settings.userAgentString
      }
    } catch (e: Exception) {
      e.printStackTrace()
      val webview = WebView(this)
      webview.settings.userAgentString
    }
    Timber.e(userAgent)

    // The android id is hashed and lowercased with the current locale before it goes into the
    // request.
    val androidId = DeviceIdSource.getAndroidIdFromApp()
    val idMD5 = MD5Util.GetMD5Code(androidId).toLowerCase(LocaleHelper.instance.currentLocale())
    val idSHA1 = ShaHexUtil.sha1Hex(androidId).toLowerCase(LocaleHelper.instance.currentLocale())
    val openUDIDMD5 = MD5Util.GetMD5Code(androidId).toLowerCase(LocaleHelper.instance.currentLocale())
    val openUDIDSHA1 = ShaHexUtil.sha1Hex(androidId).toLowerCase(LocaleHelper.instance.currentLocale())
    val networkName = NetworkUtils.getNetworkName(this)
    val networkCode = NetworkUtils.getNetworkCode(this)

    // Posted so the root layout's measured width and height can go into the parameters and the
    // size string.
    findViewById<LinearLayout>(R.id.ll_ad_root)!!.post {
      val start = System.currentTimeMillis()
      val expGroup = ExpFeatures.isSplashRequestDSP
      val params = JsonParameter(
          expGroup,
          androidId,
          latitude,
          longitude,
          userAgent,
          idSHA1,
          idMD5,
          openUDIDSHA1,
          openUDIDMD5,
          networkName,
          networkCode,
          findViewById<LinearLayout>(R.id.ll_ad_root)!!.width.toString(),
          findViewById<LinearLayout>(R.id.ll_ad_root)!!.height.toString())

      Timber.d("time------exp---" + (System.currentTimeMillis() - start))
      val size = "${findViewById<LinearLayout>(R.id.ll_ad_root)!!.width}X${findViewById<LinearLayout>(R.id.ll_ad_root)!!.height}"
      adSplash?.loadSplash(params, size)
    }



    NetworkLogger.log("launch--------Splash loadAdSplash end", 3)
    return true
  }

  /**
   * The lifecycle overrides only call super and write a launch log line.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    NetworkLogger.log("launch--------Splash onCreate", 3)
  }

  override fun onStart() {
    super.onStart()
    NetworkLogger.log("launch--------Splash onStart", 3)
  }

  override fun onResume() {
    super.onResume()
    NetworkLogger.log("launch--------Splash onResume", 3)

  }

  override fun onRestart() {
    super.onRestart()
    NetworkLogger.log("launch--------Splash onRestart", 3)
  }

  override fun onPause() {
    super.onPause()
    NetworkLogger.log("launch--------Splash onPause", 3)
  }

  override fun onStop() {
    super.onStop()
    NetworkLogger.log("launch--------Splash onStop", 3)
  }

  override fun onDestroy() {
    super.onDestroy()
    NetworkLogger.log("launch--------Splash onDestroy", 3)
  }


  /**
   * Logs the start-up page browse, then lets the base class start the next screen.
   */
  protected fun finishSplash() {
    sendPageBrowse(PageName.START_UP_PAGE)
    super.startNext()
  }

  /**
   * Any result code from the landing page ends the splash; other request codes go to the base
   * class.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == REQUEST_OPEN_OUTER_PAGE) {
      Timber.d("jand:onActivityResult")
      finishSplash()
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  /**
   * Page id for this activity; the same value is used as the START_UP_PAGE id in the event logs
   * above.
   */
  override val cid: String?
    get() = "c_mobaidanche_START_UP_PAGE"
}
