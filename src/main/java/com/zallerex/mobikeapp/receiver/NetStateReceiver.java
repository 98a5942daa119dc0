/*
 * Reacts to connectivity broadcasts by detecting the moment the network returns after being lost.
 * On recovery it refreshes app state and user info, and reconnects or drops the ConnectionManager
 * link depending on network type. It then restarts Baidu push and notifies registered listeners.
 * On loss it marks the network down and disconnects. mNetworkReady holds the last state seen
 * between broadcasts, so this edge detection depends on the same receiver instance getting every
 * broadcast.
 */
package com.zallerex.mobikeapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.zallerex.mobikeapp.SplashActivity;
import com.zallerex.mobikeapp.util.AppStateManager;
import com.zallerex.mobikeapp.util.AppUtils;
import com.zallerex.mobikeapp.util.ConnectionManager;
import com.zallerex.mobikeapp.util.UserManager;

import java.util.ArrayList;
import java.util.List;

public class NetStateReceiver extends BroadcastReceiver {

    public interface NetChangeListener {
        void onNetworkChanged();
    }

    private List<NetChangeListener> mListeners;
    /**
     * This starts true, so an available broadcast that arrives first does nothing; only a loss
     * followed by recovery runs the refresh path.
     */
    private boolean mNetworkReady = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = AppUtils.getNetworkInfo(context);
        // The refresh runs once, on the transition from lost to available. Later available
        // broadcasts while the network is already marked ready do nothing.
        if (info != null && info.isAvailable() && !mNetworkReady) {
            mNetworkReady = true;
            AppStateManager.getInstance().refresh((SplashActivity.SplashCallback) null);
            //刷新用户信息
            UserManager.getInstance().refreshUserInfo();
            // Mobile data and any other type disconnect. Wi-Fi reconnects only when the manager
            // was started, a user id is set and that user is not already connected.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    ConnectionManager.getInstance().disconnect();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    if(!ConnectionManager.getInstance().started){
                        // Returning here skips the push restart and the listener calls below.
                        // mNetworkReady is already true, so they won't run until the next loss and
                        // recovery.
                        return;
                    }
                    if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
                        if (!ConnectionManager.getInstance().isConnected(UserManager.getInstance().getUserId())) {
                            ConnectionManager.getInstance().connect(UserManager.getInstance().getToken());
                        }
                    }
                    break;
                default:
                    ConnectionManager.getInstance().disconnect();
                    break;
            }
            // Push is restarted with the "api_key" meta-data value on each recovery that reaches
            // this line.
            PushManager.startWork(context.getApplicationContext(), 0,
                    AppUtils.getMetaValue(context, "api_key"));
            if (mListeners != null) {
                for (NetChangeListener l : mListeners)
                    l.onNetworkChanged();
            }
        } else if (info == null || !info.isAvailable()) {
            mNetworkReady = false;
            ConnectionManager.getInstance().disconnect();
        }
    }

    /**
     * The list is created on first use. A listener added twice is notified twice, and each
     * removeListener call removes only one entry.
     */
    public void addListener(NetChangeListener l) {
        if (mListeners == null)
            mListeners = new ArrayList<>();
        mListeners.add(l);
    }

    public void removeListener(NetChangeListener l) {
        if (mListeners != null)
            mListeners.remove(l);
    }

}
