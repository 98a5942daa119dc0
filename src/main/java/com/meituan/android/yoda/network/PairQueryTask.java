/*
 * Runnable that keeps a list index, a cutton id and a callback. When run, it passes them to the
 * helper's doFetchImage, which forwards them to the delegate's fetchImage if a delegate is set.
 */
package com.meituan.android.yoda.network;

import com.meituan.android.yoda.interfaces.ResultCallback;

final class PairQueryTask implements Runnable {

	private final DefaultNetworkHelper helper;
	private final String listIndex;
	private final String cuttonId;
	private final ResultCallback callback;

	private PairQueryTask(DefaultNetworkHelper helper, String listIndex, String cuttonId, ResultCallback callback) {
		this.helper = helper;
		this.listIndex = listIndex;
		this.cuttonId = cuttonId;
		this.callback = callback;
	}

	public static Runnable create(DefaultNetworkHelper helper, String listIndex, String cuttonId, ResultCallback callback) {
		return new PairQueryTask(helper, listIndex, cuttonId, callback);
	}

	@Override
	public void run() {
		helper.doFetchImage(listIndex, cuttonId, callback);
	}
}
