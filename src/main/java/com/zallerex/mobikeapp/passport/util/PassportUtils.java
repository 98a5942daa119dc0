/*
 * Static helpers that build trace ids, validate phone numbers with libphonenumber, open the
 * customer-service screen that matches the user's stored country, and keep only the installed
 * entries of a package list. The methods share no state.
 */
package com.zallerex.mobikeapp.passport.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zallerex.mobikeapp.data.CountryEnum;
import com.zallerex.mobikeapp.util.UserPreferences;
import zallerex.android.common.services.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class PassportUtils {

    /**
     * Returns "<identity id>_<current millis>_<tpCode>"; for example, id "7", time 1000 and tpCode
     * "wx" give "7_1000_wx".
     */
    public static String buildTraceId(String tpCode) {
        return buildTracePrefix().append(tpCode).toString();
    }

    private static StringBuilder buildTracePrefix() {
        return new StringBuilder().append(ServiceLocator.provider.get().identity.getId()).append('_').append(System.currentTimeMillis()).append('_');
    }

    /**
     * 判断国家码和手机号是否匹配
     */
    public static boolean isValidPhone(CountryEnum country, String phoneNo) {
        if (country == null || TextUtils.isEmpty(phoneNo)) {
            return false;
        }
        String all = phoneNo;
        // China numbers are parsed as typed; for other countries the country's phoneCode is
        // prepended before parsing against the country's iso region.
        if (country != CountryEnum.China) {
            all = country.phoneCode + phoneNo;
        }
        return isValidPhoneNumber(all, country.iso);
    }

    /**
     * 按地区代码解析并校验号码，解析失败返回false
     */
    public static boolean isValidPhoneNumber(String phoneNo, String iso) {
        Phonenumber.PhoneNumber number;
        try {
            number = PhoneNumberUtil.getInstance().parse(phoneNo, iso);
        } catch (NumberParseException e) {
            return false;
        }
        // A number that parses can still fail here, for example when its length or prefix fits no
        // pattern of the region.
        return PhoneNumberUtil.getInstance().isValidNumber(number);
    }

    public static void openCustomerService(Activity activity) {
        if (UserPreferences.getInstance().getCountry() == CountryEnum.China) {
            activity.startActivity(ServiceLocator.instance().intents.chinaCustomerServiceIntent(activity));
        } else {
            activity.startActivity(ServiceLocator.instance().intents.customerServiceIntent(activity));
        }
    }

    /**
     * Returns the installed names from the list in the package manager's order, not in input
     * order. A name listed twice appears at most once. The input list is scanned once for every
     * installed package.
     */
    public static List<String> filterInstalledPackages(Context context, List<String> packages) {
        List<String> resultList = new ArrayList<>(packages.size());
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); ++i) {
                String packageName = packageInfoList.get(i).packageName;
                if (packages.contains(packageName)) {
                    resultList.add(packageName);
                }
            }
        }
        return resultList;
    }
}
