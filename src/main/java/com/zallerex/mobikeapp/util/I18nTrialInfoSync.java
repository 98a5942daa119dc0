/*
 * Per-user cache of trial-period information. getTrialInfo looks up the entry for the user id
 * taken from ServiceLocator and returns its data field, loadCache parses stored JSON into
 * I18nTrialInfoResponse, and I18nTrialInfoSyncConfig supplies the endpoint and settings used to
 * fetch it.
 */
package com.zallerex.mobikeapp.util;

import android.text.TextUtils;

import com.zallerex.common.util.JsonUtils;
import com.zallerex.mobikeapp.data.I18nTrialInfoResponse;
import com.zallerex.mobikeapp.sync.BaseSyncCache;
import com.zallerex.mobikeapp.sync.SyncRequest;
import com.zallerex.mobikeapp.sync.SyncSerializable;
import zallerex.android.common.services.ServiceLocator;

import java.util.Map;

public class I18nTrialInfoSync extends BaseSyncCache {

    private static I18nTrialInfoSync instance;

    /**
     * Lazily created once under the class lock, and checked again inside it so two threads cannot
     * both construct it.
     */
    public static I18nTrialInfoSync getInstance() {
        if (instance == null) {
            synchronized (I18nTrialInfoSync.class) {
                if (instance == null) {
                    instance = new I18nTrialInfoSync();
                }
            }
        }

        return instance;
    }

    public I18nTrialInfoResponse.I18TrialInfo getTrialInfo() {
        String phoneNumber = ServiceLocator.getInstance().userSession.getUserId();
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        I18nTrialInfoResponse resp = (I18nTrialInfoResponse)loadSyncable(phoneNumber);

        // A missing response and a response without data both give null to callers.
        if (resp != null && resp.data != null) {
            return resp.data;
        }
        return null;
    }

    @Override
    public SyncSerializable loadCache(String json) {
        // Empty stored text is treated as no cache.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return JsonUtils.fromJson(json, I18nTrialInfoResponse.class);
    }

    @Override
    protected String getPrefName() {
        return String.format("sync_pref_%s", "trial_info");
    }

    @Override
    protected SyncSerializable defaultSyncable() {
        // Supplies an empty I18nTrialInfoResponse as the default syncable.
        return new I18nTrialInfoResponse();
    }

    public static class I18nTrialInfoSyncConfig implements SyncRequest {

        @Override
        public long getMinIntervalMs() {
            long minInterval = 0L;

            return minInterval * 1000;
        }

        @Override
        public boolean isAllowed() {
            // Fetched for every user, unlike the state sync, which skips China users.
            return true;
        }

        @Override
        public Map<String, Object> getParams() {
            return null;
        }

        @Override
        public String getUrl() {
            return "/api/v2/i18n/get/trialPeriodInfo";
        }

        @Override
        public int getFlags() {
            return 243;
        }
    }
}
