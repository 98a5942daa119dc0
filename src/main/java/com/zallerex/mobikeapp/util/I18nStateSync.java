/*
 * Per-user cache of the international account state, built on BaseSyncCache. getState keys the
 * lookup by the current user id and unwraps the data field, loadCache turns stored JSON into an
 * I18nStateResponse, and I18nStateSyncConfig describes the request that fills it.
 */
package com.zallerex.mobikeapp.util;

import android.text.TextUtils;

import com.zallerex.common.util.JsonUtils;
import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.data.I18nStateResponse;
import com.zallerex.mobikeapp.sync.BaseSyncCache;
import com.zallerex.mobikeapp.sync.SyncRequest;
import com.zallerex.mobikeapp.sync.SyncSerializable;

import java.util.Map;

public class I18nStateSync extends BaseSyncCache {

    private static I18nStateSync instance;

    /**
     * Double-checked lazy creation; the lock is taken only while no instance exists yet.
     */
    public static I18nStateSync getInstance() {
        if (instance == null) {
            synchronized (I18nStateSync.class) {
                if (instance == null) {
                    instance = new I18nStateSync();
                }
            }
        }

        return instance;
    }

    public I18nStateResponse.I18nState getState() {
        String phoneNumber = ApiManager.getInstance().userSession.getUserId();
        // Without a signed-in user there is no key to look up, so the result is null.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        I18nStateResponse resp = (I18nStateResponse)loadSyncable(phoneNumber);

        if (resp != null && resp.data != null) {
            return resp.data;
        }
        return null;
    }

    @Override
    public SyncSerializable loadCache(String json) {
        // Empty or null JSON yields null without a parse attempt.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return JsonUtils.fromJson(json, I18nStateResponse.class);
    }

    @Override
    protected String getPrefName() {
        return String.format("sync_pref_%s", "i18nstate");
    }

    public static class I18nStateSyncConfig implements SyncRequest {

        @Override
        public long getMinIntervalMs() {
            long minInterval = 0L;

            // Zero seconds times 1000 is 0 ms, so no minimum gap is imposed.
            return minInterval * 1000;
        }

        @Override
        public boolean isAllowed() {
            // Only users not flagged as China users fetch this state.
            return !ApiManager.getInstance().isChinaUser();
        }

        @Override
        public Map<String, Object> getParams() {
            return null;
        }

        @Override
        public String getUrl() {
            return "/api/intl/state";
        }

        @Override
        public int getFlags() {
            return 227;
        }
    }
}
