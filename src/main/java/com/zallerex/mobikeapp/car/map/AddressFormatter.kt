/*
 * Turns a reverse-geocode result into one display string. Inside China it prefers the street name,
 * falling back to the full address and then a fixed placeholder. Elsewhere it joins the non-empty
 * street, city, province and country with single spaces.
 */
package com.zallerex.mobikeapp.car.map

import android.text.TextUtils
import com.baidu.middleware.GeoRange
import com.baidu.middleware.search.ReGeoCodeResult

/**
 * 统一格式化地址逻辑
 */
object AddressFormatter {

    /**
     * 格式化地址(国内优先显示街道)
     */
    fun formatAddress(result: ReGeoCodeResult): String {
        if (GeoRange.inCHINA()) {
            return if (result.addressDetail != null && result.addressDetail.street != null && result.addressDetail.street.isNotEmpty()) {
                result.addressDetail?.street ?: "未知地址"
            } else {
                result.address ?: "未知地址"
            }
        } else {
            val address = result.addressDetail
            val list = arrayListOf<String>()
            if (!TextUtils.isEmpty(address.street)) {
                list.add(address.street)
            }
            if (!TextUtils.isEmpty(address.city)) {
                list.add(address.city)
            }
            if (!TextUtils.isEmpty(address.province)) {
                list.add(address.province)
            }
            if (!TextUtils.isEmpty(address.countryName)) {
                list.add(address.countryName)
            }
            // Example: with only street and country set, the result is "street country"; if all
            // four fields are empty, the result is an empty string.
            return TextUtils.join(" ", list)
        }
    }
}
