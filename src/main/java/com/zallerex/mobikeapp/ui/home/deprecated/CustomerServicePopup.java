/*
 * Builds the customer-service grid view, hides entries that do not apply, and may attach a one-off
 * bubble tip to one entry. The constructor runs three steps in order: it trims the grid, records
 * which bubbles are eligible from what is still visible, then consumes at most one pending bubble.
 * Eligibility is written to preferences no more than once a day, and a shown bubble clears its own
 * flag, so each bubble appears at most once per daily rewrite. setItemClickListener lets the
 * caller route every entry through one listener keyed by view id.
 */
package com.zallerex.mobikeapp.ui.home.deprecated;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.data.CountryEnum;
import com.zallerex.mobikeapp.data.OperationConfig;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.ui.home.SharePopup;
import com.zallerex.mobikeapp.util.RideManager;
import com.zallerex.mobikeapp.util.UserPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

@Deprecated
public class CustomerServicePopup {
  /**
   * Package-private so CustomerServiceHelper can hand the inflated layout to the bottom sheet.
   */
  View rootView;
  private TextView unlockFailedView;
  private TextView findBikeBrokenView;
  private TextView reportIssueItemView;
  private TextView reportIssueNativeView;
  private TextView customerServiceView;
  private TextView reportDepositView;
  private GridLayout gridLayout;

  /**
   * Insertion order matters: consumePendingPop checks keys in this order, so the violation bubble
   * takes precedence over the broken-bike one.
   */
  private Map<String, Boolean> popEnabled = new LinkedHashMap<>();
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms, the minimum gap between eligibility rewrites in
   * recordPopState.
   */
  public static long DAY_MILLIS = 24 * 60 * 60 * 1000L;
  private SharePopup bubbleTip;

  public CustomerServicePopup(Context context, int openFrom) {
    rootView =
        LayoutInflater.from(context).inflate(R.layout.popup_map_customerservice, null);
    unlockFailedView = rootView.findViewById(R.id.unlock_failed);
    findBikeBrokenView = rootView.findViewById(R.id.find_bike_broken);
    reportIssueItemView = rootView.findViewById(R.id.report_issue_item);
    reportIssueNativeView = rootView.findViewById(R.id.report_issue_item_native);
    customerServiceView = rootView.findViewById(R.id.customer_service);
    reportDepositView = rootView.findViewById(R.id.report_deposit);
    gridLayout = rootView.findViewById(R.id.gridlayout);
    // Visibility must be settled before recordPopState, which reads it to decide which bubbles are
    // eligible.
    updateUnlockFailedView(context, openFrom);
    recordPopState();
    // When no flag is pending, the default case leaves bubbleTip null and no bubble is shown.
    switch (consumePendingPop()) {
      case "com.zallerex.pref.report_violation.enable_show_pop":
        // The violation bubble anchors to the web report entry with both image and icon hidden;
        // the broken-bike bubble below keeps its icon and shows a configured coin amount.
        bubbleTip = new SharePopup(
            context,
            reportIssueItemView,
            context.getString(R.string.zallerex_report_ad), 0);
        bubbleTip.hideImage();
        bubbleTip.hideIcon();
        bubbleTip.scheduleShow(0, 3000);
        break;
      case "com.zallerex.pref.report_bike_broken.enable_show_pop":
        bubbleTip = new SharePopup(
            context,
            findBikeBrokenView,
            context.getString(R.string.zallerex_report_win_coins,
                              InstanceHolderB.getInstance().getOperationConfigHolder().getValue().getWarnModou()),
            0);
        bubbleTip.hideImage();
        bubbleTip.scheduleShow(0, 3000);
        break;
      default:
        break;
    }
  }

