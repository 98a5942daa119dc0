/*
 * Broadcast receiver that maps CommonUtil.getNetworkType to the matching YIConnectivityListener
 * call and also tells YIClient whether the network is up. It passes code 10001 with true for Wi-Fi
 * or mobile, and with false for no network. Any other type value matches no case and does nothing.
 */
package com.synovia.yiconnect.im.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synovia.yiconnect.im.common.CommonUtil;

public class YIConnectivityReceiver extends BroadcastReceiver {
	private final YIConnectivityListener listener;

	public YIConnectivityReceiver(YIConnectivityListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 0: 无网络, 1: wifi, 2: 移动网络
		switch (CommonUtil.getNetworkType(context)) {
		case 1:
			listener.onWifi(context);
			YIClient.getInstance().notifyNetWorkStatusChange(10001, true);
			break;
		case 2:
			listener.onMobile(context);
			YIClient.getInstance().notifyNetWorkStatusChange(10001, true);
			break;
		case 0:
			listener.onNotConnected(context);
			YIClient.getInstance().notifyNetWorkStatusChange(10001, false);
			break;
		}
	}
}
