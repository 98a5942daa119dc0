/*
 * Snapshot of the push connection: client id and whether online.
 */
package com.zallerex.push

data class PushServiceStatus(val clientId: String?, val online: Boolean)
