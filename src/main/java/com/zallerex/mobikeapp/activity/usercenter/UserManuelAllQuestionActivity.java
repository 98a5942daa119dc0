/*
 * Reads a group number from the intent, maps it to a fixed list of help entries and shows them
 * through SettingsActivity.showMenu. The mapping is a static method, so it can be called without
 * an activity.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import android.content.Context;
import android.os.Bundle;

import com.zallerex.mobikeapp.adapter.UserGuideMenus;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.model.data.MenuEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The questions of one user-manual group (EXTRA_TYPE 1 to 5, as UserGuideMenus' group entries
 * set it), each row a help page of UserGuideMenus. The groups follow the entries' topics:
 * 1 prices and payment, 2 parking, 3 unlocking, 4 registration, 5 customer service.
 */
public class UserManuelAllQuestionActivity extends ZallerexActivity {

    /**
     * A plain "type" key: whatever opens this screen must put an int under it.
     */
    public static final String EXTRA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type reads as 0 and yields an empty list, so the screen shows no rows instead
        // of failing.
        SettingsActivity.showMenu(this, questions(this, getIntent().getIntExtra(EXTRA_TYPE, 0)));
    }

    /**
     * Builds new entries on every call; the Arrays.asList result has a fixed size and emptyList
     * cannot be changed, so callers cannot add rows to it.
     */
    static List<MenuEntry> questions(Context ctx, int type) {
        // Example: type 2 gives four parking rows, in the order where to park, how to lock, unable
        // to end, and report parking.
        switch (type) {
            case 1:
                return Arrays.asList(UserGuideMenus.pricingEntry(ctx), UserGuideMenus.depositInstructionsEntry(ctx),
                        UserGuideMenus.paymentInstructionsEntry(ctx), UserGuideMenus.topUpAgreementEntry(ctx),
                        UserGuideMenus.ridingPlanEntry(ctx));
            case 2:
                return Arrays.asList(UserGuideMenus.whereToParkEntry(ctx), UserGuideMenus.howToLockEntry(ctx),
                        UserGuideMenus.unableToEndEntry(ctx), UserGuideMenus.reportParkingEntry(ctx));
            case 3:
                return Arrays.asList(UserGuideMenus.howToUnlockEntry(ctx), UserGuideMenus.unlockFailedEntry(ctx),
                        UserGuideMenus.howToFindBikesEntry(ctx), UserGuideMenus.reservationEntry(ctx),
                        UserGuideMenus.operatingAreaEntry(ctx));
            case 4:
                return Arrays.asList(UserGuideMenus.smsFailedEntry(ctx), UserGuideMenus.invitationCodeEntry(ctx),
                        UserGuideMenus.zallerexCreditEntry(ctx), UserGuideMenus.recordAppealEntry(ctx));
            case 5:
                return Arrays.asList(UserGuideMenus.reportInAppEntry(ctx), UserGuideMenus.contactUsEntry(ctx),
                        UserGuideMenus.termsEntry(ctx), UserGuideMenus.privacyPolicyEntry(ctx));
            // Covers 0 and any number outside 1 to 5.
            default:
                return Collections.emptyList();
        }
    }
}
