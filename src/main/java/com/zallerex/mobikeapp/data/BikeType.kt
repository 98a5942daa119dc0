/*
 * Enumerates bike kinds, each carrying an Int code. Codes are sparse and out of declaration order
 * (YELLOW, code 12, comes last), so ordinals differ from codes.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.c_2
import org.snailya.kotlinparsergenerator.b

@Suppress("KDocMissingDocumentation")
enum class BikeType(override val value: Int) : b {
    CLASSIC(1),

    LITE(2),

    SPOCK(3),

    E_SCOOTER(5),

    /**
     * E-bike车单车
     */
    E_BIKE(6),

    /**
     * 红包模式
     */
    RED_PACKET_MODE(899),

    MOPED(980),

    /**
     * 红包奖励
     */
    RED_PACKET_AWARD(995),

    /**
     * 红包车单车
     */
    RED_PACKET(999),

    /**
     * 小黄车单车
     */
    YELLOW(12),
    ;

    /**
     * Returns the companion's serialize output rather than the constant name, so string templates
     * and logs show that form.
     */
    override fun toString() = BikeType.serialize(this)

    companion object : c_2<BikeType>(values(), CLASSIC)
}
