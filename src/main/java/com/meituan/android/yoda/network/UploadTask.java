package com.meituan.android.yoda.network;

import com.meituan.android.yoda.interfaces.ActionCallback;

import java.io.File;
import java.util.HashMap;

/**
 * Defers uploadFile onto the executor with all of its arguments.
 */
final class UploadTask implements Runnable {

	private final DefaultNetworkHelper helper;
	private final String url;
	private final int id;
	private final String requestCode;
	private final String listIndex;
	private final String callBack;
	private final File file;
	private final String fileName;
	private final HashMap params;
	private final ActionCallback callback;

	private UploadTask(DefaultNetworkHelper helper, String url, int id, String requestCode, String listIndex, String callBack,
					   File file, String fileName, HashMap params, ActionCallback callback) {
		this.helper = helper;
		this.url = url;
		this.id = id;
		this.requestCode = requestCode;
		this.listIndex = listIndex;
		this.callBack = callBack;
		this.file = file;
		this.fileName = fileName;
		this.params = params;
		this.callback = callback;
	}

	public static Runnable create(DefaultNetworkHelper helper, String url, int id, String requestCode, String listIndex,
								  String callBack, File file, String fileName, HashMap params, ActionCallback callback) {
		return new UploadTask(helper, url, id, requestCode, listIndex, callBack, file, fileName, params, callback);
	}

	@Override
	public void run() {
		helper.doUploadFile(url, id, requestCode, listIndex, callBack, file, fileName, params, callback);
	}
}
