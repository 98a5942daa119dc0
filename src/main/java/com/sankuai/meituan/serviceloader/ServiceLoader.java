/*
 * Keeps a static table from service interface names to keyed implementation class names, and
 * builds instances of those classes by reflection on request. init fills the table once: first
 * from the hard-coded table in loadDefaultServices and, only if that leaves it empty, from the
 * assets file described below. It marks the loader initialized only on success, so a failed run is
 * retried. loadServices runs init synchronously on the calling thread when needed, looks up the
 * interface's entries and passes each class name to createInstance. Failures are wrapped in
 * RuntimeException and handed to the ErrorCallback instead of being thrown.
 */
package com.sankuai.meituan.serviceloader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ServiceLoader.
 *
 * 管理服务定义的关系，通过<code>init</code>方法完成服务的注册，
 * 其中传入<code>Context</code>作为第一个参数，用于获取<code>Application.getClassLoader()</code>和保存<code>serviceMap</code>，
 * 第二个参数<code>ErrorCallback</code>用于获取错误回调。
 *
 * 服务定义写在assets目录的<code>[assets]/serviceloader/services</code>里，格式如下：
 * <pre>
 * 服务接口名全称(注：含包名):[字段名，服务实现全称(注：含包名)]...[字段名2，服务实现全称2(注：含包名)][字段名3，服务实现全称3(注：含包名)]...
 *
 * 即每一行代表一类接口及其对应的若干实现
 * 同行数据以:做分隔符，:左面为接口名，右面为若干"[字段名，服务实现全称]"组成的字符串，用来描述该类接口对应的实现类
 *
 * #例子
 *
 * com.meituan.passport.pojo.LoginDelegate:[isStage,com.meituan.passport.DianpingLoginDelegate][isDev,com.meituan.passport.DevLoginDelegate][isBeta,com.meituan.passport.BetaLoginDelegate][isRelease,com.meituan.passport.ReleaseLoginDelegate]
 * android.app.Activity:[method1,com.meituan.passport.abc.method1Activity][method2,com.meituan.passport.abc.method2Activity]
 * com.sankuai.meituan.InterfaceN:[fieldX,com.sankuai.meituan.InterfaceImpleX]
 * </pre>
 */

public class ServiceLoader {
    /**
     * Receives each wrapped failure on whichever thread ran init or loadServices; the stored
     * callback may be null, in which case reports are skipped.
     */
    public static interface ErrorCallback {
        public void onError(Throwable e);
    }

    /**
     * Application context whose class loader loadServices uses for every instance; setAppContext,
     * initAsync or init must set it before loadServices is called.
     */
    private static Context appContext;
    /**
     * Volatile so the unsynchronized check in loadServices sees the value written inside the
     * synchronized init.
     */
    private static volatile boolean initialized;
    private static ErrorCallback errorCallback;
    /**
     * Keys are interface names as returned by Class.getName(); values map a field name to an
     * implementation class name.
     */
    private static Map<String, Map<String, String>> serviceMap;
    /**
     * Counts init runs that got past the initialized check; only used in error messages.
     */
    private static int initCount;

    private static HandlerThread initThread;
    private static Handler initHandler;
    private static HandlerThread workThread;
    private static Handler workHandler;

    private static Object lock = new Object();

