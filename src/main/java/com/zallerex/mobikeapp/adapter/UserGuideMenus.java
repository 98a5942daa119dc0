/*
 * Builds the MenuEntry rows of the user guide, each pairing a string resource label with the
 * Intent to start on tap. Five entries start UserManuelAllQuestionActivity and differ only in the
 * EXTRA_TYPE number they pass, from 1 to 5. The rest open BaseWebViewActivity on a help page whose
 * URL buildHelpPageUrl builds from a short page key. Each of those pages uses one string resource
 * for both the page title and the row label. No entry here is marked checked, so MenuAdapter hides
 * the margin on every one of them.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.content.Intent;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.web.BaseWebViewActivity;
import com.zallerex.mobikeapp.activity.usercenter.UserManuelAllQuestionActivity;
import com.zallerex.mobikeapp.model.data.MenuEntry;
import com.zallerex.mobikeapp.web.H5UrlBuilder;

/**
 * 文件描述：用户指南的菜单项
 */
public class UserGuideMenus {
    /**
     * 价格和费用
     *
     * @param ctx
     * @return
     */
    public static MenuEntry priceAndPaymentEntry(Context ctx) {

        // EXTRA_TYPE 1 is the only thing setting this intent apart from the other four activity
        // entries, which pass 2 through 5.
        Intent intent = new Intent(ctx, UserManuelAllQuestionActivity.class);
        intent.putExtra(UserManuelAllQuestionActivity.EXTRA_TYPE, 1);

        // No setChecked call, so this row's margin stays hidden in MenuAdapter.
        MenuEntry entry = new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_user_guard_priceandpayment)
                .setIntent(intent)
                .build();

