/*
 * Builds the MenuEntry rows of the user and settings menus, one static method per row. Each method
 * makes a fresh MenuEntryBuilder and sets a string resource as the code. It then either attaches
 * an Intent that opens the row's screen or web page, or marks the row as a SWITCH with no intent.
 * The Context is used only to build intents or read a string, so the check-update, disclaimer and
 * both switch methods ignore it.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.content.Intent;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.riding.MyTripsWebActivity;
import com.zallerex.mobikeapp.activity.usercenter.MyCouponsWebActivity;
import com.zallerex.mobikeapp.activity.usercenter.SettingAddressActivity;
import com.zallerex.mobikeapp.activity.usercenter.SettingsActivity;
import com.zallerex.mobikeapp.activity.usercenter.UserDetailActivity;
import com.zallerex.mobikeapp.activity.usercenter.UserManuelActivity;
import com.zallerex.mobikeapp.model.data.MenuEntry;
import com.zallerex.mobikeapp.wallet.ZallerexWalletActivity;
import com.zallerex.mobikeapp.web.BaseWebViewActivity;
import com.zallerex.mobikeapp.web.H5UrlBuilder;
import com.zallerex.mobikeapp.web.MyCreditScoreActivity;

/**
 * 菜单项简单工厂
 */
public class MenuEntryFactory {
    /**
     * The string resource passed to setCode is both the label and, in SettingsMenuAdapter, the key that
     * picks a switch's preference.
     */
    public static MenuEntry createAddressEntry(Context context) {
        Intent intent = new Intent(context, SettingAddressActivity.class);
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_commonly_address)
                .setIntent(intent).build();
    }

    public static MenuEntry createCheckUpdateEntry(Context context) {
        // The intent is implicit, built from an action string only with no component set, so it
        // opens whatever is registered for that action; the context argument is unused.
        Intent intent = new Intent("com.zallerex.action.checkupdate");
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_check_version_update).setIntent(intent).build();
    }

    public static MenuEntry createAboutUsEntry(Context context) {
        // The web page title comes from the same string resource that is used as the entry code,
        // so the menu label and the page title stay matched.
        Intent intent = BaseWebViewActivity.Companion.createIntent(context.getString(R.string.zallerex_about_us),
                H5UrlBuilder.instance.buildAboutUsUrl());
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_about_us)
                .setIntent(intent)
                .setChecked().build();
    }

    public static MenuEntry createNearbySwitchEntry(Context context) {
        // Switch entries carry no intent. Their state is read from and written to AppPreferences
        // by SettingsMenuAdapter.
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_nearby_switch)
                .setItemViewType(MenuEntry.ItemViewType.SWITCH)
                .setChecked().build();
    }

    /**
     * This second switch row is built the same way as the nearby switch, with no intent attached.
     */
    public static MenuEntry createAutoUpdateEntry(Context context) {
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_auto_update)
                .setItemViewType(MenuEntry.ItemViewType.SWITCH).setChecked().build();
    }

    public static MenuEntry createDisclaimerEntry(Context context) {
        // Unlike the about-us page, the terms page gets an empty title string, and its URL is
        // built by H5UrlBuilder when the entry is created.
        Intent intent = BaseWebViewActivity.Companion.createIntent("", H5UrlBuilder.instance.buildUserTermsUrl());
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_disclaimer_setting).setIntent(intent).build();
    }

    public static MenuEntry createUserInfoEntry(Context context) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_edit_userinfo_title).setIntent(intent).build();
    }

    public static MenuEntry createMyTripsEntry(Context context, String currentOrderId) {
        // The current order id goes straight to the trips intent builder, so the entry stays bound
        // to the id given at this call; build a new entry when the id changes.
        Intent intent = MyTripsWebActivity.TripsIntentBuilder.INSTANCE.build(context, currentOrderId);
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_my_trips_title).setIntent(intent).build();
    }

    public static MenuEntry createCreditScoreEntry(Context context) {
        Intent intent = new Intent(context, MyCreditScoreActivity.class);
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_my_credit_title).setIntent(intent).build();
    }

    /**
     * The wallet, coupon, user manual and settings rows each open one activity by explicit class,
     * with no extras.
     */
    public static MenuEntry createWalletEntry(Context context) {
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_my_wallet_title).setIntent(new Intent(context, ZallerexWalletActivity.class)).build();
    }

    public static MenuEntry createCouponEntry(Context context) {
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_my_coupon_title).setIntent(new Intent(context, MyCouponsWebActivity.class)).build();
    }

    public static MenuEntry createUserManualEntry(Context context) {
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_user_manual).setIntent(new Intent(context, UserManuelActivity.class)).build();
    }

    public static MenuEntry createSettingsEntry(Context context) {
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_settings_title).setIntent(new Intent(context, SettingsActivity.class)).build();
    }
}