    /**
     * A null context or a null application context leaves any earlier value in place.
     */
    public static void setAppContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * 异步初始化，避免阻塞主线程。
     * 初始化未完成时调用loadServices，会先在调用线程中同步完成初始化。
     */
    public static void initAsync(final Context context, final ErrorCallback callback) {
        // Stored before the thread starts, so a loadServices call made in the meantime has a
        // context; that call's own init waits on the class monitor and returns at once if the
        // background run succeeded.
        ServiceLoader.appContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceLoader.init(context, callback);
            }
        });
        thread.start();
    }

    public synchronized static void init(Context context, ErrorCallback callback) {
        // The callback is replaced even on an early return, so the latest caller's callback
        // receives later errors.
        errorCallback = callback;
        if (initialized) return;

        // init static resource
        appContext = context.getApplicationContext();

        long start = System.currentTimeMillis();
        initCount++;
        if (serviceMap != null && !serviceMap.isEmpty()) {
            serviceMap.clear();
        }

        // 先使用内置的服务表，为空时再读取assets中的定义
        try {
            loadDefaultServices();
        } catch (Throwable e) {
            if (errorCallback != null) {
                errorCallback.onError(new RuntimeException("ServiceLoader init error from inserted map, init time : " + initCount, e));
            }
            e.printStackTrace();
        }

        // loadDefaultServices always leaves entries here unless it throws before adding them, so
        // the assets file is read only in that case.
        if (serviceMap != null && !serviceMap.isEmpty()) {
            initialized = true;
            Log.i("ServiceLoader", "init succeeded from inserted map, cost time: " + (System.currentTimeMillis() - start) + " ms");
            return ;
        }

        try {
            InputStreamReader isr = new InputStreamReader(appContext.getAssets().open("serviceloader/services"));
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // A line with no colon or with more than one is skipped. For example,
                // "a.B:[k,c.D]" gives ["a.B", "[k,c.D]"], while "a.B:" gives one element because
                // split drops trailing empty strings.
                String[] strs = line.split(":");
                if (strs.length != 2) {
                    continue;
                }
                if (TextUtils.isEmpty(strs[0]) || TextUtils.isEmpty(strs[1])) {
                    continue;
                }
                // Splits on "[", "][" or "]": "[k1,c.A][k2,c.B]" yields ["", "k1,c.A", "k2,c.B"],
                // and the leading empty element is skipped below.
                String[] TypeAndClasss = strs[1].split("\\[|\\]\\[|\\]");
                Map<String, String> classMap = new HashMap<String, String>(TypeAndClasss.length);
                for (String TypeAndClass : TypeAndClasss) {
                    if (TextUtils.isEmpty(TypeAndClass)) {
                        continue;
                    }
                    // Each part must hold exactly one comma with text on both sides; a key
                    // repeated within one line keeps its last class.
                    String[] TandC = TypeAndClass.split(",");
                    if (TandC.length != 2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(TandC[0]) || TextUtils.isEmpty(TandC[1])) {
                        continue;
                    }
                    classMap.put(TandC[0], TandC[1]);
                }
                if (!classMap.isEmpty()) {
                    if (serviceMap == null) {
                        serviceMap = new HashMap<String, Map<String, String>>();
                    }
                    // A later line for the same interface replaces the earlier line's whole map.
                    serviceMap.put(strs[0], classMap);
                }
            }

            // Set even when the file produced no entries; loadServices then reports an empty
            // serviceMap on each call without running init again.
            initialized = true;
            Log.i("ServiceLoader", "init succeeded from assets, cost time: " + (System.currentTimeMillis() - start) + " ms");
        } catch (Throwable e) {
            if (errorCallback != null) {
                errorCallback.onError(new RuntimeException("ServiceLoader init error from assets, init time : " + initCount, e));
            }
            // Any read or parse error leaves the loader uninitialized, so the next loadServices
            // call runs init again.
            initialized = false;
        }
    }

    /**
     * 加载指定接口的实现类实例，未初始化时会先同步初始化。
     *
     * @param clazz      服务接口类
     * @param field      实现类对应的字段名，为空时加载全部实现
     * @param initparams 构造参数
     * @param <T>        服务接口类型
     * @return 实例列表，无可用实现时为空列表
     */
    public static <T> List<T> loadServices(Class<T> clazz, String field, Object... initparams) {
        if (clazz == null) {
            return Collections.emptyList();
        }

        // Initialization runs on the caller's thread and blocks it; appContext must already be set
        // here.
        if (!initialized) {
            init(appContext, errorCallback);
        }

        if (serviceMap == null || serviceMap.isEmpty()) {
            if (errorCallback != null) {
                errorCallback.onError(new RuntimeException("load (" + clazz.getName() + ", " + field + ") service error, serviceMap is empty"));
            }
            return Collections.emptyList();
        }

        // The lookup uses Class.getName(), so a nested interface must be listed in its "$" form.
        Map<String, String> classMap = serviceMap.get(clazz.getName());
        if (classMap == null || classMap.isEmpty()) {
            return Collections.emptyList();
        }

        final Collection<String> classCollection;
        // With no field, every implementation of the interface is built, in HashMap iteration
        // order, which is unspecified.
        if (TextUtils.isEmpty(field)) {
            classCollection = classMap.values();
        } else {
            // An unknown field gives a singleton holding null, which the loop skips, so the result
            // is an empty list.
            classCollection = Collections.singleton(classMap.get(field));
        }

        if (classCollection == null) {
            return Collections.emptyList();
        }

        List<T> out = new ArrayList<T>(classCollection.size());
        // New instances are created on each call; a class that fails to load or construct is
        // logged and left out, so the list can be shorter than the entry count.
        ClassLoader loader = appContext.getClassLoader();
        for (String className : classCollection) {
            if (TextUtils.isEmpty(className)) {
                continue;
            }
            T t = createInstance(loader, className, initparams);
            if (t == null) {
               Log.w("ServiceLoader", "load class failed, className:" + className);
                continue;
            }
            out.add(t);
        }
        return out;
    }

    /**
     * Returns null when no instance could be made. With no arguments the no-argument constructor
     * is used. Otherwise a public constructor is chosen whose parameter types accept the
     * arguments' runtime classes, then retried once with wrapper types swapped for primitives.
     */
    private static <T> T createInstance(ClassLoader loader, String className, Object... params) {
        T instance = null;
        Throwable t1 = null;

        if (params.length == 0) {
            try {
                instance = (T) loader.loadClass(className).newInstance();
            } catch (Throwable t) {
                if (errorCallback != null) {
                    errorCallback.onError(new RuntimeException("appContext.getClassLoader().createInstance("
                            + className + ").createInstance() error", t));
                }
            }
        } else {
            Class<?>[] types = new Class<?>[params.length];
            for (int i = 0; i < params.length; i++) {
                // Each argument must be non-null, since its runtime class is read here outside any
                // try block.
                types[i] = params[i].getClass();
            }

            try {
                Constructor<?>[] cs = loader.loadClass(className).getConstructors();
                for (Constructor<?> c : cs) {
                    Class<?>[] classes = c.getParameterTypes();
                    // Every matching public constructor is invoked in turn and the last match's
                    // instance is kept; a mismatch at index i breaks out early. Example: arguments
                    // ("x", Integer 5) match an (Object, Integer) constructor but not (String,
                    // int), because int.class is not assignable from Integer.class.
                    if (types.length == classes.length) {
                        for (int i = 0; i < types.length; i++) {
                            if (!classes[i].isAssignableFrom(types[i])) {
                                break;
                            }
                            if (i == types.length - 1) {
                                instance = (T) loader.loadClass(className).getConstructor(classes).newInstance(params);
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // Only the first pass's exception is kept for reporting.
                t1 = t;
            }

            if (instance == null) {
                // 将包装类型替换为对应的基本类型后再匹配一次构造方法
                boolean primitive = false;
                for (int i = 0; i < params.length; i++) {
                    Class<?> type = types[i];
                    try {
                        // Wrapper classes expose their primitive type in the static TYPE field,
                        // e.g. Integer.TYPE is int.class. A class without a public TYPE field
                        // throws NoSuchFieldException, which is ignored, so that type is kept.
                        Field field = type.getField("TYPE");
                        Class<?> c = (Class<?>) field.get(null);
                        if (c != null && c.isPrimitive()) {
                            primitive = true;
                            try {
                                types[i] = c;
                            } catch (Throwable t) {
                            }
                        }
                    } catch (Throwable t) {
                    }
                }

                // All wrapper types are swapped together, so for ("x", Integer 5) the second pass
                // looks for (String, int) and newInstance unboxes the Integer. A constructor
                // mixing wrapper and primitive parameters matches in neither pass.
                if (primitive) {
                    try {
                        Constructor<?>[] cs = loader.loadClass(className).getConstructors();
                        for (Constructor<?> c : cs) {
                            Class<?>[] classes = c.getParameterTypes();
                            if (types.length == classes.length) {
                                for (int i = 0; i < types.length; i++) {
                                    if (!classes[i].isAssignableFrom(types[i])) {
                                        break;
                                    }
                                    if (i == types.length - 1) {
                                        instance = (T) loader.loadClass(className).getConstructor(classes)
                                                .newInstance(params);
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                    }
                }
            }

            // No report is made when no constructor matched and nothing threw; the caller only
            // logs a warning for the null result.
            if (instance == null && errorCallback != null && t1 != null) {
                errorCallback.onError(new RuntimeException("appContext.getClassLoader().createInstance("
                        + className + ").createInstance() error", t1));
            }
        }
        return instance;
    }

    /**
     * Replaces serviceMap with a fresh map of three interfaces, each with keyed implementation
     * class names. Nothing here checks that those classes exist, so a missing class only surfaces
     * when createInstance fails to load it.
     */
    private static void loadDefaultServices() {
        serviceMap = new HashMap<String, Map<String,String>>();
        Map<String, String> map;

        map = new HashMap<String, String>();
        map.put("meituan.bindQQ", "com.meituan.passport.oauthlogin.jsbridge.QQBindJSHandler");
        map.put("meituan.bindWechat", "com.meituan.passport.oauthlogin.jsbridge.WechatBindJSHandler");
        map.put("meituan.getUIConfig", "com.meituan.passport.jsbridge.UIConfigJSHandler");
        map.put("meituan.loginByQQ", "com.meituan.passport.oauthlogin.jsbridge.QQLoginJSHandler");
        map.put("meituan.loginByWechat", "com.meituan.passport.oauthlogin.jsbridge.WechatLoginJSHandler");
        map.put("meituan.updateWeixinAvatar", "com.meituan.passport.oauthlogin.jsbridge.WechatUpdateAvatarHandler");
        serviceMap.put("com.dianping.titans.js.jshandler.BaseJsHandler", map);

        map = new HashMap<String, String>();
        map.put("passport.oauthlogin", "com.meituan.passport.oauthlogin.moduleinterface.OAuthModuleInterface");
        serviceMap.put("com.meituan.passport.interfaces.OAuthProvider", map);

        map = new HashMap<String, String>();
        map.put("skyeye", "com.sankuai.meituan.skyeye.library.core.SkyeyeMonitorImpl");
        serviceMap.put("com.sankuai.meituan.skyeye.library.core.ISkyeyeMonitor", map);
    }
}
