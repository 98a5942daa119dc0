/*
 * Serializable holder for a single chosen coupon id, so it can travel as a serialized value.
 */
package com.zallerex.mobikeapp.mocar.model

import java.io.Serializable

data class MocarCouponSelectData(val couponId: String): Serializable
