/*
 * Returns true only for a non-null intent whose wx_token_key extra equals pendingWxToken, so a
 * null pending token never matches.
 */
package com.zallerex.common.util;

import android.content.Intent;

public class WxTokenChecker {

	public static boolean hasMatchingWxToken(final Intent intent, String pendingWxToken) {
		if(intent != null) {
			String wxToken = intent.getStringExtra("wx_token_key");
			if(wxToken != null && wxToken.equals(pendingWxToken)) {
				return true;
			}
		}
		return false;
	}
}
