/*
 * Asks the riding store whether an unlock needs a second confirmation and, when it does, shows the
 * parking fences on a map together with a confirm panel. The activity finishes with RESULT_OK to
 * continue the unlock or RESULT_CANCELED to give it up. onCreate binds the layout and then calls
 * setupLocateButton, which also builds the map presenter, before sending the request, because the
 * response handler draws through that presenter. A "no notice" response or any request error skips
 * the panel and continues the unlock at once. The map callback interfaces are implemented mostly
 * as no-ops, with a fixed enabled state and a viewport range computed from the pin view.
 */
package com.zallerex.mobikeapp.ui.unlock

import android.app.Activity
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.Html
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import com.zallerex.android.getDensity
import com.zallerex.android.getPositionRelativeTo
import com.zallerex.android.getAppResources
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.setVisibleOrGone
import com.zallerex.app.repo.base.FlagUtils
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.fragment.MidMapFragment
import com.zallerex.infrastructure.theme.ThemeDrawables
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.blockSingle
import com.zallerex.mobikeapp.data.BikeUnlockConfirmInfo
import com.zallerex.mobikeapp.databinding.UnlockConfirmBinding
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyBikeMidPresenter
import com.zallerex.mobikeapp.ui.bikecommon.mid.MapListener
import com.zallerex.mobikeapp.ui.bikecommon.mid.RangeProvider
import com.zallerex.mobikeapp.ui.bikecommon.mid.MarkerClickCallback
import com.zallerex.mobikeapp.ui.bikecommon.mid.Toggleable
import com.zallerex.mobikeapp.ui.bikecommon.mid.ViewportRange
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.theme.ThemeColors

class BikeUnlockConfirmActivity : ZallerexActivity(), RangeProvider, Toggleable, MapListener, MarkerClickCallback, SplashConfigProvider {

  companion object

  private lateinit var ui: UnlockConfirmBinding

  /**
   * Assigned in initMap; showMapFences relies on it, which holds only because setupLocateButton
   * runs before requestUnlockConfirm.
   */
  private lateinit var bikeMap: NearbyBikeMidPresenter
  private lateinit var midGeoSearcher: MidMapper

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val contentView = DataBindingUtil.setContentView<UnlockConfirmBinding>(this, R.layout.activity_bike_unlock_confirm)
    ui = contentView
    setupViews()

    // Must precede requestUnlockConfirm, since this call reaches initMap and so creates bikeMap.
    setupLocateButton()

