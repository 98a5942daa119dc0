/*
 * Event callback that closes the given DefaultNetworkHelper each time onEvent fires;
 * DefaultNetworkHelper registers one with PluginManager during its first initialize.
 */
package com.meituan.android.yoda.network;

import com.meituan.android.yoda.interfaces.EventCallback;

final class NetworkEventCallback implements EventCallback {

	private final DefaultNetworkHelper helper;

	private NetworkEventCallback(DefaultNetworkHelper helper) {
		this.helper = helper;
	}

	public static EventCallback create(DefaultNetworkHelper helper) {
		return new NetworkEventCallback(helper);
	}

	@Override
	public void onEvent() {
		helper.close();
	}
}
