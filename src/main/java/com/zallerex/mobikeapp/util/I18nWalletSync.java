/*
 * Per-user cache of the international wallet account. getAccountInfo reads the cached
 * I18AccountDataInfo for the current user id and returns its data, loadCache rebuilds that object
 * from stored JSON, and I18nWalletSyncConfig names the wallet endpoint used to refresh it.
 */
package com.zallerex.mobikeapp.util;

import android.text.TextUtils;

import com.zallerex.common.util.JsonUtils;
import com.zallerex.mobikeapp.data.I18AccountDataInfo;
import com.zallerex.mobikeapp.sync.BaseSyncCache;
import com.zallerex.mobikeapp.sync.SyncRequest;
import com.zallerex.mobikeapp.sync.SyncSerializable;
import zallerex.android.common.services.ServiceLocator;

import java.util.Map;

public class I18nWalletSync extends BaseSyncCache {

    private static I18nWalletSync instance;

    /**
     * Double-checked lazy singleton; after creation, callers skip the lock.
     */
    public static I18nWalletSync getInstance() {
        if (instance == null) {
            synchronized (I18nWalletSync.class) {
                if (instance == null) {
                    instance = new I18nWalletSync();
                }
            }
        }

        return instance;
    }

    public I18AccountDataInfo.I18AccountInfo getAccountInfo() {
        String phoneNumber = ServiceLocator.getInstance().userSession.getUserId();
        // Without a user id there is nothing to key the cache by.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        I18AccountDataInfo resp = (I18AccountDataInfo)loadSyncable(phoneNumber);

        if (resp != null && resp.data != null) {
            return resp.data;
        }
        return null;
    }

    @Override
    public SyncSerializable loadCache(String json) {
        // Blank JSON returns null without parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return JsonUtils.fromJson(json, I18AccountDataInfo.class);
    }

    @Override
    protected String getPrefName() {
        // Stored under the preference name sync_pref_i18nwallet.
        return String.format("sync_pref_%s", "i18nwallet");
    }

    public static class I18nWalletSyncConfig implements SyncRequest {

        @Override
        public long getMinIntervalMs() {
            long minInterval = 0L;

            // 0 s scaled to 0 ms, so there is no minimum interval between fetches.
            return minInterval * 1000;
        }

        @Override
        public boolean isAllowed() {
            // Allowed for all users.
            return true;
        }

        @Override
        public Map<String, Object> getParams() {
            return null;
        }

        @Override
        public String getUrl() {
            return "/api/v2/i18nWallet/info";
        }

        @Override
        public int getFlags() {
            return 99;
        }
    }
}
