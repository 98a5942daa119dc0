/*
 * Reports whether a user is logged in, through the service locator's user service.
 */
package com.zallerex.mobikeapp.ui.ext

import android.app.Application
import zallerex.android.common.services.ServiceLocator

fun Application.isLogin(): Boolean = ServiceLocator.Companion.instance().userService().isLoggedIn()
