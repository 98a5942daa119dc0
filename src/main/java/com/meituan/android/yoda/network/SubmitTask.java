/*
 * Runnable that captures the seven arguments of postWithResult along with the helper. When run, it
 * hands them unchanged to doPostWithResult, which calls the delegate's postWithResult if a
 * delegate is set.
 */
package com.meituan.android.yoda.network;

import java.util.HashMap;

import com.meituan.android.yoda.interfaces.ResultCallback;

final class SubmitTask implements Runnable {

	private final DefaultNetworkHelper helper;
	private final String url;
	private final int id;
	private final String mRequestCode;
	private final String listIndex;
	private final String callBack;
	/**
	 * Holds the caller's map by reference, so any change the caller makes before the task runs is
	 * seen by the request.
	 */
	private final HashMap params;
	private final ResultCallback callback;

	private SubmitTask(DefaultNetworkHelper helper, String url, int id, String mRequestCode, String listIndex, String callBack, HashMap params,
					   ResultCallback callback) {
		this.helper = helper;
		this.url = url;
		this.id = id;
		this.mRequestCode = mRequestCode;
		this.listIndex = listIndex;
		this.callBack = callBack;
		this.params = params;
		this.callback = callback;
	}

	public static Runnable create(DefaultNetworkHelper helper, String url, int id, String mRequestCode, String listIndex, String callBack, HashMap params,
								  ResultCallback callback) {
		return new SubmitTask(helper, url, id, mRequestCode, listIndex, callBack, params, callback);
	}

	@Override
	public void run() {
		helper.doPostWithResult(url, id, mRequestCode, listIndex, callBack, params, callback);
	}
}
