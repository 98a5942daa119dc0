/*
 * Two constants that pick the encoding of a request body.
 */
package com.meituan.android.common.utils.mtguard.network;

/**
 * The body types of the guard's report requests.
 */
public enum MTGContentType {
    application_json,
    plain_text
}
