/*
 * A menu counts as expired once its endTime, read as epoch milliseconds, is at or before the
 * current time.
 */
package com.zallerex.modeladx.engine

import com.zallerex.modeladx.http.DrawerMenuInfo

fun DrawerMenuInfo.isOutdated() = endTime <= System.currentTimeMillis()
