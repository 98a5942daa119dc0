/*
 * Runnable that, when run, calls doFetchResult on the helper with the stored string and callback.
 */
package com.meituan.android.yoda.network;

import com.meituan.android.yoda.interfaces.ResultCallback;

final class LoadStringTask implements Runnable {

	private final DefaultNetworkHelper helper;
	private final String listIndex;
	private final ResultCallback callback;

	/**
	 * The url argument is stored as listIndex and reaches doFetchResult as its listIndex.
	 */
	private LoadStringTask(DefaultNetworkHelper raptor, String url, ResultCallback callback) {
		this.helper = raptor;
		this.listIndex = url;
		this.callback = callback;
	}

	public static Runnable create(DefaultNetworkHelper raptor, String url, ResultCallback callback) {
		return new LoadStringTask(raptor, url, callback);
	}

	@Override
	public void run() {
		helper.doFetchResult(listIndex, callback);
	}
}
