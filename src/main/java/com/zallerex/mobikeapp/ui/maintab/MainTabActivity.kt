/*
 * Hosts the main screen: a drawer, a map group and a tab bar over a view pager whose pages are
 * ride types, taken from the launch config or a default list. Startup runs as a chain. onCreate
 * attaches the map and checks the privacy agreement, which leads to the location permission
 * callbacks and then checkLocationAndSwitch. Only when that chain ends does afterCreate set up the
 * pager, riding subscriptions, location tracking and intent handling. Tab changes flow through
 * tabSelectedListener into currentTripType and tabEmitter, which feeds the debounced push popup
 * pipeline in subscribeAppPush. Unlock events and deep links switch tabs by looking up a ride
 * type's position in pagerAdapter.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.meituan.android.uptodate.model.VersionInfo
import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.app.doOnCreate
import com.zallerex.android.app.MessageAction
import com.zallerex.android.appContext
import com.zallerex.android.app.isDebugMode
import com.zallerex.android.appResources
import com.zallerex.android.appSharedPreferences
import com.zallerex.android.backgroundColor
import com.zallerex.android.density
import com.zallerex.android.forEachChild
import com.zallerex.android.graphics.ColorUtils
import com.zallerex.android.internalSharedPreferences
import com.zallerex.android.lazyNoSync
import com.zallerex.android.os.MainThread
import com.zallerex.android.screenWidth
import com.zallerex.blesdk.BlueToothAdaptive
import com.zallerex.common.businessBean
import com.zallerex.common.extentions.isNotificationEnabled
import com.zallerex.common.extentions.toAppInfo
import com.zallerex.common.model.asynchttp.AsyncHttpCallback
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.extensions.isLocationEnable
import com.zallerex.common.util.extensions.isLocationOpen
import com.zallerex.common.util.extensions.startGpsSettingsActivity
import com.zallerex.infrastructure.basic.TabLayout
import com.zallerex.infrastructure.basic.animation.tagAndStart
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.LocationServices.locationProvider
import com.zallerex.infrastructure.map.fragment.HasMapPresenter
import com.zallerex.infrastructure.map.mid.MapOverlayController
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.pay.I18nMembershipSelectActivity
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.api.ebikeRidingApi
import com.zallerex.mobikeapp.api.escooterRidingApi
import com.zallerex.mobikeapp.api.isFresh
import com.zallerex.mobikeapp.app.AppEnvironment
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.app.theme.ZallerexThemeActivity
import com.zallerex.mobikeapp.bridge.porthandler.OpenQr2UnlockHandler
import com.zallerex.mobikeapp.car.IndexCallback
import com.zallerex.view.NoScrollViewPager
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.PushInfo
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.data.TabItem
import com.zallerex.mobikeapp.databinding.MainDrawerBinding
import com.zallerex.mobikeapp.dialog.DialogShower
import com.zallerex.mobikeapp.ebike.EBikeFragment
import com.zallerex.mobikeapp.event.EventTracker
import com.zallerex.mobikeapp.exp.Experiments
import com.zallerex.mobikeapp.linkdispatch.LinkDispatcher
import com.zallerex.mobikeapp.locationtrack.TrackIntentService
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi
import com.zallerex.mobikeapp.passport.activity.I18nYandexDenyDlg
import com.zallerex.mobikeapp.ui.MapGroupView
import com.zallerex.mobikeapp.ui.RideLocationRecorder
import com.zallerex.mobikeapp.ui.RideResultPresenter
import com.zallerex.mobikeapp.ui.bikecommon.NfcSupportChecker
import com.zallerex.mobikeapp.ui.home.HomeFragment
import com.zallerex.mobikeapp.ui.nfc.NfcLinkHandler
import com.zallerex.mobikeapp.ui.operationdialog.showPushPopup
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.mobikeapp.ui.tos.TosDialogFragment
import com.zallerex.mobikeapp.update.ui.UpdateCallback
import com.zallerex.mobikeapp.update.ui.UpdateParams
import com.zallerex.mobikeapp.util.I18nTrialInfoSync
import com.zallerex.mobikeapp.util.UrlHelper
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.mobikeapp.web.PrivacyAgreementDialog
import com.zallerex.modeladx.engine.AdxEngine
import com.zallerex.modeladx.engine.MessageReadStore
import com.zallerex.push.PushApiProvider
import com.zallerex.rxjava.InternalSpHolder
import com.zallerex.rxjava.DeferredSingle
import com.zallerex.rxjava.observeMain
import com.zallerex.theme.ThemeColors
import com.zallerex.utils.isBleEnabled
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import zallerex.android.common.services.ServiceLocator
import zallerex.android.mustang.domain.MustangDomain
import timber.log.Timber

/**
 * Acts as the IndexCallback that moves the pager. It is also the terms dialog listener and popup
 * view that route terms results to mustangDomain, and the SplashConfigProvider through
 * currentConfig.
 */
