/*
 * Shows a card for a tapped map item (a banner, a red packet area, a bike parking spot, or an
 * e-bike or e-scooter parking fence) and fills its icon, title, description and click actions.
 * showSelection emits true on selectionSubject, picks texts and icons by the selection's type and
 * action, and passes them to bindPanel, which sets visibility, colours, line limits and the root
 * click listener. For fence selections that pick a spot, the address is reverse-geocoded first, so
 * binding and listeners are set later in the geocode callback. The binding's views keep whatever
 * an earlier call set unless the current branch overwrites it. clearSelection emits false.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.view.View
import android.view.ViewGroup
import com.baidu.middleware.map.LatLng
import com.baidu.middleware.search.OnGetGeocodeResultListener
import com.baidu.middleware.search.ReGeoCodeResult
import com.zallerex.android.getDensity
import com.zallerex.android.resources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.invokeThirdPartyMapNavigation
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.EScooterRidingApiHolder
import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.api.SpockRepositoryHolder
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeParkingInfoAndAction
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.data.SpockFenceInfoAndAction
import com.zallerex.mobikeapp.databinding.EbikePrizeBinding
import com.zallerex.mobikeapp.ebike.viewmodel.ParkingAreaMakerSelectType
import com.zallerex.mobikeapp.escooter.viewmodel.EScooterFenceInfoAndAction
import com.zallerex.mobikeapp.escooter.viewmodel.EScooterParkingAreaMakerSelectType
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.home.BikeParkingSelectType
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithDecimals
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.modeladx.data.Placement
import io.reactivex.subjects.BehaviorSubject

/**
 * Wraps an inflated binding; the host supplies the lifecycle (to reach the current activity), the
 * Picasso loader and startActivity for link clicks.
 */
