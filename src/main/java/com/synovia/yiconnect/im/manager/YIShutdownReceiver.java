/*
 * Broadcast receiver that forwards every intent it gets to its YIShutdownListener; YIPushService
 * registers it for the shutdown action.
 */
package com.synovia.yiconnect.im.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YIShutdownReceiver extends BroadcastReceiver {

private final YIShutdownListener listener;

public YIShutdownReceiver(YIShutdownListener listener) {
	this.listener = listener;
}

@Override
public void onReceive(Context context, Intent intent) {
	// The intent is not inspected, so the registered filter alone decides when this fires.
	listener.onShutdown(context);
}
}
