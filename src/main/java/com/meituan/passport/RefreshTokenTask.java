/*
 * Runnable that calls refreshToken on its owner; initUser posts it to the main Looper once the
 * stored token update time is 30 days old or more.
 */
package com.meituan.passport;

/**
 * 自动刷新token(回到主线程执行)
 */
final class RefreshTokenTask implements Runnable {
    private final UserCenterImpl owner;

    private RefreshTokenTask(UserCenterImpl owner) {
        this.owner = owner;
    }

    public static Runnable create(UserCenterImpl owner) {
        return new RefreshTokenTask(owner);
    }

    @Override
    public void run() {
        owner.refreshToken();
    }
}
