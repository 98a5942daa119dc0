/*
 * Static helpers used across screens. They start the pay, deposit-refund, member-benefit and
 * main-tab screens with the extras and flags each one reads, format ride durations and phone
 * numbers, validate numbers with libphonenumber, and adjust text paint or measure screen width.
 * The refund and benefit helpers read the cached member info from the wallet and fall back to
 * defaults when none is cached. No state is kept between calls.
 */
package com.zallerex.mobikeapp.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.pay.DepositRefundActivity;
import com.zallerex.mobikeapp.PayActivity;
import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.data.MUserMemberInfo;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity;
import com.zallerex.mobikeapp.web.H5UrlBuilder;

@Deprecated
public class CommonUtils {
    /**
     * Uses isDestroyed on API 17 and above; older versions only offer isFinishing, which is
     * already true while the activity is closing.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        }

        return activity.isFinishing();
    }

    public static void startPayActivity(Context context, int payType, long additionalTopupAmount) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("pay_type", payType);
        intent.putExtra("additionalTopupAmount", additionalTopupAmount);
        // NEW_TASK lets callers pass a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startPayActivity(Context context, int payType) {
        startPayActivity(context, payType, 0L);
    }

    public static String formatRideDuration(Context context, long duration) {
        int hour = (int) (duration / 60 / 60 / 1000);
        // hour * 60L forces long arithmetic before the subtraction. For example, 5,400,000 ms
        // gives hour 1 and minute 30, while 1,500,000 ms gives hour 0, minute 25 and the short
        // format; leftover seconds are dropped.
        int minute = (int) ((duration - hour * 60L * 60 * 1000) / (60 * 1000));

        if (hour > 0) {
            return String.format(context.getResources().getString(R.string.zallerex_ride_duration), hour, minute);
        } else {
            return String.format(context.getResources().getString(R.string.zallerex_ride_duration_short), minute);
        }
    }

    public static int getScreenWidth(Context context, boolean isDp) {
        int screenWidth = 0;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (!isDp) {
            screenWidth = dm.widthPixels;
        } else {
            float scale = dm.density;
            // dp width is pixels divided by density, e.g. 1080 px at density 3.0 gives 360.
            screenWidth = (int) (dm.widthPixels / scale);
        }

        return screenWidth;
    }

    public static void updateTextPaintFlags(boolean isStrikeThrough, TextView textView) {
        if (isStrikeThrough) {
            // setFlags replaces the whole flag set, so both branches list the anti-alias and
            // linear text flags to keep them.
            textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            textView.postInvalidate();
        } else {
            textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textView.postInvalidate();
        }
    }

    public static void openDepositRefund(Context context, boolean isI18n) {
        MUserMemberInfo memberInfo = ApiManager.getInstance().getWallet().memberInfoSubject.getValue().toNullable();
        // Stays 0 when no member info is cached.
        int userConnectionRole = 0;
        if (memberInfo != null) {
            userConnectionRole = memberInfo.getUserConnectionRole();
        }
        PageEventsKt.sendPageEvent(FrontEnd.PageName.MEMBER_BENEFITS_PAGE);
        Intent intent = new Intent(context, DepositRefundActivity.class);
        String url = H5UrlBuilder.instance.buildMemberRightsUrl(UserAccountManager.getInstance().getRetryLimit(), isI18n,
                userConnectionRole);
        intent.putExtra("com.zallerex.extra.webview.url", url);
        context.startActivity(intent);
    }

    
    public static void openMemberBenefits(Context context, boolean isI18n) {
        MUserMemberInfo memberInfo = ApiManager.getInstance().getWallet().memberInfoSubject.getValue().toNullable();

        int userConnectionRole = 0;
        if (memberInfo != null) {
            userConnectionRole = memberInfo.getUserConnectionRole();
        }

        // Both branches open the refund URL: members with a nonzero buyMvp get the generic
        // web-view intent, others the deposit refund screen.
        if (memberInfo != null && memberInfo.getBuyMvp() != 0) {
            context.startActivity(WebViewConfig.Factory.buildUrlIntent(H5UrlBuilder.instance.buildRefundUrl()));
        } else {
            Intent intent = new Intent(context, DepositRefundActivity.class);
            String url = H5UrlBuilder.instance.buildRefundUrl();
            intent.putExtra("com.zallerex.extra.webview.url", url);

            context.startActivity(intent);
        }
    }

    public static void showPaySuccessDialog(Context context, boolean zallerexDeposit, boolean jumpToRideActivity) {
        DialogInterface.OnClickListener onClickListener = null;
        if (jumpToRideActivity) {
            // Only set when jumping to the main tab; with a null listener the positive button just
            // dismisses the dialog.
            onClickListener = (DialogInterface dialog, int which) -> {
                dialog.dismiss();
                startMainTab(context);
            };
        }
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(zallerexDeposit ? R.string.zallerex_no_auth_pay_payboth_success : R.string.zallerex_no_auth_pay_pay_success)
                .setPositiveButton(R.string.zallerex_tencent_credit_know_it, onClickListener)
                .create();
        // Outside taps are ignored, so the user must press the button or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void startMainTab(Context context) {
        Intent intent = new Intent(context, MainTabActivity.class);
        // Starting an activity from the application context requires NEW_TASK; an activity context
        // keeps the current task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void setBoldText(String text, TextView textView, Context context) {
        textView.getPaint().setFakeBoldText(true);
        textView.setText(text);
    }

    public static boolean isValidPhoneNumber(String phoneNumber, String countryCode) {
        try {
            Phonenumber.PhoneNumber numberProto = PhoneNumberUtil.getInstance().parse(phoneNumber, countryCode);
            return PhoneNumberUtil.getInstance().isValidNumber(numberProto);
        } catch (NumberParseException e) {
            // Unparsable input, such as letters or an unknown region code, is reported as invalid
            // instead of thrown.
            return false;
        }
    }

    public static String formatPhoneNumber(String phone, String sep) {
        // Null, empty or shorter-than-8 input throws.
        if (TextUtils.isEmpty(phone) || phone.length() < 8)
            throw new IllegalArgumentException("number length must  be > 8");
        StringBuilder builder = new StringBuilder(phone);
        // The later index goes first so that index 3 still points into the untouched prefix:
        // 13812345678 with - becomes 1381234-5678, then 138-1234-5678.
        builder.insert(7, sep);
        builder.insert(3, sep);
        return builder.toString();
    }
}
