/*
 * Reads the hosting activity's launch intent and writes two values, the risk flag and the partner
 * id, through LoginRiskConfig's static setters. For each value the intent extra is applied first.
 * When the intent also carries a data URI with a path, that URI's query parameter then overwrites
 * the extra's result. The risk step runs before the partner step, and each step catches its own
 * Throwable.
 */
package com.meituan.passport.login;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.LoginRiskConfig;

public class LoginIntentHandler {

    FragmentActivity activity;

    public LoginIntentHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 根据启动intent的extra及其uri参数设置needrisk和partner标记
     */
    public void applyLoginFlags() {
        applyRiskFlag();
        applyPartnerFlag();
    }

    private Intent getActivityIntent() {
        return activity.getIntent();
    }

    private void applyRiskFlag() {
        try {

            // Only the presence of the extra counts, not its value, so an extra needrisk=false
            // still sets the flag to true.
            if (getActivityIntent().hasExtra("needrisk")) {
                LoginRiskConfig
                        .setNeedRisk(true);
            } else {
                LoginRiskConfig
                        .setNeedRisk(false);
            }

            Uri uri = getActivityIntent().getData();
            if (uri == null || uri.getPath() == null) {
                return;
            }

            // A URI with a path always decides the final value: with the extra present but no
            // needrisk query parameter, the flag ends up false.
            if (!TextUtils.isEmpty(uri.getQueryParameter("needrisk"))) {
                LoginRiskConfig
                        .setNeedRisk(true);
            } else {
                LoginRiskConfig
                        .setNeedRisk(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void applyPartnerFlag() {
        try {

            // -1 means no partner, and getIntExtra also returns it when the extra is missing or
            // not an int.
            if (getActivityIntent().hasExtra("partner")) {
                LoginRiskConfig
                        .setPartner(getActivityIntent().getIntExtra("partner", -1));
            } else {
                LoginRiskConfig
                        .setPartner(-1);
            }

            Uri uri = getActivityIntent().getData();
            if (uri == null || uri.getPath() == null) {
                return;
            }

            if (!TextUtils.isEmpty(uri.getQueryParameter("partner"))) {
                int partner;
                try {
                    // A non-numeric value such as partner=abc becomes -1 here instead of reaching
                    // the outer catch, so the partner is still reset.
                    partner = Integer.parseInt(uri.getQueryParameter("partner"));
                } catch (NumberFormatException e) {
                    partner = -1;
                }
                LoginRiskConfig
                        .setPartner(partner);
            } else {
                LoginRiskConfig
                        .setPartner(-1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
