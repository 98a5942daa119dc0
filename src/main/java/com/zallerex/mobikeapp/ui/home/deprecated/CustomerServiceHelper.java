/*
 * Opens the customer-service bottom sheet and routes each item tap to a report screen or web page,
 * logging page views and clicks through two analytics paths along the way.
 * showCustomerServiceSheet builds a CustomerServicePopup, shows its root view as a sheet, and
 * installs one click listener that dispatches on the tapped view's id. openUnlockFailReport is
 * shared by that listener and picks a screen from the current ride state. The other static helpers
 * assemble report parameters, record a map-unlock metric and show a dialog for users without a
 * deposit.
 */
package com.zallerex.mobikeapp.ui.home.deprecated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.zallerex.android.ResourcesKt;
import com.zallerex.android.ScreenKt;
import com.zallerex.android.app.AndroidActivity;
import com.zallerex.android.app.AppContext;
import com.zallerex.android.app.LifecycleHost;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.HelpCardActivity;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.customer.ReportRideUnfinishActivity;
import com.zallerex.mobikeapp.activity.customer.ReportUnlockFailActivity;
import com.zallerex.mobikeapp.activity.customer.ReportViolationsActivity;
import com.zallerex.mobikeapp.adapter.MenuEntries;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.DepositConfig;
import com.zallerex.mobikeapp.data.RidingState;
import com.zallerex.mobikeapp.event.EventReporter;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.exp.ExpFeatures;
import com.zallerex.mobikeapp.model.utils.LocaleHelper;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;
import com.zallerex.mobikeapp.ui.SaveMeLastRideStore;
import com.zallerex.mobikeapp.util.CommonUtils;
import com.zallerex.mobikeapp.util.LocationProviderHolder;
import com.zallerex.mobikeapp.util.RideManager;
import com.zallerex.mobikeapp.util.WebViewConfig;
import com.zallerex.mobikeapp.web.BaseWebViewActivity;
import com.zallerex.mobikeapp.web.H5UrlBuilder;
import com.zallerex.utils.DeviceIdManager;
import zallerex.android.common.services.ServiceLocator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CustomerServiceHelper {

  public static void showCustomerServiceSheet(final AndroidActivity activity, final int openFrom) {
    // Logged-out users get the help card instead, and no analytics are sent for them. For
    // logged-in users, openFrom is passed on to the popup and to the broken-bike entry.
    if (!ServiceLocator.Companion.getServices().userService.isLoggedIn()) {
      activity.startActivity(HelpCardActivity.createIntent(activity));
      return;
    }

    // The click stat type depends on whether the riding store currently holds a Reserving state,
    // so the same button yields two different stat types.
    String statsType = InstanceHolderB.getInstance().ridingStore().state() instanceof RidingState.Reserving ?
        "RESERVATION_PAGE_OPEN" : "RESERVATION_PAGE_UNOPEN";
    PageEventsKt.sendButtonClickWithType("CUSTOMER_SERVICE_BUTTON", FrontEnd.PageName.MAIN_PAGE, null, statsType);

    // The popup must exist first because the sheet displays its rootView; view trimming and any
    // bubble tip are set up in its constructor.
    final CustomerServicePopup customerServicePopup =
        new CustomerServicePopup(activity, openFrom);
    final BottomSheetDialog dialog =
        activity.bottomSheet(customerServicePopup.rootView, true, false, null);
    Window bottomSheetDialogWindow = dialog.getWindow();
    assert bottomSheetDialogWindow != null;
    // Clearing the sheet container's background lets the popup layout's own background and shape
    // show instead of the default sheet fill.
    bottomSheetDialogWindow.findViewById(R.id.design_bottom_sheet)
        .setBackgroundColor(Color.TRANSPARENT);

    PageEventsKt.sendPageEntry(FrontEnd.PageName.CUSTOMER_SERVICE);
    // Page-view fields are nested under a "custom" key, and the user id is read when the sheet
    // opens, not when an item is tapped.
    final Map<String, Object> pageViewCustom = new HashMap<>();
    pageViewCustom.put("action_type", "OPEN_PAGE");
    pageViewCustom.put("page_type", "POP_PAGE");
    pageViewCustom.put("userid", ServiceLocator.getServices().userService.getUserId());
    pageViewCustom.put("isMigrate", "1");
    Map<String, Object> pageViewParams = new HashMap<>();
    pageViewParams.put("custom", pageViewCustom);
    Statistics.getChannel().writePageView(AppUtil.generatePageInfoKey(activity),
                                          "c_mobaidanche_CUSTOMER_SERVICE", pageViewParams);

    final Map<String, Object> clickCustom = new HashMap<>();
    clickCustom.put("action_type", "CLICK");
    clickCustom.put("entity_type", "BUTTON");
    clickCustom.put("userid", ServiceLocator.getServices().userService.getUserId());
    clickCustom.put("isMigrate", "1");
    // clickParams is built once and shared by every item click below, so each click event carries
    // the user id captured when the sheet opened.
    final Map<String, Object> clickParams = new HashMap<>();
    clickParams.put("custom", clickCustom);

    customerServicePopup.setItemClickListener(v -> {
      // Each case sends its own stats before starting its target screen, except report_deposit,
      // which sends none; any other id only closes the sheet.
      switch (v.getId()) {
        case R.id.find_bike_broken:
          PageEventsKt.sendButtonClickWithType("FOUND_ILL_BIKES_BUTTON", FrontEnd.PageName.CUSTOMER_SERVICE, FrontEnd.PageType.POP_PAGE, null);
          Statistics.getChannel().writeModelClick(AppUtil.generatePageInfoKey(activity),
              "b_mobaidanche_REPORT_FAULT_BUTTON_mc", clickParams, "c_mobaidanche_CUSTOMER_SERVICE");
          // The broken-bike report is seeded with the last ride's bike id and end time from
          // SaveMeLastRideStore, plus the fixed value 4 and the caller's openFrom.
          activity.startActivity(MenuEntries.faultBikeEntry(
              activity,
              SaveMeLastRideStore.INSTANCE.getLastBikeId(),
              SaveMeLastRideStore.INSTANCE.getLastOrderEndTime(),
              4,
              openFrom).getIntent());
          break;
        case R.id.unlock_failed:
          PageEventsKt.sendButtonClickWithType("UNABLE_UNLOCK_BUTTON", FrontEnd.PageName.CUSTOMER_SERVICE, FrontEnd.PageType.POP_PAGE, null);
          openUnlockFailReport(activity);
          break;
        case R.id.report_issue_item:
          PageEventsKt.sendButtonClickWithType("ILLEGAL_PARKING_BUTTON", FrontEnd.PageName.CUSTOMER_SERVICE, FrontEnd.PageType.POP_PAGE, null);
          Statistics.getChannel().writeModelClick(AppUtil.generatePageInfoKey(activity),
              "b_mobaidanche_ILLEGAL_PARKING_BUTTON_mc", clickParams,
              "c_mobaidanche_CUSTOMER_SERVICE");
          activity.startActivity(WebViewConfig.Factory.buildUrlIntent(H5UrlBuilder.INSTANCE.buildParkReportUrl()));
          break;
        case R.id.report_issue_item_native:
          PageEventsKt.sendButtonClickWithType("ILLEGAL_PARKING_BUTTON", FrontEnd.PageName.CUSTOMER_SERVICE, FrontEnd.PageType.POP_PAGE, null);
          Statistics.getChannel().writeModelClick(AppUtil.generatePageInfoKey(activity),
              "b_mobaidanche_ILLEGAL_PARKING_BUTTON_mc", clickParams,
              "c_mobaidanche_CUSTOMER_SERVICE");
          Intent intent = new Intent(activity, ReportViolationsActivity.class);
          // The last bike id is attached only during a reservation; in any other ride state the
          // violation screen opens without a bike id.
          if (RideManager.getInstance().getRideState() == RideManager.RideState.RESERVATION) {
            intent.putExtra(
                PreferenceKeys.bikeIdKey, SaveMeLastRideStore.INSTANCE.getLastBikeId());
          }
          activity.startActivity(intent);
          break;
        case R.id.report_deposit:
          Intent intentToUserCenterRefund =
              BaseWebViewActivity.Companion.createIntent("",
                                                         H5UrlBuilder.INSTANCE.buildApplyParkingUrl());
          activity.startActivity(intentToUserCenterRefund);
          break;
        case R.id.customer_service:
          PageEventsKt.sendButtonClickWithType("OTHER_QUESTIONS_BUTTON", FrontEnd.PageName.CUSTOMER_SERVICE, FrontEnd.PageType.POP_PAGE, null);
          Statistics.getChannel().writeModelClick(AppUtil.generatePageInfoKey(activity),
              "b_mobaidanche_OTHER_QUESTIONS_BUTTON_mc", clickParams,
              "c_mobaidanche_CUSTOMER_SERVICE");
          final String path = "/vendor/other_issues/%s/index.html";
          // The path template, with its %s placeholder, is passed to buildUrl as it is with no
          // extra params, and the resulting URL is opened in a web view.
          String url = H5UrlBuilder.INSTANCE.buildUrl(path, "", (H5UrlBuilder.UrlParams) null);
          Intent intentToWV = WebViewConfig.Factory.buildUrlIntent(url);
          activity.startActivity(intentToWV);
          break;
        default:
          break;
      }
      // The dismiss listener is installed just before dismiss, so the pop-page close event is
      // reported only for dismissals that follow an item click.
      dialog.setOnDismissListener(dialog1 ->
          EventReporter.INSTANCE.trackPopPageClose(FrontEnd.PageName.CUSTOMER_SERVICE));
      dialog.dismiss();
    });
    // Outside taps also close the sheet, but they do not report the close event described above.
    dialog.setCanceledOnTouchOutside(true);
  }

  /**
   * One formatter is built at class load with the current app locale, so a later locale change
   * does not affect it; the pattern gives 24-hour timestamps to the second in year-month-day
   * order.
   */
  private static final DateFormat TIMESTAMP_FORMAT =
    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleHelper.instance.currentLocale());

  /**
   * Fills a JSON object with the user id, classic bike type, bike count, pin longitude and
   * latitude, city code and the current time. location must be non-null because its fields are
   * read directly. If any put throws JSONException, the trace is printed and filling stops,
   * keeping the keys added before it.
   */
  public static void buildReportParams(Location location, int bikeCount) {
    JSONObject params = new JSONObject();

    try {
      params.put("userid", ServiceLocator.Companion.getServices().userService.getUserId());
      params.put("biketype", BikeType.CLASSIC.getValue());
      params.put("bikecount", bikeCount);
      params.put("pinlng", location.longitude);
      params.put("pinlat", location.latitude);
      params.put("citycode", InstanceHolderB.getInstance().getCityCode());
      params.put("pindatetime", TIMESTAMP_FORMAT.format(new Date()));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Riding goes to the unfinished-ride report, locked goes to the about-bike entry, and every
   * other state goes to the unlock-failure report. The popup relabels this same button as
   * about-bike when locked, which matches this routing.
   */
  public static void openUnlockFailReport(Activity activity) {
    RideManager.RideState rideState = RideManager.getInstance().getRideState();
    if (rideState == RideManager.RideState.RIDING) {
      activity.startActivity(new Intent(activity, ReportRideUnfinishActivity.class));
    } else if (rideState == RideManager.RideState.LOCKED) {
      activity.startActivity(MenuEntries.aboutBikeEntry(activity).getIntent());
    }else {
      activity.startActivity(new Intent(activity, ReportUnlockFailActivity.class));
    }
  }

  /**
   * Records one clickMapUnlock count under the mqtt_long_connect_1105 metric, keyed by this
   * device's id, with no extra tags. It uses the application context, so it needs no activity.
   */
  public static void logClickMapUnlock() {
    Context context = AppContext.getContext();
    ExpFeatures.Companion.reportMetric("mqtt_long_connect_1105",
            DeviceIdManager.getDeviceId(context), "clickMapUnlock", 1, new HashMap<>());
  }

  /*
   * 免押金用户提示
   */
  public static void showFreeUserLimitDialog(LifecycleHost lifecycleHost) {
    // Content is chosen inside onCreate, which runs when show is first called, so the deposit
    // config is read at display time rather than when the dialog object is created.
    android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog(lifecycleHost.getActivity()) {
      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_user_limit);
        DepositConfig depositConfig =
            InstanceHolderB.getInstance().getOperationConfigHolder().getValue().getDeposit();
        String content;
        if (!TextUtils.isEmpty(depositConfig.getFreeUserWarning())) {
          content = depositConfig.getFreeUserWarning();
        } else {
          content = ResourcesKt.getString(R.string.zallerex_tip_free_user_ride_limit);
        }
        TextView tvDialogFreeUserLimitContent = findViewById(R.id.tv_free_user_limit_dialog);
        tvDialogFreeUserLimitContent.setText(content);

        findViewById(R.id.tv_dialog_free_user_limit_cancel).setOnClickListener(v -> dismiss());
        // Upgrade opens the pay screen with the fixed value 2 and then dismisses; cancel only
        // dismisses.
        findViewById(R.id.tv_dialog_free_user_limit_upgrade)
            .setOnClickListener(v -> {
              CommonUtils.startPayActivity(
                  v.getContext(), 2);
              dismiss();
            });
      }
    };
    // Outside taps do not close this dialog; the two buttons dismiss it.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    // The window is sized after show, fixing the width at 280 dp converted to pixels while the
    // height follows the content.
    Window window = dialog.getWindow();
    window.setLayout(ScreenKt.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT);
  }
}
