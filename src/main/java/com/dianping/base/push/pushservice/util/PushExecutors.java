/*
 * Holds a single executor, created once at class load under the name "dppush" and shared by all
 * callers.
 */
package com.dianping.base.push.pushservice.util;

import java.util.concurrent.Executor;

public class PushExecutors {

    private static final Executor EXECUTOR = com.sankuai.android.jarvis.ExecutorFactory.newExecutor("dppush");

    public static Executor getExecutor(){
        return EXECUTOR;
    }
}
