/*
 * Plain record of log fields (title, message, host, headers, timing, retries, outcome and error),
 * where hasHost reports a non-empty host.
 */
package com.dianping.networklog;

import android.text.TextUtils;

class NetLogEntry {
	String title = "";
	String message = "";
	String host;
	String[] headers;
	int retryCount;
	boolean success;
	long startTime;
	long endTime;
	long duration;
	String errorMessage;
	int errorCode;
	
	boolean hasHost(){
		return !TextUtils.isEmpty(host);
	}
}
