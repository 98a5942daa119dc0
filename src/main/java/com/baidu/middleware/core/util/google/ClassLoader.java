/*
 * Reaches Google map SDK members through reflection by class name, so this code compiles without
 * those classes. The static helpers join package and class name, look up a public method, invoke
 * it, and log and swallow any exception, returning null where a value is expected.
 * invokeContainsInterfaceMethod locates a method whose last parameter is a callback interface and
 * replaces the last argument with a dynamic proxy. The proxy turns each callback into a Message
 * for the Handler given to setHandler. findMethod stores the matched callback type in the static
 * othre_callBack, which invokeContainsInterfaceMethod reads and then clears, so findMethod must
 * run first.
 */
package com.baidu.middleware.core.util.google;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.middleware.core.map.google.MidGoogleMap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个是谷歌地图适配百度地图，移动动画的反射类(为了动态加载，防止出现包找不到问题，如果使用google地图，把谷歌包放到工程内)
 */
public class ClassLoader {
    private static final String TAG = "ClassLoader";
    /**
     * This handler receives the proxy's messages; while it is null, callbacks are dropped.
     */
    private Handler mHandler;
    /**
     * Holds the last parameter type of the method most recently matched by findMethod. It is
     * static, so it is shared by all callers and threads.
     */
    static Class<?> othre_callBack;

    /**
     * The holder idiom creates the singleton on the first getInstance call, relying on the JVM's
     * class initialisation.
     */
    static class HOLDER {
        private static ClassLoader instance = new ClassLoader();
    }

    public static ClassLoader getInstance() {
        return HOLDER.instance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public static void reflectVoidMethod (String packageName, String className, Object baseObject, String methodName, Class<?>[] parameterType, Object... args) {
        try {
            className = packageName + "." + className;
            Class<?> tClass = Class.forName(className);
            // getMethod finds only public methods, including inherited ones. Any failure,
            // including an exception thrown by the target, is logged and dropped, so the caller
            // cannot tell that the call failed.
            Method tMethod = tClass.getMethod(methodName, parameterType);
            tMethod.invoke(baseObject,args);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static Object reflectStaticMethod (String packageName, String className, String methodName, Class<?>[] parameterType, Object... args){
        try {
            className = packageName + "." + className;
            Class<?> tClass = Class.forName(className);
            // A null parameterType selects the no-argument overload and ignores args.
            if (parameterType == null) {
                return tClass.getMethod(methodName).invoke(null);
            }
            return tClass.getMethod(methodName, parameterType).invoke(null, args);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    public static Object reflectObjectMethod (String packageName, String className, Object baseObject, String methodName) {
        try {
            className = packageName + "." + className;
            Class<?> tClass = Class.forName(className);
            Method tMethod = tClass.getMethod(methodName);
            // A null return means either a failure or a method that returned null; the two cannot
            // be told apart.
            return tMethod.invoke(baseObject);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    public static Object reflectObjectMethodWithParams (String packageName, String className, Object baseObject, String methodName, Class<?>[] parameterType, Object... args) {
        try {
            className = packageName + "." + className;
            Class<?> tClass = Class.forName(className);
            Method tMethod = tClass.getMethod(methodName, parameterType);
            return tMethod.invoke(baseObject, args);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * 接口回调(只适配了地图移动的)
     * @param targetMethodName 方法名
     * @param argObject 参数
     * @param parameterType 反射类型
     * @param containInterfaceStringName 包含接口的名字
     */
    public Object invokeContainsInterfaceMethod(String packageName, String targetMethodName, Object baseObject, Object[] argObject, Class<?>[] parameterType, String containInterfaceStringName) throws Exception {

       Class<?>[] parmTypes = new Class[argObject.length];
        // getDeclaredMethods lists only methods declared on baseObject's runtime class, not
        // inherited ones.
        Method[] declaredMethods = baseObject.getClass().getDeclaredMethods();
        for (int i = 0, size = argObject.length; i < size; i++) {
            parmTypes[i] = argObject[i].getClass();
        }

        // Besides returning the match, findMethod sets othre_callBack, which the next line reads.
        Method method = findMethod(declaredMethods, targetMethodName, parameterType, containInterfaceStringName);
        Class<?> loadClass = Class.forName(othre_callBack.getName());
        // The caller's last argument is a placeholder: it is overwritten with a proxy implementing
        // the recorded callback interface, created with that interface's class loader.
        argObject[argObject.length - 1] = Proxy.newProxyInstance(loadClass.getClassLoader(), new Class<?>[]{loadClass}, new CameraCallbackMethodInterceptor());
        // Clearing the field means every later call must go through findMethod again.
        othre_callBack = null;
        return method.invoke(baseObject, argObject);
    }

    /**
     * Filters in three stages: the method name contains methodName as a substring, the parameter
     * count matches, and then the parameter types are compared. The first survivor in the array
     * order wins. Example: a method m(A, OnDoneCallback), requested types {A, X} and
     * containInterfaceStringName "Callback" match, because X is never compared.
     */
    public static Method findMethod(Method[] methods, String methodName, Class<?>[] paramterTypes, String containInterfaceStringName) {
        List<Method> nameMethods = new ArrayList<Method>();
        for (Method method : methods) {
            if (method.getName().contains(methodName))
                nameMethods.add(method);
        }
        if (nameMethods.isEmpty())
            return null;

        List<Method> sameParameterTypeCountMethods = new ArrayList<Method>();
        for (Method method : nameMethods) {
            method.getParameterTypes();
            if (method.getParameterTypes().length == paramterTypes.length)
                sameParameterTypeCountMethods.add(method);
        }
        if (sameParameterTypeCountMethods.isEmpty())
            return null;

        for (Method method : sameParameterTypeCountMethods) {
            Class<?>[] pTypes = method.getParameterTypes();
            boolean sameParameterType = true;

            // The loop stops before the last parameter, which is checked only by the name-contains
            // test inside the loop. For a one-parameter method the loop body never runs, so any
            // such method matches.
            for (int i = 0; i < pTypes.length - 1; i++) {
                if (sameParameterType
                        && (!pTypes[i].getName().equalsIgnoreCase(paramterTypes[i].getName()) || !pTypes[pTypes.length - 1].getName().contains(containInterfaceStringName))) {
                    sameParameterType = false;
                }
            }
            if (sameParameterType) {
                // Records the callback type for invokeContainsInterfaceMethod.
                othre_callBack = pTypes[pTypes.length - 1];
                return method;
            }
        }
        return null;
    }

    /**
     * As an inner class, the interceptor reads the enclosing singleton's mHandler at call time,
     * not at creation.
     */
    private class CameraCallbackMethodInterceptor implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Every method called on the proxy is handled alike, whatever its name: its first
            // argument is unboxed to an int.
            int cameraPosition = (int) args[0];
            Message msg = new Message();
            // The message is tagged with MidGoogleMap's what code, and the int value travels in
            // arg1.
            msg.what = MidGoogleMap.cameraReasonWhat;
            msg.arg1 = cameraPosition;

            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            // Returning null suits void callback methods.
            return null;
        }
    }
}
