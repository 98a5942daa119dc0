/*
 * Wraps a ParamProvider. getValue asks the provider on every call until lock stores one reading,
 * and unlock goes back to live reads.
 */
package com.meituan.passport.clickaction;

/**
 * A request parameter: a fixed value or one read from its provider until the request locks it.
 * Once locked, the value stays what it was at that moment.
 */
public class ClickActionFactory<T> {

    private final ParamProvider<T> provider;
    private boolean locked;
    /**
     * Meaningful only while locked is true. A provider may itself return null, so this field alone
     * cannot tell locked from unlocked, which is why the flag is kept.
     */
    private T lockedValue;

    private ClickActionFactory(ParamProvider<T> provider) {
        this.provider = provider;
    }

    /**
     * The provider here always returns this same value, so locking and unlocking change nothing
     * that getValue returns.
     */
    public static <T> ClickActionFactory<T> create(final T value) {
        return new ClickActionFactory<>(new ParamProvider<T>() {
            @Override
            public T getParam() {
                return value;
            }
        });
    }

    public static <T> ClickActionFactory<T> create(ParamProvider<T> provider) {
        return new ClickActionFactory<>(provider);
    }

    /**
     * The value of an OAuth answer, read through the provider that the answer is handed to.
     */
    public static <T> ClickActionFactory<T> createOAuthParam(T oAuthResponse) {
        return create(oAuthResponse);
    }

    public T getValue() {
        return locked ? lockedValue : provider.getParam();
    }

    public void lock() {
        if (!locked) {
            // A second lock keeps the first reading: if the provider gave 5 at the first lock and
            // 7 later, getValue stays 5 until unlock.
            lockedValue = provider.getParam();
            locked = true;
        }
    }

    public void unlock() {
        // Clearing the value as well means the class keeps no stale reading; the next getValue
        // asks the provider again.
        locked = false;
        lockedValue = null;
    }

    public boolean isLocked() {
        return locked;
    }
}
