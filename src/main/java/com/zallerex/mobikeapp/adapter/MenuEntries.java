/*
 * Builds the MenuEntry rows of the customer-service menu, each pairing a string resource label
 * with the Intent to start on tap. Report entries start an activity and pass the bike id under
 * PreferenceKeys.bikeIdKey where one applies. Help entries open BaseWebViewActivity with a title
 * string and a URL from H5UrlBuilder. faultBikeEntry picks its target from the fault-bike status
 * held by the API instance, and customerServiceEntry alone marks its entry checked, which
 * MenuAdapter shows as a visible margin.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.content.Intent;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.web.BaseWebViewActivity;
import com.zallerex.mobikeapp.activity.customer.FaultBikeReportActivity;
import com.zallerex.mobikeapp.activity.customer.ReportDefectActivity;
import com.zallerex.mobikeapp.activity.customer.ReportLockFailActivity;
import com.zallerex.mobikeapp.activity.customer.ReportOtherActivity;
import com.zallerex.mobikeapp.activity.customer.ReportRideUnfinishActivity;
import com.zallerex.mobikeapp.activity.customer.TripHelpActivity;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.model.data.MenuEntry;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;
import com.zallerex.mobikeapp.web.H5UrlBuilder;

/**
 * 文件描述：客服相关的菜单项
 */
public class MenuEntries {
    /**
     * Starts TripHelpActivity without a bike id or any other extra.
     */
    public static MenuEntry tripHelpEntry(Context ctx) {
        Intent helpIntent = new Intent(ctx, TripHelpActivity.class);
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(helpIntent)
                .setCode(R.string.zallerex_history)
                .build();
    }


    /**
     * Starts ReportRideUnfinishActivity without a bike id or any other extra.
     */
    public static MenuEntry unfinishedRideEntry(Context ctx) {
        Intent unfinishedRideIntent = new Intent(ctx, ReportRideUnfinishActivity.class);
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(unfinishedRideIntent)
                .setCode(R.string.zallerex_lock_no_fee)
                .build();
    }

    /***
     * 车辆报障
     * @param ctx
     * @param bikeId 车辆id
     * @param startTime 开始时间
     * @param reasonType 原因类型
     * @param inUseReason 使用中的原因
     * @return
     */
    public static MenuEntry faultBikeEntry(Context ctx, String bikeId, long startTime, int reasonType, int inUseReason) {
        Intent faultBikeIntent;
        // A status of 1 selects the fault report screen; any other status selects the defect
        // report screen.
        InstanceHolderB instance = InstanceHolderB.getInstance();
        if (instance.api.getFaultBike().getValue().getStatus() == 1) {
            // Elapsed milliseconds since startTime. If startTime is
            // zero or negative, it stays at Long.MAX_VALUE.
            long elapsedMillis = Long.MAX_VALUE;
            if (startTime > 0L) {
                // For example, a startTime 90,000 ms before now gives 90000.
                elapsedMillis = System.currentTimeMillis() - startTime;
            }
            //车辆故障
            faultBikeIntent = FaultBikeReportActivity.Companion.createIntent(reasonType, bikeId, elapsedMillis, inUseReason);
        } else {//缺陷类型的
            // Only the bike id is passed here; startTime, reasonType and inUseReason are used only
            // in the status 1 branch.
            faultBikeIntent = new Intent(ctx, ReportDefectActivity.class);
            faultBikeIntent.putExtra(PreferenceKeys.bikeIdKey, bikeId);
        }
        // Both branches share the same label, so the row looks the same whichever screen it opens.
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_bike_failure)
                .setIntent(faultBikeIntent)
                .build();
    }

    /***
     * 锁车失败
     * @param ctx
     * @param bikeId 车辆id
     * @return
     */
    public static MenuEntry lockFailEntry(Context ctx, String bikeId) {
        // The bike id goes under the same key that the defect and other-issue entries use, so each
        // receiving screen reads it from one key.
        Intent lockFailIntent = new Intent(ctx, ReportLockFailActivity.class);
        lockFailIntent.putExtra(PreferenceKeys.bikeIdKey, bikeId);
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_lock_ring_issue)
                .setIntent(lockFailIntent)
                .build();
    }

    /***
     * 关于单车
     * @param ctx
     * @return
     */
    public static MenuEntry aboutBikeEntry(Context ctx) {
        // The page title and the row label use the same string resource, so changing one changes
        // both.
        Intent aboutBikeIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_about_bike)
                , H5UrlBuilder.instance.buildUserGuideIndexSixUrl());
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_about_bike)
                .setIntent(aboutBikeIntent)
                .build();
    }

    /**
     * 注册与账号
     *
     * @param ctx
     * @return
     */
    public static MenuEntry registrationEntry(Context ctx) {
        // Title and label both come from zallerex_register_and_account; the URL comes from
        // buildUserGuideUsageUrl.
        Intent registerIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_register_and_account)
                , H5UrlBuilder.instance.buildUserGuideUsageUrl());
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(registerIntent)
                .setCode(R.string.zallerex_register_and_account)
                .build();
    }

    /**
     * 押金和费用
     *
     * @param ctx
     * @return
     */
    public static MenuEntry depositEntry(Context ctx) {
        // Opens the page from buildUserGuideFirstUrl, with zallerex_deposit_and_fee as both the
        // title and the label.
        Intent depositIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_deposit_and_fee)
                , H5UrlBuilder.instance.buildUserGuideFirstUrl());
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(depositIntent)
                .setCode(R.string.zallerex_deposit_and_fee)
                .build();
    }

    /**
     * 信用与问题
     *
     * @param ctx
     * @return
     */
    public static MenuEntry creditQuestionEntry(Context ctx) {
        // Opens the page from buildHelpsUrl, with zallerex_question_credit as both the title and
        // the label.
        Intent creditQuestionIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_question_credit)
                , H5UrlBuilder.instance.buildHelpsUrl());
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(creditQuestionIntent)
                .setCode(R.string.zallerex_question_credit)
                .build();
    }

    /***
     *客服
     * @param ctx
     * @return
     */
    public static MenuEntry customerServiceEntry(Context ctx) {
        // The page title uses zallerex_customer_service, but the menu row label uses
        // zallerex_process_customer_service.
        Intent customerServiceIntent = BaseWebViewActivity.Companion.createIntent(ctx.getString(R.string.zallerex_customer_service)
                , H5UrlBuilder.instance.buildCustomServiceUrl());
        // setChecked is the only difference from the other web entries and makes MenuAdapter show
        // this row's margin view.
        return new MenuEntry.MenuEntryBuilder()
                .setIntent(customerServiceIntent)
                .setCode(R.string.zallerex_process_customer_service)
                .setChecked()
                .build();
    }

    /**
     * 其它
     * @param ctx
     * @param bikeId
     * @return
     */
    public static MenuEntry otherIssueEntry(Context ctx, String bikeId) {
        // Starts ReportOtherActivity with the bike id under PreferenceKeys.bikeIdKey.
        Intent issue = new Intent(ctx, ReportOtherActivity.class);
        issue.putExtra(PreferenceKeys.bikeIdKey, bikeId);
        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_issue_type_other)
                .setIntent(issue)
                .build();
    }

}
