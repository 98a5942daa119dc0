/*
 * Maps Google Play services connection results and API statuses to the middleware's ERRORNO
 * values, and logs each failure with its code and message. A success returns at once without
 * logging. A null input is logged with code -1. Codes outside the listed groups fall to a generic
 * error and are also logged as -1, so the raw code appears in the log only for the codes listed in
 * the switch.
 */
package com.baidu.middleware.core.search.google;

import com.baidu.middleware.core.util.WLog;
import com.baidu.middleware.search.ERRORNO;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public class GoogleErrorNo {

	public static ERRORNO convertConnectionResult(ConnectionResult result) {
		if (result == null) {
			printErrorLog(-1, "Google API connection result is null");
			return ERRORNO.GOOGLE_API_CLIENT_ERROR;
		}
		if (result.isSuccess()) {
			return ERRORNO.NO_ERROR;
		}
		int errorCode = result.getErrorCode();
		ERRORNO error = ERRORNO.NO_ERROR;
		switch (errorCode) {
			case 1:
			case 2:
			case 3:
			case 6:
			case 9:
			case 18:
			case 19:
				error = ERRORNO.GOOGLE_PLAY_SERVICE_ERROR;
				break;
			case 7:
			case 13:
			case 16:
				error = ERRORNO.NETWORK_ERROR;
				break;
			case 8:
			case 10:
			case 15:
				error = ERRORNO.GOOGLE_SERVER_INTERNAL_ERROR;
				break;
			case 14:
				error = ERRORNO.NETWORK_TIME_OUT;
				break;
			default:
				error = ERRORNO.GOOGLE_API_CLIENT_ERROR;
				errorCode = -1;
				break;
		}
		printErrorLog(errorCode, result.getErrorMessage());

		return error;
	}

	public static ERRORNO convertStatus(Status status) {
		if (status == null) {
			printErrorLog(-1, "Google API result status is null");
			// A null status counts as a server error here, whereas a null connection result counts
			// as a client error.
			return ERRORNO.GOOGLE_SERVER_INTERNAL_ERROR;
		}
		if (status.isSuccess()) {
			return ERRORNO.NO_ERROR;
		}
		int statusCode = status.getStatusCode();
		ERRORNO error = ERRORNO.NO_ERROR;
		switch (statusCode) {
			case 6:
			case 8:
			case 10:
			case 13:
			case 14:
				error = ERRORNO.GOOGLE_SERVER_INTERNAL_ERROR;
				break;
			case 7:
			case 16:
			case 17:
				error = ERRORNO.NETWORK_ERROR;
				break;
			case 15:
				error = ERRORNO.NETWORK_TIME_OUT;
				break;
			default:
				error = ERRORNO.GOOGLE_SERVER_INTERNAL_ERROR;
				statusCode = -1;
				break;
		}
		printErrorLog(statusCode, status.getStatusMessage());

		return error;
	}

	/**
	 * Logs without a tag in the form "status=<code>, message=<message>".
	 */
	private static void printErrorLog(int code, String message) {
		StringBuilder sb = new StringBuilder();
		sb.append("status=").append(Integer.toString(code)).append(", message=").append(message);
		WLog.e(sb.toString());
	}
}
