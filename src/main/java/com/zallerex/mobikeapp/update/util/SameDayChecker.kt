/*
 * Compares two instants by calendar date in the default time zone. Each is put into a Calendar
 * reset to midnight of its date, then year and day-of-year are compared.
 */
package com.zallerex.mobikeapp.update.util

import java.util.Calendar
import java.util.Date

object SameDayChecker {
    fun isSameDay(first: Date, second: Date): Boolean {
        val d1 = truncateToDay(first)
        val d2 = truncateToDay(second)
        return d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR) &&
               d1.get(Calendar.DAY_OF_YEAR) == d2.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * clear() drops the time fields, so 23:59 and 00:01 of one date both become midnight.
     */
    private fun truncateToDay(date: Date): Calendar {
        return Calendar.getInstance().apply {
            time = date
            val year = get(Calendar.YEAR)
            val month = get(Calendar.MONTH)
            val day = get(Calendar.DAY_OF_MONTH)
            clear()
            set(year, month, day)
        }
    }
}