  /**
   * Besides handling the unlock entry, this always removes the native report entry and removes the
   * deposit entry for any other source.
   */
  private void updateUnlockFailedView(Context context, int openFrom) {
    // the deposit entry is only kept when opened from source 6
    if (6 != openFrom) {
      hideView(reportDepositView);
    }

    hideView(reportIssueNativeView);

    if (LocationServices.isAvailable()) {
      hideView(unlockFailedView);
    }

    // A visible unlock entry remains only when location services are unavailable, and it is then
    // relabelled to match the routing in openUnlockFailReport.
    if (unlockFailedView.getVisibility() == View.VISIBLE) {
      if (RideManager.getInstance().getRideState() == RideManager.RideState.LOCKED) {
        Drawable topDrawable =
            ContextCompat.getDrawable(context, R.drawable.icon_park);
        // setCompoundDrawables draws nothing without bounds, so each drawable is first sized to
        // its minimum width and height.
        topDrawable.setBounds(0, 0,
                              topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        unlockFailedView.setCompoundDrawables(null, topDrawable, null, null);
        unlockFailedView.setText(context.getString(R.string.zallerex_about_bike));
      } else {
        Drawable topDrawable =
            ContextCompat.getDrawable(context, R.drawable.ic_home_bottomsheet_lock);
        topDrawable.setBounds(0, 0,
                              topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        unlockFailedView.setCompoundDrawables(null, topDrawable, null, null);
        unlockFailedView.setText(context.getString(R.string.zallerex_issue_unlock_fail));
      }
    }
  }

  /**
   * 每天只在用户第一次弹出里提示一次.
   */
  private void recordPopState() {
    OperationConfig config = InstanceHolderB.getInstance().getOperationConfigHolder().getValue();
    popEnabled.put("com.zallerex.pref.report_violation.enable_show_pop",
                   reportIssueItemView.getVisibility() == View.VISIBLE
                   && (config != null && config.getIllegallyOpen() == 1));
    // the broken-bike bubble is always disabled
    popEnabled.put("com.zallerex.pref.report_bike_broken.enable_show_pop",
                   findBikeBrokenView.getVisibility() == View.VISIBLE
                   && UserPreferences.getInstance().getCountry() == CountryEnum.China
                   && false);
    // The stored time defaults to 0, so the first run always passes. Example: a pop_time from 25
    // hours ago is over DAY_MILLIS, so both flags are rewritten; one from 2 hours ago leaves the
    // stored flags, including any already cleared, untouched.
    if (System.currentTimeMillis() - AppPreferences.getInstance().getLong(
        "com.zallerex.pref.report_issue_bubble.pop_time", 0) > DAY_MILLIS) {
      AppPreferences.getInstance().putLong("com.zallerex.pref.report_issue_bubble.pop_time",
                                           NetworkUtils.getCurrentTime()).apply();
      for (Map.Entry<String, Boolean> entry: popEnabled.entrySet()) {
        AppPreferences.getInstance().putBoolean(entry.getKey(), entry.getValue()).apply();
      }
    }
  }

  private String consumePendingPop() {
    for (Map.Entry<String, Boolean> entry : popEnabled.entrySet()) {
      // A stored flag overrides the in-memory value, which is used only when nothing is stored.
      // The first true flag is cleared before it is returned, so that bubble is not shown again
      // until the next daily rewrite.
      if (AppPreferences.getInstance().getBoolean(entry.getKey(), entry.getValue())) {
        AppPreferences.getInstance().putBoolean(entry.getKey(), false).apply();
        return entry.getKey();
      }
    }
    return "";
  }

  /**
   * Removing the view from the grid, and not only hiding it, lets the remaining cells close the
   * gap; the field still points to the view, so setItemClickListener can still reach it.
   */
  private void hideView(View view) {
    view.setVisibility(View.GONE);
    gridLayout.removeView(view);
  }

  /**
   * All six entries share the listener, including those already removed from the grid.
   */
  public void setItemClickListener(View.OnClickListener listener) {
    unlockFailedView.setOnClickListener(listener);
    findBikeBrokenView.setOnClickListener(listener);
    reportIssueItemView.setOnClickListener(listener);
    reportIssueNativeView.setOnClickListener(listener);
    customerServiceView.setOnClickListener(listener);
    reportDepositView.setOnClickListener(listener);
  }
}
