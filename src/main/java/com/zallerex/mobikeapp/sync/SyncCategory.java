/*
 * Lists each kind of data SyncService can sync and binds to it a start mode, whether a logged-in
 * user is needed, the request settings and the cache holder. SyncService walks values() for
 * trigger-based sync and reads each category only through the package-private accessors. The
 * request and holder objects are built when the enum is initialised, so one instance per category
 * is shared for the whole process.
 */
package com.zallerex.mobikeapp.sync;

import com.zallerex.mobikeapp.util.I18nStateSync;
import com.zallerex.mobikeapp.util.I18nTrialInfoSync;
import com.zallerex.mobikeapp.util.I18nWalletSync;

/**
 * 同步数据类别，每个元素标示一份待同步数据，每份待同步数据可以采用不同的同步器。
 * You can add your sync category here to request sync action.
 * ====================================
 * 使用场景（对需要同步的数据类别进行定义）
 * 定义声明后，可调用 SyncService.startSync() 进行同步
 * ====================================
 */
public enum SyncCategory {
    /**
     * 用户信息
     * 同步内容，无
     * 同步模式，主动加载
     */
    USER_PAYMENT_I18N(SyncMode.AGGRESSIVE, true, new DefaultSyncRequest(), new UserProfileSyncCache()),
    /**
     * 用户状态
     * 同步内容，免费试用信息
     * 同步模式，主动加载
     */
    USER_AUTHORITY(SyncMode.AGGRESSIVE, true, new I18nTrialInfoSync.I18nTrialInfoSyncConfig(), I18nTrialInfoSync.getInstance()),
    /**
     * 用户状态
     * 同步内容，钱包信息
     * 同步模式，主动加载
     */
    I18N_WALLET(SyncMode.AGGRESSIVE, true, new I18nWalletSync.I18nWalletSyncConfig(), I18nWalletSync.getInstance()),
    /**
     * 用户状态
     * 同步内容，当前用户状态
     * 同步模式，主动加载
     */
    I18N_STATE(SyncMode.AGGRESSIVE, true, new I18nStateSync.I18nStateSyncConfig(), I18nStateSync.getInstance()),
    /**
     * Ends the constant list; the fields and constructor follow.
     */
    ;
    private final SyncMode mSyncMode;
    /**
     * The same holder serves lastSyncTime, loadCache and saveCache for this category.
     */
    private final SyncCacheHolder mCacheHolder;
    private final SyncRequest mSyncRequest;
    /**
     * When true, a task captures the current user id and fails with no-login if it is empty.
     */
    private final boolean mAwareOfUser;

    /*package*/SyncMode syncMode() {
        return mSyncMode;
    }

    /*package*/SyncCacheHolder cacheHolder() {
        return mCacheHolder;
    }

    /*package*/SyncRequest syncRequest() {
        return mSyncRequest;
    }

    /*package*/boolean awareOfUser() {
        return mAwareOfUser;
    }

    /**
     * The holder comes last here, after the request, matching the order in the constant
     * declarations.
     */
    SyncCategory(SyncMode syncMode, boolean awareOfUser, SyncRequest syncRequest, SyncCacheHolder cacheHolder) {
        mSyncMode = syncMode;
        mAwareOfUser = awareOfUser;
        mCacheHolder = cacheHolder;
        mSyncRequest = syncRequest;
    }
}