        return entry;
    }

    /**
     * Same activity as priceAndPaymentEntry with EXTRA_TYPE 2; changing only the number changes
     * the intent while the label stays the same.
     */
    public static MenuEntry parkingEntry(Context ctx) {
        Intent intent = new Intent(ctx, UserManuelAllQuestionActivity.class);
        intent.putExtra(UserManuelAllQuestionActivity.EXTRA_TYPE, 2);
        MenuEntry entry = new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_user_guard_parkingmobikes)
                .setIntent(intent)
                .build();

        return entry;
    }

    /**
     * Passes EXTRA_TYPE 3; each of the five activity entries passes a different number.
     */
    public static MenuEntry unlockEntry(Context ctx) {
        Intent intent = new Intent(ctx, UserManuelAllQuestionActivity.class);
        intent.putExtra(UserManuelAllQuestionActivity.EXTRA_TYPE, 3);
        MenuEntry entry = new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_user_guard_unlockmobikes)
                .setIntent(intent)
                .build();

        return entry;
    }

    /***
     * 注册指南
     * @param ctx
     * @return
     */
    public static MenuEntry registrationGuideEntry(Context ctx) {
        // Passes EXTRA_TYPE 4 together with the registration label.
        Intent intent = new Intent(ctx, UserManuelAllQuestionActivity.class);
        intent.putExtra(UserManuelAllQuestionActivity.EXTRA_TYPE, 4);
        MenuEntry entry = new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_user_guard_registration)
                .setIntent(intent)
                .build();

        return entry;
    }


    /***
     * 顾客服务
     * @param ctx
     * @return
     */
    public static MenuEntry customerServiceGuideEntry(Context ctx) {
        // Passes EXTRA_TYPE 5, the last of the activity entries; the entries after this one open
        // web pages instead.
        Intent intent = new Intent(ctx, UserManuelAllQuestionActivity.class);
        intent.putExtra(UserManuelAllQuestionActivity.EXTRA_TYPE, 5);
        MenuEntry entry = new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_user_guard_customerservice)
                .setIntent(intent)
                .build();

        return entry;
    }

    /**
     * The title string is read through ctx when this is called, so it follows that context's
     * resources; the label is stored as a resource id and resolved later by MenuAdapter.
     */
    public static MenuEntry pricingEntry(Context ctx) {
        Intent pricingIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_pricing)
                , H5UrlBuilder.instance.buildHelpPageUrl("pricing"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(pricingIntent)
                .setCode(R.string.zallerex_user_guard_pricing)
                .build();
    }

    /**
     * The local is named pricingIntent but holds the deposit instructions page intent.
     */
    public static MenuEntry depositInstructionsEntry(Context ctx) {
        Intent pricingIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_deposit_instructions)
                , H5UrlBuilder.instance.buildHelpPageUrl("deposit_instructions"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(pricingIntent)
                .setCode(R.string.zallerex_user_guard_deposit_instructions)
                .build();
    }

    /**
     * The local pricingIntent here holds the payment instructions page intent.
     */
    public static MenuEntry paymentInstructionsEntry(Context ctx) {
        Intent pricingIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_payment_instructions)
                , H5UrlBuilder.instance.buildHelpPageUrl("payment_instructions"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(pricingIntent)
                .setCode(R.string.zallerex_user_guard_payment_instructions)
                .build();
    }

    public static MenuEntry topUpAgreementEntry(Context ctx) {
        Intent topUpAgreementIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_top_up_agreement)
                , H5UrlBuilder.instance.buildHelpPageUrl("top_up_agreement"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(topUpAgreementIntent)
                .setCode(R.string.zallerex_user_guard_top_up_agreement)
                .build();
    }

    /**
     * The page key "zallerex_plan" does not match the label resource zallerex_riding_plan_name, so
     * searching for one name will not find the other.
     */
    public static MenuEntry ridingPlanEntry(Context ctx) {
        Intent intent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_riding_plan_name)
                , H5UrlBuilder.instance.buildHelpPageUrl("zallerex_plan"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(intent)
                .setCode(R.string.zallerex_riding_plan_name)
                .build();
    }

    public static MenuEntry whereToParkEntry(Context ctx) {
        Intent whereToParkIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_where_to_park)
                , H5UrlBuilder.instance.buildHelpPageUrl("where_to_park"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(whereToParkIntent)
                .setCode(R.string.zallerex_user_guard_where_to_park)
                .build();
    }

    public static MenuEntry howToLockEntry(Context ctx) {
        Intent howToLockIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_how_to_lock)
                , H5UrlBuilder.instance.buildHelpPageUrl("how_to_lock"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(howToLockIntent)
                .setCode(R.string.zallerex_user_guard_how_to_lock)
                .build();
    }

    public static MenuEntry howToUnlockEntry(Context ctx) {
        Intent howToUnlockIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_how_to_unlock)
                , H5UrlBuilder.instance.buildHelpPageUrl("how_to_unlock"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(howToUnlockIntent)
                .setCode(R.string.zallerex_user_guard_how_to_unlock)
                .build();
    }

    public static MenuEntry unableToEndEntry(Context ctx) {
        Intent unableToEndIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_unable_to_end)
                , H5UrlBuilder.instance.buildHelpPageUrl("unable_to_end"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(unableToEndIntent)
                .setCode(R.string.zallerex_user_guard_unable_to_end)
                .build();
    }

    public static MenuEntry zallerexCreditEntry(Context ctx) {
        Intent zallerexCreditIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_zallerex_credit)
                , H5UrlBuilder.instance.buildHelpPageUrl("zallerex_credit"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(zallerexCreditIntent)
                .setCode(R.string.zallerex_user_guard_zallerex_credit)
                .build();
    }

    public static MenuEntry operatingAreaEntry(Context ctx) {
        Intent operatingAreaIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_operating_area)
                , H5UrlBuilder.instance.buildHelpPageUrl("operating_area"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(operatingAreaIntent)
                .setCode(R.string.zallerex_user_guard_operating_area)
                .build();
    }

    public static MenuEntry reservationEntry(Context ctx) {
        Intent reservationIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_reservation)
                , H5UrlBuilder.instance.buildHelpPageUrl("reservation"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(reservationIntent)
                .setCode(R.string.zallerex_user_guard_reservation)
                .build();
    }

    public static MenuEntry howToFindBikesEntry(Context ctx) {
        Intent howToFindBikesIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_how_to_find_bikes)
                , H5UrlBuilder.instance.buildHelpPageUrl("how_to_find_bikes"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(howToFindBikesIntent)
                .setCode(R.string.zallerex_user_guard_how_to_find_bikes)
                .build();
    }

    public static MenuEntry unlockFailedEntry(Context ctx) {
        Intent unlockFailedIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_unlock_failed)
                , H5UrlBuilder.instance.buildHelpPageUrl("unlock_failed"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(unlockFailedIntent)
                .setCode(R.string.zallerex_user_guard_unlock_failed)
                .build();
    }

    public static MenuEntry smsFailedEntry(Context ctx) {
        Intent smsFailedIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_sms_failed)
                , H5UrlBuilder.instance.buildHelpPageUrl("sms_failed"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(smsFailedIntent)
                .setCode(R.string.zallerex_user_guard_sms_failed)
                .build();
    }

    public static MenuEntry invitationCodeEntry(Context ctx) {
        Intent invitationCodeIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_invitation_code)
                , H5UrlBuilder.instance.buildHelpPageUrl("invitation_code"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(invitationCodeIntent)
                .setCode(R.string.zallerex_user_guard_invitation_code)
                .build();
    }

    public static MenuEntry reportInAppEntry(Context ctx) {
        Intent reportInAppIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_report_in_app)
                , H5UrlBuilder.instance.buildHelpPageUrl("report_in_app"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(reportInAppIntent)
                .setCode(R.string.zallerex_user_guard_report_in_app)
                .build();
    }

    public static MenuEntry reportParkingEntry(Context ctx) {
        Intent reportParkingIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_report_parking)
                , H5UrlBuilder.instance.buildHelpPageUrl("report_parking"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(reportParkingIntent)
                .setCode(R.string.zallerex_user_guard_report_parking)
                .build();
    }

    /**
     * The page key "negative_record" does not match the label resource
     * zallerex_user_guard_record_appeal.
     */
    public static MenuEntry recordAppealEntry(Context ctx) {
        Intent recordAppealIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_record_appeal)
                , H5UrlBuilder.instance.buildHelpPageUrl("negative_record"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(recordAppealIntent)
                .setCode(R.string.zallerex_user_guard_record_appeal)
                .build();
    }

    public static MenuEntry termsEntry(Context ctx) {
        Intent termsIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_terms)
                , H5UrlBuilder.instance.buildHelpPageUrl("terms"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(termsIntent)
                .setCode(R.string.zallerex_user_guard_terms)
                .build();
    }

    public static MenuEntry contactUsEntry(Context ctx) {
        Intent contactUsIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_contact_us)
                , H5UrlBuilder.instance.buildHelpPageUrl("contact_us"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(contactUsIntent)
                .setCode(R.string.zallerex_user_guard_contact_us)
                .build();
    }

    /**
     * The local is named recordAppealIntent but holds the privacy policy page intent built from
     * the key "privacy_policy".
     */
    public static MenuEntry privacyPolicyEntry(Context ctx) {
        Intent recordAppealIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_user_guard_privacy_policy)
                , H5UrlBuilder.instance.buildHelpPageUrl("privacy_policy"));
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(recordAppealIntent)
                .setCode(R.string.zallerex_user_guard_privacy_policy)
                .build();
    }
}
