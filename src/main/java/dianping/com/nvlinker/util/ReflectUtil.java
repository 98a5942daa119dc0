/*
 * Calls a method by name through reflection, returning its result or null when the lookup or the
 * call fails for any reason, and logging the failure only when NvLinkerConfig.debug is set.
 */
package dianping.com.nvlinker.util;

import android.util.Log;

import dianping.com.nvlinker.NvLinkerConfig;

import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * 调用静态函数
     *
     * @param className  包含该方法的类名
     * @param methodName 方法名
     * @return 返回值
     */
    public static Object invokeStaticMethod(String className, String methodName) {

        Object resp = null;
        try {

            Class<?> clazz = Class.forName(className);

            Method method;
            try {
                // Declared methods of any visibility on this class are tried first; on failure,
                // public methods including inherited ones.
                method = clazz.getDeclaredMethod(methodName);
            } catch (Exception e) {
                method = clazz.getMethod(methodName);
            }

            method.setAccessible(true);

            // A null target suits only static methods; since exceptions from the call are caught
            // too, a null return may mean failure, a null result or a void method.
            resp = method.invoke(null);
        } catch (Throwable throwable) {
            if (NvLinkerConfig.debug) {
                Log.w("nvlinker", "can't found " + throwable.getMessage());
            }
        }
        return resp;
    }

    /**
     * 调用非静态函数
     *
     * @param obj        对象
     * @param methodName 方法名
     * @param paramTypes 参数类型
     * @param args       参数对象
     * @return 返回值
     */
    public static Object invokeMethod(Object obj, String methodName, Class[] paramTypes, Object[] args) {
        Object resp = null;
        try {

            // A null obj fails here and yields null; lookup uses the runtime class.
            Class clazz = obj.getClass();

            Method method;
            try {
                method = clazz.getDeclaredMethod(methodName, paramTypes);
            } catch (Exception e) {
                method = clazz.getMethod(methodName, paramTypes);
            }

            method.setAccessible(true);
            resp = method.invoke(obj, args);

        } catch (Throwable throwable) {
            if (NvLinkerConfig.debug) {
                Log.w("nvlinker", "can't found " + throwable.getMessage());
            }
        }
        return resp;
    }
}
