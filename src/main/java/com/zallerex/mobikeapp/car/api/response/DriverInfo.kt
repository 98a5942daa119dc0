/*
 * Gson model of the assigned driver and vehicle: ids, name, phone, rating, icons, license number,
 * colour, model, pictures, group and company. Every value is a nullable String, the rating
 * included, so any numeric use of it needs a parse and a null check.
 */
package com.zallerex.mobikeapp.car.api.response

import com.google.gson.annotations.SerializedName

data class DriverInfo(
    @SerializedName("driverId")
    val driverId: String? = null,
    @SerializedName("driverRate")
    val driverRate: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("phoneNo")
    val phoneNo: String? = null,
    @SerializedName("driverIcon")
    val driverIcon: String? = null,
    @SerializedName("groupName")
    val groupName: String? = null,
    @SerializedName("licenseNo")
    val licenseNo: String? = null,
    @SerializedName("vehicleColor")
    val vehicleColor: String? = null,
    @SerializedName("modelName")
    val modelName: String? = null,
    @SerializedName("vehiclePic")
    val vehiclePic: String? = null,
    @SerializedName("vendorDriverLogo")
    val vendorDriverLogo: String? = null,
    @SerializedName("company")
    val company: String? = null
)
