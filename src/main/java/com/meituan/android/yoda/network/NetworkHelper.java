/*
 * Base type for the network helpers. It declares the request methods each helper implements and
 * provides getInstance, which returns the DefaultNetworkHelper singleton. Subclasses share the
 * enabled flag and the addCommonParams step, which adds the common fields to a request's parameter
 * map.
 */
package com.meituan.android.yoda.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.behavior.BehaviorRecorder;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NetworkHelper {

	/**
	 * Read once when the class loads and reused for every call to addCommonParams.
	 */
	protected static final String feVersion = DisplayUtils.getFeVersion();
	/**
	 * Starts true; DefaultNetworkHelper picks the Shark helper only when it is false at the first
	 * initialize.
	 */
	AtomicBoolean enabled = new AtomicBoolean(true);

	public static NetworkHelper getInstance() {
		return DefaultNetworkHelper.getInstance2();
	}

	public abstract NetworkHelper init(Context context);

	public abstract void downloadResponse(String fileName, String cuttonId, ResultCallback<ResponseBody> callback);

	protected abstract NetworkHelper close();

	public final NetworkHelper enable() {
		// Only moves false to true; a flag that is already true is left as it is.
		enabled.compareAndSet(false, true);
		return this;
	}

	protected String getFingerprint() {
		// Asks the plugin manager's current provider on every call, so the value is not cached.
		return PluginManager.getInstance().getFingerprintProvider().getFingerprint();
	}

	/**
	 * Mutates and returns the caller's map, or a new one when it is null, and the fixed keys
	 * overwrite caller values under the same names. For example, action 5 is stored as id "5".
	 * BehaviorRecorder.appendParams runs last, after the common fields are in place.
	 */
	protected HashMap<String, String> addCommonParams(int action, String requestCode, String listIndex, HashMap<String, String> params) {
		if (params == null) {
			params = new HashMap<>(8);
		}
		params.put("id", String.valueOf(action));
		params.put("request_code", requestCode);
		params.put("listIndex", listIndex);
		params.put("feVersion", feVersion);
		params.put("fingerprint", getFingerprint());
		BehaviorRecorder.appendParams(params);
		return params;
	}

	public abstract void uploadFile(String url, int id, String mRequestCode, String listIndex, String callBack, File picture1, String fileName, HashMap<String, String> params, ActionCallback callback);

	public abstract void fetchCaptcha(String requestCode, ResultCallback<ImageResult> callback);

	public abstract void fetchImage(String listIndex, String cuttonId, ResultCallback<ImageResult> callback);

	public abstract void fetchResult(String listIndex, ResultCallback<YodaResult> callback);

	public abstract void postWithHandler(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params, ActionCallback callback);

	public abstract void postWithResult(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params, ResultCallback<YodaResult> callback);

	public abstract void sendWithResult(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params, ResultCallback<YodaResult> callback);

	/**
	 * Result type shared by fetchCaptcha and fetchImage: a message plus a bitmap.
	 */
	public static class ImageResult {
		public String message;
		public Bitmap image;
	}
}
