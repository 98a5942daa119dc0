/*
 * Wraps an object and calls its reportCollectorRecord(byte[]) method through reflection.
 * hasReportMethod lets a caller first check whether the object's own class declares that method.
 */
package com.sankuai.meituan.location.collector.utils;

import dianping.com.nvlinker.util.ReflectUtil;

public class ReporterProxy {
    private Object target;

    public ReporterProxy(Object target) {
        this.target = target;
    }

    public boolean reportRecord(byte[] record) {
        try {
            // Any exception is caught and gives false, including the one raised when a null result
            // is unboxed.
            return (Boolean) ReflectUtil.invokeMethod(target, "reportCollectorRecord", new Class[]{byte[].class}, new Object[]{record});
        } catch (Exception e) {
            CollectorLog.logException(this.getClass(), e);
        }
        return false;
    }

    public static boolean hasReportMethod(Object target) {
        try {
            // getDeclaredMethod sees only methods declared on the target's own class, so an
            // inherited method gives false. A null target also gives false.
            target.getClass().getDeclaredMethod("reportCollectorRecord", byte[].class);
        } catch (Throwable throwable) {
            CollectorLog.log("retrofit report method not exist");
            return false;
        }
        return true;
    }
}