    requestUnlockConfirm()
  }

  private fun requestUnlockConfirm() {
    // The subscription is registered with beforeDestroy so it is disposed with the activity; the
    // error branch also continues, so a failed request never blocks the unlock.
    blockSingle(InstanceHolderB.getInstance()
      .ridingStore().confirmUnlock(), modalUiProvider)
      .subscribe({ response ->
        if (response.data.isNoNotice()) {
          continueUnlock()
        } else {
          showMapFences(response.data)
        }
      }, { t ->
        continueUnlock()
      })
      .let { lifecycleProvider.beforeDestroy(it) }
  }

  private fun setupLocateButton() {
    setTitle(getAppResources().getString(R.string.zallerex_ebike_unlock_confirm)!!)
    // the ripple background is a circle, so the button has to be square
    val layoutParams = ui.imageView.layoutParams
    // The check runs before initMap, so a non-square layout throws before any map is set up.
    if (layoutParams.width != layoutParams.height) {
      throw Exception("The width and height should be the same!")
    }
    // The corner radius is half the width; for example, a 96 px button gets radius 48, making the
    // rounded rect a full circle.
    ui.imageView.setBackgroundDrawable(rippleRoundedRect(null, ThemeColors.TRANSLUCENT_BLACK, layoutParams.width / 2))

    initMap()
  }

  private fun setupViews() {
  }

  override fun onResult(item: Any) {}

  private fun showMapFences(data: BikeUnlockConfirmInfo) {
      ui.imageView.setVisibleOrGone(true)
      // The locate button re-zooms to the same rectangle the map shows first.
      ui.imageView.setOnClickListener {
        bikeMap.zoomToCityArea(data.rectangle)
      }

      bikeMap.refreshMarkers(fenceInfos = data.fencingList, targetFenceInfo = data.targetParkingFenceList, targetPointInfo = data.targetParkingPoint)
      // Deferred with post so the zoom runs on a later UI-thread pass, after the marker refresh
      // above has been issued.
      ui.overlayView.post {
        bikeMap.zoomToCityArea(data.rectangle)
      }

      // 扩大停车区
      val expandedFenceList = data.expandedFenceList
      if (expandedFenceList.isNotEmpty()) {
        // This mutates the response's own list items in place before they are handed over as
        // parking fences.
        expandedFenceList.forEach { it.fenceType = 2 }
        bikeMap.refreshMarkers(parkingFenceInfo = expandedFenceList)
      } else {
        // The filled operation bounds are drawn only when there are no expanded fences.
        bikeMap.addFilledOperationBounds()
      }

      // unlock confirm layout
      showUnlockPanel(data)
  }
  private fun showUnlockPanel(data: BikeUnlockConfirmInfo) {
    ui.unlockConfirmLayout.setVisibleOrGone(true)
    ui.titleText.text = data.title
    // When isNoChangeColor is true, the content is parsed as HTML and the penalty colouring below
    // is skipped; otherwise it is shown as plain text.
    if (data.isNoChangeColor()) {
      ui.contentText.text = Html.fromHtml(data.content)
    } else {
      ui.contentText.text = data.content
    }
    // show icon 图卡
    if (data.isShowIcon()) {
      ui.cardImage.setVisibleOrGone(true)
      ui.cardImage.setImageResource(R.drawable.zallerex_ic_limited_park)
    }

    // Only a penalty flag that counts as success triggers the colour: outside the fence the title
    // turns that colour, inside it the content does.
    if (!data.isNoChangeColor() && FlagUtils.isSuccessFlag(data.isPenalty)) {
      if (data.isOutFence()) {
        ui.titleText.setTextColor(getAppResources().getColor(R.color.cff4611))
      } else {
        ui.contentText.setTextColor(getAppResources().getColor(R.color.cff4611))
      }
    }
    // Outside the fence both buttons show, with left continuing and right giving up. Inside it
    // only the right button shows, and it continues.
    if (!data.isOutFence()) {
      ui.leftButton.setVisibleOrGone(false)
    } else {
      ui.leftButton.setVisibleOrGone(true)
      ui.rightButton.text = getAppResources().getString(R.string.zallerex_common_giveup_unlock)!!
    }
    // A 24 dp radius is converted to px with rounding; for example, density 3 gives 72.5, which
    // becomes 72.
    ui.leftButton.setBackgroundDrawable(ThemeDrawables.getLightGreyDrawable((getDensity() * 24 + 0.5f).toInt()))
    ui.rightButton.setBackgroundDrawable(ThemeDrawables.getBlackDrawable((getDensity() * 24 + 0.5f).toInt()))
    ui.leftButton.setOnClickListener {
      continueUnlock()
    }
    ui.rightButton.setOnClickListener {
      if (data.isOutFence()) {
        giveUpUnlock()
      } else {
        continueUnlock()
      }
    }
    // Logged when the panel is shown; a logged-out user is recorded with an empty userid.
    Statistics.getChannel().writePageView(
      AppUtil.generatePageInfoKey(this), "c_mobaidanche_UNLOCK_RE_CONFIRM_PAGE",
      mapOf("custom" to mapOf(
        "userid" to (InstanceHolderB.getInstance().loginInfoHolder.loginInfo?.userId ?: ""),
        "action_type" to "OPEN_PAGE",
        "isMigrate" to "1",
        "extendsmap" to mapOf("fence_alert_type" to data.noticeType,
          "will_penalty" to data.isPenalty)))
    )
  }

  /**
   * Reached from the left button, the inside-fence right button, a no-notice response, or a
   * request error.
   */
  private fun continueUnlock() {
    EventReporter.trackPageEvent(
        entityName = "CONTINUE_BUTTON", pageName = FrontEnd.PageName.UNLOCK_RE_CONFIRM_PAGE,
        entityType = FrontEnd.EntityType.BUTTON)
    writeModelClick("b_mobaidanche_CONTINUE_BUTTON_mc",
      "c_mobaidanche_UNLOCK_RE_CONFIRM_PAGE", mapOf("action_type" to "CLICK",
      "entity_type" to "BUTTON",
      "isMigrate" to "1",
      "userid" to (InstanceHolderB.getInstance().loginInfoHolder.loginInfo?.userId ?: "")))
    setResult(Activity.RESULT_OK)
    finish()
  }

  private fun giveUpUnlock() {
    EventReporter.trackPageEvent(
        entityName = "BACK_BUTTON", pageName = FrontEnd.PageName.UNLOCK_RE_CONFIRM_PAGE,
        entityType = FrontEnd.EntityType.BUTTON)
    writeModelClick("b_mobaidanche_GIVEUP_UNLOCK_BUTTON_mc",
        "c_mobaidanche_UNLOCK_RE_CONFIRM_PAGE", mapOf("action_type" to "CLICK",
        "entity_type" to "BUTTON",
        "isMigrate" to "1",
        "userid" to (InstanceHolderB.getInstance().loginInfoHolder.loginInfo?.userId ?: "")))
    // Reached only from the right button when the bike is outside the fence.
    setResult(Activity.RESULT_CANCELED)
    finish()
  }

  ////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////
  private fun initMap() {
    // The same implementation type is given to both the mapper and the presenter so the two match.
    val implementationType = ImplementationType.fromLocationAndGooglePlayServiceAvailability(currentLocation())
    midGeoSearcher = MidMapper.create(implementationType)

    // The activity itself is passed four times, which it can be because it implements the
    // map-related interfaces.
    bikeMap = NearbyBikeMidPresenter(this, implementationType, ui.bikeCommonMapLayout!!, midGeoSearcher, this, this, this, this)
    this.bikeMap.mapState.let {
      mapFragment.showMapModel(it)
    }
  }
  /**
   * Looked up on every access; the cast throws if the fragment with that id is missing or of
   * another type.
   */
  private val mapFragment: MidMapFragment
    get() = supportFragmentManager.findFragmentById(R.id.map_fragment) as MidMapFragment

  override fun onFeatureChanged(status: MidMapStatus) {
  }

  override fun setEnabled(enabled: Boolean) {
  }

  /**
   * Always reports enabled, and setEnabled ignores its argument.
   */
  override fun isEnabled(): Boolean {
    return true
  }

  override fun getViewportRange(): ViewportRange {
    val registerBgView = bikeMap.getPinView()
    // The pin's y position is measured relative to the overlay view; when there is no pin view,
    // the range collapses to 0..0.
    val pinBottom = if (registerBgView != null) ui.overlayView.getPositionRelativeTo(registerBgView).y else 0
    return ViewportRange(0, pinBottom)
  }
  ////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////
}
