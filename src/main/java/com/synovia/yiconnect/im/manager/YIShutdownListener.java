/*
 * Listener called when the device is shutting down, given the receiving Context.
 */
package com.synovia.yiconnect.im.manager;

import android.content.Context;

public interface YIShutdownListener {
	void  onShutdown(Context context);
}
