/*
 * Sets the title and hands five group entries to SettingsActivity.showMenu, which builds the list
 * and its tap handling.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import android.os.Bundle;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.adapter.UserGuideMenus;
import com.zallerex.mobikeapp.app.ZallerexActivity;

import java.util.Arrays;

/**
 * The user manual the drawer opens: UserGuideMenus' help entries in a SettingsMenuAdapter list; a row
 * opens its help page.
 */
public class UserManuelActivity extends ZallerexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.zallerex_user_manual);
        // The order of this list is the row order on screen.
        SettingsActivity.showMenu(this, Arrays.asList(
                UserGuideMenus.priceAndPaymentEntry(this),
                UserGuideMenus.parkingEntry(this),
                UserGuideMenus.unlockEntry(this),
                UserGuideMenus.registrationGuideEntry(this),
                UserGuideMenus.customerServiceGuideEntry(this)));
    }
}