class ParkAreaAwardSelectionPanel(
    val activity: ModalHost,
    val parent: ViewGroup,
    val ui: EbikePrizeBinding
) : SplashConfigProvider {
  /**
   * Emits true when a selection is shown and false when it is cleared; as a BehaviorSubject
   * starting at false, it hands each new subscriber the latest state at once.
   */
  val selectionSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

  companion object {
    // Tags where a selection came from; showSelection defaults it to HOME and forwards it to
    // bindPanel.
    enum class EventSource {
      HOME,
      PARKAWARD
    }
  }

  /**
   * Only emits false; it does not change any view, so hiding the card is up to whoever observes
   * selectionSubject.
   */
  fun clearSelection() {
    selectionSubject.onNext(false)
  }

  /**
   * The selection is typed Any and is matched by runtime type. A type matching no branch, or an
   * e-scooter action outside the two handled groups, still emits true but binds nothing.
   */
  fun showSelection(selection: Any, source: EventSource = EventSource.HOME) {
    selectionSubject.onNext(true)

    when (selection) {
      is MplInfo -> {
        // Uses only a URL icon with no placeholder, and passes bannerAction as the link so a tap
        // on the card opens a titled web page; the page title falls back to bannerActionTitle when
        // h5Title is null.
        bindPanel(null, selection.bannerIcon, selection.bannerActionTitle,
            selection.bannerDescription, selection.bannerAction,
            selection.h5Title ?: selection.bannerActionTitle, source, selection)
      }
      is RedPacketAreaInfo -> {
        // Type 0 shows the cash packet icon with the amount formatted through
        // formatWithDecimals(amount.toLong(), 1); any other type shows the coin icon and passes
        // the raw amount into its format string.
        if (selection.type == 0) {
          bindPanel(R.drawable.home_prize_icon_cash_packet,
              null, resources.getString(R.string.zallerex_parking_award_demand_content),
              resources.getString(R.string.zallerex_red_packet_area_prize_info_message,
                  formatWithDecimals(selection.amount.toLong(), 1)), null, null, source, selection)
        } else {
          bindPanel(R.drawable.ic_mobile_coin, null, resources.getString(
              R.string.zallerex_park_award_red_packet_area), resources.getString(R.string.zallerex_parking_riding_unred_bike_desc,
              selection.amount), null, null, source, selection)
        }
      }
      is BikeParkingInfoAndAction -> {
        // NO_SELECTION uses the unlock title, SELECTION_NO_RIDING the parking title with the
        // unlock description, and every other action the parking title with the lock description.
        if (selection.action == BikeParkingSelectType.NO_SELECTION) {
          bindPanel(R.drawable.ebike_parking,
              null, resources.getString(R.string.zallerex_bike_unlock_title),
              resources.getString(R.string.zallerex_bike_unlock_parking_desc), null, null, source, selection)
        } else if (selection.action == BikeParkingSelectType.SELECTION_NO_RIDING) {
          bindPanel(R.drawable.ebike_parking,
              null, resources.getString(R.string.zallerex_bike_parking_title),
              resources.getString(R.string.zallerex_bike_unlock_parking_desc), null, null, source, selection)
        } else {
          bindPanel(R.drawable.ebike_parking,
              null, resources.getString(R.string.zallerex_bike_parking_title),
              resources.getString(R.string.zallerex_bike_lock_parking_desc), null, null, source, selection)
        }
      }
      is SpockFenceInfoAndAction -> {
        if (selection.action == ParkingAreaMakerSelectType.SELECTION || selection.action == ParkingAreaMakerSelectType.NEAREST_SELECTION) {
          // The card is bound only once the geocoder calls back with a non-empty address; until
          // then it keeps showing the previous selection's content.
          LocationProviderHolder.getProvider().reverseGeocode(LatLng(selection.info.location.latitude, selection.info.location.longitude),
              object : OnGetGeocodeResultListener {
                override fun onGetReverseGeoCodeResult(result: ReGeoCodeResult?) {
                  if (result != null && !result.address.isNullOrEmpty()) {
                    // A discount operate type gets the discount card drawable plus the
                    // titleParkIcon of the BikeParking entry with the same parkingType; any other
                    // type gets the plain card plus the simple-bike entry's clickParkIcon. If that
                    // lookup yields null, bindPanel falls back to the drawable alone.
                    bindPanel(if (selection.info.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value)
                      R.drawable.ebike_discount_parking_select_card else R.drawable.ebike_parking_card, if (selection.info
                        .operateType == OperationType.EBIKE_DISCOUNT_BIKE.value)
                      zallerexApp.resourceHolder().resourceMap()[Placement.BikeParking.code]?.infos?.find {
                        it.parkingType == selection.info.operateType
                      }?.titleParkIcon else zallerexApp.resourceHolder().resourceMap()[Placement.BikeParking.code]
                        ?.infos?.find {
                      it.parkingType == OperationType.EBIKE_SIMPLE_BIKE.value
                    }?.clickParkIcon, selection.info.name, result.address, null, null, source, selection)
                    // Set after bindPanel, which has already shown navi only while an e-bike ride
                    // is active; the tracking event likewise fires only during such a ride.
                    ui.navi.setOnClickListener {
                      if (ServiceHolder.getInstance().state() is EBikeRidingState.Riding) {
                        EventReporter.trackPageEvent(entityName = "WAY_STOP_POINT_BUTTON", pageName = FrontEnd.PageName.SPOCK_RIDING_PAGE,
                            pageType = FrontEnd.PageType.FULL_PAGE, entityType = FrontEnd.EntityType.BUTTON,
                            orderId = (ServiceHolder.getInstance().state() as? EBikeRidingState.Riding)?.orderId,
                            bizType = FrontEnd.BizType.SPOCK)
                      }
                      // Falls back to a toast when no activity is available or no map app can navigate
                      activity.lifecycleProvider.activityOrNull?.let { context ->
                        context.invokeThirdPartyMapNavigation(
                            currentLocation(), selection.info.location,
                            result.address, "", 3, false)?.let { intent ->
                          activity.lifecycleProvider.activityOrNull?.startActivity(intent)
                        }
                      } ?: run { showToast(R.string.zallerex_ebike_navi_no_install_map, true) }
                    }
                    // Opens the discount entry's parkLink whatever this fence's operate type is,
                    // but bindPanel makes rootLayout visible only for discount parking with a
                    // non-empty title; a missing link becomes an empty string.
                    ui.rootLayout.setOnClickListener {
                      activity.lifecycleProvider.activityOrNull?.let { activity ->
                        activity.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildDirectUrl(
                            (zallerexApp.resourceHolder().resourceMap()[Placement.BikeParking.code]?.infos?.find {
                              it.parkingType == OperationType.EBIKE_DISCOUNT_BIKE.value
                            }?.parkLink ?: ""))!!))
                      }
                    }
                  }
                }
              })
        } else if (selection.action == ParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION || selection.action ==
            ParkingAreaMakerSelectType.NO_PARKING_SELECTION) {
          // Passing no icons sends bindPanel down its no-icon path, which hides the icon and
          // rootLayout and, for these two actions, applies the warning colours and three-line
          // limits.
          ui.navi.visibility = View.GONE
          bindPanel(null, null,
              if (selection.action ==
                  ParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION) resources.getString(R.string.zallerex_ebike_search_result_out_of_city_title) else
                resources
                    .getString(R.string.zallerex_ebike_search_result_no_parking_title),
              if (selection.action ==
                  ParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION) resources.getString(R.string.zallerex_ebike_search_result_out_of_city_desc) else
                resources
                    .getString(R.string.zallerex_ebike_search_result_no_parking_desc), null, null, source, selection)
        } else if (selection.action == ParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL) {
          ui.navi.visibility = View.GONE
          bindPanel(null, null,
              resources.getString(R.string.zallerex_ebike_pin_out_of_city_title),
              resources.getString(R.string.zallerex_ebike_see_open_city_area), null, null, source, selection)
          // Must come after bindPanel: with a null link, bindPanel clears the root click listener,
          // so a listener set earlier would be removed. The tap opens the fine page built from the
          // city config's outBanMoney.
          ui.root.setOnClickListener {
            activity.lifecycleProvider.activityOrNull?.let { activity ->
              activity.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder
                  .buildIllegalFineUrl(SpockRepositoryHolder.getInstance().a().spockCityConfigV2.outBanMoney.toString())!!))
            }
          }
        } else {
          // No icon is given, so the icon and rootLayout are hidden; this action is not in
          // bindPanel's warning list, so the text colours stay as the previous bind left them.
          bindPanel(null, null,
              resources.getString(R.string.zallerex_spock_banner_title_in_parking),
              resources.getString(R.string.zallerex_spock_banner_content_in_parking), null, null, source, selection)
        }
      }
      is EScooterFenceInfoAndAction -> {
        if (selection.action == EScooterParkingAreaMakerSelectType.SELECTION || selection.action == EScooterParkingAreaMakerSelectType
                .NEAREST_SELECTION) {
          // Always shows the plain parking card and makes navi visible, whatever the ride state.
          LocationProviderHolder.getProvider().reverseGeocode(
              LatLng(selection.info.location.latitude, selection.info.location.longitude),
              object : OnGetGeocodeResultListener {
                override fun onGetReverseGeoCodeResult(result: ReGeoCodeResult?) {
                  if (result == null) return
                  // Unlike the Spock branch, this callback binds without checking the address.
                  bindPanel(R.drawable.ebike_parking_card, null, selection.info.name, result.address, null, null, source, selection)
                  ui.navi.visibility = View.VISIBLE

                  ui.navi.setOnClickListener {
                    activity.lifecycleProvider.activityOrNull?.let {
                      it.invokeThirdPartyMapNavigation(
                          currentLocation(), selection.info.location,
                          result.address, "", 4, true)?.let { intent ->
                        activity.lifecycleProvider.activityOrNull?.startActivity(intent)
                      }
                    }
                    // Tracked on every tap, after the navigation attempt and whether or not one
                    // was started; the bike and order ids are null unless an e-scooter ride is in
                    // progress.
                    EventReporter.trackPageEvent(entityName = "WAY_TO_PARKING_LOT_BUTTON", pageName =
                    FrontEnd.PageName.ESCOOTER_RIDING_PAGE,
                        bikeId = (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.bikeInfo
                            ?.id,
                        orderId = (EScooterRidingApiHolder.escooterRidingApi.state() as? EScooterRidingState.Riding)?.orderId,
                        entityType = FrontEnd.EntityType.BANNER, bizType = FrontEnd.BizType.ESCOOTER)
                  }
                }
              })
        } else if (selection.action == EScooterParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL || selection.action == EScooterParkingAreaMakerSelectType
                .OUT_OF_CITY_SELECTION) {
          // Both out-of-city actions share one message, and passing no icons gives them
          // bindPanel's warning styling.
          ui.navi.visibility = View.GONE
          bindPanel(null, null,
              resources.getString(R.string.zallerex_escooter_move_nearby_out_city_title),
              resources.getString(R.string.zallerex_escooter_move_nearby_out_city_message),
              null, null, source, selection)
        }
      }
    }
  }

  /**
   * Chooses a layout by icon: with neither icon, the no-icon layout; otherwise the icon layout
   * with black and grey text. It then sets the description arrow, the texts and the root click
   * listener. source is accepted but not read.
   */
  private fun bindPanel(leftIcon: Int?, leftUrlIcon: String?,
      title: String?, desc: CharSequence?,
      linkUrl: String?, linkSource: String?, source: EventSource, selection: Any?) {
    if (leftIcon == null && leftUrlIcon == null) {
      ui.commonIcon.visibility = View.GONE
      ui.rootLayout.visibility = View.GONE
      // Only the out-of-city and no-parking fence actions get the warning colours, the hidden
      // nearest label and three-line limits; other no-icon cases keep the colours and limits from
      // the previous bind.
      if ((selection as? SpockFenceInfoAndAction)?.action == ParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION ||
          (selection as? SpockFenceInfoAndAction)?.action == ParkingAreaMakerSelectType.NO_PARKING_SELECTION || (selection as?
              SpockFenceInfoAndAction)?.action == ParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL || (selection as?
              EScooterFenceInfoAndAction)?.action == EScooterParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION || (selection as?
              EScooterFenceInfoAndAction)?.action == EScooterParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL) {
        ui.title.setTextColor(resources.getColor(R.color.cff4611))
        ui.description.setTextColor(resources.getColor(R.color.c757575))
        ui.nearestLabel.visibility = View.GONE
        ui.title.maxLines = 3
        ui.description.maxLines = 3
      }
    } else {
      if ((selection as? SpockFenceInfoAndAction)?.action == ParkingAreaMakerSelectType.SELECTION ||
          (selection as? SpockFenceInfoAndAction)?.action == ParkingAreaMakerSelectType.NEAREST_SELECTION) {
        // Converts 36dp to pixels and rounds to nearest; at density 3.0 that is 108 + 0.5 = 108.5,
        // truncated to 108.
        ui.commonIcon.layoutParams.width = (getDensity() * 36 + 0.5f).toInt()
        ui.commonIcon.layoutParams.height = (getDensity() * 36 + 0.5f).toInt()
        ui.title.maxLines = 1
        ui.description.maxLines = 1
        // Navi shows only while an e-bike ride is active, and the nearest label only for
        // NEAREST_SELECTION.
        ui.navi.visibility = if (ServiceHolder.getInstance().state() is EBikeRidingState.Riding) View.VISIBLE else View.GONE
        ui.nearestLabel.visibility = if (selection.action ==
            ParkingAreaMakerSelectType.NEAREST_SELECTION) View.VISIBLE else View.GONE
        // During an e-bike ride the text comes from parkTitleRiding, otherwise from parkTitle, in
        // both cases from the BikeParking entry whose parkingType matches the fence's operate
        // type.
        val desDesc = if (ServiceHolder.getInstance().state() is EBikeRidingState.Riding)
          zallerexApp.resourceHolder().resourceMap()[Placement.BikeParking.code]?.infos?.find {
          it.parkingType == selection.info.operateType
        }?.parkTitleRiding else zallerexApp.resourceHolder().resourceMap()[Placement.BikeParking.code]?.infos?.find {
          it.parkingType == selection.info.operateType
        }?.parkTitle
        // rootLayout is shown only for discount parking with a non-empty text; every other Spock
        // pick hides it.
        if (selection.info.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value) {
          if (desDesc.isNullOrEmpty()) {
            ui.rootLayout.visibility = View.GONE
          } else {
            ui.rootLayout.visibility = View.VISIBLE
            ui.prizeInfo?.ebikeDescription?.setText(desDesc)
          }
        } else {
          ui.rootLayout.visibility = View.GONE
        }
      }
      ui.commonIcon.visibility = View.VISIBLE
      // A URL icon loads through Picasso, with the drawable as placeholder when one is given.
      if (leftUrlIcon != null) {
        if (leftIcon != null) {
          activity.imageLoaderProvider.picasso.load(leftUrlIcon).placeholder(leftIcon).into(ui.commonIcon)
        } else {
          activity.imageLoaderProvider.picasso.load(leftUrlIcon).into(ui.commonIcon)
        }
      } else {
        // leftIcon is non-null here, because the case where both icons are null was handled by the
        // first branch.
        ui.commonIcon.setImageResource(leftIcon!!)
      }
      ui.title.setTextColor(resources.getColor(R.color.zallerex_black))
      ui.description.setTextColor(resources.getColor(R.color.zallerex_grey_2))
    }

    // The right-hand arrow on the description appears only for the Spock out-of-city home panel
    // and is cleared for every other selection, so it never carries over.
    ui.description.setCompoundDrawablesWithIntrinsicBounds(null, null, if ((selection as?
            SpockFenceInfoAndAction)?.action == ParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL) resources.getDrawable(R.drawable
        .ic_drawer_arrowbig) else null, null)
    ui.title.text = title
    ui.description.text = desc
    // With a link, a tap opens a titled web page; without one the listener is cleared, which
    // removes any listener a caller set before calling bindPanel.
    if (linkUrl != null) {
      ui.root.setOnClickListener {
        activity.startActivity(
            WebViewConfig.buildTitledUrlIntent(linkUrl, linkSource))
      }
    } else {
      ui.root.setOnClickListener(null)
    }
  }
}
