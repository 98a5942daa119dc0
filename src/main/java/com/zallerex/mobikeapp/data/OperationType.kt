/*
 * Enumerates operation kinds by integer code and registers every constant with the companion
 * serializer.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.c_2
import org.snailya.kotlinparsergenerator.b

/**
 * Each constant carries its own Int code; the codes skip 4 and jump from 5 to 200, so they are not
 * ordinals.
 */
enum class OperationType(override val value: Int) : b {
  //普通蓝车
  CLASSIC(1),

  //lite车
  LITE(2),

  //斯巴克车
  SPOCK(3),
  //踏板电单车
  E_SCOOTER(5),

  //助力车
  EBIKE_SIMPLE_BIKE(200),
  //助力车
  EBIKE_DISCOUNT_BIKE(898),

  RED_PACKET_MODE(899),
  MOPED(980),
  //助力红包车
  RED_PACKET_AWARD(995),

  //红包豪礼
  RED_PACKET(999),
  ;


  /**
   * Returns the companion serializer's text rather than the enum's default name-based string.
   */
  override fun toString(): String {
    return Companion.serialize(this)
  }


  // All values known to the serializer
  companion object : c_2<OperationType>(
      arrayOf(CLASSIC, LITE, SPOCK, E_SCOOTER, EBIKE_SIMPLE_BIKE, EBIKE_DISCOUNT_BIKE, RED_PACKET_MODE, MOPED,
          RED_PACKET_AWARD, RED_PACKET), CLASSIC)
}
