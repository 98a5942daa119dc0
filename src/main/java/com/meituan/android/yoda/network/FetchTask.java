/*
 * Runnable that keeps a helper, a request code and a callback, and when run passes the code and
 * callback to the helper's doFetchCaptcha.
 */
package com.meituan.android.yoda.network;

import com.meituan.android.yoda.interfaces.ResultCallback;

final class FetchTask implements Runnable {

	private final DefaultNetworkHelper helper;
	private final String requestCode;
	private final ResultCallback callback;

	private FetchTask(DefaultNetworkHelper helper, String requestCode, ResultCallback callback) {
		this.helper = helper;
		this.requestCode = requestCode;
		this.callback = callback;
	}

	public static Runnable create(DefaultNetworkHelper helper, String requestCode, ResultCallback callback) {
		return new FetchTask(helper, requestCode, callback);
	}

	@Override
	public void run() {
		helper.doFetchCaptcha(requestCode, callback);
	}
}
