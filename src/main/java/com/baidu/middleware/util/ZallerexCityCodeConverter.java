/*
 * Turns a Baidu city code into its AMap code through the shared converter, returning the input
 * unchanged when no record matches and null for a null or empty code.
 */
package com.baidu.middleware.util;

import android.text.TextUtils;

@Deprecated
public class ZallerexCityCodeConverter {

    public static String convertChineseBaiduCityCode(String cityCode) {
        String result = null;
        if (!TextUtils.isEmpty(cityCode)) {
            CityCodeMode item = CityCodeConverter.getInstance().from(CityCodeConverter.CityCodeType.BAIDUMAP).to(CityCodeConverter.CityCodeType.AMAP).convert(cityCode);
            if (item != null) {
                result = item.getGaodeCityCode();
            } else {
                result = cityCode;
            }
        }
        return result;
    }

}
