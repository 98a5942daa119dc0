/*
 * Wraps any exception as an IOException with a fixed message, keeping it as the cause.
 */
package com.zallerex.mobikeapp.net.common

import java.io.IOException

class GloballyInterceptedException(parent: Exception) : IOException("Globally intercepted", parent)
