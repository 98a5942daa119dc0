/*
 * A LocationException built from a message alone, with null as its second argument.
 */
package com.zallerex.infrastructure.location

class LikelyLocationThirdPartyBugException(errorMsg: String) : LocationException(errorMsg, null)