class MainTabActivity : ZallerexActivity(false), IndexCallback, LifecycleHost, SplashConfigProvider,
    TosDialogFragment.DismissListener, TosPopupView {
  /**
   * Request codes for startActivityForResult. onActivityResult tells the terms screen from the QR
   * scanner by these two values, so they must stay distinct.
   */
  internal val TERMS_REQUEST_CODE = 1000
  internal val SCAN_REQUEST_CODE = 1001
  /**
   * Cleared the first time subscribeAppPush fetches push info, so onResume re-sends the current
   * tab only until one push lookup has run.
   */
  private var emitOnResume = true
  /**
   * Ride type of the tab last chosen in the tab bar. The push pipeline only shows a popup whose
   * tab equals this value.
   */
  private var currentTripType = RideTabs.BIKE
  /**
   * Set from the pager's page-change callback, apart from currentTripType, which follows the tab
   * bar listener.
   */
  private var selectedTripType = RideTabs.BIKE
  /**
   * Captured when subscribeAppPush is subscribed. It is null before afterCreate runs, so the ?.
   * calls that feed it do nothing until then.
   */
  private var tabEmitter: ObservableEmitter<Int>? = null
  private var actionBar: android.support.v7.app.ActionBar? = null
  private var updateLogic: UpdateCallback? = null
  /**
   * Set when the user is sent to the system location settings. onRestart then re-reads the switch
   * once and resolves gpsSwitchSingle.
   */
  private var restartRefresh = false
  /**
   * Saved state from onCreate, reused by onAttachedToWindow and by afterCreate once the location
   * chain completes. A restored activity therefore skips first-launch intent handling.
   */
  private var savedState: Bundle? = null
  /**
   * Cleared whenever showTosDialog shows the terms dialog. onDismiss only declines the terms
   * through mustangDomain while this is true.
   */
  internal var locationServiceOpened = false
  internal lateinit var drawerLogic: HomeDrawerLogic
  private var cityCode: String? = null
  private lateinit var ui: MainDrawerBinding
  /**
   * Result of the location-services dialog. It emits false on cancel or, after the return from
   * settings, the current switch state. requestLocationSwitchSingle hands out its single so the
   * chain waits for that value.
   */
  private val gpsSwitchSingle by lazy { DeferredSingle<Boolean>() }
  /**
   * Created on first use. mustangDomain is built from it together with the activity lifecycle, and
   * both the accept and decline paths for the terms go through that domain.
   */
  private val mustangView by lazyNoSync { RoamingCallbackFactory(this)() }
  private val mustangDomain by lazyNoSync { MustangDomain(lifecycle, mustangView) }
  /**
   * Holds the current tab list. Every tab lookup here maps a ride type to a pager position with
   * indexOfTripType, which gives -1 when that type is not among the tabs.
   */
  private val pagerAdapter by lazyNoSync { MainNewTabPagerAdapter(supportFragmentManager) }
  /**
   * Looks up the page for RideTabs.BIKE through getFragmentAtIndex. It gives null when there is no
   * bike tab or that page is another kind of fragment, so callers use ?.
   */
  private val homeFragment: HomeFragment?
    get() {
      val index = pagerAdapter.indexOfTripType(RideTabs.BIKE)
      if (index > -1) {
        val fragment = ui.viewPager.getFragmentAtIndex(index)
        if (fragment !== null && fragment is HomeFragment) {
          return fragment
        }
      }
      return null
    }
  /**
   * Same lookup as homeFragment, for the e-bike tab.
   */
  private val eBikeFragment: EBikeFragment?
    get() {
      val index = pagerAdapter.indexOfTripType(RideTabs.E_BIKE)
      if (index > -1) {
        val fragment = ui.viewPager.getFragmentAtIndex(index)
        if (fragment !== null && fragment is EBikeFragment) {
          return fragment
        }
      }
      return null
    }

  /**
   * Builds the intents whose extras handleIntent reads back.
   */
  companion object IntentFactory {
    var isTabsReady = false
      private set

    /**
     * A null or empty scheme adds no extra, so handleIntent's deep-link-extra branch is skipped.
     * An MplInfo is stored as a serializable extra and later read back under "mpl".
     */
    fun createIntent(wechatScheme: String?, mpl: MplInfo? = null): Intent {
      return Intent(appContext, MainTabActivity::class.java).apply {
        wechatScheme?.let {
          if (it.isNotEmpty()) {
            putExtra("weChatDeepLink", it)
          }
        }
        mpl?.let { putExtra("mpl", it) }
      }
    }

    /**
     * Marks the intent ACTION_DEEP_LINK. handleIntent parses KEY_URL as an intent URI and starts
     * it only if it resolves to an exported activity.
     */
    fun createDeepLinkIntent(context: Activity, url: String): Intent {
      return Intent(context, MainTabActivity::class.java).apply {
        putExtra("KEY_ACTION", "ACTION_DEEP_LINK")
        putExtra("KEY_URL", url)
      }
    }
  }

  /**
   * Subscriptions made at construction. A fresh launch config replaces the tabs, using the default
   * tabs when the config carries none, and a successful unlock of each ride kind jumps to that
   * kind's tab.
   */
  init {
    doOnCreate {}
    beforeDestroy(api.lauchConfig.subscribe { config ->
      if (config.isFresh) {
        config.tabs?.let {
          populateTabs(RideTabs.localizeTabs(it))
        } ?: populateTabs(RideTabs.createDefaultTabs())
      }
    })

    beforeDestroy(api.riding.unlockSuccess().subscribe { unlockSuccess ->
      if (unlockSuccess) {
        selectBikeTab()
      }
    })

    beforeDestroy(ebikeRidingApi.unlockSuccess().subscribe { unlockSuccess ->
      if (unlockSuccess) {
        selectEBikeTab()
      }
    })
    beforeDestroy(escooterRidingApi.unlockSuccess().subscribe { unlockSuccess ->
      if (unlockSuccess) {
        selectEScooterTab()
      }
    })
  }

  /**
   * Called when the terms dialog closes without acceptance; only declines if the dialog was not
   * opened by showTosDialog since the flag was last set.
   */
  override fun onDismiss() {
    if (locationServiceOpened) {
      mustangDomain.declineTos()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    Timber.d("main onActivityResult")
    // An accepted terms page confirms the terms through mustangDomain; a cancelled one changes
    // nothing.
    if (requestCode == TERMS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      Timber.d("accept TermsOfService")
      mustangDomain.confirmTos()
    }
    if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      // The scanned text comes in as the scan link (home/scan, its text) that the main screen reads.
      NfcLinkHandler.extractUrl(Intent(Intent.ACTION_VIEW, Uri.parse("zallerex://home/scan").buildUpon()
          .appendQueryParameter("text", QRCodeScannerActivity.getQrCode(data)).build()))
    }
  }

  /**
   * The camera is granted for the scan button (PermissionsProvider.openQrScanner): the scanner opens
   * and hands its code back to onActivityResult.
   */
  override fun onCameraPermissionGot() {
    startActivityForResult(QRCodeScannerActivity.createIntent(this), SCAN_REQUEST_CODE)
  }

  /**
   * Receives a ride type, not a position. The type is mapped through pagerAdapter and ignored when
   * that type has no tab.
   */
  override fun onIndexChanged(index: Int) {
    val position = pagerAdapter.indexOfTripType(index)
    if (position > -1) {
      val viewPager = findViewById<NoScrollViewPager>(R.id.view_pager)
      viewPager.currentItem = position
    }
  }

  /**
   * Adds the layout-stable flag to whatever system UI flags are already set, then inflates the
   * binding. drawerLogic is created here, so anything using it must run after inflation.
   */
  override fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
    window.decorView.apply {
      systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    ui = DataBindingUtil.inflate(inflater, R.layout.main_tab_activity, container, false)
    drawerLogic = HomeDrawerLogic(this, ui.drawerLayout)
    return ui.getRoot()
  }

  /**
   * Replaces the stored intent so later reads of intent see the new one. It passes 2 as the push
   * action code, while afterCreate passes 1 on a fresh start.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
    handleIntent(intent, 2)
  }

  /**
   * Tries the intent's routes in order and stops at the first that takes it: ACTION_OPEN,
   * ACTION_DEEP_LINK, the deep-link extra for logged-in users, the data URI's path and tabId
   * query, the mpl extra, the scanner actions and finally NfcLinkHandler. A handled route returns
   * early, so later routes never see that intent. The action code is only passed on to the push
   * handler.
   */
  private fun handleIntent(intent: Intent?, action: Int) {
    intent?.let {
      val extraAction = intent.getStringExtra("KEY_ACTION")
      if (extraAction == "ACTION_OPEN") {
        val url = intent.getStringExtra("KEY_URL")
        val title = intent.getStringExtra("KEY_TITLE")
        // Falls through to the other routes when performAction does not take the URL.
        if (performAction(url, title)) {
          return
        }
      }

      if (extraAction == "ACTION_DEEP_LINK") {
        // The selector is cleared and the target must be exported before the parsed intent is
        // started in a new task. Any parse or start error is swallowed.
        try {
          val appIntent = Intent.parseUri(intent.getStringExtra("KEY_URL"), 0)
          appIntent.selector = null
          val activityInfo = appIntent.resolveActivityInfo(packageManager, 0)
          if (activityInfo != null && activityInfo.exported) {
            appIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(appIntent)
          }
        } catch (t: Exception) {
          // ignored
        }
      }
      val weChatDeepLink = intent.getStringExtra("weChatDeepLink")
      // Applies only to logged-in users. The link opens as a single-top VIEW intent and nothing
      // else in the intent is handled.
      if (weChatDeepLink != null && weChatDeepLink.isNotEmpty() && ServiceLocator.getInstance().account.isLoggedIn) {
        val byBikeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(weChatDeepLink))
        byBikeIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        ContextCompat.startActivity(this, byBikeIntent, null)
        return
      }
      // Paths match by prefix, so order matters. For "/homereport?a=1" the customer-service check
      // fails, and "/home" then matches and selects the bike tab for a logged-in user.
      intent.data?.let { uri ->
        if (uri.path != null) {
          // A /riding link refreshes the ride state only when the user is logged in, but it is
          // consumed either way.
          if (uri.path!!.startsWith("/riding")) {
            if (ServiceLocator.getInstance().account.isLoggedIn) {
              api.riding.refreshRideState()
            }
            return
          }

          if (uri.path!!.startsWith("/url")) {
            val deepLink = uri.getQueryParameter("url")
            startActivity(BaseWebViewActivity.createIntent("", deepLink).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
            return
          }

          if (uri.path!!.startsWith("/user") && ServiceLocator.getInstance().account.isLoggedIn) {
            // Posting with zero delay runs the drawer opening after the current main-thread
            // message finishes, not inside it.
            MainThread.postOnMainThreadDelayed({
              drawerLogic.setDrawerOpen(true, true)
            }, 0L)
            return
          }


          if (uri.path!!.startsWith("/homereport") && uri.query != null) {
            val query = uri.query
            // A plain substring test on the raw query. The parameter is then read as a ride-type
            // id and selected with isFromDeeplink set to true.
            if (query.contains("showCustomerServiceId")) {
              val tabId = uri.getQueryParameter("showCustomerServiceId")
              selectTabById(tabId, true)
              return
            }
          }

          if (uri.path!!.startsWith("/push")) {
            handlePushUri(uri, action)
            return
          }

          if (uri.path!!.startsWith("/home") && ServiceLocator.getInstance().account.isLoggedIn) {
            MainThread.postOnMainThreadDelayed({ selectBikeTab() }, 0L)
            return
          }
        }


        // Reached for links whose path is null or matched nothing. For example tabId=3 selects the
        // tab whose ride type is 3, without the deep-link drawer and refresh steps.
        if (uri.query != null) {
          val query = uri.query
          if (query.contains("tabId")) {
            val tabId = uri.getQueryParameter("tabId")
            selectTabById(tabId, false)
            return
          }
        }
      }
      //mpl
      try {
        // A non-MplInfo extra gives null through as?, and any exception while reading the extra is
        // swallowed.
        val mpl = intent.getSerializableExtra("mpl") as? MplInfo
        mpl?.let { info ->
          MainThread.postOnMainThreadDelayed({
            selectBikeTab()
            homeFragment?.handleMplAction(info)
          }, 0L)
        }
      } catch (ex: Exception) {
      }

      // The scanner action returns after opening the scanner. The NFC action falls through to
      // NfcLinkHandler after its check.
      when (intent.action) {
        OpenQr2UnlockHandler.ACTION_OPEN_SCANNER -> {
          val homeFragment = homeFragment
          selectBikeTab()
          homeFragment?.apply {
            openQrScanner()
          }
          return
        }

        OpenQr2UnlockHandler.ACTION_OPEN_NFC_SCANNER -> {
          selectBikeTab()
          val homeFragment = homeFragment
          // The scanner opens only when the NFC support check passes and the bike page exists.
          if (NfcSupportChecker(activity).check() && homeFragment != null) {
            homeFragment.openQrScanner()
          }
        }
      }
      // Every intent that reaches this point, including one no earlier route matched, goes to
      // NfcLinkHandler.
      NfcLinkHandler.extractUrl(intent)
    }
  }

  private fun handlePushUri(uri: Uri, action: Int) {
    // The action code from handleIntent is supplied to the push handler through the lambda.
    PushApiProvider.push().handleUriPush(uri) { action }
  }

  override fun onRestart() {
    super.onRestart()
    // Only the return from the location settings screen sets restartRefresh, so ordinary restarts
    // leave gpsSwitchSingle alone. The flag is cleared before emitting, so it fires once.
    if (restartRefresh) {
      restartRefresh = false
      gpsSwitchSingle.emit(isLocationEnable())
    }
  }

  /**
   * Jumps without animation and does nothing when the current tabs have no bike entry. The e-bike
   * and e-scooter variants below follow the same pattern.
   */
  private fun selectBikeTab() {
    val index = pagerAdapter.indexOfTripType(RideTabs.BIKE)
    if (index >= 0) {
      ui.viewPager.setCurrentItem(index, false)
    }
  }

  private fun selectEBikeTab() {
    val index = pagerAdapter.indexOfTripType(RideTabs.E_BIKE)
    if (index >= 0) {
      ui.viewPager.setCurrentItem(index, false)
    }
  }

  private fun selectEScooterTab() {
    val index = pagerAdapter.indexOfTripType(RideTabs.E_SCOOTER)
    if (index >= 0) {
      ui.viewPager.setCurrentItem(index, false)
    }
  }

  /**
   * A null id does nothing. The id is read with Integer.parseInt and matched as a ride type, and
   * the pager is only moved when it is not already on that page.
   */
  private fun selectTabById(tabId: String?, isFromDeeplink: Boolean) {
    tabId ?: return
    val index = pagerAdapter.indexOfTripType(Integer.parseInt(tabId))
    if (index > -1) {
      if (ui.viewPager.currentItem != index) {
        ui.viewPager.currentItem = index
      }
      // From a /homereport link, a logged-in user also gets the drawer closed and the bike or
      // e-bike page refreshed. Other tab types are only selected.
      if (isFromDeeplink) {
        val account = ServiceLocator.getInstance().account
        if (account.isLoggedIn) {
          MainThread.postOnMainThreadDelayed({
            drawerLogic.setDrawerOpen(false, false)
          }, 0L)
          if (Integer.parseInt(tabId) == RideTabs.BIKE)
            homeFragment?.onRefresh()
          else if (Integer.parseInt(tabId) == RideTabs.E_BIKE)
            eBikeFragment?.onRefresh()
        }
      }
    }
  }

  /**
   * Runs only after the location chain in checkLocationAndSwitch ends, on success or error. With
   * saved state, intent handling and the notification prompt are skipped, so a recreated activity
   * does not re-run its launch intent.
   */
  private fun afterCreate(savedInstanceState: Bundle?) {
    Timber.e("afterCreate")
    initStartupDialogs()
    setupViewPager()
    subscribeRidingEvents()
    fetchAccountLocation()
    trackBootEvents()
    if (savedInstanceState == null) {
      handleIntent(intent, 1)
      checkNotificationPermissionDialog()
    }
  }

  /**
   * Records the Bluetooth state the main page started with, next to the two boot-step timings.
   */
  private fun trackBootEvents() {
    EventTracker.trackLongConsume("FINISH_APP_BOOTING_STEP", button = "SHOW_MAP",
        pageName = FrontEnd.PageName.MAIN_PAGE)
    EventTracker.trackLongConsume("SCAN_CLICKABLE", button = "SHOW_SCAN", pageName = FrontEnd.PageName.MAIN_PAGE)
    EventTracker.trackUnsafely(if (isBleEnabled(this)) "BLUETOOTH_ON" else "BLUETOOTH_OFF",
        FrontEnd.ActionType.REQUEST, FrontEnd.EntityType.OTHER_ENTITY_TYPE, FrontEnd.PageName.MAIN_PAGE,
        FrontEnd.PageType.FULL_PAGE)
  }

  /**
   * Ride results from bike and e-bike riding are shown through displayWhileStarted. Any login
   * change refreshes the drawer. A login also resets AdxEngine, refetches red points and reloads
   * the launch config for the current location.
   */
  private fun subscribeRidingEvents() {

    beforeDestroy(displayWhileStarted(api.riding.rideResult)
        .subscribe {
          RideResultPresenter.showRideResult(this)
        })

    beforeDestroy(displayWhileStarted(ebikeRidingApi.rideResult)
        .subscribe {
          RideResultPresenter.showRideResult(this)
        })

    beforeDestroy(api.login.loggedInObservable.subscribe { login ->
      drawerLogic.refreshDrawer()
      if (login) {
        AdxEngine.get().reset()
        MessageReadStore.getInstance().fetchRedPoints()
        api.redDot.reload()
        api.lauchConfig.refresh(currentLocation())
      }
    })

    // Subscribing here creates tabEmitter, so tab changes feed push lookups only after
    // afterCreate.
    beforeDestroy(subscribeAppPush())
  }

  private fun setupViewPager() {
    // The adapter and tab operations are attached before loadTabsFromConfig runs, so populateTabs
    // finds the pager ready.
    ui.viewPager.adapter = pagerAdapter
    ui.tabLayout.setTabOpertion(pagerAdapter)
    ui.tabLayout.setupWithViewPager(ui.viewPager)
    ui.tabLayout.setSelectedTabIndicatorColor(ColorUtils.withAlpha(0xff4611, 1f))
    // 3dp rounded to whole pixels. With density 2.0 this is (6 + 0.5).toInt() = 6 px.
    ui.tabLayout.setSelectedTabIndicatorHeight((3 * density + 0.5f).toInt())
    // Keeps up to ten pages on either side of the current one instantiated.
    ui.viewPager.offscreenPageLimit = 10
    ui.viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      }

      // Maps the selected page's ride type to tracking values. Types not listed keep MAIN_PAGE,
      // BIKE and the business-tab button, and only E_BIKE and E_SCOOTER change the page name and
      // button.
      override fun onPageSelected(position: Int) {
        val tabItem = pagerAdapter.tabs[position]
        var name = FrontEnd.PageName.MAIN_PAGE
        var biz_type = FrontEnd.BizType.BIKE
        var button = "MAIN_PAGE_BUSINESS_TAB"
        if (tabItem.tripType == RideTabs.BIKE) {
          biz_type = FrontEnd.BizType.BIKE
        } else if (tabItem.tripType == RideTabs.BMT) {
          biz_type = FrontEnd.BizType.PUBLIC_TRANSIT
        } else if (tabItem.tripType == RideTabs.CARPOOL) {
          biz_type = FrontEnd.BizType.CARPOOL
        } else if (tabItem.tripType == RideTabs.E_BIKE) {
          name = FrontEnd.PageName.SPOCK_MAIN_PAGE
          button = "SPOCK_BUTTON"
          biz_type = FrontEnd.BizType.SPOCK
        } else if (tabItem.tripType == RideTabs.CAR_SHARING) {
          biz_type = FrontEnd.BizType.MOCAR
        } else if (tabItem.tripType == RideTabs.TAXI) {
          biz_type = FrontEnd.BizType.TAXI
        } else if (tabItem.tripType == RideTabs.PREMIER_ALT) {
          biz_type = FrontEnd.BizType.LIMO
        } else if (tabItem.tripType == RideTabs.E_SCOOTER) {
          name = FrontEnd.PageName.ESCOOTER_MAIN_PAGE
          biz_type = FrontEnd.BizType.ESCOOTER
          button = "UP_ESCOOTER_TAB_BUTTON"
        }

        EventTracker.track(button, name, entityType = FrontEnd.EntityType.BUTTON, bizType = biz_type)
        selectedTripType = tabItem.tripType
      }
    })

    ui.tabLayout.addOnTabSelectedListener(tabSelectedListener)
    loadTabsFromConfig()
    EventTracker.trackLongConsume("FINISH_APP_BOOTING_STEP", "SHOW_TAB")
  }

  /**
   * Tapping a tab that shows a red dot, whether newly selected or reselected, clears the dot
   * locally and asks the config API to clear it for that ride type. Errors from that request are
   * ignored.
   */
  private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
      if (tab != null && tab.hasRedDot()) {
        tab.setRedDot(false)
        val item = pagerAdapter.tabs[tab.position]
        beforeDestroy(api.config.clearNavRedPoint(item.tripType.toString()).subscribe({}, {}))
      }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
      if (tab != null && tab.hasRedDot()) {
        tab.setRedDot(false)
        val item = pagerAdapter.tabs[tab.position]
        beforeDestroy(api.config.clearNavRedPoint(item.tripType.toString()).subscribe({}, {}))
      }
      // Publishes the selected ride type to the launch config and to tabEmitter, which starts the
      // debounced push lookup.
      currentTripType = pagerAdapter.tabs[tab?.position ?: RideTabs.BIKE].tripType
      api.lauchConfig.tabSelected(currentTripType)
      tabEmitter?.onNext(currentTripType)
      // Bounds-checked before reading. The tracking reports every non-bike tab as the e-bike page.
      if (tab != null && pagerAdapter.tabs.size > tab.position) {
        val biz_type = pagerAdapter.tabs[tab.position].tripType
        writeModelClick("b_mobaidanche_MAIN_PAGE_BUSINESS_TAB_mc",
            if (biz_type == RideTabs.BIKE) "c_mobaidanche_MAIN_PAGE" else "c_mobaidanche_SPOCK_MAIN_PAGE",
            mapOf("action_type" to "CLICK",
                "biz_type" to if (biz_type == RideTabs.BIKE) "BIKE" else "SPOCK",
                "userid" to ServiceLocator.getInstance().account.userId)
        )
      }
    }
  }

  /**
   * Uses the tabs of whatever launch config get() returns. It falls back to the default list when
   * there is no config or it has no tabs.
   */
  private fun loadTabsFromConfig() {
    api.lauchConfig.get()?.tabs?.let {
      populateTabs(RideTabs.localizeTabs(it))
    } ?: populateTabs(RideTabs.createDefaultTabs())

  }

  override fun onResume() {
    super.onResume()
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab onResume+", 3)
    // Re-sends the current tab on resume until the first push lookup has run and cleared
    // emitOnResume.
    if (emitOnResume) {
      tabEmitter?.onNext(currentTripType)
    }
    checkOverseasData()
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab onResume-", 3)
  }

  override fun onPause() {
    super.onPause()
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab onPause", 3)
  }

  /**
   * A logged-out user who has not agreed sees the non-cancellable privacy dialog, but only when
   * the experiment allows it. Only the agree button stores the flag and moves on to the location
   * permission request. Any other button shows a toast and leaves the dialog open. Logged-in or
   * already agreed users go straight to the permission request.
   */
  private fun checkUserPrivacy() {
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab checkUserPrivacy+", 3)
    val agreed = com.meituan.android.cipstorage.CipsChannel.instance(appContext, "bike_privacy", 2).getBoolean("privacy", false)
    if (!ServiceLocator.getInstance().account.isLoggedIn && !agreed && Experiments.isPrivacyDialogEnabled()) {
      val privacy = UrlHelper.withCommonParams(H5UrlBuilder.buildHelpPageUrl("privacy_policy"), 1, 0, 2, 4)
      PrivacyAgreementDialog(privacy, this).apply {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setOnClickListener(View.OnClickListener { v: View? ->
          v?.also {
            if (v.id == R.id.btn_agree) {
              cancel()
              com.meituan.android.cipstorage.CipsChannel.instance(appContext, "bike_privacy", 2).setBoolean("privacy", true)
              writeModelClick("b_mobaidanche_AGREEMENT_POP_PAGE_AGREE_mc",
                  "c_mobaidanche_AGREEMENT_POP_PAGE",
                  mapOf("action_type" to "CLICK", "entity_type" to "BUTTON")
              )
              requestLocationPermission()
            } else {
              showToast(getString(R.string.zallerex_please_agree))
              writeModelClick("b_mobaidanche_AGREEMENT_POP_PAGE_DISAGREE_mc",
                  "c_mobaidanche_AGREEMENT_POP_PAGE",
                  mapOf("action_type" to "CLICK", "entity_type" to "BUTTON")
              )
            }
          }
        })
      }.run {
        DialogShower.show(this@MainTabActivity, this)
      }
    } else {
      requestLocationPermission()
    }
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab checkUserPrivacy+", 3)
  }

  private fun trackPushClick(info: PushInfo) {
    // Tracks a popup tap with its activity id and tab.
    val map = hashMapOf<String, Any?>("activityId" to info.activityId, "tab" to info.tab.toString())
    EventTracker.track("CRM_PUSH_BUTTON", FrontEnd.PageName.MAIN_PAGE, data = map,
        entityType = FrontEnd.EntityType.BUTTON)
  }

  /**
   * Tags every child of the tab layout with its index, then decides on each TabView's ACTION_UP
   * whether to consume the touch. While a bike is reserved or ridden, a tap on the e-bike tab is
   * blocked with a toast, and the reverse holds for an e-bike. When neither applies, any tab tap
   * is consumed while a scooter ride is Riding. Returning true swallows the up event so the tab
   * does not switch.
   */
  private fun setupTabTouchGuard() {
    //添加到不可点击的TAB上面禁止他跳走
    var count = 0
    ui.tabLayout.forEachChild { child ->
      child.tag = count
      count++
    }

    ui.tabLayout.forEachChild { child ->
      if (child is TabLayout.TabView) {
        child.setOnTouchListener(View.OnTouchListener { _, event ->
          if (event.action == MotionEvent.ACTION_UP) {
            // The tag set above is the child's position, matched against pagerAdapter.tabs.
            val position = child.tag as Int
            if (pagerAdapter.tabs.size > position) {
              val tabItem = pagerAdapter.tabs[position]
              val bikeState = api.riding.state()
              val spockState = ebikeRidingApi.state()
              val scooterState = escooterRidingApi.state()
              return@OnTouchListener when {
                bikeState is RidingState.Reserving || bikeState is RidingState.Riding -> {
                  if (tabItem.tripType == RideTabs.E_BIKE) {
                    if (bikeState is RidingState.Riding)
                      showToast(R.string.zallerex_tab_switch_warning_bike_riding)
                    else showToast(R.string.zallerex_tab_switch_warning_bike_booking)
                    true
                  } else {
                    false
                  }
                }
                spockState is EBikeRidingState.Reserving || spockState is EBikeRidingState.Riding -> {
                  if (tabItem.tripType == RideTabs.BIKE) {
                    if (spockState is EBikeRidingState.Riding)
                      showToast(R.string.zallerex_tab_switch_warning_spock_riding)
                    else showToast(R.string.zallerex_tab_switch_warning_spock_booking)
                    true
                  } else {
                    false
                  }
                }
                else -> scooterState is EScooterRidingState.Riding
              }
            }
          }
          return@OnTouchListener false
        })
      }

    }
  }

  @SuppressLint("WrongConstant")
  private fun populateTabs(tabs: List<TabItem>) {
    if (tabs.size == 1) {
      // When the bar is already moved away, it is hidden at once without animating again.
      if (ui.tabLayout.translationY == 0f) {
        ui.tabLayout.animate()
            .translationY((-60 * density + 0.5f))
            .alpha(0f)
            .setListener(object : AnimatorListenerAdapter() {
              override fun onAnimationEnd(animation: Animator?) {
                ui.tabLayout.visibility = (View.INVISIBLE)
              }
            })
      } else {
        ui.tabLayout.visibility = (View.INVISIBLE)
      }
      ui.logo.visibility = (View.VISIBLE)
      api.lauchConfig.tabSelected(tabs[0].tripType)
    } else {
      ui.tabLayout.visibility = View.VISIBLE
      ui.tabLayout.animate()
          .translationY(0f)
          .alpha(1f)
          .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
              ui.logo.visibility = (View.INVISIBLE)
            }
          })
    }

    // Wide screens of at least 411dp with fewer than four tabs use tab mode 1 and no edge fades.
    // For example, density 2.75 gives (1130.25 + 0.5).toInt() = 1130 px, so a 1080 px screen gets
    // mode 0 and fades even with three tabs.
    if (screenWidth >= (411 * density + 0.5f).toInt() && tabs.size < 4) {
      ui.tabLayout.tabMode = 1
      ui.tabLayout.overScrollMode = View.OVER_SCROLL_NEVER
      ui.tabLayoutFadeLeft.setBackgroundDrawable(null)
      ui.tabLayoutFadeRight.setBackgroundDrawable(null)
    } else {
      ui.tabLayout.tabMode = 0
      ui.tabLayout.overScrollMode = View.OVER_SCROLL_NEVER
      setBottomBackground(ui.linearToolbar.backgroundColor)
    }

    pagerAdapter.tabs = tabs
    Timber.i("populate tabs: $tabs")
    // The adapter is notified after tabs is replaced, and the tab backgrounds are then cleared on
    // the views present at that point.
    pagerAdapter.notifyDataSetChanged()
    ui.tabLayout.forEachChild { child ->
      if (child is TabLayout.TabView) {
        child.background = null
      }
    }

    var firstTabType = RideTabs.BIKE
    for (ti in tabs) {
      if (ti.isSelected) {
        firstTabType = ti.tripType
        break
      }
    }
    // The pager is only moved for a non-bike first tab. BIKE leaves the current page as it is.
    if (firstTabType != RideTabs.BIKE) {
      val index = pagerAdapter.indexOfTripType(firstTabType)
      if (index >= 0) {
        ui.viewPager.setCurrentItem(index, false)
      }
    }
    api.lauchConfig.tabSelected(firstTabType)
    setupTabTouchGuard()
  }

  /**
   * On each edge, the fade runs from the given colour to transparent toward the middle of the bar.
   */
  private fun setBottomBackground(backgroundColor: Int) {
    val colors = intArrayOf(backgroundColor, ThemeColors.TRANSPARENT)
    val gdLeft = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
    ui.tabLayoutFadeLeft.setBackgroundDrawable(gdLeft)
    val gdRight = GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors)
    ui.tabLayoutFadeRight.setBackgroundDrawable(gdRight)
  }

  fun showTosDialog(scenario: String) {
    // The listener receives a URL from checkTosChange. The dialog is shown only when newInstance
    // returns one.
    checkTosChange(object : MainTabListener {
      override fun onTabSelected(url: String) {
        val tosDialogFragment = TosDialogFragment.newInstance(url)
        locationServiceOpened = false
        tosDialogFragment?.let {
          DialogShower.show(this@MainTabActivity, it)
        }
      }
    }, scenario)
  }

  override fun currentConfig() = loadConfig()

  override fun openUrl(url: String) {
    startActivity(BaseWebViewActivity.createIntent("", url))
  }

  /**
   * The loadConfigOnce emission shows the terms dialog for the LOADING_MAP scenario and, in debug
   * mode, stops method tracing. The trial-expiry alert is considered only when the deny-dialog
   * check returns true and the user is not a VIP. It shows for a trial whose endTime is set, whose
   * remainTime is at or below zero and that is not yet notified, and both buttons refetch user
   * info.
   */
  private fun initStartupDialogs() {
    subscribeLoggedIn()
    beforeDestroy(loadConfigOnce().subscribe {
      showTosDialog("LOADING_MAP")
      if (isDebugMode()) {
        Debug.stopMethodTracing()
      }
    })
    if (!I18nYandexDenyDlg.showIfNeeded(this)) return
    if (!UserAccountManager.getInstance().isVipMember) {
      val vipInfo = I18nTrialInfoSync.getInstance().trialInfo
      if (vipInfo != null && vipInfo.endTime > 0 && vipInfo.remainTime <= 0 && !vipInfo.notified) {
        alert(
            title = appResources.getString(R.string.zallerex_dlg_trial_expired_title)!!,
            message = appResources.getString(R.string.zallerex_dlg_trial_expired_msg)!!,
            negativeAction = MessageAction(R.string.zallerex_dlg_trial_expired_bt_cancel) {
              fetchUserInfo()
            },
            positiveAction = MessageAction(R.string.zallerex_dlg_trial_expired_bt_ok) {
              startActivity(I18nMembershipSelectActivity.createIntent(this))
              fetchUserInfo()
            },
            cancelable = false,
            cancelOnTouchOutside = false)
      }
    }
  }

  private fun fetchUserInfo() {
    LegacyAccountApi.getUserInfo(object : AsyncHttpCallback() {
    })
  }

  private fun setupHomeAndMessageButtons(savedInstanceState: Bundle?) {
    MainTabUserProfileButton(this, drawerLogic, ui.homeButton)
    MainTabMessageButton(this, ui.messages)
  }

  /**
   * Back first closes an open drawer, then lets a visible home or e-bike page consume it. While a
   * bike is Riding or Unlocking, the task moves to the background instead of finishing. Otherwise
   * the mode for next time is saved before the normal back: SPOCK during an e-bike ride, LITE
   * otherwise.
   */
  override fun onBackPressed() {
    if (drawerLogic.setDrawerOpen(false, true)) return
    homeFragment?.takeIf { it.userVisibleHint && it.onBackPressed() }?.also { return }
    eBikeFragment?.takeIf { it -> it.userVisibleHint && it.onBackPressed() }?.also { return }
    val bikeState = api.riding.state()
    val spockState = ebikeRidingApi.state()
    if (bikeState is RidingState.Riding || bikeState is RidingState.Unlocking) {
      moveTaskToBack(true)
    } else {
      var lastRentMode = BikeType.LITE
      if (spockState != null && spockState is EBikeRidingState.Riding) {
        lastRentMode = BikeType.SPOCK
      }
      appSharedPreferences.edit().putInt("next_time_should_fragment_mode", lastRentMode.value).apply()
      super.onBackPressed()

    }
  }

  private fun subscribeLoggedIn() {
    beforeDestroy(api.login.loggedInObservable
        .filter { it }
        .take(1)
        .subscribe {})
  }

  /**
   * Starts the version check with the union id and version code. The result comes back to
   * VersionCheckCallback, which holds this activity only weakly.
   */
  private fun checkAppUpdate() {
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab checkUpdate+", 3)
    val paramMaps = UpdateParams.params()
    val password = UpdateParams.password()
    val signature = UpdateParams.signature()
    com.meituan.android.uptodate.a.a(this).b(AppEnvironment.getInstance().unionIdProvider().getUnionId())
        .a(83401, AppEnvironment.getInstance().versionCode().toString(), "zallerex", password, signature, false,
            paramMaps, VersionCheckCallback(updateLogic, this))
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab checkUpdate-", 3)
  }

  /**
   * Toolbar elevation is 4dp rounded to whole pixels. The profile and message buttons are built
   * here, once the window is attached.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ui.linearToolbar.elevation = (4 * density + 0.5f).toInt().toFloat()
    }
    setupHomeAndMessageButtons(savedState)
  }

  /**
   * The permission and location chain starts from checkUserPrivacy. Push registration and the
   * tracking service start are posted through the map view so they run later on the main thread,
   * and a failure to start the service is ignored. The Bluetooth receiver registered here is
   * unregistered in onDestroy.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab onCreate+", 3)
    savedState = savedInstanceState
    val mapGroupView = findViewById<MapGroupView>(R.id.map_layout)
    val mapGroup = mapGroupView
    mapGroup.attachMapFragment(supportFragmentManager)
    checkUserPrivacy()
    mapGroupView.post {
      com.dianping.networklog.NetworkLogger.log("launch--------MainTab pushApi+", 3)
      PushApiProvider.push().registerMiPush(this, false)
      try {
        val intent = TrackIntentService.createIntent(this)
        startService(intent)
      } catch (t: Throwable) {
      }
      com.dianping.networklog.NetworkLogger.log("launch--------MainTab pushApi+", 3)
    }

    registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab registerReceiver", 3)
    updateBikeIconConfig()
    checkAppUpdate()
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab onCreate-", 3)
  }

  override fun onStorageAndPhoneStatePermissionGot() {
  }

  override fun onStorageAndPhoneStatePermissionDenied() {
  }

  override fun onStorageAndPhoneStatePermissionAskAgain() {
  }

  /**
   * All three permission outcomes lead into checkLocationAndSwitch, so afterCreate runs whether or
   * not location is granted.
   */
  override fun onLocationPermissionGot(neverAskAgain: Boolean) {
    checkLocationAndSwitch(true)
  }

  override fun onLocationPermissionDenied() {
    checkLocationAndSwitch(false)
  }

  override fun onLocationPermissionNeverAskAgain() {
    super.onLocationPermissionNeverAskAgain()
    checkLocationAndSwitch(false)
  }

  /**
   * Reads the location switch off the main thread and asks the user to turn it on if it is off. It
   * then waits for a location behind a progress dialog. Success and error both call afterCreate,
   * so the screen finishes setting up even without a location. The permission flag only seeds the
   * chain and is replaced by the switch state.
   */
  private fun checkLocationAndSwitch(hasLocationPermission: Boolean) {
    beforeDestroy(Single.just(hasLocationPermission)
        .map { isLocationOpen() }
        .subscribeOn(Schedulers.newThread())
        .observeMain()
        .flatMap { requestLocationSwitchSingle(it) }
        .flatMap { locationProvider.observeLocation() }
        .blockByProgressDialog()
        .map { it }
        .flatMapCompletable { Completable.complete() }
        .subscribe({
          afterCreate(savedState)
        }, {
          afterCreate(savedState)
        }))
  }

  /**
   * use flatmap or switchMap to handle result
   */
  private fun requestLocationSwitchSingle(switchState: Boolean): Single<Boolean> {
    // An enabled switch passes straight through. Otherwise the dialog shows and the returned
    // single waits on gpsSwitchSingle: cancel emits false, and the settings button sets
    // restartRefresh so onRestart later emits the real state.
    return if (switchState) {
      Single.just(switchState)
    } else {
      writeModelView("b_mobaidanche_mobaidanche_LOCATION_SERVICE_POP_WINDOW_mv",
          "c_mobaidanche_MAIN_PAGE",
          mapOf("action_type" to "OPEN_PAGE", "entity_type" to "POP_WINDOW"))
      alert(appResources.getString(R.string.zallerex_dialog_location_noservice_title)!!,
          appResources.getString(R.string.zallerex_dialog_location_noservice_content)!!,
          MessageAction(appResources.getString(R.string.zallerex_dialog_common_setting)!!, {
            writeModelClick("b_mobaidanche_LOCATION_SERVICE_SETTING_mc", "c_mobaidanche_MAIN_PAGE",
                mapOf("action_type" to "CLICK", "entity_type" to "BUTTON"))
            startGpsSettingsActivity()
            restartRefresh = true
          }), MessageAction(appResources.getString(R.string.zallerex_dialog_common_cancel)!!, {
        writeModelClick("b_mobaidanche_LOCATION_SERVICE_CANCEL_mc", "c_mobaidanche_MAIN_PAGE",
            mapOf("action_type" to "CLICK", "entity_type" to "BUTTON"))
        gpsSwitchSingle.emit(false)
      }))
      gpsSwitchSingle.single
    }
  }

  /**
   * Asks at most once a week. With notifications off and more than 7 days since the stored time,
   * it stores the current time and shows the prompt. For example, 8 days is 691,200,000 ms, above
   * 604,800,000, so it shows; after 6 days it does not.
   */
  private fun checkNotificationPermissionDialog() {
    val sp = InternalSpHolder(internalSharedPreferences, "notification_dialog", 0L,
        org.snailya.kotlinparsergenerator.d.f())
    val current = System.currentTimeMillis()
    if (!isNotificationEnabled(this) && current - sp.get() > TimeUnit.DAYS.toMillis(7)) {
      sp.set(current)
      EventTracker.e_notification_permisson_fail_show()
      val message = getString(R.string.zallerex_dialog_title_notification_permisson)
      val content = getString(R.string.zallerex_dialog_content_notification_permission)
      alert(message, content,
          positiveAction = MessageAction(R.string.zallerex_Immediately_now) {
            toAppInfo()
            EventTracker.e_notification_permisson_fail_click("ALLOW_BUTTON")
          },
          negativeAction = MessageAction(R.string.zallerex_later) {

          },
          cancelOnTouchOutside = false)
          .setOnCancelListener {
            sp.set(current)
          }
    }
  }

  override fun onStart() {
    super.onStart()
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab onStart+", 3)
    // Reading RideLocationRecorder makes sure that object has been created. The hashCode call only
    // uses the reference.
    val recordLocationAndUploadLogic = RideLocationRecorder

    recordLocationAndUploadLogic.hashCode()
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab RecordLocationAndUploadLogic", 3)
    EventTracker.trackPageShow(FrontEnd.PageName.MAIN_PAGE)
    // Logged-in users get a fresh wallet fetch on each start, and its result and errors are
    // ignored here.
    if (ServiceLocator.getInstance().account.isLoggedIn) {
      com.dianping.networklog.NetworkLogger.log("launch--------MainTab passport+", 3)
      beforeDestroy(api.wallet.fetchCombinedInfoFresh()
          .subscribe({
          }, {
          }))
      com.dianping.networklog.NetworkLogger.log("launch--------MainTab passport-", 3)
    }

    com.dianping.networklog.NetworkLogger.log("launch--------MainTab onStart-", 3)
  }

  private fun checkOverseasData() {
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab checkOverSeasData+", 3)
    // Only when the stored overseas flag is set does it run the riding check behind a progress
    // dialog, ignoring the outcome.
    if (com.meituan.android.cipstorage.CipsChannel.instance(appContext, "bike_overseas", 2).getBoolean("overseas", false)) {
      api.overseasJumpApi.fetchRidingCheck().observeMain().blockByProgressDialog().subscribe({
      }, {
      })
    }
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab checkOverSeasData-", 3)
  }

  private fun updateAutoRenew(type: Int) {
    // Fetches auto-renew data for the given type and drops the result and any error.
    beforeDestroy(api.wallet.fetchAutoReNew(type)
        .subscribe({
        }, {
        }))
  }

  override fun onStop() {
    super.onStop()
    EventTracker.trackPageInvisible(FrontEnd.PageName.MAIN_PAGE)
  }

  /**
   * Reacts only to the settled ON and OFF states, not the turning states. It passes the current
   * Bluetooth state to the bike page if that page exists.
   */
  private val bluetoothStateReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
        if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
          val homeFragment = homeFragment
          homeFragment?.updateBluetoothState(isBleEnabled(this@MainTabActivity))
        }
      }
    }
  }

  /**
   * Animates the toolbar, status bar and, when the tab bar is visible, the tab fades between white
   * and light grey. It moves toward grey when draggable and back to white otherwise. It returns
   * early when the toolbar already has the target colour, so repeated calls do not restart the
   * animation, and a fraction of 0.5 blends the two colours halfway.
   */
  fun animateToolbarColor(draggable: Boolean) {
    val toColor = Color.rgb(0xf7, 0xf8, 0xf9)
    val fromColor = ThemeColors.WHITE

    if (draggable && ui.linearToolbar.backgroundColor == toColor) return
    if (!draggable && ui.linearToolbar.backgroundColor == fromColor) return

    val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
    valueAnimator.addUpdateListener { animation ->
      val fraction = if (draggable) animation.animatedFraction else 1 - animation.animatedFraction
      val backgroundColor = ColorUtils.blend(fromColor, toColor, fraction)
      (activity.activityOrNull as? ZallerexThemeActivity)?.setStatusBarColorCompat(backgroundColor)
      ui.linearToolbar.setBackgroundColor(backgroundColor)
      if (ui.tabLayout.visibility == View.VISIBLE) {
        setBottomBackground(backgroundColor)
      }
    }

    valueAnimator.tagAndStart(ui.linearToolbar)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Removes every pending post on the shared main handler, including the zero-delay tab and
    // drawer posts from handleIntent. The Bluetooth receiver is then unregistered, and a failure
    // to stop the BLE scan is ignored.
    MainThread.mainHandler.removeCallbacksAndMessages(null)

    unregisterReceiver(bluetoothStateReceiver)
    stopBleScan()
  }

  private fun stopBleScan() {
    try {
      BlueToothAdaptive.stopScan()
    } catch (e: Exception) {
      // ignore
    }
  }


  /**
   * Shows the map group only for pages that provide a map presenter, and sets that presenter as
   * the map's model. Other pages hide the map entirely.
   */
  fun updateMapForFragment(fragment: Fragment) {
    val map = if (fragment is HasMapPresenter) {
      fragment.getMapPresenter()
    } else null
    ui.mapGroupView.visibility = if (map != null) View.VISIBLE else View.GONE
    if (map != null) showMapOverlay(map)
  }

  private fun showMapOverlay(overlay: MapOverlayController) {
    val mapGroup = findViewById<MapGroupView>(R.id.map_layout)
    mapGroup.setMapModel(overlay)
  }

  /**
   * Asks the adapter for the page at index through instantiateItem. A negative index or one above
   * the adapter's count gives null, as does a result that is not a Fragment.
   */
  fun ViewPager.getFragmentAtIndex(index: Int): Fragment? {
    val count = adapter?.count ?: 0
    if (index < 0 || count < index) return null
    val item = adapter?.instantiateItem(this, index)
    return item as? Fragment
  }

  private fun fetchAccountLocation() {
    // Starts from the stored city code. When a reported location's city differs, it refreshes the
    // config and the launch config for that location, ignoring errors, and remembers the new city
    // so the same city does not refresh again.
    cityCode = api.cityCode
    locationProvider.observeLocationWhileStarted(this, 10000) {
      if (it.zallerexCityCode != cityCode) {
        api.config.refresh(it).onErrorComplete().subscribe {
        }
        api.lauchConfig.refresh(it).onErrorComplete().subscribe()
        cityCode = it.zallerexCityCode
      }
    }
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) {
      com.meituan.metrics.Metrics.getInstance().setPage("main_window_focus").report()
    }
  }

  /**
   * receive, display and click for push
   */
  private fun subscribeAppPush(): Disposable {
    // Builds the push pipeline from tab changes. Emissions closer than 3 seconds collapse into the
    // last one, -1 is dropped, and each remaining ride type fetches push info. A popup shows only
    // when the info has a title or body and the user is still on that tab. For example, switching
    // to bike then to e-bike within 3 s sends one lookup, for e-bike.
    return Observable.create<Int> {
      tabEmitter = it
    }.debounce(3000, TimeUnit.MILLISECONDS).filter { it != -1 }.flatMap {
      emitOnResume = false
      api.config.pushInfo(it)
    }.filter { (it.title.length > 0 || it.body.length > 0) && currentTripType == it.tab }
        .observeMain()
        .subscribe({ info: PushInfo ->
          val map = hashMapOf<String, Any?>("activityId" to info.activityId, "tab" to info.tab.toString())
          val bean = EventTracker.businessBean("", data = map)
          EventTracker.customPageShow(FrontEnd.PageType.SUB_PAGE, FrontEnd.PageName.CRM_PUSH_PAGE, bean)
          // Tapping the popup tracks it and resolves the deep link. Only a result that carries an
          // intent starts an activity.
          showPushPopup(ui.root, info.logo, info.title, info.body) {
            trackPushClick(info)
            LinkDispatcher.dispatch(info.deepLink).observeMain()
                .filter { it.intent != null }
                .subscribe { result ->
                  val intent = result.intent
                  if (intent != null) {
                    startActivity(intent)
                  }
                }
          }
        }, {
        })
  }

  /**
   * Refreshes icon and map resources for bikes and e-bikes. Failures are only logged or ignored,
   * and the e-bike fetch retries once.
   */
  private fun updateBikeIconConfig() {
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab updateBikeIconConfig+", 3)
    beforeDestroy(zallerexApp.adxPool.fetchIcons()
        .doOnSuccess { }
        .subscribe({ }, { throwable -> Timber.w(throwable) }))

    beforeDestroy(zallerexApp.bikeMapResources.fetchResources()
        .subscribe({ }, { error -> }))

    beforeDestroy(zallerexApp.ebikeMapResources.fetchResources()
        .retry(1)
        .subscribe({ }, { }))
    com.dianping.networklog.NetworkLogger.log("launch--------MainTab updateBikeIconConfig-", 3)
  }

  /**
   * Holds the activity through a WeakReference and does nothing once it is gone or finishing. When
   * info reports isUpdated, it creates an UpdateCallback if none was passed in, passes it along
   * with info and returns. Otherwise, with mShowToast set, it shows the up-to-date toast;
   * checkAppUpdate leaves mShowToast false.
   */
  class VersionCheckCallback(private var mUpdateCallback: UpdateCallback?, activity: Activity,
      private var mShowToast: Boolean = false) : com.meituan.android.uptodate.interfac.a {

    private val mActivity = WeakReference(activity)

    override fun a(info: VersionInfo?) {
      mActivity.get()?.takeIf { !it.isFinishing }?.also {
        if (info != null && info.isUpdated) {
          com.meituan.android.uptodate.util.e.a(it).a(info)

          com.meituan.android.uptodate.util.e.a(it).a("force_update", info.forceupdate)

          if (mUpdateCallback == null) {
            mUpdateCallback = UpdateCallback(it, mShowToast)
          }

          com.meituan.android.uptodate.a.a(it).a(1).a("bike_platform_update").a(mUpdateCallback)
              .a(info, "UPTODATE_APP_KEY_PLACEHOLDER")
          return
        }
        if (mShowToast) {
          showToast(appResources.getString(R.string.zallerex_updated_string)!!)
        }
      }
    }
  }

}
