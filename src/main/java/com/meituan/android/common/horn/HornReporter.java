/*
 * Builds JSON monitoring reports about config fetches and sends them gzip-compressed to the log
 * endpoint. Config times from ConfigSource are parsed as UTC timestamps, compared with a locally
 * cached value to get isOnline, and reformatted in Asia/Shanghai time for the tags. Each report
 * builder wraps its entries in a one-element array holding a category object with device env info.
 * Report strings are either uploaded at once (uploadLog, reportAlert) or queued with addPendingLog
 * and later sent by flushPendingLogs, which keeps only the ones that failed. pendingLogs is shared
 * across threads and guarded by locking on the list, and loggingDisabled stops new entries from
 * being queued.
 */
package com.meituan.android.common.horn;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.uuid.GetUUID;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HornReporter {

	/**
	 * When set, addPendingLog drops logs without queuing them; volatile so a write on one thread
	 * is seen by addPendingLog on another.
	 */
	static volatile boolean loggingDisabled = false;
	/**
	 * Serialized report strings waiting for upload; every access locks on this list itself.
	 */
	private static List<String> pendingLogs = new ArrayList<String>();

	/**
	 * Returns epoch millis for a timestamp in the utcDateFormat pattern, or -1 when parsing
	 * throws, which includes null input.
	 */
	private static long parseToMillis(String time) {
		long ts = -1;
		SimpleDateFormat dateFormat = utcDateFormat();
		try {
			ts = dateFormat.parse(time).getTime();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ts;
	}

	/**
	 * Re-renders a UTC timestamp as English weekday, month, day, year, time and zone offset in
	 * Asia/Shanghai; if parsing fails the input string is returned unchanged.
	 */
	private static String toShanghaiTime(String time) {
		SimpleDateFormat sdf = utcDateFormat();
		SimpleDateFormat shanghaiFormat = new SimpleDateFormat(
				"EEEE MM dd yyyy HH:mm:ss Z", Locale.ENGLISH);
		shanghaiFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			Date date = sdf.parse(time);
			time = shanghaiFormat.format(date);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * A new formatter on every call because SimpleDateFormat is not thread-safe; the quoted 'Z' is
	 * a literal, so setting UTC here is what makes the text be read as UTC.
	 */
	private static SimpleDateFormat utcDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	/**
	 * True when the cached value under configSource.getCacheKey(), read as epoch millis, is not
	 * later than the config time. Any failure, such as an unparsable time or a missing or
	 * non-numeric cached value, gives false. Example: cached 1000 and time parsing to 1500 gives
	 * true.
	 */
	private static boolean isUpToDate(ConfigSource configSource, String time) {
		SimpleDateFormat sdf = utcDateFormat();
		try {
			Date date = sdf.parse(time);
			long localTs = Long
					.valueOf(configSource.getCachedValue(configSource.getCacheKey()));
			if (localTs <= date.getTime()) {
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the request, response and apply entries in that order, all sharing the same time,
	 * url, isOnline and diffMs. If a builder throws JSONException, the list holds only the entries
	 * added before it; the date helpers catch their own errors and yield -1, false or the raw time
	 * instead.
	 */
	static List<JSONObject> buildConfigLogs(ConfigSource configSource,
											String key, String source, String currentETag, long reqMs,
											long respMs, long publishMs, long applyMs, String etag,
											int statusCode, boolean applied) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			String time = configSource.getTime(key);
			String jsonUrl = configSource.getUrl(key);
			// diffMs is the config time in epoch millis, or -1 if it cannot be parsed; each
			// entry's value subtracts it from its cost.
			long diffMs = parseToMillis(time);
			boolean isOnline = isUpToDate(configSource, time);
			// Reformatted only after the two parses above, which need the original UTC string.
			time = toShanghaiTime(time);
			// as request tag
			list.add(buildConfigRequestLog(source, reqMs, currentETag, respMs,
					publishMs, key, time, jsonUrl, isOnline, diffMs));
			// as response tag
			list.add(buildConfigResponseLog("" + statusCode, source, etag,
					respMs, publishMs, key, time, jsonUrl, isOnline, diffMs));
			// as apply tag
			list.add(buildConfigApplyLog(source, etag, respMs, applyMs,
					publishMs, applied, key, time, jsonUrl, isOnline, diffMs));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Wraps prepared entries in the same envelope as buildNetworkLogReport. It returns an empty
	 * string on any error, and uploadLog then rejects that string without sending.
	 */
	static String buildLogReport(Context context, List<JSONObject> logs) {
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("category", "fe_config_report");
			jsonObject.put("category_type", "fe_perf");
			jsonObject.put("env", buildEnvInfo(context));
			JSONArray jsonArray1 = new JSONArray();
			for (JSONObject json : logs) {
				jsonArray1.put(json);
			}
			jsonObject.put("logs", jsonArray1);
			jsonArray.put(jsonObject);
			HornLogger.debugLog("HORN_DEBUG","populate network log" + jsonArray);
			return jsonArray.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Uses the same envelope as buildLogReport but builds the entries itself, with an optional
	 * network-mapping entry first. networkMap is changed by buildMapLog and must hold a Long under
	 * "ts"; otherwise the cast or unboxing throws and the method returns an empty string.
	 */
	static String buildNetworkLogReport(Context context,
                                        ConfigSource configSource, Map<String, Object> networkMap,
                                        String key, String source, String currentETag, String etag,
                                        long reqMs, long respMs, long publishMs, long applyMs,
                                        int statusCode, boolean applied) {
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("category", "fe_config_report");
			jsonObject.put("category_type", "fe_perf");
			jsonObject.put("env", buildEnvInfo(context));
			JSONArray jsonArray1 = new JSONArray();

			String time = configSource.getTime(key);
			String jsonUrl = configSource.getUrl(key);
			boolean isOnline = isUpToDate(configSource, time);
			long diffMs = parseToMillis(time);
			time = toShanghaiTime(time);

			// as network-mapping tag
			if (networkMap != null) {
				// When networkMap is null this entry is skipped, leaving three entries: request,
				// response and apply.
				jsonArray1.put(buildMapLog(networkMap, respMs, publishMs, time,
						jsonUrl, isOnline, diffMs));
			}
			// as request tag
			jsonArray1.put(buildConfigRequestLog(source, reqMs, currentETag,
					respMs, publishMs, key, time, jsonUrl, isOnline, diffMs));
			// as response tag
			jsonArray1.put(buildConfigResponseLog("" + statusCode, source, etag,
					respMs, publishMs, key, time, jsonUrl, isOnline, diffMs));
			// as apply tag
			jsonArray1.put(buildConfigApplyLog(source, etag, respMs, applyMs,
					publishMs, applied, key, time, jsonUrl, isOnline, diffMs));

			jsonObject.put("logs", jsonArray1);
			jsonArray.put(jsonObject);
			HornLogger.debugLog("HORN_DEBUG","populate network log" + jsonArray);
			return jsonArray.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The tag value is "1" when applied and "0" otherwise. applyCost = applyMs - (respMs -
	 * publishMs); example: respMs 10000, publishMs 9000 and applyMs 10200 give 9200, so ts is "9"
	 * and value is 9200 minus diffMs.
	 */
	private static JSONObject buildConfigApplyLog(String source, String etag,
                                                  long respMs, long applyMs, long publishMs, boolean applied,
                                                  String key, String time, String url, boolean isOnline, long diffMs)
			throws JSONException {
		JSONObject ts = new JSONObject();
		ts.put("source", source);
		ts.put("etag", etag);
		ts.put("time", time);
		ts.put("url", url);
		ts.put("isOnline", isOnline);
		ts.put("key", "config_apply");
		ts.put("value", applied ? "1" : "0");
		ts.put("from", key);

		JSONObject applyLog = new JSONObject();
		applyLog.put("tags", ts);
		applyLog.put("type", "config_monitor");
		long applyCost = elapsedMillis(respMs - publishMs, applyMs);
		applyLog.put("ts", applyCost / 1000 + "");
		applyLog.put("value", applyCost - diffMs + "");
		return applyLog;
	}

	/**
	 * The tag value is the HTTP status as text. The cost reduces to respMs - (respMs - publishMs)
	 * = publishMs, so ts is publishMs / 1000 whatever respMs is.
	 */
	private static JSONObject buildConfigResponseLog(String statusCode,
                                                     String source, String etag, long respMs, long publishMs,
                                                     String key, String time, String url, boolean isOnline, long diffMs)
			throws JSONException {
		JSONObject ts3 = new JSONObject();
		ts3.put("source", source);
		ts3.put("etag", etag);
		ts3.put("time", time);
		ts3.put("url", url);
		ts3.put("isOnline", isOnline);
		ts3.put("key", "config_response");
		ts3.put("value", statusCode);
		ts3.put("from", key);

		JSONObject responseLog = new JSONObject();
		responseLog.put("tags", ts3);
		responseLog.put("type", "config_monitor");
		long respCost = elapsedMillis(respMs - publishMs, respMs);
		responseLog.put("ts", respCost / 1000 + "");
		responseLog.put("value", respCost - diffMs + "");
		return responseLog;
	}

	/**
	 * reqCost = reqMs - respMs + publishMs; example: reqMs 9800, respMs 10000 and publishMs 9000
	 * give 8800, so ts is "8".
	 */
	private static JSONObject buildConfigRequestLog(String source,
                                                    long reqMs, String etag, long respMs, long publishMs,
                                                    String key, String time, String url, boolean isOnline, long diffMs)
			throws JSONException {
		JSONObject ts2 = new JSONObject();
		ts2.put("source", source);
		ts2.put("etag", etag);
		ts2.put("time", time);
		ts2.put("url", url);
		ts2.put("isOnline", isOnline);
		ts2.put("key", "config_request");
		ts2.put("value", "1");
		ts2.put("from", key);

		JSONObject requestLog = new JSONObject();
		requestLog.put("tags", ts2);
		requestLog.put("type", "config_monitor");
		long reqCost = elapsedMillis(respMs - publishMs, reqMs);
		requestLog.put("ts", reqCost / 1000 + "");
		requestLog.put("value", reqCost - diffMs + "");
		return requestLog;
	}

	/**
	 * Adds time, url and isOnline to the caller's map and removes "ts", which supplies the request
	 * time. It then copies each entry with a non-empty key and non-null value into the tags. The
	 * caller's map keeps these changes.
	 */
	private static JSONObject buildMapLog(Map<String, Object> networkMap,
                                          long respMs, long publishMs, String time, String url,
                                          boolean isOnline, long diffMs) throws JSONException {
		networkMap.put("time", time);
		networkMap.put("url", url);
		networkMap.put("isOnline", isOnline);

		// Unboxing needs a non-null Long here; removing the entry keeps it out of the tags.
		long reqMs = (Long) networkMap.remove("ts");
		JSONObject ts4 = new JSONObject();
		for (Map.Entry<String, Object> entry : networkMap.entrySet()) {
			String key = entry.getKey();
			Object val = entry.getValue();
			if (key != null && key.length() != 0 && val != null) {
				ts4.put(entry.getKey(), entry.getValue());
			}
			ts4.put("status", "standard");
		}
		JSONObject mapLog = new JSONObject();
		mapLog.put("tags", ts4);
		mapLog.put("type", "config_monitor");
		final long rawCost = elapsedMillis(respMs - publishMs, reqMs);
		mapLog.put("ts", rawCost / 1000 + "");
		mapLog.put("value", rawCost - diffMs + "");
		return mapLog;
	}

	/**
	 * Errors are swallowed so that queuing a report never interrupts the caller.
	 */
	static void addPendingLog(String log) {
		try {
			if (!loggingDisabled) {
				synchronized (pendingLogs) {
					pendingLogs.add(log);
				}
			}
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Uploads run while the list lock is held, so addPendingLog calls block until the flush ends.
	 * Successful logs are removed and failed ones stay for the next flush. Returns true when the
	 * loop finishes even if uploads failed, and false only on an unexpected throw.
	 */
	static boolean flushPendingLogs() {
		try {
			synchronized (pendingLogs) {
				Iterator<String> it = pendingLogs.iterator();
				while(it.hasNext()) {
					if(uploadLog(it.next()))
						it.remove();
				}
			}
			return true;
		} catch (Throwable ignore) {
			return false;
		}
	}

	/**
	 * Gzips the string and posts it. Returns true only when both the HTTP code and the body's
	 * statusCode are 200; empty input or failed compression returns false without a request.
	 */
	static boolean uploadLog(String log) {
		if (TextUtils.isEmpty(log)) {
			return false;
		}
		byte[] logGzip = HornUtils.compress(log);
		if (logGzip == null) {
			return false;
		}
		final RequestBody body = RequestBodyBuilder.build(logGzip,
				"application/octet-stream");
		Call<UploadResponseBody> call = HornUtils.getApiService().postLogData(body);
		if (call == null)
			return false;
		int httpCode = -1;
		int logCode = -1;
		// Number of attempts allowed for non-200 HTTP responses; each failed attempt reports the
		// current count to onUploadFailure.
		int count = HornUtils.getRetryCount();
		for (; ; ) {
			try {
				// Cloning gives each attempt a call that has not been executed yet.
				call = call.clone();
				Response<UploadResponseBody> response = call.execute();
				if (response == null) {
					break;
				}
				httpCode = response.code();
				HornLogger.debugLog("HORN_DEBUG", "loguploader url:"
						+ response.url());
				HornLogger.debugLog("HORN_DEBUG", "loguploader httpCode:"
						+ httpCode);
				HornLogger.debugLog("HORN_DEBUG", "loguploader message:"
						+ response.message());
				if (httpCode == 200) {
					if (response.body() != null) {
						logCode = response.body().statusCode;
						HornLogger.debugLog("HORN_DEBUG",
								"loguploader statusCode:" + logCode);
					}
				}
			} catch (Throwable e) {
				// Any exception ends the upload without retrying; a failure is reported unless
				// both codes were already 200.
				if (httpCode != 200 || logCode != 200) {
					HornUtils.onUploadFailure(count);
				}
				return false;
			}

			if (httpCode == 200 && logCode == 200) {
				return true;
			}
			// 响应体为空或业务状态码异常时不重试
			if (httpCode == 200) {
				HornUtils.onUploadFailure(count);
				return false;
			}
			// 重试
			int remaining = count - 1;
			HornUtils.onUploadFailure(count);
			// Example: with a retry count of 3, three non-200 attempts report counts 3, 2 and 1,
			// and the third returns false. A count of 0 or less still makes one attempt.
			if (remaining <= 0) {
				return false;
			}
			count = remaining;
		}
		// Reached only through the break on a null response.
		HornUtils.onUploadFailure(count);
		return false;
	}

	/**
	 * Sends one alert entry at once, without going through the pending queue.
	 */
	static boolean reportAlert(Context context, String jsonUrl) {
		return uploadLog(buildAlertLog(context, jsonUrl));
	}

	private static String buildAlertLog(Context context, String jsonUrl) {
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("category", "fe_config_report");
			jsonObject.put("category_type", "fe_perf");
			jsonObject.put("env", buildEnvInfo(context));
			JSONArray jsonArray1 = new JSONArray();

			JSONObject ts5 = new JSONObject();
			ts5.put("source", jsonUrl);
			JSONObject alertLog = new JSONObject();
			alertLog.put("tags", ts5);
			alertLog.put("type", "config_alert");
			// The alert uses the current device time in seconds, while the monitor entries use
			// derived costs.
			alertLog.put("ts", System.currentTimeMillis() / 1000 + "");
			jsonArray1.put(alertLog);

			jsonObject.put("logs", jsonArray1);
			jsonArray.put(jsonObject);
			HornLogger.debugLog("HORN_DEBUG","populate alert log" + jsonArray);
			return jsonArray.toString();
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Shared env block. The token and deviceId go through HornUtils.orDefault with a fixed
	 * placeholder and an empty string as their defaults.
	 */
	private static JSONObject buildEnvInfo(Context context) throws JSONException {
		JSONObject envInfo = new JSONObject();
		envInfo.put("os", "Android");
		envInfo.put("osVersion", Build.VERSION.RELEASE);
		envInfo.put("sdkVersion", "0.2.22");
		envInfo.put("deviceProvider", Build.MANUFACTURER);
		envInfo.put("app", HornUtils.getPackageName(context));
		envInfo.put("appVersion", HornUtils.getAppVersion(context));
		envInfo.put("deviceType", Build.MODEL);
		envInfo.put("mccmnc", HornUtils.getMccMnc(context));
		envInfo.put("token", HornUtils.orDefault(HornUtils.getToken(context), "YOUR_APP_TOKEN"));
		envInfo.put("deviceId", HornUtils.orDefault(GetUUID.getInstance().getUUID(context), ""));
		return envInfo;
	}

	/**
	 * Returns toMs - standardDiffMs; callers pass respMs - publishMs, so each local timestamp is
	 * shifted by the gap between response time and publishMs.
	 */
	private static long elapsedMillis(long standardDiffMs, long toMs) {
		final long cost = toMs - standardDiffMs;
		return cost;
	}
}
