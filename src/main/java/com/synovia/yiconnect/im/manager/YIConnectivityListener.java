/*
 * Three callbacks, one per network state, each given the receiving Context; YIConnectivityReceiver
 * calls them.
 */
package com.synovia.yiconnect.im.manager;

import android.content.Context;

public interface YIConnectivityListener {
	void onWifi(Context context);

	void onMobile(Context context);

	void onNotConnected(Context context);
}
