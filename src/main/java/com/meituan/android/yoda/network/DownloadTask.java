package com.meituan.android.yoda.network;

import com.meituan.android.yoda.interfaces.ResultCallback;

/**
 * Defers downloadResponse onto the executor with the request code and the URL.
 */
final class DownloadTask implements Runnable {

	private final DefaultNetworkHelper helper;
	private final String requestCode;
	private final String url;
	private final ResultCallback callback;

	private DownloadTask(DefaultNetworkHelper helper, String requestCode, String url, ResultCallback callback) {
		this.helper = helper;
		this.requestCode = requestCode;
		this.url = url;
		this.callback = callback;
	}

	public static Runnable create(DefaultNetworkHelper helper, String requestCode, String url, ResultCallback callback) {
		return new DownloadTask(helper, requestCode, url, callback);
	}

	@Override
	public void run() {
		helper.doDownload(requestCode, url, callback);
	}
}
