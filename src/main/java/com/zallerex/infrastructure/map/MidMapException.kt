/*
 * IOException subtype for map provider failures; the provider's error text is kept in
 * implErrorInfo and also used as the exception message.
 */
package com.zallerex.infrastructure.map

import java.io.IOException

class MidMapException(val implErrorInfo: String) : IOException(implErrorInfo)
