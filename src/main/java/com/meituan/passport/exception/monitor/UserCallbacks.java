package com.meituan.passport.exception.monitor;

import com.meituan.passport.pojo.User;

/**
 * Static factories that hide the concrete ResultCallback implementations for User results.
 */
public class UserCallbacks {
    public static ResultCallback<User> createIntCallback(int type) {
        return new IntUserCallback(type);
    }

    public static ResultCallback<User> createBooleanCallback(boolean success) {
        return new BooleanUserCallback(success);
    }
}
